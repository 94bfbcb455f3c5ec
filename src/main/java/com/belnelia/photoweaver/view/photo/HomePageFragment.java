/*
 * A home page fragment that starts two background threads when its view is created: one fetches
 * banner entries, the other fetches popular theme entries. Each thread reads from the network when
 * ConnStatus reports a connection, and otherwise from the local database helper. Each thread posts
 * its result to a handler made in onCreateView, which stores the list in a field and then builds
 * the matching UI: indicator dots plus a pager for banners, and a grid adapter for themes. Both
 * adapters read those list fields directly, so a list must be stored before its adapter is
 * attached. Tapping a theme opens ThemeActivity; tapping a banner opens its web link.
 */
package com.belnelia.photoweaver.view.photo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class HomePageFragment extends ScrollTabHolderFragment{
	/**
	 * Shows one banner image per page; dotBox holds one indicator dot for each page.
	 */
	private ViewPager viewPager;
	private LinearLayout dotBox;

	private GridView popularGridView=null;

	/**
	 * Static and set only by newInstance, so newInstance must run before onCreateView. Every
	 * instance shares the last context passed in.
	 */
	private static Context context = null;
	/**
	 * Index of the purple dot, kept so the previous dot can be turned gray when the page changes.
	 */
	private int currentPage=0;
	private ImageView[] tips;

	/**
	 * Each worker thread's constructor replaces this field. GetPopular is built second, so both
	 * threads end up using its Network.
	 */
	private Network network=null;
	private HomePageHandler homePageHandler=null;
	private GetBanner getBanner=null;
	private GetPopular getPopular=null;
	private PhotoWeaverDbHelper dbHelper;

	private PopularGridViewAdapter popularGridViewAdapter=null;


	private List<MyImageView> bannerList;

	private List<Network.Banner> imagesList;


	private List<Network.Theme> popularList;


	/**
	 * Message codes. Only the success codes carry the fetched list in obj.
	 */
	private static final int GET_BANNER_SUCCESS=0;
	private static final int GET_BANNER_FAILED=1;
	private static final int GET_POPULAR_SUCCESS=2;
	private static final int GET_POPULAR_FAILED=3;


	/**
	 * The string argument is not used; the only effect besides construction is setting the shared
	 * static context.
	 */
	public static HomePageFragment newInstance(String s, Context c) {
		HomePageFragment pageFragment = new HomePageFragment();
		context = c;
		return pageFragment;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dlc_fragment_homepage, null);

		// Created once and reused across view recreations; onDestroy closes it.
		if(dbHelper==null){
			dbHelper=new PhotoWeaverDbHelper(context);
		}

		viewPager = (ViewPager)view. findViewById(R.id.homepage_header);
		dotBox = (LinearLayout)view. findViewById(R.id.homepage_dot_box);
		popularGridView=(GridView)view.findViewById(R.id.homepage_gridview);

		// Must exist before the threads start, because their run methods post to it. It binds to
		// the Looper of the calling thread (the main thread), so handleMessage can touch views.
		homePageHandler=new HomePageHandler();

		getBanner=new GetBanner();
		getPopular=new GetPopular();
		// The two threads run concurrently and can finish in either order, so the banner and the
		// grid are filled independently.
		getBanner.start();
		getPopular.start();

		popularGridView.setOnItemClickListener(popularGridViewOnClickListener);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	/**
	 *
	 * @description 展示热门专题
	 */
	private void showPopular(){
		// A fresh adapter is built on each success message, and it reads popularList directly.
		popularGridViewAdapter=new PopularGridViewAdapter(context);
		popularGridView.setAdapter(popularGridViewAdapter);
	}

	private AdapterView.OnItemClickListener popularGridViewOnClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent=new Intent();
			intent.putExtra("theme_id", popularList.get(position).id);
			intent.putExtra("type", 1);
			intent.setClass(context, ThemeActivity.class);
			// Casts context to DLCActivity, so the context passed to newInstance must be that
			// activity or this throws ClassCastException.
			MyApplication.getInstance().pushOneActivity((DLCActivity) context);
			startActivity(intent);
		}
	};

	/**
	 *
	 * @description 开启线程获取热门专题所需要的数据
	 */

	private class GetPopular extends Thread {
		private List<Network.Theme> list=null;
		private Message msg=null;

		public GetPopular() {
			network= new Network(context);
			// This Message is used once in run, which is enough because a thread object can be
			// started only once.
			msg=new Message();
		}

		@Override
		public void run() {
			list=new ArrayList<Network.Theme>();
			if(ConnStatus.getStatus(context)){
				list=network.getPopular();
			}else{
				list=dbHelper.selectRecommend();
			}
			// An empty list sends only the failure code, with no list attached.
			if(list.size()!=0){	//获取到数据了
				msg.obj=list;
				msg.what=GET_POPULAR_SUCCESS;
				homePageHandler.sendMessage(msg);
			}else{
				homePageHandler.sendEmptyMessage(GET_POPULAR_FAILED);
			}
		}
	}

	private class GetBanner extends Thread{
		private List<Network.Banner> list=null;
		private Message msg=null;

		public GetBanner() {
			network=new Network(context);
			msg=new Message();
		}

		@Override
		public void run() {
			list=new ArrayList<Network.Banner>();
			if(ConnStatus.getStatus(context)){
				list=network.getBanner();
			}else{

				list = dbHelper.selectAd();
			}
			if(list.size()!=0){
				msg.obj=list;
				msg.what=GET_BANNER_SUCCESS;
				homePageHandler.sendMessage(msg);
			}else{
				homePageHandler.sendEmptyMessage(GET_BANNER_FAILED);
			}
		}

	}



	private class HomePageHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// The failure codes have no case here, so on failure the pager and grid stay as they
			// are.
			switch (msg.what) {
				case GET_BANNER_SUCCESS:	//获取广告栏成功
					imagesList=(List<Network.Banner>) msg.obj;
					showBanner();
					break;
				case GET_POPULAR_SUCCESS:	//获取热门专辑的数据成功
					popularList=(List<Network.Theme>) msg.obj;
					showPopular();
					popularGridViewAdapter.notifyDataSetChanged();
					break;
			}
		}
	}

	/**
	 *
	 * @description 展示广告栏
	 */
	private void showBanner(){

		// With 3 banners, 3 dots are added with 40x40 params and 20px side margins, replacing the
		// 10x10 params set on each ImageView; the first dot starts purple and the rest gray. Each
		// call appends to dotBox without removing earlier dots.
		tips = new ImageView[imagesList.size()];
		for(int i=0;i<tips.length;i++){
			ImageView img = new ImageView(context);
			img.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
			tips[i]=img;
			if(i == 0){
				img.setBackgroundResource(R.drawable.purple_dot);
			}else{
				img.setBackgroundResource(R.drawable.gray_dot);
			}
			LinearLayout.LayoutParams lp=
					new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(40, 40));
			lp.leftMargin=20;
			lp.rightMargin=20;
			dotBox.addView(img,lp);
		}
		viewPager.setAdapter(adapter);

		// Moving from page 0 to page 2 turns tips[0] gray, sets currentPage to 2 and turns tips[2]
		// purple.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tips[currentPage].setBackgroundResource(R.drawable.gray_dot);
				currentPage=position;
				tips[position].setBackgroundResource(R.drawable.purple_dot);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}


	/**
	 * getCount reads imagesList, so this adapter is attached only in showBanner, after the handler
	 * has stored the list.
	 */
	PagerAdapter adapter=new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own view, which instantiateItem returns.
			return (view)==(object);
		}

		@Override
		public int getCount() {
			return imagesList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object o) {
			container.removeView((View) o);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			MyImageView im = new MyImageView(context);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_image) // 图片在加载中显示的图片
				.cacheInMemory(true) // 是否将解码完的图片缓存到内存中
				.cacheOnDisk(true) // 是否将解码完的图片缓存到磁盘中
				.bitmapConfig(Bitmap.Config.RGB_565).build(); // 显示图片时的解码模式
			ImageLoader.getInstance().displayImage(imagesList.get(position).img, im, options);

			// Any link containing "http" anywhere gets a click handler that opens it with
			// ACTION_VIEW; other banners are not clickable.
			if(imagesList.get(position).link.contains("http")){
				Uri uri=Uri.parse(imagesList.get(position).link);
				im.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					}
				});
			}

			// The page is added to the container and returned as its own key, so destroyItem can
			// remove it by casting the key back to a View.
			container.addView(im);
			return im;
		}
	};

	/**
	 *
	 * @description 热门专辑的适配器类
	 */
	private class PopularGridViewAdapter extends BaseAdapter{

		/**
		 * Holds the same outer static context, because showPopular passes it in.
		 */
		private Context context;

		public PopularGridViewAdapter(Context context) {
			this.context=context;
		}

		@Override
		public int getCount() {
			return popularList.size();
		}

		@Override
		public Object getItem(int position) {
			return popularList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0; the click listener relies on position instead.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			final Network.Theme t=(Network.Theme) getItem(position);
			ViewHolder viewHolder = null;
			// A new cell is inflated only when there is no view to recycle; a recycled cell gets
			// its views back from the ViewHolder stored in its tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_item_gridview, null);

				viewHolder.themeIMG = (MyImageView)convertView.findViewById(R.id.item_img);
				viewHolder.themeName = (TextView)convertView.findViewById(R.id.item_name);
				viewHolder.themeFlag = (ImageView)convertView.findViewById(R.id.item_flag);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Only cover strings containing "png" or "jpg" are loaded with the caching options;
			// for any other cover, a null URI is passed to the loader instead.
			if(t.cover.contains("png")||t.cover.contains("jpg")){
				DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.loading_image)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().displayImage(t.cover, viewHolder.themeIMG, options);
			}else{
				ImageLoader.getInstance().displayImage(null, viewHolder.themeIMG);
			}
			// An empty title and a non-empty one both end up as the text shown, so every cell's
			// name is overwritten on reuse.
			if(!t.title.equals("")){
				viewHolder.themeName.setText(t.title);
			}else{
				viewHolder.themeName.setText("");
			}
			// The flag image is hidden for every theme.
			viewHolder.themeFlag.setVisibility(View.INVISIBLE);
			return convertView;
		}

		private class ViewHolder{
			MyImageView themeIMG=null;
			TextView themeName=null;
			ImageView themeFlag=null;
		}
	}
	
	/**
	 * Does nothing; this fragment does not react to the scroll height passed by its holder.
	 */
	@Override
	public void adjustScroll(int scrollHeight) {
		
	}
}
