/*
 * Shows one theme's materials in a grid and downloads them for the photo editor. On create, the
 * extras give the theme id and entry type, and GetThemeThread loads the theme from the network or,
 * when offline, from the local database, posting the result to ThemeHandler on the UI thread.
 * Tapping a downloaded item whose files exist on disk opens PhotoActivity; otherwise the item is
 * fetched: scene materials (type 3) as a zip through DLTask and then ZipTask, others as one image
 * through DownloadThemeThread. Each finished download is written to the database, flagged and
 * redrawn, and opens the editor unless the download-all button started it. The grid's click
 * listener is detached while a tapped item is handled and reattached when its download ends or
 * cannot start.
 */
package com.belnelia.photoweaver.view.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belnelia.photoweaver.R;
import com.belnelia.photoweaver.db.PhotoWeaverDbHelper;
import com.belnelia.photoweaver.model.DownLoadTask;
import com.belnelia.photoweaver.model.MyDB;
import com.belnelia.photoweaver.model.Network;
import com.belnelia.photoweaver.model.ZipExtractorTask;
import com.belnelia.photoweaver.tool.ConnStatus;
import com.belnelia.photoweaver.tool.FileManager;
import com.belnelia.photoweaver.view.MyImageView;
import com.belnelia.photoweaver.view.main.MyApplication;
import com.belnelia.photoweaver.view.main.PhotoWeaverActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 主题素材列表
 */
public class ThemeActivity extends Activity {

	// Views
	private MyImageView themePic = null;
	private TextView themeTitle = null;
	private TextView themeInfo = null;
	private ImageView themeDownload = null;
	private GridView themeGridView = null;
	private ImageView returnButton = null;

	private Context context = null;
	/**
	 * Read from the "theme_id" extra; -1 only until initData runs.
	 */
	private int themeID = -1;
	private ThemeHandler themeHandler = null;
	/**
	 * Replaced wholesale by the object GetThemeThread delivers; the adapter, the click handlers
	 * and the download callbacks all index into its materialList by grid position.
	 */
	private Network.ThemeMaterial themeMaterial = null;
	private GetThemeThread getThemeThread = null;
	private Network network = null;
	private PhotoWeaverDbHelper dbHelper;
	private ThemeGridViewAdapter themeGridViewAdapter = null;
	/**
	 * Set by the download-all button and never cleared in this class, so from then on finished
	 * downloads only refresh the grid and no longer open the editor.
	 */
	private boolean isDownAll = false;
	/**
	 * When true, leaving this screen by the return button or Back starts PhotoWeaverActivity
	 * first.
	 */
	private boolean isJpush = false;

	// 消息处理Handler标志
	private static final int GET_THEME_MATERIALS_SUCCESS = 0;
	private static final int GET_THEME_MATERIALS_FAILED = 1;
	private static final int DOWNLOAD_THEME_MATERIALS_SUCCESS = 2;
	private static final int DOWNLOAD_THEME_MATERIALS_FAILED = 3;

	// 根据type值的不同执行不同的操作（用于区分不同的入口）
	private int type = 0;

