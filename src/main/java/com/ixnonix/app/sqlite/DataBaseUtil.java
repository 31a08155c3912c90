/*
 * Stores the app's survey data in a local SQLite database. Task records are kept as Gson JSON in a
 * value column, alongside columns used for filtering. Other tables hold GPS track rows, media
 * entries, locations, plants, managed users, dates, numbers and explanation flags. Each instance
 * opens the database when it is built and holds it in mDb until close(); clearManageUser,
 * getUnChangeLastValue, queryNos and insertNo also close it, so the instance is finished after
 * those calls. Most queries are scoped by the NetID and nUserType values read from SharedPreUtil;
 * for user type "2" they use every id in the comma-separated NetIDList. GPS rows move from unsent
 * to sent when "uploaded" is appended to their NetID: getGpsJson reads unsent rows and collects
 * their timestamps, updateGps marks them, and deleteGps purges sent rows from before today.
 */
package com.ixnonix.app.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.esri.core.geometry.Point;
import com.google.gson.Gson;
import com.ixnonix.app.entity.JianYiPlant;
import com.ixnonix.app.entity.LocationEntity;
import com.ixnonix.app.entity.Media;
import com.ixnonix.app.sqlite.helper.DbFileOpenHelper;
import com.ixnonix.app.util.DateTimeTool;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.xml.FieldEntity;
import com.ixnonix.app.xml.TaskEntity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataBaseUtil {
	/**
	 * Format for RDatetime in gps rows. The fixed-width, zero-padded fields make text order follow
	 * time order, so string comparisons against dfTimeToday give time comparisons.
	 */
	final SimpleDateFormat dfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * The zeros and colons are literals, not pattern letters, so formatting any moment yields that
	 * day followed by 00:00:00. This string is the lower bound for "today".
	 */
	SimpleDateFormat dfTimeToday = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
	final SimpleDateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * The database is opened as soon as the instance is built and stays open until close() runs,
	 * either directly or through a method that calls it.
	 */
	DbFileOpenHelper dbFileOpenHelpe = new DbFileOpenHelper();
	SQLiteDatabase mDb = dbFileOpenHelpe.openDB();

	/**
	 * Closes both the helper and the handle. Every later method that touches mDb would then fail,
	 * so callers need a new instance.
	 */
	public void close(){
		dbFileOpenHelpe.close();
		mDb.close();
	}	
	
	
	/**
	 * Inserts a task keyed by guid. If the guid already exists, only its statue and value JSON are
	 * overwritten; landId, netID, role, tabName and createTime keep their first-insert values.
	 * Returns the new row id after an insert, the number of updated rows after an update, and -1
	 * for an empty guid or an exception, which is printed and swallowed.
	 */
	public long saveTask(TaskEntity entity) {
		long insertRow = -1;
		try {
			Cursor cursor = mDb.query("task", new String[] { "guid" }, "guid = ? ", new String[] { entity.guid }, null, null, null);
			boolean isExist = false;
			// The loop only detects whether any row matched; matching rows are not counted.
			while (cursor.moveToNext()) {
				isExist = true;
			}
			cursor.close();
			Gson gson = new Gson();
			String value = gson.toJson(entity);
			// An empty guid returns before anything is written.
			if (entity.guid.equals("")) {
				return -1;
			}
			if (!isExist) {
				// Dates containing "/" are normalised by DateTimeTool before being stored in
				// createTime, which other queries sort and compare as text.
				if (entity.surveyDate.contains("/")) {
					entity.surveyDate = DateTimeTool.convertTime(entity.surveyDate);
				}
				ContentValues cv = new ContentValues();
				cv.put("guid", entity.guid);
				cv.put("landId", entity.landId);
				cv.put("netID", entity.netID);
				// role comes from the current login, not from the entity, and queryTask later
				// matches it against the same preference.
				cv.put("role", SharedPreUtil.read("nUserType"));
				cv.put("tabName", entity.SqTabName);
				cv.put("createTime", entity.surveyDate);
				cv.put("statue", entity.statue);
				cv.put("value", value);
				insertRow = mDb.insert("task", null, cv);
			} else {
				ContentValues cv = new ContentValues();
				cv.put("statue", entity.statue);
				cv.put("value", value);
				insertRow = mDb.update("task", cv, "guid = ? ", new String[] { entity.guid });
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return insertRow;
	}

	/**
	 * Marks the task submitted by setting statue to "1". It then records the submission through a
	 * separately opened SystemDataBaseUtil that is closed right away. An exception in either step
	 * is printed, not rethrown.
	 */
	public void updateTaskStatue(TaskEntity entity) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("statue", "1");
			mDb.update("task", cv, "guid = ? ", new String[] { entity.guid });
			SystemDataBaseUtil systemDataBaseUtil = new SystemDataBaseUtil();
			systemDataBaseUtil.updateSubmitNum(entity);
			systemDataBaseUtil.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rewrites imgCount inside the stored JSON. The row is decoded to a TaskEntity, the field is
	 * set, and the whole object is re-serialized into value. Nothing happens when no row has the
	 * guid.
	 */
	public void updatePhotoCount(String guid, int imgCount) {
		Cursor cursor = mDb.query("task", new String[] { "value" }, "guid = ? ", new String[] { guid }, null, null, null);
		Gson gson = new Gson();
		try {
			TaskEntity taskEntity = null;
			while (cursor.moveToNext()) {
				// value is read as bytes and decoded with the platform default charset. Passing it
				// through JSONObject makes malformed text throw here and reach the catch.
				byte[] blob = cursor.getBlob(cursor.getColumnIndex("value"));
				String taskStr = new String(blob);
				taskEntity = gson.fromJson((new JSONObject(taskStr).toString()), TaskEntity.class);
			}
			if (taskEntity != null) {
				taskEntity.imgCount = imgCount;
				String value = gson.toJson(taskEntity);
				ContentValues cv = new ContentValues();
				cv.put("value", value);
				mDb.update("task", cv, "guid = ? ", new String[] { guid });
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed in finally, so the cursor is released even when parsing fails.
			try {
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Lists tasks of the current role, newest createTime first. For user type "2" the netIDs come
	 * from NetIDList and keyNetId is ignored; otherwise only keyNetId is matched. An empty statue
	 * means any status. A row whose JSON cannot be parsed is skipped without ending the list.
	 */
	public ArrayList<TaskEntity> queryTask(String keyNetId, String statue) {
		ArrayList<TaskEntity> listEntity = new ArrayList<TaskEntity>();
		try {
			StringBuilder netIds = new StringBuilder();
			List<String> args = new ArrayList<String>();
			if (SharedPreUtil.read("nUserType").equals("2")) {
				String allNetIds = SharedPreUtil.read("NetIDList");
				// One placeholder per id keeps the values out of the SQL text. For example,
				// "a,b,c" becomes "?,?,?" with args [a, b, c]; role and then, if given, statue
				// follow in that order to match their placeholders.
				String[] a = allNetIds.split(",");
				if (!allNetIds.equals("") && a.length > 0) {
					netIds.append("?");
					args.add(a[0]);
					for (int i = 1; i < a.length; i++) {
						netIds.append(",");
						netIds.append("?");
						args.add(a[i]);
					}
				}
			} else {
				netIds.append("?");
				args.add(keyNetId);
			}
			String sql = "netID in  (" + netIds.toString() + ") and role=?";
			args.add(SharedPreUtil.read("nUserType"));
			if (!statue.equals("")) {
				sql = sql + " and statue=?";
				args.add(statue);
			}
			sql = "select * from task where " + sql + " ORDER BY createTime DESC ";
			Cursor cursor = mDb.rawQuery(sql, args.toArray(new String[args.size()]));
			Gson gson = new Gson();
			while (cursor.moveToNext()) {
				try {
					String statueStr = cursor.getString(cursor.getColumnIndex("statue"));
					String landId = cursor.getString(cursor.getColumnIndex("landId"));
					byte[] blob = cursor.getBlob(cursor.getColumnIndex("value"));
					String valueStr = new String(blob);
					TaskEntity task = gson.fromJson((new JSONObject(valueStr).toString()), TaskEntity.class);
					// The landId and statue columns override whatever the JSON holds.
					// updateTaskStatue changes only the statue column, so the column carries the
					// current state.
					task.landId = landId;
					task.statue = Integer.parseInt(statueStr);
					listEntity.add(task);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listEntity;
	}

	/**
	 * Counts unsubmitted tasks (statue '0') using the same netID and role scoping as queryTask.
	 * Rows are counted by stepping the cursor, not with COUNT.
	 */
	public int querySaveCount(String keyNetId) {
		int num = 0;
		try {
			StringBuilder netIds = new StringBuilder();
			List<String> args = new ArrayList<String>();
			if (SharedPreUtil.read("nUserType").equals("2")) {
				String allNetIds = SharedPreUtil.read("NetIDList");
				String[] a = allNetIds.split(",");
				if (!allNetIds.equals("") && a.length > 0) {
					netIds.append("?");
					args.add(a[0]);
					for (int i = 1; i < a.length; i++) {
						netIds.append(",");
						netIds.append("?");
						args.add(a[i]);
					}
				}
			} else {
				netIds.append("?");
				args.add(keyNetId);
			}
			String sql = "netID in  (" + netIds.toString() + ") and role=?";
			args.add(SharedPreUtil.read("nUserType"));
			sql = sql + " and statue='0'";
			sql = "select * from task where " + sql + " ORDER BY createTime DESC ";
			Cursor cursor = mDb.rawQuery(sql, args.toArray(new String[args.size()]));
			while (cursor.moveToNext()) {
				num++;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}

	/**
	 * Returns the newest task of the given tab, or null if there is none. It matches the current
	 * NetID, or every id in NetIDList when the user type is "2" and that list is non-empty. In the
	 * list case args is cleared and refilled so placeholders and values stay aligned; tabName is
	 * appended last in both cases.
	 */
	public TaskEntity queryLastTask(String tabName) {
		String filteCondition = "netID =? and tabName=?";
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(SharedPreUtil.read("NetID")));
		if (SharedPreUtil.read("nUserType").equals("2")) {
			String allNetIds = SharedPreUtil.read("NetIDList");
			String[] a = allNetIds.split(",");
			if (!allNetIds.equals("") && a.length > 0) {
				StringBuilder netIds = new StringBuilder();
				args.clear();
				netIds.append("?");
				args.add(a[0]);
				for (int i = 1; i < a.length; i++) {
					netIds.append(",");
					netIds.append("?");
					args.add(a[i]);
				}
				filteCondition = "netID in  (" + netIds.toString() + ") and tabName=?";
			}
		}
		args.add(String.valueOf(tabName));
		String sql = "select value from task where " + filteCondition + " ORDER BY createTime DESC ";
		Cursor cursor = mDb.rawQuery(sql, args.toArray(new String[args.size()]));
		Gson gson = new Gson();
		while (cursor.moveToNext()) {
			try {
				byte[] blob = cursor.getBlob(cursor.getColumnIndex("value"));
				String valueStr = new String(blob);
				TaskEntity found = gson.fromJson((new JSONObject(valueStr).toString()), TaskEntity.class);
				// The cursor is closed before the early return, because the shared close below is
				// skipped.
				cursor.close();
				return found;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return null;
	}

	/**
	 * Counts the user's tasks whose JSON SqTabName equals tabName, optionally limited to one
	 * statue. The tab is compared after decoding, not through the tabName column, so each row is
	 * parsed. Only JSONException is caught per row.
	 */
	public int queryLocaNum(String netId, String tabName, String statue) {
		Gson gson = new Gson();
		StringBuilder selection = new StringBuilder();
		List<String> args = new ArrayList<String>();
		selection.append("netID =?");
		args.add(netId);
		if (!statue.equals("")) {
			selection.append(" and statue=?");
			args.add(statue);
		}
		String[] selectionArgs = (String[]) args.toArray(new String[args.size()]);
		Cursor cursor = mDb.query("task", new String[] { "value" }, selection.toString(), selectionArgs, null, null, "createTime DESC");
		int num = 0;
		while (cursor.moveToNext()) {
			try {
				byte[] blob = cursor.getBlob(cursor.getColumnIndex("value"));
				String valueStr = new String(blob);
				TaskEntity task = gson.fromJson((new JSONObject(valueStr).toString()), TaskEntity.class);
				if (task.SqTabName.equals(tabName)) {
					num++;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return num;
	}

	/**
	 * Deletes the task with this guid. Returns the number of deleted rows, or 1 when no row had
	 * the guid.
	 */
	public int deleteTaskById(String guid) {
		Cursor cursor = mDb.query("task", new String[] { "guid" }, "guid = ?", new String[] { guid }, null, null, null);
		int deleRow = 1;
		while (cursor.moveToNext()) {
			deleRow = mDb.delete("task", "guid = ?", new String[] { guid });
		}
		cursor.close();
		return deleRow;
	}

	/**
	 * Removes submitted tasks (statue "1") of the current NetID only.
	 */
	public void clearSubmitTask() {
		String netId = SharedPreUtil.read("NetID");
		mDb.delete("task", "netID = ? and statue =?", new String[] { netId, "1" });
	}

	/**
	 * Stores one unsent fix for the current user, with X as longitude and Y as latitude. RDatetime
	 * is the device clock at insert time, formatted by dfTime, not the time of the fix.
	 */
	public void insertGps(Location location) {
		long utcTime = location.getTime();
		Calendar utcCal = Calendar.getInstance();
		utcCal.setTimeInMillis(utcTime);
		ContentValues cv = new ContentValues();
		cv.put("NetID", SharedPreUtil.read("NetID"));
		cv.put("RDatetime", dfTime.format(new Date()));
		cv.put("X", location.getLongitude());
		cv.put("Y", location.getLatitude());
		mDb.insert("gps", null, cv);
	}

	/**
	 * Builds the upload payload under the key mListGPSPosition from unsent GPS rows of the current
	 * NetID, oldest first. deleteGps runs first to purge old sent rows. Each row's RDatetime is
	 * appended to dateString, which updateGps takes to mark those rows as sent.
	 */
	public String getGpsJson(List<String> dateString) {
		deleteGps();
		JSONArray jGpsLocations = new JSONArray();
		JSONObject jsonMobileGps = new JSONObject();
		String keyNetId = SharedPreUtil.read("NetID");
		Cursor cursor = mDb.query("gps", new String[] { "NetID", "RDatetime", "X", "Y" }, "NetID = ? ", new String[] { keyNetId }, null, null, "RDatetime ASC");
		try {
			while (cursor.moveToNext()) {
				JSONObject jsonGpsLocation = new JSONObject();
				jsonGpsLocation.put("NetID", cursor.getString(cursor.getColumnIndex("NetID")));
				jsonGpsLocation.put("RDatetime", cursor.getString(cursor.getColumnIndex("RDatetime")));
				jsonGpsLocation.put("X", cursor.getString(cursor.getColumnIndex("X")));
				jsonGpsLocation.put("Y", cursor.getString(cursor.getColumnIndex("Y")));
				dateString.add(cursor.getString(cursor.getColumnIndex("RDatetime")));
				jGpsLocations.put(jsonGpsLocation);
				// The cap counts every entry in dateString, including any the caller passed in.
				// Starting from an empty list, the loop stops after the 31st row, since 31 > 30.
				if (dateString.size() > 30) {
					break;
				}
			}
			jsonMobileGps.put("mListGPSPosition", jGpsLocations);
		} catch (Exception e) {
			e.printStackTrace();
		}
		cursor.close();
		// An empty string, not an empty array, tells the caller there is nothing to send.
		if (jGpsLocations.length() == 0) {
			return "";
		} else {
			return jsonMobileGps.toString();
		}
	}

	/**
	 * Marks rows as sent by appending "uploaded" to NetID. Rows are matched on RDatetime and the
	 * current NetID, so every unsent row of this user with the same timestamp is marked.
	 */
	public void updateGps(List<String> dateString) {
		for (String date : dateString) {
			ContentValues cv = new ContentValues();
			cv.put("NetID", SharedPreUtil.read("NetID") + "uploaded");
			mDb.update("gps", cv, "RDatetime = ? and NetID = ? ", new String[] { date, SharedPreUtil.read("NetID") });
		}
	}

	/**
	 * Deletes rows already marked "uploaded" whose RDatetime sorts before today's midnight. Unsent
	 * rows and today's sent rows are kept: a sent row at 23:59:59 the day before goes, one at
	 * 00:00:05 today stays.
	 */
	public void deleteGps() {
		String keyNetId = SharedPreUtil.read("NetID") + "uploaded";
		String sql = "delete  from gps where RDatetime<  ? and NetID= ?";
		mDb.execSQL(sql, new Object[] { dfTimeToday.format(new Date()), keyNetId });
	}

	/**
	 * Returns today's track for the current user as points in time order, taken from both unsent
	 * rows and rows suffixed "uploaded". X and Y are read back as text and parsed to doubles.
	 */
	public List<Point> getPoits() {
		List<Point> poitns = new ArrayList<Point>();
		String sql = "select X, Y from gps where RDatetime>=  ? and (NetID= ? or NetID =?) order by Rdatetime asc";
		String keyNetId = SharedPreUtil.read("NetID");
		String keyNetIdString = SharedPreUtil.read("NetID") + "uploaded";
		Cursor cursor = mDb.rawQuery(sql, new String[] { dfTimeToday.format(new Date()), String.valueOf(keyNetId), keyNetIdString });
		Point llPoit = null;
		try {
			while (cursor.moveToNext()) {
				String x = cursor.getString(cursor.getColumnIndex("X"));
				String y = cursor.getString(cursor.getColumnIndex("Y"));
				Point g = new Point(Double.parseDouble(x), Double.parseDouble(y));
				// skip consecutive duplicates of the previous point
				if (llPoit != null && llPoit.getX() == g.getX() && llPoit.getY() == g.getY()) {
					continue;
				}
				// A copy of the last kept point is held for the comparison. Only equal neighbours
				// are dropped, so returning to an earlier position is still kept.
				llPoit = new Point(g.getX(), g.getY());
				poitns.add(g);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		cursor.close();
		return poitns;
	}

	/**
	 * Inserts each media item unless its primaryId is already stored, so saving the same list
	 * again adds nothing. guid holds the item's RecordID, which queryMedias matches, and mediatype
	 * is always written as "0".
	 */
	public void saveMedia(List<Media> medias) {
		Gson gson = new Gson();
		for (Media media : medias) {
			if (hasMedio(media.primaryId)) {
				continue;
			}
			String mediaValue = gson.toJson(media);
			ContentValues cv = new ContentValues();
			cv.put("primaryId", media.primaryId);
			cv.put("guid", media.RecordID);
			cv.put("filelastname", media.filelastname);
			cv.put("phototime", media.phototime);
			cv.put("mediatype", "0");
			cv.put("statue", media.statue);
			cv.put("value", mediaValue);
			mDb.insert("media", null, cv);
		}
	}

	/**
	 * True when at least one media row has this primaryId.
	 */
	private boolean hasMedio(String primaryPhotoId) {
		boolean hasImg = false;
		Cursor cursor = mDb.query("media", new String[] { "primaryId" }, "primaryId = ? ", new String[] { primaryPhotoId }, null, null, null);

		while (cursor.moveToNext()) {
			hasImg = true;
		}
		cursor.close();
		return hasImg;
	}

	/**
	 * Returns the media for a task guid, newest phototime first. Entries whose photoPath no longer
	 * exists on disk are left out of the list, but their rows stay in the table.
	 */
	public ArrayList<Media> queryMedias(String guid) {
		ArrayList<Media> listmedia = new ArrayList<Media>();
		StringBuilder selection = new StringBuilder();
		List<String> args = new ArrayList<String>();
		selection.append("guid =?");
		args.add(guid);
		String[] selectionArgs = (String[]) args.toArray(new String[args.size()]);
		Cursor cursor = mDb.query("media", new String[] { "value" }, selection.toString(), selectionArgs, null, null, "phototime DESC");
		Gson gson = new Gson();
		while (cursor.moveToNext()) {
			try {
				byte[] blob = cursor.getBlob(cursor.getColumnIndex("value"));
				String valueStr = new String(blob);
				Media media = gson.fromJson((new JSONObject(valueStr).toString()), Media.class);
				if (new File(media.photoPath).exists()) {
					listmedia.add(media);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return listmedia;
	}

	/**
	 * Deletes media rows by primaryId, which is the value the parameter holds. Returns 1 when no
	 * such row exists, otherwise the number of rows deleted.
	 */
	public int deletemedia(String filename) {
		if (!hasMedio(filename)) {
			return 1;
		}
		return mDb.delete("media", "primaryId = ? ", new String[] { filename });
	}

	/**
	 * Replaces the whole Locations table, for all users, with the entries in locaitonEntity, each
	 * tagged with the object's NetID. The table is emptied before parsing, so an exception midway
	 * leaves only the rows inserted so far; the exception is printed, not thrown.
	 */
	public void insertLocations(JSONObject locationEntityList) {
		try {
			mDb.delete("Locations", null, null);
			JSONArray locaitonEntitys = locationEntityList.getJSONArray("locaitonEntity");
			if (locaitonEntitys == null) {
				return;
			}
			String netId = locationEntityList.getString("NetID");
			for (int i = 0; i < locaitonEntitys.length(); i++) {
				JSONObject jobject = locaitonEntitys.getJSONObject(i);
				ContentValues cv = new ContentValues();
				cv.put("netID", netId);
				cv.put("IsIndeceArea", jobject.getString("IsIndeceArea"));
				cv.put("x", jobject.getString("x"));
				cv.put("y", jobject.getString("y"));
				mDb.insert("Locations", null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the current user's locations, parsing IsIndeceArea as an int and x and y as doubles.
	 * Rows that fail to parse are skipped.
	 */
	public List<LocationEntity> queryLocations() {
		List<LocationEntity> locaitonEntitys = new ArrayList<LocationEntity>();
		Cursor cursor = mDb.query("Locations", new String[] { "IsIndeceArea", "x", "y" }, "netID =? ", new String[] { SharedPreUtil.read("NetID") }, null, null, null);

		while (cursor.moveToNext()) {
			try {
				String isindeceArea = cursor.getString(cursor.getColumnIndex("IsIndeceArea"));
				String xd = cursor.getString(cursor.getColumnIndex("x"));
				String yd = cursor.getString(cursor.getColumnIndex("y"));
				LocationEntity location = new LocationEntity();
				location.IsIndeceArea = Integer.parseInt(isindeceArea);
				location.x = Double.parseDouble(xd);
				location.y = Double.parseDouble(yd);
				locaitonEntitys.add(location);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return locaitonEntitys;
	}

	/**
	 * Replaces all plant rows of tabId with the given list; the delete runs first, so an empty
	 * list just clears the tab. Each plant is stored as trimmed Gson JSON, with PlantName copied
	 * into its own column for lookup.
	 */
	public void insertPotatoBeetle(List<JianYiPlant> jianYiPlants, String tabId) {
		try {
			mDb.delete("PotatoBeetle", "tabID = ?", new String[] { tabId });
			for (JianYiPlant jianyiplant : jianYiPlants) {
				Gson gson = new Gson();
				String jsonString = gson.toJson(jianyiplant);
				jsonString = jsonString.trim();
				ContentValues cv = new ContentValues();
				cv.put("tabID", tabId);
				cv.put("plantName", jianyiplant.PlantName);
				cv.put("value", jsonString);
				mDb.insert("PotatoBeetle", null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the plant rows of every tab id given.
	 */
	public void deletPlantByTabId(List<String> tabIds) {
		for (String tabId : tabIds) {
			mDb.delete("PotatoBeetle", "tabID = ?", new String[] { tabId });
		}
	}

	/**
	 * Appends one plant row without removing earlier rows with the same tab and name.
	 */
	public void insertPotatoBeetle(JianYiPlant jianYiPlant, String tabId) {
		try {
			Gson gson = new Gson();
			String jsonString = gson.toJson(jianYiPlant);
			jsonString = jsonString.trim();
			ContentValues cv = new ContentValues();
			cv.put("tabID", tabId);
			cv.put("plantName", jianYiPlant.PlantName);
			cv.put("value", jsonString);
			mDb.insert("PotatoBeetle", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up a plant by tab and name. If several rows match, the last one the cursor yields is
	 * returned; null is returned when none match or none parse.
	 */
	public JianYiPlant getPotatoBeetlePlantInfo(String tabId, String plantName) {
		Cursor cursor = mDb.query("PotatoBeetle", new String[] { "value" }, "tabID =? and plantName =? ",
				new String[] { tabId, plantName }, null, null, null);
		Gson gson = new Gson();
		JianYiPlant jianYiPlant = null;
		while (cursor.moveToNext()) {
			try {
				byte[] blob = cursor.getBlob(cursor.getColumnIndex("value"));
				String valueStr = new String(blob);
				valueStr = valueStr.trim();
				jianYiPlant = gson.fromJson(valueStr, JianYiPlant.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return jianYiPlant;
	}

	/**
	 * Returns every parsable plant of the tab in cursor order; bad rows are skipped.
	 */
	public List<JianYiPlant> getPotatoBeetleList(String tabId) {
		List<JianYiPlant> jianYiPlants = new ArrayList<JianYiPlant>();
		Cursor cursor = mDb.query("PotatoBeetle", new String[] { "value" }, "tabID =? ", new String[] { tabId }, null, null, null);
		Gson gson = new Gson();
		while (cursor.moveToNext()) {
			try {
				byte[] blob = cursor.getBlob(cursor.getColumnIndex("value"));
				String valueStr = new String(blob);
				valueStr = valueStr.trim();
				JianYiPlant jianYiPlant = gson.fromJson(valueStr, JianYiPlant.class);
				jianYiPlants.add(jianYiPlant);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return jianYiPlants;
	}

	/**
	 * Empties ManageUser and GpsDate for all users, then closes the database, so this instance
	 * cannot be used afterwards.
	 */
	public void clearManageUser() {
		mDb.delete("ManageUser", null, null);
		mDb.delete("GpsDate", null, null);
		close();
	}

	/**
	 * Fills users and usersNames with the netId and userName of each user whose parentId is the
	 * current NetID. Both lists grow together, so matching indexes refer to the same user when the
	 * lists start at the same length.
	 */
	public void searchUsers(List<String> users, List<String> usersNames) {
		try {
			String keyNetID = SharedPreUtil.read("NetID");
			// The single string expands to two columns in the generated SELECT, so both
			// getColumnIndex calls find their column.
			Cursor cursor = mDb.query("ManageUser", new String[] { "netId,userName" }, "parentId = ?",
					new String[] { keyNetID }, null, null, null);
			while (cursor.moveToNext()) {
				String netId = cursor.getString(cursor.getColumnIndex("netId"));
				String userName = cursor.getString(cursor.getColumnIndex("userName"));
				users.add(netId);
				usersNames.add(userName);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the same query as searchUsers but returns names only.
	 */
	public List<String> getUsers() {
		List<String> a = new ArrayList<String>();
		try {
			String keyNetID = SharedPreUtil.read("NetID");
			Cursor cursor = mDb.query("ManageUser", new String[] { "netId,userName" }, "parentId = ?",
					new String[] { keyNetID }, null, null, null);
			while (cursor.moveToNext()) {
				cursor.getString(cursor.getColumnIndex("netId"));
				String userName = cursor.getString(cursor.getColumnIndex("userName"));
				a.add(userName);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return a;
	}

	/**
	 * Substring match on userName among users whose parentId is the current NetID. A % or _ inside
	 * key acts as a LIKE wildcard.
	 */
	public String[] queryUsers(String key) {
		List<String> a = new ArrayList<String>();
		try {
			String keyNetID = SharedPreUtil.read("NetID");
			Cursor cursor = mDb.query("ManageUser", new String[] { "userName" }, "parentId = ? and userName like? ",
					new String[] { keyNetID, "%" + key + "%" }, null, null, null);
			while (cursor.moveToNext()) {
				String userName = cursor.getString(cursor.getColumnIndex("userName"));
				a.add(userName);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return a.toArray(new String[a.size()]);
	}

	/**
	 * Links a user to the current NetID through parentId, the column the user queries above filter
	 * on.
	 */
	public void insertManageUser(String userId, String userName) {
		String keyNetID = SharedPreUtil.read("NetID");
		ContentValues cv = new ContentValues();
		cv.put("netId", userId);
		cv.put("userName", userName);
		cv.put("parentId", keyNetID);
		mDb.insert("ManageUser", null, cv);
	}

	public void insertGpsDate(String keyNetId, String date) {
		ContentValues cv = new ContentValues();
		cv.put("netId", keyNetId);
		cv.put("date", date);
		mDb.insert("GpsDate", null, cv);
	}

	/**
	 * Returns every stored date for the id, in the table's default order.
	 */
	public String[] queryGpsDate(String keyNetID) {
		List<String> a = new ArrayList<String>();
		try {
			Cursor cursor = mDb.query("GpsDate", new String[] { "date" }, "netId = ?", new String[] { keyNetID }, null, null, null);
			while (cursor.moveToNext()) {
				String userName = cursor.getString(cursor.getColumnIndex("date"));
				a.add(userName);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return a.toArray(new String[a.size()]);
	}

	/**
	 * Returns the newest task of this tab and land for the current user. With a non-empty guid, it
	 * returns the newest other task created at or before surveyDate, which is the previous record
	 * when guid's own record is being edited. Returns null when none matches.
	 */
	public TaskEntity queryLastData(String tabName, String landId, String guid,String surveyDate) {
		String selection = "tabName=? and landId=? and netID=?";
		String[] args = new String[]{ tabName, landId,SharedPreUtil.read("NetID")} ;
		if(!guid.equals("")){
			// createTime<=? compares text, so surveyDate must have the same format as the stored
			// createTime.
			selection = "tabName=? and landId=? and netID=? and guid!=? and createTime<=?";
			args = new String[]{ tabName, landId,SharedPreUtil.read("NetID"),guid,surveyDate} ;
		}
		Cursor cursor = mDb.query("task", new String[] { "value" }, selection,args, null, null, "createTime DESC");
		Gson gson = new Gson();
		while (cursor.moveToNext()) {
			try {
				byte[] blob = cursor.getBlob(cursor.getColumnIndex("value"));
				String valueStr = new String(blob);
				TaskEntity found = gson.fromJson((new JSONObject(valueStr).toString()), TaskEntity.class);
				cursor.close();
				return found;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return null;
	}

	/**
	 * True when any task exists for the land, for any user or tab.
	 */
	public boolean landHasData(String landId) {
		boolean hasData = false;
		Cursor cursor = mDb.query("task", new String[] { "guid" }, "landId=? ",
				new String[] { landId }, null, null, null);
		while (cursor.moveToNext()) {
			hasData=true;
		}
		cursor.close();
		return hasData;
	}
	
	
	/**
	 * Walks the user's tasks of tabName newest first and returns the textValue of the first
	 * visible field named fieldName, or "" when no task has one. Both exits close the database, so
	 * this instance cannot be reused afterwards.
	 */
	public String getUnChangeLastValue(String tabName, String fieldName) {
		Cursor cursor = mDb.query("task", new String[] { "value", "createTime" }, "tabName=? and netID=?",
				new String[] { tabName, SharedPreUtil.read("NetID") }, null, null, "createTime DESC");
		while (cursor.moveToNext()) {
			try {
				byte[] blob = cursor.getBlob(cursor.getColumnIndex("value"));
				String valueStr = new String(blob);
				JSONObject jo = new JSONObject(valueStr);
				TaskEntity task = new Gson().fromJson(jo.toString(), TaskEntity.class);
				List<FieldEntity> listEntity = task.listEntity;
				for (FieldEntity fieldEntity : listEntity) {
					if (fieldEntity.fieldName.equals(fieldName) && fieldEntity.visible) {
						cursor.close();
						close();
						return fieldEntity.textValue;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		cursor.close();
		close();
		return "";
	}
	
	/**
	 * Parses a numeric field value, returning 0 for "" and for text that is not a number. For
	 * example, "12.5" gives 12.5 and "abc" gives 0.
	 */
	public double convertD(String fieldValue) {
		if (!fieldValue.equals("")) {
			try {
				return Double.parseDouble(fieldValue);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Returns the numbers stored for the table. When none exist, it seeds "1", "2" and "3" through
	 * insertNo and returns them. Every return path closes the database.
	 */
	public String[] queryNos(String tableName) {
		List<String> a = new ArrayList<String>();
		String[] noS = new String[]{"1","2","3"};
		try {
			Cursor cursor = mDb.query("noTab", new String[] { "number" }, "tabName = ?", new String[] { tableName }, null, null, null);
			while (cursor.moveToNext()) {
				String userName = cursor.getString(cursor.getColumnIndex("number"));
				a.add(userName);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(a.size()==0){
			String s[] = noS;
			insertNo(tableName, s);
			close();
			return s;
		}
		close();
		return a.toArray(new String[a.size()]);
	}
	
	
	/**
	 * Inserts one row per number for the tab, then closes the database, so this instance takes no
	 * further calls.
	 */
	public void insertNo(String tabName,String[] noStrings){
		for(String no:noStrings){
			ContentValues cv = new ContentValues();
			cv.put("tabName", tabName);
			cv.put("number", no);
			mDb.insert("noTab", null, cv);
		}
		close();
	}
	
	/**
	 * Returns the current user's tasks of the tab whose createTime is at or after today's
	 * midnight. The local pattern produces the same string as dfTimeToday, and the comparison is
	 * textual.
	 */
	public ArrayList<TaskEntity> queryCurrentDayTask(String tabName) {
		SimpleDateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
		String date = dfDate.format(new Date());
		ArrayList<TaskEntity> listEntity = new ArrayList<TaskEntity>();
		Cursor cursor = mDb.query("task", new String[] { "value" }, " tabName=? and netID = ? and  createTime>=?", new String[] { tabName,
				SharedPreUtil.read("NetID"),date }, null, null, null);
		Gson gson = new Gson();
		while (cursor.moveToNext()) {
			try {
				byte[] blob = cursor.getBlob(cursor.getColumnIndex("value"));
				String valueStr = new String(blob);
				TaskEntity task = gson.fromJson((new JSONObject(valueStr).toString()), TaskEntity.class);
				listEntity.add(task);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return listEntity;
	}
	
	
	/**
	 * Same as queryCurrentDayTask, without the date bound.
	 */
	public ArrayList<TaskEntity> queryAlltDayTask(String tabName) {
		ArrayList<TaskEntity> listEntity = new ArrayList<TaskEntity>();
		Cursor cursor = mDb.query("task", new String[] { "value" }, " tabName=? and netID = ? ", new String[] { tabName,
				SharedPreUtil.read("NetID")}, null, null, null);
		Gson gson = new Gson();
		while (cursor.moveToNext()) {
			try {
				byte[] blob = cursor.getBlob(cursor.getColumnIndex("value"));
				String valueStr = new String(blob);
				TaskEntity task = gson.fromJson((new JSONObject(valueStr).toString()), TaskEntity.class);
				listEntity.add(task);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return listEntity;
	}
	
	
	/**
	 * True when explanationRecordTab has at least one record for the table.
	 */
	public boolean hasReadTabExplanation(String tabName){
		boolean hasRead = false;
		Cursor cursor = mDb.query("explanationRecordTab", new String[] { "tableName" }, " tableName=? ", 
				new String[] { tabName}, null, null, null);
		while (cursor.moveToNext()) {
			hasRead = true;
		}
		cursor.close();
		return hasRead;
	}
	
	
	/**
	 * Inserts a record without checking for an existing one. hasReadTabExplanation only tests for
	 * presence, so repeated inserts do not change its answer.
	 */
	public void setHasRead(String tabName){
		ContentValues cv = new ContentValues();
		cv.put("tableName", tabName);
		cv.put("hasRead", "1");
		mDb.insert("explanationRecordTab", null, cv);
	}
	
	/**
	 * Removes every record for the table, so hasReadTabExplanation returns false again.
	 */
	public void deleteTabExplanation(String tabName){
		Cursor cursor = mDb.query("explanationRecordTab", new String[] { "tableName" }, "tableName = ?", 
				new String[] { tabName}, null, null, null);
		while (cursor.moveToNext()) {
			mDb.delete("explanationRecordTab", "tableName = ?", new String[] { tabName });
		}
		cursor.close();
	}
}
