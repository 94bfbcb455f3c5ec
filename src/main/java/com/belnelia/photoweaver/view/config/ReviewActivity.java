/*
 * Loads this device's feedback history on a worker thread when the screen opens, and sends typed
 * text on another worker thread. Each network call runs off the UI thread, and its result is
 * handed back through runOnUiThread, so msgList and the adapter only change on the UI thread. A
 * sent message is added to the list only after the server reports success, and only then is the
 * input box cleared.
 */
package com.belnelia.photoweaver.view.config;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelia.photoweaver.R;
import com.belnelia.photoweaver.model.MyReturn;
import com.belnelia.photoweaver.model.Network;

import java.util.ArrayList;
import java.util.List;

/**
 * Feedback: lists what this device has sent to the server (and the replies), and sends what is
 * typed. The server is asked on worker threads; the list changes on the UI thread.
 */
public class ReviewActivity extends Activity {

	private Network network = null;
	private String deviceId = null;
	/**
	 * The adapter reads this list directly, so it must stay the same object and must only be
	 * changed on the UI thread before showList is called.
	 */
	private List<Network.ChatMsg> msgList = new ArrayList<Network.ChatMsg>();
	private MsgAdapter adapter = null;
	private ListView listView = null;
	private EditText reviewEdit = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review);
		network = new Network(this);
		// The same id the main menu registers with the server.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// This id is the key for both the history request and each send.
		deviceId = tm.getDeviceId();

		listView = (ListView) findViewById(R.id.review_listview);
		adapter = new MsgAdapter();
		listView.setAdapter(adapter);
		reviewEdit = (EditText) findViewById(R.id.review_edit);
		findViewById(R.id.review_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(reviewEdit.getText().toString().trim());
			}
		});

		new Thread() {
			@Override
			public void run() {
				// This network call runs on the worker thread, and its result replaces the whole
				// list shown so far.
				final List<Network.ChatMsg> list = network.getReviews(deviceId, 0, -1);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The list is cleared before the server's list is added, so the history is
						// never shown twice.
						msgList.clear();
						msgList.addAll(list);
						showList();
					}
				});
			}
		}.start();
	}

	private void send(final String msg) {
		// Text that is empty after trimming starts no thread and sends nothing.
		if (msg.length() == 0) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				final MyReturn result = network.sendReview(deviceId, msg);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// On failure the server's error text is shown in a toast, and the typed
						// text stays in the box so it can be sent again.
						if (!result.success) {
							Toast.makeText(ReviewActivity.this, "发送失败：" + result.error_msg, Toast.LENGTH_SHORT).show();
							return;
						}
						// ChatMsg is an inner class of Network, so it needs an enclosing instance.
						// Only its text is set here.
						Network.ChatMsg chatMsg = network.new ChatMsg();
						chatMsg.text = msg;
						msgList.add(chatMsg);
						reviewEdit.setText("");
						showList();
					}
				});
			}
		}.start();
	}

	/** Shows msgList with its last row in sight. */
	private void showList() {
		adapter.notifyDataSetChanged();
		listView.setSelection(msgList.size() - 1);
	}

	/** Rows: item_msg_send for what this device sent (type 0), item_msg_get for replies. */
	private class MsgAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return msgList.size();
		}

		@Override
		public Object getItem(int position) {
			return msgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// With two view types, the list recycles a row only into a row of the same type.
			// getView relies on this to find the right text id in convertView.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 0 is a message from this device; any other value is shown as a reply.
			return msgList.get(position).type == 0 ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			boolean sent = getItemViewType(position) == 0;
			// A convertView passed in already has the layout for this type, so it is only inflated
			// when it is null.
			if (convertView == null) {
				convertView = LayoutInflater.from(ReviewActivity.this).inflate(
						sent ? R.layout.item_msg_send : R.layout.item_msg_get, parent, false);
			}
			TextView content = (TextView) convertView.findViewById(sent ? R.id.send_chatcontent : R.id.get_chatcontent);
			content.setText(msgList.get(position).text);
			return convertView;
		}
	}
}
