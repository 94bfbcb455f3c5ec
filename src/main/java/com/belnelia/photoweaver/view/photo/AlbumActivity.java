/*
 * Shows the folder list and the photo grid on one screen and switches between them by visibility.
 * Opening a folder builds a new GridViewAdapter; Back cancels its loads and shows the list again.
 * Picking a photo returns no result intent. The path, type 5 and single-material mode are stored
 * in MyApplication, and the activity finishes, leaving the editor to read them.
 */
package com.belnelia.photoweaver.view.photo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belnelia.photoweaver.R;
import com.belnelia.photoweaver.model.AlbumData;
import com.belnelia.photoweaver.model.GridViewAdapter;
import com.belnelia.photoweaver.view.main.MyApplication;

import java.util.List;
import java.util.Map;

/**
 * 相册：先列出文件夹（最近照片在最前），点文件夹后以网格显示其中的照片，点照片就交给编辑器
 */
public class AlbumActivity extends Activity {

	// Views
	private ImageView albumBack = null;
	private TextView albumCancel = null;
	private ListView albumListView = null;
	private GridView photoGridView = null;

	/**
	 * Used to inflate list rows and to build each GridViewAdapter.
	 */
	private Context context = null;
	private List<AlbumData.FolderInfo> folderInfos = null;
	// 网格里显示的文件夹的照片
	private List<Map<String, String>> photoList = null;
	/**
	 * Stays null until a folder is opened, which is why onDestroy checks for null.
	 */
	private GridViewAdapter gridViewAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		initData();
		initView();
	}

	@Override
	protected void onDestroy() {
		// Pending thumbnail loads are cancelled so they do not continue after the activity is
		// gone.
		if (gridViewAdapter != null) {
			gridViewAdapter.cancelAllTasks();
		}
		super.onDestroy();
	}

	private void initData() {
		context = this;
		// AlbumData keeps the context it is first given, so it gets the application's.
		folderInfos = AlbumData.getInstance(getApplicationContext()).getFolderInfo();
	}

	private void initView() {
		albumBack = (ImageView) findViewById(R.id.album_back);
		albumCancel = (TextView) findViewById(R.id.album_cancel);
		albumListView = (ListView) findViewById(R.id.album_lisview);
		photoGridView = (GridView) findViewById(R.id.photo_gridview);
		albumListView.setAdapter(new AlbumListViewAdapter());
		albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes folderInfos, the same list the list adapter shows.
				showPhotos(folderInfos.get(position));
			}
		});
		photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// PhotoActivity.onResume adds the file as a picture layer when the type is 5.
				MyApplication.getInstance().setMaterialPath(
						photoList.get(position).get("path"));
				// Type 5 marks an album photo for the editor.
				MyApplication.getInstance().setType(5);
				// Turns off the multi-material path, so the editor takes materialPath as a single
				// photo.
				MyApplication.getInstance().singleMaterial();
				finish();
			}
		});
		albumBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops the loads for the folder being left before its grid is hidden.
				gridViewAdapter.cancelAllTasks();
				photoGridView.setVisibility(View.GONE);
				albumBack.setVisibility(View.GONE);
				albumListView.setVisibility(View.VISIBLE);
			}
		});
		albumCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void showPhotos(AlbumData.FolderInfo folderInfo) {
		// The list is kept so the grid's click handler can look up the full path at the same
		// position.
		photoList = folderInfo.folderList;
		// urls is built index for index with photoList, so cell i loads the image for photo i.
		String[] urls = new String[photoList.size()];
		for (int i = 0; i < urls.length; i++) {
			urls[i] = getUrl(photoList.get(i));
		}
		// The new adapter's scroll listener starts loading from the cells on the grid at once, so
		// the last folder's cells are cleared first.
		photoGridView.setAdapter(null);
		gridViewAdapter = new GridViewAdapter(context,
				R.layout.album_fragment_photo, urls, photoGridView, photoList);
		photoGridView.setAdapter(gridViewAdapter);
		albumListView.setVisibility(View.GONE);
		albumBack.setVisibility(View.VISIBLE);
		photoGridView.setVisibility(View.VISIBLE);
	}

	/**
	 * The thumbnail, or the photo itself when it has none: GridViewAdapter loads this file and
	 * finds the cell tagged with it.
	 */
	private String getUrl(Map<String, String> photo) {
		if (photo.get("thumbnail") != null) {
			return photo.get("thumbnail");
		}
		return photo.get("path");
	}

	private class AlbumListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return folderInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return folderInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_album_listview, parent, false);
			}
			ImageView albumCover = (ImageView) convertView
					.findViewById(R.id.album_cover);
			TextView albumName = (TextView) convertView
					.findViewById(R.id.album_name);
			AlbumData.FolderInfo folderInfo = folderInfos.get(position);
			// The folder's name is shown with its photo count, for example "Camera(12)".
			albumName.setText(folderInfo.folderName + "(" + folderInfo.photoNum + ")");
			// 封面是文件夹的第一张照片
			if (folderInfo.folderList.size() > 0) {
				ImageLoader.getInstance().displayImage(
						"file://" + getUrl(folderInfo.folderList.get(0)), albumCover);
			}
			return convertView;
		}
	}
}
