/*
 * Shows local image files as thumbnails in a GridView. It decodes them off the UI thread and keeps
 * the decoded bitmaps in a memory-bounded LRU cache keyed by file path. getView binds each cell's
 * ImageView to its item string through the view tag, and shows the cached bitmap or a placeholder.
 * A scroll listener records the visible range. When scrolling stops, or on the first callback with
 * visible items, loadBitmaps starts one DownloadBitmapAsyncTask per uncached visible entry; each
 * task caches its bitmap, then finds its ImageView by tag to show it. Starting a scroll cancels
 * the pending tasks.
 */
package com.belnelia.photoweaver.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.belnelia.photoweaver.R;

import java.io.FileInputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class GridViewAdapter extends ArrayAdapter<String> {
	//* 首次进入这个界面，滚动状态会调用onScroll，首次调用，所以增加一个变量来判断，首次不调用
	private boolean isFirstEnterThisActivity = true;
	// * 当前屏幕中第一个可见项的下标
	private int mFirstVisibleItem;
	// * 当前屏幕中可见项的数量
	private int mVisibleItemCount;
	// * 图片缓存技术的核心类，用于缓存所有下载好的图片
	private LruCache<String, Bitmap> mLruCache;
	// * 记录所有正在下载或等待下载的任务。
	private HashSet<DownloadBitmapAsyncTask> mDownloadBitmapAsyncTaskHashSet;
	// * Gridview
	private GridView mGridView;
	
	/**
	 * loadBitmaps reads this by grid position, so entry i must describe the same image as item i.
	 * An index past its end throws inside loadBitmaps' try and stops the rest of that pass.
	 */
	private List<Map<String, String>> list = null;

	@SuppressLint("NewApi")
	public GridViewAdapter(Context context, int textViewResourceId,
			String[] objects, GridView GridView, List<Map<String, String>> list) {
		super(context, textViewResourceId, objects);
		mGridView = GridView;
		mGridView.setOnScrollListener(new ScrollListenerImpl());
		mDownloadBitmapAsyncTaskHashSet = new HashSet<DownloadBitmapAsyncTask>();
		this.list = list;
		// 设置缓存
		// 获取每个程序的最大内存
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// 用于缓存的内存大小为程序最大内存的1/6
		int cacheSize = maxMemory / 6;
		// With a 96 MB heap limit the budget is 16 MB. Once the summed sizes pass it, the least
		// recently used bitmaps are evicted.
		mLruCache = new LruCache<String, Bitmap>(cacheSize) {
			// 重写sizeOf方法，在LruCache中计算出每个对象的大小。
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Sizes are counted in bytes to match the byte budget; a 1000x750 ARGB_8888 bitmap
				// counts as 3,000,000.
				return bitmap.getByteCount();
			}
		};

	}

	/**
	 * 以传入的图片url为tag绑定控件，如果内存中已缓存就加载缓存中的图片，否则加载默认的图片
	 * */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String url = getItem(position);
		View view;
		if (convertView == null) {
			view = LayoutInflater.from(getContext()).inflate(
					R.layout.album_fragment_photo, null);
		} else {
			view = convertView;
		}
		ImageView photo = (ImageView) view.findViewById(R.id.imageView);
		// 将一个图片的URL与一个控件绑定。
		photo.setTag(url);
		setImageForImageView(url, photo);
		return view;
	}

	// * 给控件设置图片
	private void setImageForImageView(String URL, ImageView imageView) {
		// 从缓存中取出图片
		Bitmap bitmap = getBitmapFromLruCache(URL);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
            // Without the placeholder a recycled view would keep showing the previous item's image
            // until its task finishes.
            imageView.setImageResource(R.drawable.white_dot);;
		}
	}

	// * 往缓存中添加一张图片
	public void addBitmapToLruCache(String key, Bitmap bitmap) {
		// The first bitmap stored for a key is kept, and a later decode of the same path is
		// discarded. This runs on the task's worker thread; LruCache synchronizes its get and put.
		if (getBitmapFromLruCache(key) == null) {
			mLruCache.put(key, bitmap);
		}
	}

	// * 从缓存中取出一张图片，如果没有就返回null
	public Bitmap getBitmapFromLruCache(String key) {
		return mLruCache.get(key);
	}

	// * 监听滚动状态下载
	private class ScrollListenerImpl implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			mFirstVisibleItem = firstVisibleItem;
			mVisibleItemCount = visibleItemCount;
			// * 下载的任务应该由onScrollStateChanged里调用，但首次进入程序时onScrollStateChanged并不会调用，所以在这里为首次进入程序开启下载任务
			if (isFirstEnterThisActivity && visibleItemCount > 0) {
				// The flag limits this to one load. Later loads come only from the scroll state
				// turning idle.
				loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
				isFirstEnterThisActivity = false;
			}

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 停止滚动时加载可见项的图片，滚动时取消所有任务
			if (scrollState == SCROLL_STATE_IDLE) {
				loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
			} else {
				// Any move away from idle, by touch or fling, cancels pending tasks, so loading
				// waits until the grid stops.
				cancelAllTasks();
			}
		}
	}

	// * 根据滚动状态来下载相应的图片
	private void loadBitmaps(int firstItem, int visibleItemCount) {
		try {
			// With first visible item 6 and 9 visible items, positions 6 to 14 are processed.
			for (int i = firstItem; i < firstItem + visibleItemCount; i++) {
				String path = "";
				if(list.get(i).get("thumbnail") != null){
					path = list.get(i).get("thumbnail");
				}else{
					path = list.get(i).get("path");
				}
				String imageUrl = path;
				Bitmap bitmap = getBitmapFromLruCache(imageUrl);
				// Cached entries are shown directly on the view found by tag. Only uncached ones
				// start a task, one per position, and the set tracks it so cancelAllTasks can
				// reach it.
				if (bitmap == null) {
					DownloadBitmapAsyncTask bitmapWorkerTask = new DownloadBitmapAsyncTask();
					mDownloadBitmapAsyncTaskHashSet.add(bitmapWorkerTask);
					bitmapWorkerTask.execute(imageUrl);
				} else {
					ImageView imageView = (ImageView) mGridView
							.findViewWithTag(imageUrl);
					if (imageView != null && bitmap != null) {
						imageView.setImageBitmap(bitmap);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// * 取消所有正在下载或等待下载的任务。
	public void cancelAllTasks() {
		if (mDownloadBitmapAsyncTaskHashSet != null) {
			for (DownloadBitmapAsyncTask task : mDownloadBitmapAsyncTaskHashSet) {
				// cancel(false) does not interrupt a decode already running; tasks not yet started
				// will not run.
				task.cancel(false);
			}
		}
	}

	// * 从本地路径读取图片，参数是图片路径。
	private Bitmap downloadBitmap(String imageUrl) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options op = new BitmapFactory.Options();  
            // Sampling by 4 decodes a quarter of each dimension, so a 4000x3000 photo becomes
            // 1000x750 and uses a sixteenth of the memory.
            op.inSampleSize = 4;  
			FileInputStream fis = new FileInputStream(imageUrl);
			if(op == null){
				bitmap = BitmapFactory.decodeStream(fis);
			}else{
				bitmap = BitmapFactory.decodeStream(fis, null, op);
			}
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	// * AsyncTask里的三个泛型分别是传递进来的参数，返回图片的进度，已经返回图片的类型
	class DownloadBitmapAsyncTask extends AsyncTask<String, Void, Bitmap> {
		// * 记录正在加载的
		private String imagePath;

		// * 加载某一张图片是调用的主要方法
		@Override          
		protected Bitmap doInBackground(String... params) {    
			// The path is kept for onPostExecute, which needs it to look up the ImageView by tag.
			imagePath = params[0];
			Bitmap bitmap = downloadBitmap(params[0]);
			if (bitmap != null) {
				// * 把加载得到的图片的url和bitmao添加到缓存中
				addBitmapToLruCache(params[0], bitmap);
			}
			return bitmap;
		}

		// * 加载某个图片完成后，进行的UIhandler
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			// * 通过tag找到相应的ImageView，再进行显示。
			ImageView imageView = (ImageView) mGridView
					.findViewWithTag(imagePath);
			// The view is null when its cell was scrolled away or rebound to another path. The
			// bitmap is null when decoding failed, and the cell then keeps its placeholder.
			if (imageView != null && bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
			// * 下载完成后，任务移除，
			mDownloadBitmapAsyncTaskHashSet.remove(this);
		}
	}

}
