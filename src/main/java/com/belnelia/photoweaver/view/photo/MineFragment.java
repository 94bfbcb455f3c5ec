/*
 * Shows the user's saved works and downloaded materials in one grid and hands a tapped entry to
 * the editor. onResume reloads both lists from the local database through MyDB, with works first
 * and each table newest _id first. The adapter and the click listener split positions in the same
 * way. Positions below imageList.size() are works, and the rest index materialList after that size
 * is subtracted. A tap writes the pick into MyApplication, starts PhotoActivity and finishes the
 * host activity.
 */
package com.belnelia.photoweaver.view.photo;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.belnelia.photoweaver.R;
import com.belnelia.photoweaver.model.MyDB;
import com.belnelia.photoweaver.model.Network;
import com.belnelia.photoweaver.view.main.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Mine tab: the works saved to mine (table myimage) followed by the downloaded materials (table
 * material). A tap hands the work or the material to the editor as a multi-material pick and
 * opens it; the editor's onResume rebuilds the layers from MyApplication.
 */
public class MineFragment extends Fragment {

	private GridView myGridView = null;
	private MyGridViewAdapter myGridViewAdapter = null;
	/**
	 * Used only as the outer instance needed to create Network.Material objects in loadMine.
	 */
	private Network network = null;

	// Paths of the saved works, as the editor looks them up in table myscene.
	private List<String> imageList = new ArrayList<String>();
	private List<Network.Material> materialList = new ArrayList<Network.Material>();

	/**
	 * Shows a placeholder while an image loads and caches results in memory and on disk. RGB_565
	 * takes 2 bytes per pixel instead of 4 and has no alpha.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.loading_image)
			.cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dlc_fragment_mine, null);
		network = new Network(getActivity());
		myGridView = (GridView) view.findViewById(R.id.my_gridView);
		myGridViewAdapter = new MyGridViewAdapter();
		myGridView.setAdapter(myGridViewAdapter);
		myGridView.setOnItemClickListener(myGridViewOnClickListener);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read again on every return, so materials downloaded on a theme page meanwhile show up.
		loadMine();
		// The adapter reads imageList and materialList on every call, so it sees the new lists
		// that loadMine assigned once it is told the data changed.
		myGridViewAdapter.notifyDataSetChanged();
	}

	private void loadMine() {
		MyDB myDB = MyDB.getInstance(getActivity());
		// Fresh lists on each call keep repeated resumes from appending duplicate rows.
		imageList = new ArrayList<String>();
		materialList = new ArrayList<Network.Material>();
		try {
			// Stored strings are escaped, and sqliteRegain undoes that escaping (see MyDBTest for
			// the exact mapping).
			Cursor c = myDB.db.rawQuery("select src from myimage order by _id desc", null);
			while (c.moveToNext()) {
				imageList.add(MyDB.sqliteRegain(c.getString(0)));
			}
			c.close();
			c = myDB.db.rawQuery("select mid,materialSrc,materialThumb,materialTitle,type from material order by _id desc", null);
			while (c.moveToNext()) {
				// Material is an inner class of Network, so it needs the network instance as its
				// outer object.
				Network.Material material = network.new Material();
				material.mid = c.getInt(0);
				material.materialSrc = MyDB.sqliteRegain(c.getString(1));
				material.materialThumb = MyDB.sqliteRegain(c.getString(2));
				material.materialTitle = MyDB.sqliteRegain(c.getString(3));
				material.type = c.getInt(4);
				materialList.add(material);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private AdapterView.OnItemClickListener myGridViewOnClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Set before either branch, so both works and materials reach the editor as a
			// multi-material pick.
			MyApplication.getInstance().multiMaterial = true;
			// For example, with 2 works and 3 materials, positions 0 and 1 are works and position
			// 4 maps to materialList index 2.
			if (position < imageList.size()) {
				MyApplication.getInstance().setMyImage(true);
				// subList(position, position + 1) is a one-element list holding just the tapped
				// entry.
				MyApplication.getInstance().setMyImagesPath(imageList.subList(position, position + 1));
			} else {
				int i = position - imageList.size();
				MyApplication.getInstance().setMyImage(false);
				MyApplication.getInstance().setMaterialsPath(materialList.subList(i, i + 1));
			}
			Intent intent = new Intent();
			// Always 0 here, however the material library was opened.
			intent.putExtra("intent_flag", 0);
			intent.setClass(getActivity(), PhotoActivity.class);
			startActivity(intent);
			// Finishing the host keeps Back from returning to the material library.
			getActivity().finish();
		}
	};

	private class MyGridViewAdapter extends BaseAdapter {

		private class ViewHolder {
			ImageView myIMG = null;
			TextView myName = null;
		}

		@Override
		public int getCount() {
			// Works and materials share one range, with works first.
			return imageList.size() + materialList.size();
		}

		@Override
		public Object getItem(int position) {
			if (position < imageList.size()) {
				return imageList.get(position);
			}
			return materialList.get(position - imageList.size());
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// The standard holder pattern: lookups happen only when a row is first inflated,
				// and recycled rows reuse the holder stored in the tag.
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_my_gridview, null);
				viewHolder.myIMG = (ImageView) convertView.findViewById(R.id.my_img);
				viewHolder.myName = (TextView) convertView.findViewById(R.id.my_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Object item = getItem(position);
			// The two lists hold different types, so the item's type alone tells a work from a
			// material.
			if (item instanceof String) {
				ImageLoader.getInstance().displayImage(
						ImageDownloader.Scheme.FILE.wrap((String) item), viewHolder.myIMG, options);
				viewHolder.myName.setText("我的作品");
			} else {
				Network.Material material = (Network.Material) item;
				ImageLoader.getInstance().displayImage(material.materialThumb, viewHolder.myIMG, options);
				viewHolder.myName.setText(material.materialTitle);
			}
			return convertView;
		}
	}
}
