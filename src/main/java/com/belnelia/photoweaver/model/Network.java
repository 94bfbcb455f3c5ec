/*
 * Fetches app content from a remote service through NetworkTool, turns the JSON replies into the
 * inner model classes, and caches several of the results locally. Each public fetch first checks
 * ConnStatus and, when offline, returns an empty result or a failure MyReturn. When online it
 * builds query or post parameters, reads the reply only if its success flag is true, and for
 * popular entries, themes, items, banners and sub-theme materials writes the parsed list through
 * PhotoWeaverDbHelper. Download state comes from matching each fetched mid against rows read from
 * the local material and bubble tables through the shared MyDB instance. The New flags for themes
 * and items are read from the photoweaver shared preferences.
 */
package com.belnelia.photoweaver.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;

import com.belnelia.photoweaver.db.PhotoWeaverDbHelper;
import com.belnelia.photoweaver.tool.ConnStatus;
import com.belnelia.photoweaver.tool.NetworkTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络接口。
 * 
 */
public class Network
{

	/**
	 * Used for the connectivity checks, for the NetworkTool calls and to open the shared
	 * preferences.
	 */
	private Context context;

	/**
	 * Process-wide database from MyDB.getInstance; its lock guards insertListTheme, and its db
	 * handle serves the downloaded-material and bubble queries.
	 */
	private MyDB myDB;

	/**
	 * A helper created per Network instance, used for the cache writes that follow successful
	 * fetches.
	 */
	private PhotoWeaverDbHelper dbHelper;

	public Network(Context context)
	{
		this.context = context;
		// Both database handles are set up in the constructor, so every method below can use them
		// without null checks.
		myDB = MyDB.getInstance(context);

		dbHelper = new PhotoWeaverDbHelper(context);
	}

	/**
	 * 插入主题列表内容
	 * */
	public void insertListTheme(List<Theme> listTheme)
	{
		int size = listTheme.size();
		// An empty list returns before the lock is taken; if getLock returns false the whole batch
		// is dropped without any write.
		if (size == 0 || !myDB.getLock())
			return;
		// With replace into, a row that conflicts on a unique key is replaced rather than
		// rejected, so sending a theme again overwrites its stored row.
		String sql = "replace into theme_serial (id,cover,title,flag) values (?,?,?,?)";
		Theme theme;
		for (int i = 0; i < size; i++)
		{
			theme = listTheme.get(i);
			// Cover and title are stored escaped; the readers in this class pass stored text
			// columns through MyDB.sqliteRegain.
			myDB.db.execSQL(sql,
					new Object[]
					{ theme.id, MyDB.sqliteEscape(theme.cover),
							MyDB.sqliteEscape(theme.title), theme.flag });
		}
		// The lock is released only after every row in the list has been written.
		myDB.releaseLock();
	}

