/*
 * Reads the device's images from MediaStore into lists of string maps and groups them by folder.
 * The constructor first fills the photo list, newest date taken first, then the thumbnail list. It
 * then copies each thumbnail path into its photo's map, which needs both lists already filled.
 * getFolderInfo and getPhotoByID read the list field, which getPhotoData replaces on every call.
 * getInstance shares one instance built with the first context it receives.
 */
package com.belnelia.photoweaver.model;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AlbumData {
	/**
	 * Thumbnail rows as maps with image_path and image_id keys, replaced on each
	 * getRecentlyThumbData call.
	 */
	private List<HashMap<String, String>> thumbList;
	/**
	 * Photo rows with keys id, date, path, folder and, once matched, thumbnail.
	 */
	private List<HashMap<String, String>> list;
	private Context context;
	private String[] projection = { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA };
	/**
	 * Shared instance returned by getInstance; the public constructor can still create others.
	 */
	private static AlbumData instance;

	public AlbumData(Context context) {
		this.context = context;
		getPhotoData();
		getRecentlyThumbData();
		setThumbnailToList();
	}

	public static AlbumData getInstance(Context context) {
		// The instance is built once, and a context passed on later calls is ignored.
		if(instance == null) {
			instance = new AlbumData(context);
		}
		return instance;
	}
	
	/**
	 * 获得缩略图的Data
	 * 
	 * @return 缩略图
	 */
	public List<HashMap<String, String>> getRecentlyThumbData() {
		thumbList = new ArrayList<HashMap<String, String>>();
		// Rows are ordered by IMAGE_ID descending; DATA in the thumbnail table holds the thumbnail
		// file's path.
		@SuppressWarnings("deprecation")
		Cursor c = context.getContentResolver().query(
				MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, null,
				null, null, MediaStore.Images.Thumbnails.IMAGE_ID + " DESC");
		// An empty result leaves thumbList empty, so no photo gets a thumbnail key.
		if (c.moveToFirst()) {
			do {
				String imagePath = c
						.getString(c
								.getColumnIndex(MediaStore.Images.Media.DATA));
				String image_id = c
						.getString(c
								.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID));
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("image_path", imagePath);
				map.put("image_id", image_id);
				thumbList.add(map);
			} while (c.moveToNext());
			Log.d("Album", "get success");
		}
		c.close();
		return thumbList;
	}
	
	/**
	 * 获得原图的Data
	 * 
	 * @return 存储原图属性的list
	 */
	public List<HashMap<String, String>> getPhotoData() {
		list = new ArrayList<HashMap<String, String>>();
		// Sorted by DATE_TAKEN descending, while the date key stores DATE_MODIFIED.
		Cursor c = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null,
				null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
		if (c.moveToFirst()) {
			do {
				String _id = c.getString(c
						.getColumnIndex(MediaStore.Images.Media._ID));
				String imagePath = c
						.getString(c
								.getColumnIndex(MediaStore.Images.Media.DATA));
				String imageDate = c
						.getString(c
								.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
				String folderName = c
						.getString(c
								.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", _id);
				map.put("date", imageDate);
				map.put("path", imagePath);
				map.put("folder", folderName);
				list.add(map);
			} while (c.moveToNext());
			Log.d("Album", "get success");
		}
		c.close();
		return list;
	}
	
	/**
	 * 为相册缩略图赋值
	 */
	public void setThumbnailToList() {
		// Compares every photo with every thumbnail, so 2,000 of each gives 4,000,000 comparisons.
		// When several thumbnails share an image_id, the last one in thumbList wins. Photos with
		// no match have no thumbnail key.
		for (int i = 0; i < list.size(); i++) {
			String id = list.get(i).get("id");
			for (int j = 0; j < thumbList.size(); j++) {
				String image_id = thumbList.get(j).get("image_id");
				if (id.equals(image_id)) {
					list.get(i).put("thumbnail",
							thumbList.get(j).get("image_path"));
				}
			}
		}
	}
	
	/**
	 * 根据图片id获得图片地址
	 * 
	 * @param id
	 * @return
	 */
	public String getPhotoByID(String id) {
		// getPhotoData queries again and reassigns the list field, so the thumbnails are matched
		// to the fresh maps again. Returns null when no id matches.
		List<HashMap<String, String>> list = getPhotoData();
		setThumbnailToList();
		String path = null;
		for (int i = 0; i < list.size(); i++) {
			String _id = list.get(i).get("id");
			if (_id.equals(id)) {
				path = list.get(i).get("path");
				break;
			}
		}
		return path;
	}
	
	/**
	 * 获取文件夹信息
	 * 
	 * @return
	 */
	public List<FolderInfo> getFolderInfo() {
		List<FolderInfo> folderInfos = new ArrayList<FolderInfo>();
		Set<String> folders=new HashSet<String>();
		for (int j = 0; j < list.size(); j++) {
			// HashSet.add returns false for a folder already seen, so each folder gets one
			// FolderInfo, ordered by its newest photo.
			if (folders.add(list.get(j).get("folder"))) {
				FolderInfo folderInfo = new FolderInfo();
				folderInfo.folderName = list.get(j).get("folder");
				folderInfos.add(folderInfo);
			}
		}
		for (int i = 0; i < folderInfos.size(); i++) {
			// count is written before it is incremented, so photoNum ends equal to the number of
			// matches; for example, three photos in a folder give photoNum 3.
			int count = 1;
			String folderName = folderInfos.get(i).folderName;
			for (int k = 0; k < list.size(); k++) {
				String folder = list.get(k).get("folder");
				if (folderName.equals(folder)) {
					folderInfos.get(i).photoNum = count;
					folderInfos.get(i).folderList.add(list.get(k));
					count++;
				}
			}
		}
		// 最近照片
		FolderInfo folderInfo = new FolderInfo();
		folderInfo.folderName = "最近照片";
		// The recent entry takes the first 100 maps of list, which are the newest by date taken.
		// With 250 photos it holds indices 0 to 99 and photoNum 100; with 40 photos it holds all
		// 40. The j loops only count iterations, and i is the index used. The entry is inserted at
		// position 0, ahead of every folder.
		folderInfo.photoNum = Math.min(100, list.size());
		int i = 0;
		if (list.size() > 100 && list.size() != 0) {
			for (int j = 99; j >= 0; j--) { // 只显示100张
				folderInfo.folderList.add(list.get(i));
				i++;
			}
		} else {
			for (int j = list.size() - 1; j >= 0; j--) {
				folderInfo.folderList.add(list.get(i));
				i++;
			}
		}
		folderInfos.add(0, folderInfo);

		return folderInfos;
	}
	
	/**
	 * 获取相对于外部存储根目录的文件夹路径
	 * @param path
	 * @param name
	 * @return
	 */
	public String getFolder(String path,String name){
		// replace removes every occurrence of the external storage root string. For example, with
		// root /storage/emulated/0, the path /storage/emulated/0/DCIM/a.jpg becomes /DCIM/a.jpg. A
		// path outside the root comes back unchanged.
		String folderPath=path.replace(Environment.getExternalStorageDirectory().toString(), "");
		String folder=new String(folderPath);
		return folder;
		
	}
	
	/**
	 * 文件夹信息类
	 * 
	 */
	public class FolderInfo {
		/**
		 * FolderInfo is a non-static inner class, so each instance needs an enclosing AlbumData.
		 * Its folderList holds the same map objects as AlbumData's list, not copies.
		 */
		public String folderName; // 文件夹名字
		public int photoNum; // 照片数目
		public List<Map<String, String>> folderList = new ArrayList<Map<String, String>>(); // 文件夹里面的所有照片
	}
}
