/*
 * Shows a list of themes. onCreateView starts a background thread that loads themes from the
 * network when ConnStatus reports a connection, and from the local database otherwise. The thread
 * posts a non-empty result to a Handler, which swaps it into themeList and refreshes the adapter.
 * The adapter and the click listener both read themeList directly. Tapping a row marks the theme
 * as opened, both in shared preferences and in memory, then starts ThemeActivity with the theme
 * id. The context passed to newInstance is kept in a static field and used for all of this.
 */
package com.belnelia.photoweaver.view.photo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belnelia.photoweaver.R;
import com.belnelia.photoweaver.db.PhotoWeaverDbHelper;
import com.belnelia.photoweaver.model.Network;
import com.belnelia.photoweaver.newsstand.ScrollTabHolderFragment;
import com.belnelia.photoweaver.tool.ConnStatus;
import com.belnelia.photoweaver.view.MyImageView;
import com.belnelia.photoweaver.view.main.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class ThemeFragment extends ScrollTabHolderFragment {

    private static final int GET_THEME_SUCCESS = 0;
    private static final int GET_THEME_FAILED = 1;

    /**
     * Static, so it is shared by every ThemeFragment; each newInstance call replaces it for all
     * instances.
     */
    private static Context context = null;
    private ThemeHandler themeHandler = null;

    private ListView themeListView = null;

    private List<Network.Theme> themeList = null;
    private GetThemeThread getThemeThread = null;
    private ThemeListViewAdapter themeListViewAdapter = null;
    private Network network = null;
    private PhotoWeaverDbHelper dbHelper;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dbHelper!=null){
            dbHelper.close();
        }
    }

    /**
     * Only mContext is kept; it is later used for the database helper, preferences, the adapter,
     * the loading thread and the activity launch.
     */
    public static ThemeFragment newInstance(String arg, Context mContext) {
        ThemeFragment themeFragment = new ThemeFragment();
        context = mContext;
        return themeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created before the thread starts, because the thread falls back to
        // dbHelper.selectTheme() when offline; onDestroy closes it.
        dbHelper = new PhotoWeaverDbHelper(context);
        View view = inflater.inflate(R.layout.dlc_fragment_theme, null);

        themeListView = (ListView) view.findViewById(R.id.theme_listview);
        themeHandler = new ThemeHandler();
        // Starts empty so that getCount returns 0 until the handler delivers the loaded list.
        themeList = new ArrayList<Network.Theme>();
        themeListViewAdapter = new ThemeListViewAdapter(context);
        // The GetThemeThread constructor also assigns the fragment's network field, which run
        // relies on when online.
        getThemeThread = new GetThemeThread(context);
        getThemeThread.start();

        themeListView.setAdapter(themeListViewAdapter);
        themeListView.setOnItemClickListener(themeListViewOnClickListener);
        return view;
    }

    private AdapterView.OnItemClickListener themeListViewOnClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            intent.putExtra("theme_id", themeList.get(position).id);
            intent.putExtra("type", 3);
            // The id is saved in preferences and flag is set to 1 in memory, so after
            // notifyDataSetChanged the row's new marker disappears at once.
            setThemeNewFlag(themeList.get(position).id);

            intent.setClass(context, ThemeActivity.class);
            themeList.get(position).flag = 1;
            themeListViewAdapter.notifyDataSetChanged();

            // The context given to newInstance must be a DLCActivity, or this cast throws.
            MyApplication.getInstance().pushOneActivity((DLCActivity) context);
            startActivity(intent);
        }
    };

    // Remembers that the theme has been opened, so it is no longer shown as new
    private void setThemeNewFlag(int themeID) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("photoweaver", Context.MODE_PRIVATE);
        SharedPreferences.Editor pEdit = sharedPreferences.edit();
        // The key is "theme_isnew" followed by the id, so id 12 gives "theme_isnew12"; apply
        // writes in the background.
        pEdit.putInt("theme_isnew" + themeID, 1).apply();
    }


    private class ThemeHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Only GET_THEME_SUCCESS is handled, so after a GET_THEME_FAILED message the list
            // stays as it was, which is empty on the first load.
            switch (msg.what) {
                case GET_THEME_SUCCESS:
                    // The reference is replaced rather than copied, so the adapter and the click
                    // listener both see the thread's list from here on.
                    themeList = (List<Network.Theme>) msg.obj;
                    themeListViewAdapter.notifyDataSetChanged();
                    break;
            }
        }

    }

    @Override
    public void adjustScroll(int scrollHeight) {

    }

    private class ThemeListViewAdapter extends BaseAdapter {

        private Context context = null;

        public ThemeListViewAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return themeList.size();
        }

        @Override
        public Object getItem(int position) {
            return themeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click listener looks items up by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            Network.Theme theme = (Network.Theme) getItem(position);

            // A new row is inflated only when no recycled view is offered; otherwise its
            // ViewHolder is read back from the tag, which avoids repeating findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_theme_listview, null);
                viewHolder.themeIMG = (MyImageView) convertView.findViewById(R.id.theme_img);
                viewHolder.themeName = (TextView) convertView.findViewById(R.id.theme_name);
                viewHolder.themeFlag = (ImageView) convertView.findViewById(R.id.theme_flag);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // A cover whose address contains neither "png" nor "jpg" is not loaded; a reused row
            // is emptied of the cover it showed.
            if (theme.cover.contains("png") || theme.cover.contains("jpg")) {
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.loading_image)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
                ImageLoader.getInstance().displayImage(theme.cover, viewHolder.themeIMG, options);
            } else {
                ImageLoader.getInstance().displayImage(null, viewHolder.themeIMG);
            }
            // Text is set in both branches, so a recycled row never keeps the previous theme's
            // title.
            if (!theme.title.equals("")) {
                viewHolder.themeName.setText(theme.title);
            } else {
                viewHolder.themeName.setText("");
            }

            // A flag of 0 shows the new marker and any other value hides it; INVISIBLE keeps the
            // marker's space in the row layout.
            if (theme.flag == 0)
                viewHolder.themeFlag.setVisibility(View.VISIBLE);
            else
                viewHolder.themeFlag.setVisibility(View.INVISIBLE);
            return convertView;
        }

        private class ViewHolder {
            MyImageView themeIMG = null;
            TextView themeName = null;
            ImageView themeFlag = null;
        }

    }


    // Loads themes from the network when connected, otherwise from the local database
    private class GetThemeThread extends Thread {

        /**
         * Each thread has its own Message, and a thread is started once per onCreateView, so the
         * message is sent at most once.
         */
        private List<Network.Theme> list = new ArrayList<Network.Theme>();
        private Message msg = new Message();
        private Context context;

        public GetThemeThread(Context context) {
            network = new Network(context);
            this.context = context;
        }

        @Override
        public void run() {
            // The network source is used only when ConnStatus reports a connection; otherwise the
            // themes cached in the database are used.
            if (ConnStatus.getStatus(context)) {
                list = network.getThemeList();
            } else {
                list = dbHelper.selectTheme();
            }

            // A list with at least one theme is sent as a success carrying the list; an empty one,
            // from either source, becomes a GET_THEME_FAILED message with no payload.
            if (list.size() != 0) {
                msg.obj = list;
                msg.what = GET_THEME_SUCCESS;
                themeHandler.sendMessage(msg);
            } else
                themeHandler.sendEmptyMessage(GET_THEME_FAILED);
        }
    }
}