	/**
	 * 注册设备
	 * 
	 * @param uuid
	 *            设备id
	 * @return MyReturn返回对象。
	 */
	public MyReturn registerDevice(String uuid)
	{
		MyReturn returnT;
		// Connectivity is checked before the argument check, so an offline call with a null uuid
		// reports the network message.
		if (!ConnStatus.getStatus(context))
		{
			return MyReturn.getFailedReturn("网络不给力");
		}
		String req_type = "device";
		try
		{
			if (uuid == null)
			{
				return MyReturn.getFailedReturn("参数错误");
			}
			String type = "ANDROID";
			// The keys and values lists are filled in matching order, so index i of one pairs with
			// index i of the other.
			List<String> keys = new ArrayList<String>();
			List<String> values = new ArrayList<String>();
			keys.add("uuid");
			values.add(uuid);
			keys.add("type");
			values.add(type);
			String channel = "baidu";
			keys.add("channel");
			values.add(channel);
			String json = NetworkTool.post(req_type, "create", keys, values,
					context);
			// The reply text is handed to MyReturn.getReturn unchanged, so server-side failures
			// arrive as whatever that parser builds.
			returnT = MyReturn.getReturn(json);
			return returnT;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// Reached only after an exception was caught above, including one thrown by the post or by
		// parsing the reply.
		return MyReturn.getFailedReturn("出错了");
	}

	/**
	 * 发表评论
	 * 
	 * @param uuid
	 *            设备id
	 * @param msg
	 *            评论内容。
	 * @return MyReturn返回对象。
	 */
	public MyReturn sendReview(String uuid, String msg)
	{
		MyReturn returnT;
		if (!ConnStatus.getStatus(context))
		{
			return MyReturn.getFailedReturn("网络不给力");
		}
		String req_type = "feedback";
		try
		{
			if (uuid == null || msg == null)
			{
				return MyReturn.getFailedReturn("参数错误");
			}
			List<String> keys = new ArrayList<String>();
			List<String> values = new ArrayList<String>();
			// Joins four Build fields with spaces to identify the device model; it is sent as the
			// remark parameter.
			String remark = Build.MANUFACTURER + " " + Build.DEVICE + " "
					+ Build.BRAND + " " + Build.PRODUCT;
			keys.add("uuid");
			values.add(uuid);
			keys.add("msg");
			values.add(msg);
			keys.add("type");
			// The type parameter is sent as the string "0".
			values.add(Integer.toString(0));
			keys.add("remark");
			values.add(remark);
			String json = NetworkTool.post(req_type, "create", keys, values,
					context);
			returnT = MyReturn.getReturn(json);

			return returnT;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return MyReturn.getFailedReturn("出错了");
	}

	/**
	 * 获取评论记录。
	 * 
	 * @param uuid
	 *            设备id
	 * @param start
	 *            起始序号
	 * @param size
	 *            请求个数
	 * @return List<ChatMsg> 评论列表。
	 */
	public List<ChatMsg> getReviews(String uuid, int start, int size)
	{
		List<ChatMsg> list = new ArrayList<ChatMsg>();
		if (!ConnStatus.getStatus(context))
		{
			return list;
		}
		String req_type = "feedback";
		try
		{
			String parameter = "";
			// Example: start 20 and size 10 give "&start=20&size=10"; a size of 0 or a negative
			// other than -1 sends only "&start=20", leaving the count to the server.
			parameter += "&start=" + start;
			if (size > 0)
			{
				parameter += "&size=" + size;
			} else if (size == -1)
			{
				parameter += "&size=" + size;
			}
			// The uuid goes into the path as given; no null check is made here, so a null uuid
			// produces the path "device/null".
			String json = NetworkTool.get(req_type, "device/" + uuid,
					parameter, context);
			// Any exception during the request leaves list as the empty list created above.
			list = getReviewsByJSON(json);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 解析ChatMsg对象。
	 * 
	 * @param json
	 *            待解析的对象。
	 * @return ChatMsg对象。
	 */
	private List<ChatMsg> getReviewsByJSON(String json)
	{
		List<ChatMsg> list = new ArrayList<ChatMsg>();
		try
		{
			JSONObject jo = new JSONObject(json);
			// A reply whose success flag is false or missing gives an empty list; any parse error
			// also ends in the list built so far.
			if (jo.optBoolean("success"))
			{
				JSONArray ja = jo.optJSONArray("feedbacks");
				for (int i = 0; i < ja.length(); i++)
				{
					ChatMsg chatMsg = new ChatMsg();
					jo = ja.getJSONObject(i);
					chatMsg.text = jo.optString("msg");
					// Each feedback entry supplies the message text and its integer type; entries
					// are kept in reply order.
					chatMsg.type = jo.optInt("type");
					list.add(chatMsg);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * 获取气泡列表。
	 * 
	 * @param size
	 *            请求个数
	 * @return List<Material> 气泡列表。
	 */
	public List<Material> getBubbles(int size)
	{
		List<Material> listPic = new ArrayList<Material>();
		if (!ConnStatus.getStatus(context))
		{
			return listPic;
		}
		String req_type = "material";
		try
		{
			String parameter = "";
			// Bubbles are requested with the fixed type=2 filter and an optional size, applied by
			// the same rule as in getReviews.
			parameter += "&type=2";
			if (size > 0)
			{
				parameter += "&size=" + size;
			} else if (size == -1)
			{
				parameter += "&size=" + size;
			}
			String json = NetworkTool.get(req_type, "search", parameter,
					context);
			listPic = getBubblesByJSON(json);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return listPic;
	}

	/**
	 * 解析Material对象。
	 * 
	 * @param json
	 *            待解析的对象。
	 * @return Material对象。
	 */
	private List<Material> getBubblesByJSON(String json)
	{
		List<Material> listBubble = new ArrayList<Material>();
		try
		{
			JSONObject jo = new JSONObject(json);
			if (jo.optBoolean("success"))
			{
				JSONArray ja = jo.optJSONArray("materials");
				List<Material> tempList = new ArrayList<Material>();
				// Local bubble rows are read once before the loop, so each entry's download check
				// is a scan of this in-memory list.
				tempList = getDownloadedBubbles();
				for (int i = 0; i < ja.length(); i++)
				{

					Material myBubble = new Material();
					jo = ja.getJSONObject(i);
					myBubble.materialThumb = jo.optString("thumbnail");
					myBubble.materialSrc = jo.optString("source");
					myBubble.mid = jo.optInt("id");
					myBubble.materialTitle = jo.optString("title");
					// The title field is itself a JSON object; only its name_zh value is kept.
					JSONObject titleJo = new JSONObject(myBubble.materialTitle);
					myBubble.materialTitle = titleJo.optString("name_zh");
					myBubble.type = jo.optInt("type");
					JSONArray tagsJa = jo.optJSONArray("tags");

					if (tagsJa != null)
					{
						// Only the first tag is used; its title is sliced with the same fixed
						// offsets as in getThemeChineseTitle.
						myBubble.tag = tagsJa.getJSONObject(0).getString("title");
						int start = myBubble.tag.indexOf("name_zh") + 10;
						int end = myBubble.tag.indexOf("name_en") - 3;
						myBubble.tag = getJsonString(myBubble.tag, start, end);
					}
					// downloadFlag is 1 when a local bubble row has the same mid, otherwise 0.
					if (isBubbleDownload(myBubble.mid, tempList))
					{
						myBubble.downloadFlag = 1;
					} else
					{
						myBubble.downloadFlag = 0;
					}
					String temp = jo.optString("remark");
					listBubble.add(myBubble);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return listBubble;
	}

	/**
	 * Parses a remark JSON string into a Remark holding four edge values, an alpha and a packed
	 * color.
	 */
	public Remark analyseRemark(String str)
	{
		// A new Remark is returned even when str is not valid JSON, in which case every field
		// stays at 0.
		Remark remark = new Remark();
		try
		{
			JSONObject remarkJO = new JSONObject(str);
			remark.top = (float) remarkJO.optDouble("top");
			remark.bottom = (float) remarkJO.optDouble("bottom");
			remark.left = (float) remarkJO.optDouble("left");
			remark.right = (float) remarkJO.optDouble("right");
			remark.alpha = (float) remarkJO.optDouble("alpha");
			// Color is expected as "r,g,b", e.g. "255,128,0". A missing, short or non-numeric value
			// is caught below and leaves color at 0, keeping the values read before it. A
			// missing top, bottom, left, right or alpha becomes NaN.
			String[] colors = remarkJO.optString("color").split(",");
			int red = Integer.parseInt(colors[0]);
			int green = Integer.parseInt(colors[1]);
			int blue = Integer.parseInt(colors[2]);
			remark.color = Color.rgb(red, green, blue);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return remark;
	}

	/**
	 * 获取推荐列表
	 * 
	 * @return Popular推荐列表
	 */
	public List<Theme> getPopular()
	{
		List<Theme> list = new ArrayList<Theme>();
		if (!ConnStatus.getStatus(context))
		{
			return list;
		}
		String req_type = "popular";
		try
		{
			String parameter = "";
			// Asks the popular endpoint with the fixed type=1 filter.
			parameter += "type=1";
			String json = NetworkTool.get(req_type, "search", parameter,
					context);
			JSONObject jo = new JSONObject(json);
			if (jo.optBoolean("success"))
			{
				JSONArray ja = jo.optJSONArray("populars");
				for (int i = 0; i < ja.length(); i++)
				{
					Theme myTheme = new Theme();
					JSONObject temp = ja.getJSONObject(i);
					// The fields of each popular entry come from its nested tag object, not from
					// the entry itself.
					temp = temp.optJSONObject("tag");
					myTheme.title = temp.optString("title");
					// Example: for the title {"name_zh":"Sky","name_en":"Sky"}, name_zh starts at
					// index 2, so start is 12, and name_en starts at 18, so end is 15, giving
					// "Sky". A missing marker makes the index -1 and substring throws, which ends
					// the loop.
					int start = temp.optString("title").indexOf("name_zh") + 10;
					int end = temp.optString("title").indexOf("name_en") - 3;
					myTheme.title = myTheme.title.substring(start, end);
					myTheme.cover = temp.optString("cover");
					myTheme.id = temp.optInt("id");
					myTheme.remark = temp.optString("remark");
					// Popular entries are always marked as not new, unlike getThemeList, which
					// reads the flag from preferences.
					myTheme.flag = 0;
					list.add(myTheme);
				}
				// The cache is cleared and refilled only after every entry parsed; an exception in
				// the loop skips both calls and keeps the old cached rows.
				dbHelper.deleteRecommend();
				dbHelper.addRecommend(list);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取主题列表
	 * 
	 * @return List<Theme> 主题列表。
	 */
	public List<Theme> getThemeList()
	{
		List<Theme> list = new ArrayList<Theme>();
		if (!ConnStatus.getStatus(context))
		{
			return list;
		}
		String req_type = "tag";
		try
		{
			String parameter = "";
			// Requests the tag list at level 4; getItemList uses the same endpoint at level 5.
			parameter += "level=4";
			String json = NetworkTool
					.get(req_type, "list", parameter, context);
			JSONObject jo = new JSONObject(json);
			if (jo.optBoolean("success"))
			{
				JSONArray ja = jo.optJSONArray("tags");
				for (int i = 0; i < ja.length(); i++)
				{
					Theme myTheme = new Theme();
					jo = ja.getJSONObject(i);
					myTheme.title = jo.optString("title");
					myTheme.title = getThemeChineseTitle(myTheme.title);
					myTheme.cover = jo.optString("cover");
					myTheme.id = jo.optInt("id");
					// The New flag comes from shared preferences keyed by theme id, not from the
					// server reply.
					myTheme.flag = getThemeNewFlag(myTheme.id);
					myTheme.remark = jo.optString("remark");
					list.add(myTheme);
				}
				// The stored theme list is replaced as a whole, and only when the loop has
				// finished without error.
				dbHelper.deleteTheme();
				dbHelper.addTheme(list);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取主题New标签
	 * 
	 * @param themeID
	 * @return 是否为New
	 */
	public int getThemeNewFlag(int themeID)
	{
		SharedPreferences share = context.getSharedPreferences("photoweaver",
				Context.MODE_PRIVATE);
		// Reads the int under "theme_isnew" plus the id, for example "theme_isnew12"; an id never
		// written gives 0.
		int isNew = share.getInt("theme_isnew" + themeID, 0);
		return isNew;
	}

	/**
	 * 转换主题中文名字
	 * 
	 * @param title
	 * @return 中文名字符串
	 */
	private String getThemeChineseTitle(String title)
	{
		// Slices between fixed offsets from the name_zh and name_en markers, so the title must
		// keep that exact compact JSON layout; see the worked example in getPopular.
		title = getJsonString(title, title.indexOf("name_zh") + 10,
				title.indexOf("name_en") - 3);
		return title;
	}

	/**
	 * 获取模板列表
	 * */
	public List<Item> getItemList()
	{
		List<Item> list = new ArrayList<Item>();
		if (!ConnStatus.getStatus(context))
		{
			return list;
		}
		String req_type = "tag";
		try
		{
			String parameter = "";
			parameter += "level=5";
			String json = NetworkTool
					.get(req_type, "list", parameter, context);
			JSONObject jo = new JSONObject(json);
			if (jo.optBoolean("success"))
			{
				JSONArray ja = jo.optJSONArray("tags");
				for (int i = 0; i < ja.length(); i++)
				{
					Item myItem = new Item();
					jo = ja.getJSONObject(i);
					myItem.title = jo.optString("title");
					myItem.title = getThemeChineseTitle(myItem.title);
					myItem.cover = jo.optString("cover");
					myItem.id = jo.optInt("id");
					myItem.remark = jo.optString("remark");
					// Item flags are booleans from preferences, with a different key prefix and
					// default than theme flags.
					myItem.flag = getItemNewFlag(myItem.id);
					list.add(myItem);
				}
				// As in getThemeList, the stored list is replaced only after a full parse.
				dbHelper.deleteClazz();
				dbHelper.addClazz(list);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取模板New标签
	 * 
	 * @param themeID
	 * @return 是否为New
	 */
	private Boolean getItemNewFlag(int themeID)
	{
		SharedPreferences share = context.getSharedPreferences("photoweaver",
				Context.MODE_PRIVATE);
		// Reads the boolean under "item_isnew" plus the id; an id never written counts as new.
		Boolean isNew = share.getBoolean("item_isnew" + themeID, true);
		return isNew;
	}

	/**
	 * 获取分类主题下的相册
	 * 
	 * @param id
	 *            主题id
	 * @return 主题列表
	 */
	public ThemeMaterial getItemMaterials(int id)
	{
		ThemeMaterial list = new ThemeMaterial();
		if (!ConnStatus.getStatus(context))
		{
			return list;
		}
		String req_type = "tag";
		try
		{
			// Passes null parameters; the material list of a tag is addressed by the tag id in the
			// path.
			String json = NetworkTool.get(req_type, id + "/materials", null,
					context);
			JSONObject jo = new JSONObject(json);
			if (jo.optBoolean("success"))
			{
				String temp = jo.optString("tag");
				JSONObject tempJo = new JSONObject(temp);
				list.cover = tempJo.optString("cover");
				// Here the offsets are 12 and 5, two wider on each side than in
				// getThemeChineseTitle, because the slice is taken from the raw text of the whole
				// tag object rather than from its title string.
				list.title = getJsonString(temp, temp.indexOf("name_zh") + 12,
						temp.indexOf("name_en") - 5);
				list.remark = tempJo.optString("remark");
				list.id = tempJo.optInt("id");
				JSONArray ja = jo.optJSONArray("materials");
				// Local rows for this tag plus every local bubble are loaded once and then matched
				// by mid for each material.
				List<Material> localList = getDownloadedMaterials(list.id);
				for (int i = 0; i < ja.length(); i++)
				{
					Material myMaterial = new Material();
					jo = ja.getJSONObject(i);
					myMaterial.materialTitle = jo.optString("title");
					myMaterial.materialTitle = getThemeChineseTitle(myMaterial.materialTitle);
					myMaterial.materialThumb = jo.optString("thumbnail");
					myMaterial.materialSrc = jo.optString("source");
					myMaterial.mid = jo.optInt("id");
					myMaterial.type = jo.optInt("type");
					// Only materials of type 2 get their remark parsed into a Remark; the other
					// types keep the default all-zero Remark.
					if(myMaterial.type == 2){
					temp = jo.optString("remark");
					if (temp != null)
					{
						myMaterial.remark = analyseRemark(temp);
					}
					}
					myMaterial.tid = list.id;
					// An empty or missing layer field skips layer parsing; otherwise the layer
					// text is parsed as JSON and its layers are added to this material.
					if (jo.optString("layer").length() > 0)
					{
						JSONObject JOtemp = new JSONObject(jo.optString("layer"));
						myMaterial = analyseLayers(myMaterial, JOtemp);
					}
					// Because getDownloadedMaterials appends every bubble row, a material whose
					// mid equals a local bubble's mid also counts as downloaded.
					if (isDownload(myMaterial.mid, localList))
					{
						myMaterial.downloadFlag = 1;
					} else
					{
						myMaterial.downloadFlag = 0;
					}

					JSONArray tagsJa = jo.optJSONArray("tags");
					myMaterial.tag = new String();
					// Each tag title is prefixed with "$", so two tags A and B give "$A$B" and no
					// tags give "".
					for (int j = 0; j < tagsJa.length(); j++)
					{
						JSONObject tagJo = tagsJa.getJSONObject(j);
						myMaterial.tag += "$"
								+ getThemeChineseTitle(tagJo.optString("title"));
					}
					list.materialList.add(myMaterial);
				}
				// Only adds rows; unlike the other caches, the previous sub-theme rows are not
				// deleted first.
				dbHelper.addSubTheme(list.materialList);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 主题缓存
	 * */
	public ThemeMaterial getThemeMaterials(int id)
	{
		// Parses the same reply as getItemMaterials and also keeps the raw remark text in mark and
		// the raw layer text in layer.
		ThemeMaterial list = new ThemeMaterial();
		if (!ConnStatus.getStatus(context))
		{
			return list;
		}
		String req_type = "tag";
		try
		{
			String json = NetworkTool.get(req_type, id + "/materials", null,
					context);
			JSONObject jo = new JSONObject(json);
			if (jo.optBoolean("success"))
			{
				String temp = jo.optString("tag");
				JSONObject tempJo = new JSONObject(temp);
				list.cover = tempJo.optString("cover");
				list.title = getJsonString(temp, temp.indexOf("name_zh") + 12,
						temp.indexOf("name_en") - 5);
				list.remark = tempJo.optString("remark");
				list.id = tempJo.optInt("id");
				JSONArray ja = jo.optJSONArray("materials");
				List<Material> localList = getDownloadedMaterials(list.id);
				for (int i = 0; i < ja.length(); i++)
				{
					Material myMaterial = new Material();
					jo = ja.getJSONObject(i);
					myMaterial.materialTitle = jo.optString("title");
					myMaterial.materialTitle = getThemeChineseTitle(myMaterial.materialTitle);
					myMaterial.materialThumb = jo.optString("thumbnail");
					myMaterial.materialSrc = jo.optString("source");
					myMaterial.mid = jo.optInt("id");
					myMaterial.type = jo.optInt("type");
					if(myMaterial.type == 2){
						temp = jo.optString("remark");
						if (temp != null)
						{
							myMaterial.mark = temp;
							myMaterial.remark = analyseRemark(temp);
						}
					}
					myMaterial.tid = list.id;
					if (jo.optString("layer").length() > 0)
					{
						JSONObject JOtemp = new JSONObject(jo.optString("layer"));
						myMaterial = analyseLayers(myMaterial, JOtemp);
						// The raw layer string is kept next to the parsed layers, which is the
						// data the layer field in Material is described as holding.
						myMaterial.layer = jo.optString("layer");
					}
					if (isDownload(myMaterial.mid, localList))
					{
						myMaterial.downloadFlag = 1;
					} else
					{
						myMaterial.downloadFlag = 0;
					}

					JSONArray tagsJa = jo.optJSONArray("tags");
					myMaterial.tag = new String();
					for (int j = 0; j < tagsJa.length(); j++)
					{
						JSONObject tagJo = tagsJa.getJSONObject(j);
						myMaterial.tag += "$"
								+ getThemeChineseTitle(tagJo.optString("title"));
					}
					list.materialList.add(myMaterial);
				}
				dbHelper.addSubTheme(list.materialList);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Appends one Layers per entry of the layers array to m.layerList, then sets zip, width and
	 * height from src, and returns the same Material it was given.
	 */
	public Material analyseLayers(Material m, JSONObject src)
	{
		Layers layers = new Layers();
		JSONArray temp = src.optJSONArray("layers");
		JSONObject jo;
		for (int i = 0; i < temp.length(); i++)
		{
			layers = new Layers();
			try
			{
				jo = temp.getJSONObject(i);
				layers.type = jo.optInt("type");
				layers.alpha = jo.optInt("opacity");
				// Type 1 stores the src value as an image source; any other type stores the same
				// field as text.
				if (layers.type == 1)
				{
					layers.src = jo.optString("src");
				} else
				{
					layers.text = jo.optString("src");
				}
				// A layer without an angle field keeps angle at 0.
				if (jo.has("angle"))
				{
					layers.angle = Float.parseFloat(jo.optString("angle"));
				}
				layers.height = jo.optInt("height");
				layers.width = jo.optInt("width");
				layers.x = jo.optInt("x");
				layers.y = jo.optInt("y");
				m.layerList.add(layers);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		}
		m.zipSrc = src.optString("zip");
		m.width = src.optInt("width");
		m.height = src.optInt("height");
		return m;
	}

	/**
	 * 获取推广大图
	 * */
	public List<Banner> getBanner()
	{
		List<Banner> list = new ArrayList<Banner>();
		if (!ConnStatus.getStatus(context))
		{
			return list;
		}
		String req_type = "banner";
		try
		{
			String json = NetworkTool.get(req_type, "list", null, context);
			JSONObject jo = new JSONObject(json);
			if (jo.optBoolean("success"))
			{
				JSONArray ja = jo.optJSONArray("banners");
				for (int i = 0; i < ja.length(); i++)
				{
					Banner banner = new Banner();
					JSONObject bannerJo = ja.getJSONObject(i);
					banner.id = bannerJo.optInt("id");
					banner.img = bannerJo.optString("source");
					banner.link = bannerJo.optString("link");
					list.add(banner);
				}
				// The banner cache is cleared and refilled only when every banner parsed.
				dbHelper.deleteAd();
				dbHelper.addAd(list);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Plain substring; a negative start or a start greater than end throws, which callers' try
	 * blocks catch.
	 */
	private String getJsonString(String str, int start, int end)
	{
		return str.substring(start, end);
	}

	/**
	 * Parses the sliced text as an int and throws NumberFormatException when it is not a whole
	 * number.
	 */
	private int getJsonInt(String str, int start, int end)
	{
		return Integer.parseInt(str.substring(start, end));
	}

	/**
	 * 获取主题与搜索列表
	 * 
	 * @return List<Theme>主题列表。
	 */
	public List<Theme> searchThemeList(String key)
	{
		List<Theme> list = new ArrayList<Theme>();
		if (!ConnStatus.getStatus(context))
		{
			return list;
		}
		String req_type = "tag";
		try
		{
			String parameter = "";
			// An empty key sends no key parameter; a null key throws inside the try and yields an
			// empty list.
			if(!key.equals("")){
				parameter += "&key="+key;
			}
			String json = NetworkTool.get(req_type, "search", parameter,
					context);
			JSONObject jo = new JSONObject(json);
			if (jo.optBoolean("success"))
			{
				JSONArray ja = jo.optJSONArray("tags");
				for (int i = 0; i < ja.length(); i++)
				{
					Theme myTheme = new Theme();
					jo = ja.getJSONObject(i);
					myTheme.title = jo.optString("title");
					myTheme.title = getThemeChineseTitle(myTheme.title);
					myTheme.cover = jo.optString("cover");
					myTheme.id = jo.optInt("id");
					// Search results carry only title, cover and id; flag and remark are left at
					// their defaults.
					list.add(myTheme);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取本地已下载的主题素材，同时获取已下载的气泡列表
	 * */
	public List<Material> getDownloadedMaterials(int themeID)
	{
		List<Material> listLoc = new ArrayList<Material>();
		Cursor c;
		Material material;

		// The id is concatenated into the SQL text rather than bound as an argument.
		String sql = "select * from material where tid = " + themeID;
		try
		{
			c = myDB.db.rawQuery(sql, new String[]
			{});
			int resultCounts = c.getCount();
			while (c.moveToNext())
			{
				material = new Material();
				// Columns are read by position from select *, so these indexes follow the material
				// table's column order.
				material.height = c.getInt(1);
				material.materialSrc = MyDB.sqliteRegain(c.getString(2));
				material.materialThumb = MyDB.sqliteRegain(c.getString(3));
				material.materialTitle = MyDB.sqliteRegain(c.getString(4));
				material.mid = c.getInt(5);
				material.tag = MyDB.sqliteRegain(c.getString(6));
				material.tid = c.getInt(7);
				material.type = c.getInt(8);
				material.width = c.getInt(9);
				material.zipSrc = MyDB.sqliteRegain(c.getString(10));

				listLoc.add(material);
			}
			c.close();
			
			// Every bubble row is appended regardless of themeID, so the returned list mixes theme
			// materials and bubbles.
			sql = "select * from bubble";
			c = myDB.db.rawQuery(sql,new String[]{});
			resultCounts = c.getCount();
			while (c.moveToNext())
			{
				Material myBubble = new Material();
				myBubble.materialSrc = MyDB.sqliteRegain(c.getString(1));

				myBubble.materialThumb = MyDB.sqliteRegain(c.getString(2));
				myBubble.materialTitle = MyDB.sqliteRegain(c.getString(3));
				myBubble.tag = MyDB.sqliteRegain(c.getString(4));
				// Bubble rows take mid and type from columns 11 and 12 of the bubble table.
				myBubble.mid = c.getInt(11);
				myBubble.type = c.getInt(12);
				listLoc.add(myBubble);
			}
			c.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return listLoc;
	}

	/**
	 * 判断当前图片是否在下载列表里，用于是否显示下载相关的UI
	 * */
	public boolean isDownload(int mid, List<Material> list)
	{
		// Linear scan by mid; returns true on the first match and false for an empty list.
		for (int i = 0; i < list.size(); i++)
		{
			if (list.get(i).mid == mid)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the bubble table with the same column positions used in getDownloadedMaterials.
	 */
	public List<Material> getDownloadedBubbles()
	{
		List<Material> listLoc = new ArrayList<Material>();
		Cursor c;
		try
		{
			String sql = "select * from bubble";
			c = myDB.db.rawQuery(sql,new String[]{});
			int resultCounts = c.getCount();
			while (c.moveToNext())
			{
				Material myBubble = new Material();
				myBubble.materialSrc = MyDB.sqliteRegain(c.getString(1));

				myBubble.materialThumb = MyDB.sqliteRegain(c.getString(2));
				myBubble.materialTitle = MyDB.sqliteRegain(c.getString(3));
				myBubble.tag = MyDB.sqliteRegain(c.getString(4));
				myBubble.mid = c.getInt(11);
				myBubble.type = c.getInt(12);
				listLoc.add(myBubble);
			}
			c.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return listLoc;
	}
	
	/**
	 * 判断气泡是否进入下载状态
	 * */
	private boolean isBubbleDownload(int id, List<Material> list)
	{
		// Same linear mid scan as isDownload, used for bubbles.
		for (int i = 0; i < list.size(); i++)
		{
			if (list.get(i).mid == id)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 推广大图对象
	 * 
	 */
	public class Banner
	{
		public int id; // bid
		public String img; // 底图
		public String link;
	}

	public class ChatMsg
	{
		public String text;
		public int type = 0;
	}

	/**
	 * A downloadable material or bubble; downloadFlag is 1 when a local row shares its mid, tid
	 * holds the owning tag id, and remark is the parsed form of the text kept in mark.
	 */
	public class Material
	{
		public String materialSrc;
		public String materialTitle;
		public int type;
		public String materialThumb;
		public int mid;
		public String tag;
		public Remark remark = new Remark();
		public String mark;
		public List<Layers> layerList = new ArrayList<Layers>();
		public int downloadFlag;
		public int tid;
		public String zipSrc;
		public int width;
		public int height;
		public String layer; // 用于保存模板信息数据
	}

	/**
	 * One layer of a template: an image source for type 1, text otherwise, with its size,
	 * position, angle and an opacity held in alpha.
	 */
	public class Layers
	{
		public String text;
		public String src; // 背景素材资源
		public int type;
		public int width;
		public int height;
		public int x;
		public int y;
		public float angle;
		public int alpha;
	}

	/**
	 * Values parsed by analyseRemark; color is packed by Color.rgb, and missing edge or alpha
	 * values become NaN.
	 */
	public class Remark
	{
		public float top;
		public float bottom;
		public float right;
		public float left;
		public float alpha;
		public int color;
	}

	public class Theme
	{
		public String title;
		public String cover;
		public int id;
		public int flag; // 1为new；0为非new
		public String remark;

	}

	/**
	 * Like Theme, but flag is a boolean read from the item_isnew preferences, where an id never
	 * written counts as new.
	 */
	public class Item
	{
		public String title;
		public String cover;
		public int id;
		public boolean flag; // 是否为new
		public String remark;
		public String tag;
	}

	/**
	 * A tag with its title, cover and remark, and the materials parsed from its reply in reply
	 * order.
	 */
	public class ThemeMaterial
	{
		public String title;
		public String cover;
		public String remark;
		public int id;
		public List<Material> materialList = new ArrayList<Material>();
	}
}
