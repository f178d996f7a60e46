/*
 * Static helpers shared across screens: device and manifest lookups, dp conversion, remaining-time
 * text, JSON-to-map conversion for list rows, document-URI paths and shrinking a captured photo in
 * place. jsonToList and jsonToMap fix the value types that adapters and listeners cast to, so the
 * key lists below decide whether a field arrives as Long, Integer, Boolean, Restaurant or String.
 * No state is kept beyond those constant lists.
 */
package com.mitarel.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;

import com.mitarel.android.config.AppConfig;
import com.mitarel.model.Restaurant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FileUtil {

	// 列表项中按类型还原的键，其余为字符串或原样
	static final List LONG_KEYS = Arrays.asList(new String[] { "itemId", "userId", "seluserid", "endtime", "time",
			"duration", "id" });
	static final List INT_KEYS = Arrays.asList(new String[] { "price", "status", "occasion", "personcount",
			"aurCount", "increase", "isRead" });
	static final List BOOLEAN_KEYS = Arrays.asList(new String[] { "gender", "isFixedprice", "isTakephoto",
			"isPartake", "buyercomment", "sellercomment" });

	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null id becomes the empty string, so callers always get a non-null value.
		return id == null ? "" : id;
	}

	public static int getMetaDataInt(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Missing metadata, a missing key and an unknown package all give 0, which cannot be
			// told apart from a stored 0.
			return info.metaData == null ? 0 : info.metaData.getInt(key, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds non-negative values to nearest: 10dp at density 1.5
		// gives 15.5, truncated to 15; 3dp gives 4.5 plus 0.5, so 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getStatusBarHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The visible display frame starts below the status bar, so its top is the bar height in
		// pixels.
		return frame.top;
	}

	// 剩余时间，如 "2天3小时4分5秒"
	public static String formatTimeLeft(long millis) {
		// Negative input clamps to 0 seconds. Example: 93784 s is 1 day, 2 hours, 3 minutes, 4
		// seconds; hours and minutes always print, while days are left out at 0.
		long seconds = Math.max(0, millis / 1000);
		long days = seconds / 86400;
		long hours = seconds % 86400 / 3600;
		long minutes = seconds % 3600 / 60;
		return (days > 0 ? days + "天" : "") + hours + "小时" + minutes + "分" + seconds % 60 + "秒";
	}

	// 服务器的一项JSON转为界面读取的HashMap
	public static HashMap jsonToMap(JSONObject json) throws JSONException {
		HashMap map = new HashMap();
		Iterator keys = json.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			Object value = json.get(key);
			// JSON nulls are skipped, so the key is absent from the map and get returns null for
			// it.
			if (value == JSONObject.NULL) {
				continue;
			}
			// getLong, getInt and getBoolean also coerce strings such as "12" or "true", so a
			// string-typed server value still gets the listed type; anything else throws and fails
			// the whole list.
			if (LONG_KEYS.contains(key)) {
				map.put(key, json.getLong(key));
			} else if (INT_KEYS.contains(key)) {
				map.put(key, json.getInt(key));
			} else if (BOOLEAN_KEYS.contains(key)) {
				map.put(key, json.getBoolean(key));
			} else if (key.equals("restaurant")) {
				// A non-object restaurant value throws here; absent fields default to id 0, null
				// texts and coordinates 0.
				JSONObject r = json.getJSONObject(key);
				Restaurant restaurant = new Restaurant();
				restaurant.setId(r.optLong("id"));
				restaurant.setName(r.optString("name", null));
				restaurant.setCity(r.optString("city", null));
				restaurant.setAddress(r.optString("address", null));
				restaurant.setLatitude(r.optDouble("latitude", 0));
				restaurant.setLongitude(r.optDouble("longitude", 0));
				map.put(key, restaurant);
			} else if (value instanceof JSONObject || value instanceof JSONArray) {
				// Nested objects and arrays are kept as their JSON text.
				map.put(key, value.toString());
			} else {
				// Numbers and booleans under unlisted keys become strings, e.g. 3.5 becomes "3.5".
				map.put(key, value instanceof String ? value : value.toString());
			}
		}
		return map;
	}

	// JSON数组(缓存或服务器数据)转为HashMap列表，无法解析时为null
	public static List jsonToList(String jsonString) {
		try {
			JSONArray array = new JSONArray(jsonString);
			ArrayList list = new ArrayList();
			for (int i = 0; i < array.length(); i++) {
				list.add(jsonToMap(array.getJSONObject(i)));
			}
			return list;
		} catch (JSONException e) {
			// One bad element fails the whole list, not just that element.
			return null;
		}
	}

	// 文档URI对应的文件路径
	public static String getPath(Context context, Uri uri) {
		// getDocumentId expects a document URI; the part after the last colon is the file id or
		// relative path, e.g. image:42 gives 42.
		String id = DocumentsContract.getDocumentId(uri);
		String[] split = id.split(":");
		String selection = null;
		String[] args = null;
		Uri contentUri = uri;
		if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
			// For external storage documents the last segment is taken as a path under the primary
			// external directory, e.g. primary:DCIM/a.jpg gives that directory plus /DCIM/a.jpg.
			return android.os.Environment.getExternalStorageDirectory() + "/" + split[split.length - 1];
		} else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
			// Media documents are looked up in the external images table by _id; other authorities
			// query the URI itself for its data column.
			contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			selection = "_id=?";
			args = new String[] { split[split.length - 1] };
		}
		Cursor cursor = context.getContentResolver().query(contentUri, new String[] { MediaStore.Images.Media.DATA },
				selection, args, null);
		if (cursor == null) {
			return null;
		}
		// An empty result gives null.
		String path = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return path;
	}

	// 拍照得到的图片缩到屏幕宽度以内后写回原文件
	public static void processCapturedImage(String path, Activity activity) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Only width is checked: a 4000-wide photo on a 1080-wide screen gives sample 2 (2000
		// wide), since halving again to 1000 would fall below the screen.
		while (options.outWidth / (sample * 2) >= AppConfig.screenWidth) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// A file that cannot be decoded is left untouched.
		if (bitmap == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(path);
			// The file is rewritten as PNG at the same path whatever its original format; PNG is
			// lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
