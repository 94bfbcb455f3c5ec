/*
 * Wraps one writable connection to the schema from PhotoWeaverDB and moves Network model objects
 * in and out of it. The add methods write a whole list inside one transaction, and the delete
 * methods clear a table outright. The select methods rebuild model objects from rows in _id order
 * and ask a new Network instance for values not read from the table. The connection opens in the
 * constructor and stays open until close. No method reopens it, so calls after close run against a
 * closed database.
 */
package com.belnelia.photoweaver.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belnelia.photoweaver.model.Network;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoWeaverDbHelper {
	
	private PhotoWeaverDB helper;
	private SQLiteDatabase db;
	/**
	 * Kept so the select methods can build Network instances, which the inner model classes Theme,
	 * Item, Banner and Material need as their enclosing instance.
	 */
	private Context context;
	
	public PhotoWeaverDbHelper(Context context) {
		this.context = context;
		helper = new PhotoWeaverDB(context);
		// The first open here triggers PhotoWeaverDB.onCreate; the same db object then serves
		// every later call.
		db = helper.getWritableDatabase();
	}
	
	/**
	 * 添加推荐列表
	 * @param list
	 */
	public void addRecommend(List<Network.Theme> list) {
		// Any exception is caught below and discarded, including a null list or a NOT NULL failure
		// from a null title, cover or remark. Because setTransactionSuccessful is then not
		// reached, endTransaction rolls back every row of the batch.
		try {
			db.beginTransaction();
			try {
				for (int i = 0, size = list.size(); i < size; i++) {
					Network.Theme theme = list.get(i);
					// _id is passed as null and no other column is unique, so REPLACE never meets
					// a conflict and always adds a row. Adding the same list twice stores each
					// theme twice unless deleteRecommend runs in between.
					db.execSQL("REPLACE INTO recommended VALUES(null,?,?,?,?,?)", new Object[]{theme.id,theme.flag,theme.title,theme.cover,theme.remark});
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * 添加主题列表
	 * @param list
	 */
	public void addTheme(List<Network.Theme> list) {
		try {
			db.beginTransaction();
			try {
				for (int i = 0, size = list.size(); i < size; i++) {
					Network.Theme theme = list.get(i);
					// Unlike addRecommend, the flag column is always written as 1 here, and
					// selectTheme does not read it back.
					db.execSQL("REPLACE INTO theme VALUES(null,?,?,?,?,?)", new Object[]{theme.id,1,theme.title,theme.cover,theme.remark});
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * 添加分区列表
	 * @param list
	 */
	public void addClazz(List<Network.Item> list) {
		try {
			db.beginTransaction();
			try {
				for (int i = 0, size = list.size(); i < size; i++) {
					Network.Item item = list.get(i);
					// flag is always stored as 1, which selectClazz turns into item.flag false.
					db.execSQL("REPLACE INTO clazz VALUES(null,?,?,?,?,?)", new Object[]{item.id,1,item.title,item.cover,item.remark});
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * 添加广告
	 * @param list
	 */
	public void addAd(List<Network.Banner> list) {
		try {
			db.beginTransaction();
			try {
				for (int i = 0, size = list.size(); i < size; i++) {
					Network.Banner banner = list.get(i);
					// The banner's img goes into the source column, and selectAd reads it back
					// into img.
					db.execSQL("insert INTO adtable VALUES(null,?,?,?)",
							new Object[] { banner.id, banner.link, banner.img });
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {

		}
	}
	
	/**
	 * 删除推荐列表
	 */
	public void deleteRecommend() {
		// Deletes every row outside any transaction. AUTOINCREMENT keeps its counter, so new _id
		// values continue above the old ones.
		db.delete("recommended", null, null);
	}
	
	/**
	 * 删除主题
	 */
	public void deleteTheme() {
		db.delete("theme", null, null);
	}
	
	/**
	 * 删除分区
	 */
	public void deleteClazz() {
		db.delete("clazz", null, null);
	}
	
	/**
	 * 删除广告
	 */
	public void deleteAd() {
		db.delete("adtable", null, null);
	}
	
	/**
	 * 查询推荐模板
	 * @return 模板列表
	 */
	public List<Network.Theme> selectRecommend() {
		// Rows come back in insertion order by _id. The stored flag column is ignored; each
		// theme.flag comes from network.getThemeNewFlag for that theme's id. selectTheme below
		// maps rows the same way.
		Cursor c = db.query("recommended", null, null, null, null, null, "_id");
		List<Network.Theme> list = new ArrayList<Network.Theme>();
		Network network = new Network(context);
		while(c.moveToNext()){
			Network.Theme theme = network.new Theme();
			theme.id = c.getInt(c.getColumnIndex("id"));
			theme.flag = network.getThemeNewFlag(theme.id);
			theme.title = c.getString(c.getColumnIndex("title"));
			theme.cover = c.getString(c.getColumnIndex("cover"));
			theme.remark = c.getString(c.getColumnIndex("remark"));
			list.add(theme);
		}
		c.close();
		return list;
	}
	
	/**
	 * 查询主题模板
	 * @return 模板列表
	 */
	public List<Network.Theme> selectTheme() {
		Cursor c = db.query("theme", null, null, null, null, null, "_id");
		List<Network.Theme> list = new ArrayList<Network.Theme>();
		Network network = new Network(context);
		while(c.moveToNext()){
			Network.Theme theme = network.new Theme();
			theme.id = c.getInt(c.getColumnIndex("id"));
			theme.flag = network.getThemeNewFlag(theme.id);
			theme.title = c.getString(c.getColumnIndex("title"));
			theme.cover = c.getString(c.getColumnIndex("cover"));
			theme.remark = c.getString(c.getColumnIndex("remark"));
			list.add(theme);
		}
		c.close();
		return list;
	}
	
	/**
	 * 按id查询指定表中的主题
	 * @param table 表名
	 * @param id 主题id
	 * @return 主题，查不到时为null
	 */
	public Network.Theme selectThemeBySid(String table, int id) {
		// table is concatenated into the SQL and must have id, title, cover and remark columns,
		// which fits recommended, theme and clazz; only the id is bound. Only the first matching
		// row is read, and flag is not set from it. No match returns null.
		String sql = "select * from "+table +" where id = ?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(id) });
		Network.Theme theme = null;
		if (c.moveToNext()) {
			theme = (new Network(context)).new Theme();
			theme.cover = c.getString(c.getColumnIndex("cover"));
			theme.title = c.getString(c.getColumnIndex("title"));
			theme.remark = c.getString(c.getColumnIndex("remark"));
			theme.id = c.getInt(c.getColumnIndex("id"));
		}
		c.close();
		return theme;
	}
	
	/**
	 * 查询分区模板
	 * @return 模板列表
	 */
	public List<Network.Item> selectClazz() {
		Cursor c = db.query("clazz", null, null, null, null, null, "_id");
		List<Network.Item> list = new ArrayList<Network.Item>();
		while(c.moveToNext()){
			Network.Item item = (new Network(context)).new Item();
			item.id = c.getInt(c.getColumnIndex("id"));
			// The mapping is inverted: a stored 1 gives false and any other value gives true. For
			// example, every row written by addClazz yields false. The remark column is not read
			// into the item.
			if (c.getInt(c.getColumnIndex("flag")) == 1) {
				item.flag = false;
			} else {
				item.flag = true;
			}
			item.title = c.getString(c.getColumnIndex("title"));
			item.cover = c.getString(c.getColumnIndex("cover"));
			list.add(item);
		}
		c.close();
		return list;
	}
	
	/**
	 * 查询广告
	 * @return 广告列表
	 */
	public List<Network.Banner> selectAd() {
		Cursor c = db.query("adtable", null, null, null, null, null, "_id");
		List<Network.Banner> list = new ArrayList<Network.Banner>();
		while(c.moveToNext()){
			Network.Banner banner = (new Network(context)).new Banner();
			banner.id = c.getInt(c.getColumnIndex("id"));
			banner.link = c.getString(c.getColumnIndex("link"));
			banner.img = c.getString(c.getColumnIndex("source"));
			list.add(banner);
		}
		c.close();
		return list;
	}
	
	/**
	 * 保存模板的json数据
	 * @param list Material数据
	 */
	public void addSubTheme(List<Network.Material> list) {
		// All materials are checked and inserted inside one transaction. An exception at any step,
		// such as a null list or a null string field, rolls back the batch and is discarded.
		try {
			Cursor c = null;
			db.beginTransaction();
			try {
				for (int i = 0, size = list.size(); i < size; i++) {
					Network.Material m = list.get(i);
					// A material is skipped when a row with this tid already exists, so stored
					// rows are never updated. The previous material's cursor is closed before the
					// next query; the finally closes the last one.
					if (c != null) {
						c.close();
					}
					c = db.rawQuery("select * from subthemetable where tid = ?",
							new String[] { String.valueOf(m.mid) });
					if (!c.moveToNext()) {
						// Values follow the table's column order: sid gets m.tid, tid gets m.mid,
						// visible is always 0, remark gets m.mark, dowloadFlag gets
						// m.downloadFlag, thumbnail gets m.materialThumb and source gets
						// m.materialSrc. selectSubTheme reverses this mapping.
						db.execSQL(
								"replace INTO subthemetable VALUES(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
								new Object[] { m.tid, m.mid, m.type, m.width,
										m.height, 0, m.mark, m.downloadFlag,
										m.materialTitle, m.layer,
										m.zipSrc, m.materialThumb,m.tag,m.materialSrc });
					}
				}
				db.setTransactionSuccessful();
			} finally {
				if (c != null) {
					c.close();
				}
				db.endTransaction();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 删除主题json
	 */
	public void deleteSubTheme() {
		db.delete("subthemetable", null, null);
	}

	/**
	 * 查询数据库，获得主题的素材
	 * 
	 * @param id
	 *            主题id
	 * @return Material列表
	 */
	public List<Network.Material> selectSubTheme(int id) {
		// Selects one theme's materials by sid, in table order, building a new Network for each
		// row.
		Cursor c = db.rawQuery("select * from subthemetable where sid = ?",
				new String[] { String.valueOf(id) });
		List<Network.Material> list = new ArrayList<Network.Material>();
		while (c.moveToNext()) {
			Network network = new Network(context);
			Network.Material m = network.new Material();
			m.tid = c.getInt(c.getColumnIndex("sid"));
			m.mid = c.getInt(c.getColumnIndex("tid"));
			m.width = c.getInt(c.getColumnIndex("width"));
			m.height = c.getInt(c.getColumnIndex("height"));
			m.type = c.getInt(c.getColumnIndex("type"));
			// The stored dowloadFlag is not read. downloadFlag is recomputed as 1 or 0 from
			// network.isDownload against network.getDownloadedMaterials(id), which is called again
			// for every row.
			boolean isDownLoad = network.isDownload(m.mid, network.getDownloadedMaterials(id));
			if (isDownLoad) {
				m.downloadFlag = 1;
			} else {
				m.downloadFlag = 0;
			}
			m.mark = c.getString(c.getColumnIndex("remark"));
			m.layer = c.getString(c.getColumnIndex("layer"));
			m.zipSrc = c.getString(c.getColumnIndex("zipSrc"));
			m.materialThumb = c.getString(c.getColumnIndex("thumbnail"));
			m.materialTitle = c.getString(c.getColumnIndex("title"));
			m.materialSrc = c.getString(c.getColumnIndex("source"));
			m.tag = c.getString(c.getColumnIndex("tag"));
			// remark and layer are NOT NULL columns, so blank values arrive as empty strings, and
			// these length checks skip parsing for them.
			if (m.mark.length() > 0) {
				m.remark = network.analyseRemark(m.mark);
			}
			if (m.layer.length() > 0) {
				// If the layer text is not valid JSON, the stack trace is printed and m is still
				// added without layer data.
				try {
					JSONObject layerJson = new JSONObject(m.layer);
					m = network.analyseLayers(m, layerJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			list.add(m);
		}
		c.close();
		return list;
	}

	/**
	 * 修改已下载标识
	 * 
	 * @param tid 素材id
	 * @param sid 主题id
	 */
	public void updateSubTheme(int tid, int sid) {
		ContentValues values = new ContentValues();
		// Arguments are bound in the order sid, then tid, the reverse of the parameter order. No
		// matching row means nothing changes. selectSubTheme does not return this stored flag.
		values.put("dowloadFlag", 1);
		db.update("subthemetable", values, "sid=? and tid =?", new String[] {
				String.valueOf(sid), String.valueOf(tid) });
	}
	
	public void close() {
		// Closes the connection shared by all methods; db is not reopened afterwards.
		db.close();
	}
}