	/**
	 * Its lock guards every insert in saveMaterialToDatabase.
	 */
	private MyDB myDB = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme);
		// initData must run first: it builds the adapter that initView attaches to the grid and
		// starts the load thread.
		initData();
		initView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.theme, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initData() {
		context = this;
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		themeID = bundle.getInt("theme_id");
		// type picks the table the offline load reads: 1 recommended, 2 clazz, anything else
		// theme; 0 when the extra is absent.
		type = bundle.getInt("type", 0);
		dbHelper = new PhotoWeaverDbHelper(context);
		network = new Network(context);
		// Created on the UI thread in onCreate, so its messages are handled on that thread, where
		// the worker threads' results may touch views.
		themeHandler = new ThemeHandler();
		themeMaterial = network.new ThemeMaterial();
		themeGridViewAdapter = new ThemeGridViewAdapter();
		// The load starts before initView runs, but its result only reaches the views through
		// themeHandler, whose messages are handled after onCreate returns, so the views are found
		// by then.
		getThemeThread = new GetThemeThread(themeID);
		getThemeThread.start();
		myDB = MyDB.getInstance(context);
	}

	private void initView() {
		themePic = (MyImageView) findViewById(R.id.theme_pic);
		themeTitle = (TextView) findViewById(R.id.theme_title);
		themeInfo = (TextView) findViewById(R.id.theme_info);
		themeDownload = (ImageView) findViewById(R.id.theme_download);
		themeGridView = (GridView) findViewById(R.id.theme_gridview);
		returnButton = (ImageView) findViewById(R.id.theme_cancel);
		themeGridView.setOnItemClickListener(themeGridViewItemClickListener);
		themeGridView.setAdapter(themeGridViewAdapter);
		themeDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isDownAll = true;
				// Each item not yet flagged as downloaded starts its own download at once, so
				// several run in parallel; items with downloadFlag 1 are skipped.
				for (int i = 0; i < themeMaterial.materialList.size(); i++) {
					if (themeMaterial.materialList.get(i).downloadFlag != 1) {
						// 场景素材下载压缩包，其余素材下载图片
						if (themeMaterial.materialList.get(i).type == 3) {
							new DLTask(themeMaterial.materialList.get(i).zipSrc,
									FileManager.getFilePath(
											themeMaterial.materialList.get(i).zipSrc,
											"theme", context), context, i)
									.execute();
						} else {
							DownloadThemeThread downloadThemeThread = new DownloadThemeThread(
									themeMaterial.materialList.get(i).materialSrc,
									i);
							downloadThemeThread.start();
						}
					}
				}
				((ImageView) v).setImageResource(R.drawable.download_off);
				v.setClickable(false);
			}
		});
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isJpush) {

					Intent intent = new Intent(ThemeActivity.this,
							PhotoWeaverActivity.class);
					context.startActivity(intent);
				}
				ThemeActivity.this.finish();
			}
		});
	}// initView() end

	/**
	 * Mirrors the return button: with isJpush the main screen is started before this one finishes.
	 */
	public void onBackPressed() {

		if (isJpush) {
			Intent intent = new Intent(ThemeActivity.this,
					PhotoWeaverActivity.class);
			context.startActivity(intent);
			ThemeActivity.this.finish();
		} else {
			ThemeActivity.this.finish();
		}
	}

	/**
	 * 进入图片编辑的Activity
	 * 
	 * @param position
	 *            素材在列表中的位置
	 */
	private void goToPhoto(int position) {
		Intent intent = new Intent();
		// This screen is pushed before PhotoActivity is started and before finishAllActivity is
		// called at the end of this method.
		MyApplication.getInstance().pushOneActivity(this); // 先压入栈
		// PhotoActivity gets the material through the application object rather than the intent:
		// its local image path, its type and its mid.
		MyApplication.getInstance().setMaterialPath(
				FileManager.getImgPath(
						themeMaterial.materialList.get(position).materialSrc,
						"theme", context));
		MyApplication.getInstance().singleMaterial();
		MyApplication.getInstance().setType(

		themeMaterial.materialList.get(position).type);
		MyApplication.getInstance().setMid(
				themeMaterial.materialList.get(position).mid);
		intent.putExtra("intent_flag", 0);
		intent.setClass(this, PhotoActivity.class);
		startActivity(intent);
		MyApplication.getInstance().finishAllActivity();
	}// goToPhoto() end

	/**
	 * OnItemClickListener for GridView
	 */
	private AdapterView.OnItemClickListener themeGridViewItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			boolean flag = true;
			// Detaching the listener ignores further taps while this one is handled; it is put
			// back when a download succeeds or fails, or at once when there is no network.
			themeGridView.setOnItemClickListener(null);
			// downloadFlag 1 alone is not enough: the files are also checked on disk.
			if (themeMaterial.materialList.get(position).downloadFlag == 1) {
				Network.Material material = themeMaterial.materialList.get(position);
				// 如果type值为3，检查场景的所有图层文件是否都已存在
				if (3 == material.type) {
					// For a scene every layer file must exist. With three layers and the second
					// missing, flag goes true, then false, and stays false, so the whole zip is
					// fetched again.
					int layersCount = material.layerList.size();
					for (int i = 0; i < layersCount; i++) {
						String path = FileManager.getImgPath(
								material.layerList.get(i).src, "theme", context);
						File file = new File(path);
						flag = (flag && file.exists());

					}// for end
				} else {// 否则，检查普通素材文件是否存在
					// Any other type needs only its single image file.
					String path = FileManager.getImgPath(
							material.materialSrc, "theme", context);
					File file = new File(path);
					flag = file.exists();
				}
				// 如果素材已经下载到本地，则进入照片编辑界面；否则，执行下载操作
				if (flag) {
					goToPhoto(position);
				} else {
					getImageFromNet(position);
				}
			} else {
				getImageFromNet(position);
			}
		}// onItemClick() end

		private void getImageFromNet(int position) {
			// With no connection the tap is refused and the listener restored here, since no
			// download will run to restore it.
			if (!ConnStatus.getStatus(context)) {
				Toast.makeText(context, "网络未连接，无法为您下载资源",
						Toast.LENGTH_SHORT).show();
				themeGridView.setOnItemClickListener(themeGridViewItemClickListener);
			} else {
				Network.Material material = themeMaterial.materialList.get(position);
				// Scenes are fetched as a zip, saved under the folder from getFilePath, then
				// unpacked; other types are one image saved by DownloadThemeThread.
				if (material.type == 3) {
					String path = FileManager.getFilePath(material.zipSrc,
							"theme", context);
					new DLTask(material.zipSrc, path, context, position)
							.execute();

				} else {
					DownloadThemeThread downloadThemeThread = new DownloadThemeThread(
							material.materialSrc, position);
					downloadThemeThread.start();
				}
				Log.d("download", "click!");
			}
		}// getImageFromNet() end
	};// themeGridViewItemClickListener end

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// dbHelper is created in initData and serves the offline load.
		if (null != dbHelper) {
			dbHelper.close();
		}
	}

	/**
	 * 将素材信息写入本地数据库
	 */
	public void saveMaterialToDatabase(final Network.Material material) {
		String sql;
		// Only types 1, 2 and 3 are written; any other type leaves the database unchanged. Each
		// case inserts only when getLock returns true, and releases the lock afterwards even if an
		// insert throws, because the exception is caught inside.
		switch (material.type) {
		// 非场景
		case 1:
			if (myDB.getLock()) {
				// The text fields pass through sqliteEscape; mid, tid and type are bound as they
				// are.
				sql = "insert into material(materialSrc,materialThumb,materialTitle,mid,tag,tid,type) values (?,?,?,?,?,?,?)";
				try {
					myDB.db.execSQL(sql, new Object[] {
							MyDB.sqliteEscape(material.materialSrc),
							MyDB.sqliteEscape(material.materialThumb),
							MyDB.sqliteEscape(material.materialTitle),
							material.mid, MyDB.sqliteEscape(material.tag),
							material.tid, material.type });
				} catch (Exception e) {
					e.printStackTrace();
				}
				myDB.releaseLock();
			}
			break;

		// 气泡
		case 2:
			if (myDB.getLock()) {
				// Bubbles go to their own table: the remark fields supply the box edges, alpha and
				// color, and the material's mid is stored as bid.
				sql = "insert into bubble(src,thumb,title,tag,top,left,right,bottom,alpha,color,bid,type) values (?,?,?,?,?,?,?,?,?,?,?,?)";
				try {
					myDB.db.execSQL(
							sql,
							new Object[] { MyDB.sqliteEscape(material.materialSrc),
									MyDB.sqliteEscape(material.materialThumb),
									MyDB.sqliteEscape(material.materialTitle),
									MyDB.sqliteEscape(material.tag), material.remark.top,
									material.remark.left, material.remark.right,
									material.remark.bottom, material.remark.alpha,
									material.remark.color, material.mid,
									material.type });
				} catch (Exception e) {
					e.printStackTrace();
				}
				myDB.releaseLock();
			}
			break;

		// 场景
		case 3:
			if (myDB.getLock()) {
				try {
					// A scene is one material row plus one scene row per layer, linked by the
					// material's mid. All run in one try, so a failure skips the remaining layer
					// rows while rows already inserted stay.
					sql = "insert into material(height,materialSrc,materialThumb,materialTitle,mid,tag,tid,type,width,zipsrc) values (?,?,?,?,?,?,?,?,?,?)";
					myDB.db.execSQL(
							sql,
							new Object[] { material.height, 
									MyDB.sqliteEscape(material.materialSrc),
									MyDB.sqliteEscape(material.materialThumb),
									MyDB.sqliteEscape(material.materialTitle),
									material.mid, MyDB.sqliteEscape(material.tag),
									material.tid, material.type, material.width,
									MyDB.sqliteEscape(material.zipSrc) });

					sql = "insert into scene(alpha,angle,height,src,text,type,width,x,y,mid) values (?,?,?,?,?,?,?,?,?,?)";
					for (int i = 0; i < material.layerList.size(); i++) {
						Network.Layers layers = material.layerList.get(i);
						myDB.db.execSQL(sql, new Object[] { layers.alpha,
								layers.angle, layers.height, layers.src,
								MyDB.sqliteEscape(layers.text), layers.type,
								layers.width, layers.x, layers.y, material.mid });
					}// for end
				} catch (Exception e) {
					e.printStackTrace();
				}
				myDB.releaseLock();
			}
			break;
		}// switch (material.type) end
	}// saveMaterialToDatabase() end

	/**
	 * 动态调整GridView高度（自适应）
	 * 
	 * @param gridView
	 *            调整高度的对象
	 */
	public static void setGridViewHeightBasedOnChildren(GridView gridView) {
		// 获取GridView对应的Adapter
		ListAdapter listAdapter = gridView.getAdapter();
		// Without an adapter there is nothing to measure, and the height is left as it was.
		if (listAdapter == null) {
			return;
		}
		int columns = 0;
		int horizontalBorderHeight = 0;
		// The requested column count and spacing are read by reflection from GridView's own
		// declared fields; if that fails both stay 0.
		Class<?> clazz =

		gridView.getClass();
		try {
			 // 通过反射读取列数和水平间距
			 Field column =
			 clazz.getDeclaredField("mRequestedNumColumns");
			 column.setAccessible(true);
			 columns = (Integer)column.get(gridView);

			 Field horizontalSpacing =
			 clazz.getDeclaredField("mRequestedHorizontalSpacing");
			 horizontalSpacing.setAccessible(true);
			 horizontalBorderHeight = (Integer)horizontalSpacing.get(gridView);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// 计算行数
		int rows;
		// Rows round up: 7 items in 3 columns leave a remainder of 1, so 7 / 3 = 2 plus one gives
		// 3 rows.
		if (listAdapter.getCount() % columns > 0) {
			rows = listAdapter.getCount() / columns + 1;// 如果有余数，就再加一行
		} else {
			rows = listAdapter.getCount() / columns;
		}
		int totalHeight = 0;
		// One item per row is measured and taken as that row's height; measure(0, 0) asks for the
		// view's unconstrained size.
		for (int i = 0; i < rows; i++) { // 只计算每项高度*行数

			View listItem = listAdapter.getView(i, null, gridView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 计算所有子项的高度
		}

		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// 间距高度算进去（这里的horizontalBorderHeight是间距）
		params.height = totalHeight + horizontalBorderHeight * (rows - 1);
		gridView.setLayoutParams(params);
	}// setGridViewHeightBasedOnChildren() end

	/**
	 * 获取主题素材的子线程
	 */
	private class GetThemeThread extends Thread {

		private int id = -1;
		private Message msg = null;
		private Network.ThemeMaterial list = null;

		/**
		 * 构造一个获取主题素材的线程
		 * 
		 * @param id
		 *            主题ID
		 */
		public GetThemeThread(int id) {
			this.id = id;
			// Each thread builds its own Message, which it sends once when run ends.
			msg = new Message();
			list = network.new ThemeMaterial();

		}// GetThemeThread() end

		@Override
		public void run() {
			// 检测网络状态，无网络时从本地数据库读取
			if (ConnStatus.getStatus(context)) {
				list = network.getThemeMaterials(id);

			} else {
				 Network.Theme  select;
				if (type==1) {
					select = dbHelper.selectThemeBySid("recommended", id);
				}else if (type==2) {
					select = dbHelper.selectThemeBySid("clazz", id);
					
				}else {
					select = dbHelper.selectThemeBySid("theme", id);				
				}
				list.cover = select.cover;
				list.id = select.id;
				list.remark = select.remark;
				list.title = select.title;

				list.materialList = dbHelper.selectSubTheme(id);

			}
			// A null cover is the failure signal for both sources.
			if (list.cover != null) {
				msg.obj = list;
				msg.what = GET_THEME_MATERIALS_SUCCESS;
				themeHandler.sendMessage(msg);
			} else {
				themeHandler.sendEmptyMessage(GET_THEME_MATERIALS_FAILED);
			}
		}// run() end
	}// class GetThemeThread end

	/**
	 * GridView的适配器，显示素材缩略图、名称以及下载和场景标记
	 */
	private class ThemeGridViewAdapter extends BaseAdapter {
		private class ViewHolder {
			MyImageView themeIMG = null;
			TextView themeName = null;
			ImageView themeSceneFlag = null;
			ImageView themeDownloadFlag = null;
			ProgressBar themeProgressBar = null;
		}

		@Override
		public int getCount() {
			// Counts whatever materialList holds; ThemeHandler calls notifyDataSetChanged after
			// swapping in the loaded theme.
			return themeMaterial.materialList.size();
		}

		@Override
		public Object getItem(int position) {
			return themeMaterial.materialList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Network.Material t = (Network.Material) getItem(position);
			ViewHolder viewHolder;
			// Cells are recycled: a view is inflated and its children cached in a ViewHolder only
			// when convertView is null.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_item_gridview, null);
				viewHolder.themeIMG = (MyImageView) convertView
						.findViewById(R.id.item_img);
				viewHolder.themeName = (TextView) convertView
						.findViewById(R.id.item_name);
				viewHolder.themeDownloadFlag = (ImageView) convertView
						.findViewById(R.id.item_download);
				viewHolder.themeSceneFlag = (ImageView) convertView
						.findViewById(R.id.item_scene);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Thumbnails whose address contains neither "png" nor "jpg" are not loaded; a reused
			// cell is emptied of the one it showed.
			if (t.materialThumb.contains("png") || t.materialThumb.contains("jpg")) {
				
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.loading_image)
						.cacheInMemory(true).cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				
				ImageLoader.getInstance().displayImage(t.materialThumb,
						viewHolder.themeIMG, options);
			} else {
				ImageLoader.getInstance().displayImage(null, viewHolder.themeIMG);
			}
			if (!t.materialTitle.equals("")) {
				viewHolder.themeName.setText(t.materialTitle);
			} else {
				viewHolder.themeName.setText("");
			}
			if (t.type == 3) {
				viewHolder.themeSceneFlag.setVisibility(View.VISIBLE);
			} else {
				viewHolder.themeSceneFlag.setVisibility(View.INVISIBLE);
			}

			// Downloaded items show the download mark at full opacity; the others are dimmed to
			// 0.6.
			if (t.downloadFlag == 1) {
				viewHolder.themeDownloadFlag.setVisibility(View.VISIBLE);
				viewHolder.themeIMG.setAlpha(1f);
			} else {
				viewHolder.themeDownloadFlag.setVisibility(View.INVISIBLE);
				viewHolder.themeIMG.setAlpha(0.6f);
			}

			return convertView;
		}
	}// class ThemeGridViewAdapter end

	/**
	 * Receives every result from the load thread, the download threads and DLTask, identified by
	 * the four what codes above.
	 */
	private class ThemeHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_THEME_MATERIALS_SUCCESS:
				// The delivered object replaces the one the adapter and click handlers were
				// reading.
				themeMaterial = (Network.ThemeMaterial) msg.obj;

				// 使用UniversalImageLoader加载并缓存，加载时显示R.drawable.loading_image
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.loading_image)
						.cacheInMemory(true).cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().displayImage(themeMaterial.cover,
						themePic, options);

				// 绑定数据
				themeTitle.setText(themeMaterial.title);
				themeInfo.setText(themeMaterial.remark);

				// 存在未下载的素材时启用"全部下载"按钮
				for (int i = 0; i < themeMaterial.materialList.size(); i++) {
					if (themeMaterial.materialList.get(i).downloadFlag != 1) {
						themeDownload.setImageResource(R.drawable.download);
						themeDownload.setClickable(true);
					}
				}
				themeGridViewAdapter.notifyDataSetChanged();
				break;
			case GET_THEME_MATERIALS_FAILED:
				Toast.makeText(context, "没有找到这个素材", Toast.LENGTH_SHORT).show();
				break;
			case DOWNLOAD_THEME_MATERIALS_SUCCESS:
				// The position is sent boxed in msg.obj by DownloadThemeThread.
				int position = (Integer) msg.obj;
				saveMaterialToDatabase(themeMaterial.materialList
						.get(position));
				// Flagged after the insert so the redraw shows the download mark at full opacity.
				themeMaterial.materialList.get(position).downloadFlag = 1;
				themeGridViewAdapter.notifyDataSetChanged();
				themeGridView
						.setOnItemClickListener(themeGridViewItemClickListener);
				// A single tap opens the editor for the item; during download-all the item is only
				// marked.
				if (!isDownAll) {
					goToPhoto(position);
				}
				break;
			case DOWNLOAD_THEME_MATERIALS_FAILED:
				// A failed download only restores tapping; the item stays unflagged, so a later
				// tap starts it again.
				themeGridView
						.setOnItemClickListener(themeGridViewItemClickListener);
				break;
			}// switch() end
		}// handleMessage() end
	}// class ThemeHandler end

	/**
	 * 下载主题素材的子线程
	 */
	private class DownloadThemeThread extends Thread {

		private String path = null;
		private Message msg = null;
		private int position = -1;

		/**
		 * 构造从网络下载相应图片的线程
		 * 
		 * @param path
		 *            要下载图片的地址
		 */
		public DownloadThemeThread(String path, int position) {
			this.path = path;
			this.position = position;
			// Built here and sent once from run with the grid position in obj.
			msg = new Message();
		}// DownloadThemeThread() end

		@Override
		public void run() {
			String state = FileManager.saveHttpImg(
					FileManager.getImgPath(path, "theme", context), path, false);
			// Of saveHttpImg's status strings, three count as success, one of them for a file
			// already on disk; any other result reports failure.
			if ("Success Recover".equals(state)
					|| "Success Download".equals(state)
					|| "Already Exists".equals(state)) {
				msg.obj = position;
				msg.what = DOWNLOAD_THEME_MATERIALS_SUCCESS;
				themeHandler.sendMessage(msg);
			} else {
				themeHandler.sendEmptyMessage(DOWNLOAD_THEME_MATERIALS_FAILED);
			}// if-else() end
		}// run() end
	}// class DownloadThemeThread end

	private class DLTask extends DownLoadTask {

		private int position;
		private File mFile;

		public DLTask(String src, String des, Context context, int position) {
			super(src, des, context);
			this.position = position;
			try {
				// The zip is looked for in des under the last segment of the URL's path: a path
				// ending in /a/b/scene.zip gives scene.zip.
				URL mUrl = new URL(src);
				String filename = new File(mUrl.getFile()).getName();
				mFile = new File(des, filename);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
			// A failed download (-1) is handled like a failed picture download. Otherwise the
			// zip is unpacked into the folder that holds it.
			if (result < 0) {
				themeHandler.sendEmptyMessage(DOWNLOAD_THEME_MATERIALS_FAILED);
				return;
			}
			new ZipTask(mFile.getPath(), mFile.getParent(), context, false,
					position).execute();
		}
	}

	private class ZipTask extends ZipExtractorTask {
		private int position;

		public ZipTask(String in, String out, Context context,
				boolean replaceAll, int position) {
			super(in, out, context, replaceAll);
			this.position = position;
		}

		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
			// A failed extraction restores tapping just like a failed download.
			if (result < 0) {
				themeHandler.sendEmptyMessage(DOWNLOAD_THEME_MATERIALS_FAILED);
				return;
			}
			// Success repeats the DOWNLOAD_THEME_MATERIALS_SUCCESS steps directly instead of
			// sending a message: save, flag, redraw, restore tapping, and open the editor unless
			// download-all is on.
			saveMaterialToDatabase(themeMaterial.materialList
					.get(position));
			themeMaterial.materialList.get(position).downloadFlag = 1;
			themeGridViewAdapter.notifyDataSetChanged();
			themeGridView.setOnItemClickListener(themeGridViewItemClickListener);
			if (!isDownAll) {
				goToPhoto(position);
			}
		}
	}
	
}// class ThemeActivity end
