/*
 * SQLite implementation using four tables: course keyed by scID, courseware keyed by scwID with
 * indexes on scID and url, and studymodule and localprogress keyed by uid. Every instance shares
 * one static DBOpenHelper, which is rebuilt only when a different application context arrives.
 * Queries sort by rowid and map each cursor row back to an entity by column name through str,
 * integer and lng. Writes differ: save and saveLastPosition try an update first and insert only
 * when no row matched, while the other saves use CONFLICT_REPLACE, which gives a replaced row a
 * new rowid and so moves it to the end of later lists.
 */
package com.solnevik.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solnevik.download.entity.Course;
import com.solnevik.download.entity.CourseWare;
import com.solnevik.entity.LocalProgress;
import com.solnevik.entity.StudyModule;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite 实现。所有值都以 ? 参数传给数据库。
 */
public class DBHelperDaoImp implements DBHelperDao {

	/**
	 * The database file name; all four tables live in this one file.
	 */
	private static final String DB_NAME = "course_cache.db";
	/**
	 * Raising this number runs onUpgrade on the next open, which drops every table together with
	 * its cached data.
	 */
	private static final int DB_VERSION = 1;

	private static final String T_COURSE = "course";
	private static final String T_COURSEWARE = "courseware";
	private static final String T_STUDY = "studymodule";
	private static final String T_PROGRESS = "localprogress";

	/**
	 * Static, shared by all instances, and guarded by the synchronized helperFor.
	 */
	private static DBOpenHelper sharedHelper;
	/**
	 * The context sharedHelper was built with; it is compared by identity to decide whether to
	 * rebuild.
	 */
	private static Context sharedContext;

	private final DBOpenHelper helper;

	public DBHelperDaoImp(Context context) {
		// Only the application context is passed on, so the shared helper never keeps an activity
		// and instances from different screens compare equal.
		helper = helperFor(context.getApplicationContext());
	}

	/** 同一个应用里所有实例共用一个数据库连接 */
	private static synchronized DBOpenHelper helperFor(Context appContext) {
		// Compares by reference: a different context object builds a new helper, and the old one
		// is left to the garbage collector without being closed.
		if (sharedHelper == null || sharedContext != appContext) {
			sharedHelper = new DBOpenHelper(appContext);
			sharedContext = appContext;
		}
		return sharedHelper;
	}

	private static class DBOpenHelper extends SQLiteOpenHelper {

		DBOpenHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// scID is the primary key, so a course can be stored at most once; save relies on that
			// to overwrite.
			db.execSQL("CREATE TABLE " + T_COURSE + " (scID TEXT PRIMARY KEY, status INTEGER, imagePath TEXT,"
					+ " courseName TEXT, completeCount INTEGER, totalCount INTEGER, completesize INTEGER,"
					+ " studyLimitMode INTEGER, expirationDate TEXT, remainderStudyTimes INTEGER,"
					+ " isGlobalStudy INTEGER, code INTEGER, message TEXT)");
			// scID is a plain column with no foreign key, so deleteCourse leaves that course's
			// coursewares in place until deleteAllCourseWare is called.
			db.execSQL("CREATE TABLE " + T_COURSEWARE + " (scwID TEXT PRIMARY KEY, scID TEXT, url TEXT, title TEXT,"
					+ " type TEXT, coursewareID TEXT, coursewaretype TEXT, courswareitemtype TEXT, fileSize INTEGER,"
					+ " knowledgeID TEXT, lastStudyTime TEXT, routingNumber TEXT, lastStudyCount INTEGER,"
					+ " chapterCoursewareID TEXT, chapterName TEXT, studyLimitMode INTEGER, expirationDate TEXT,"
					+ " remainderStudyTimes INTEGER, isGlobalStudy INTEGER, status INTEGER, downloadstatus INTEGER,"
					+ " currentSize INTEGER, totalSize INTEGER)");
			// Supports the scID lookups of getall and deleteAllCourseWare.
			db.execSQL("CREATE INDEX courseware_scID ON " + T_COURSEWARE + " (scID)");
			// Supports getCourseWaresByUrl and the url branch of updateCourseWare.
			db.execSQL("CREATE INDEX courseware_url ON " + T_COURSEWARE + " (url)");
			// One row per uid: saveStudyModule replaces the whole row, while saveLastPosition
			// touches only lastStudyPosition.
			db.execSQL("CREATE TABLE " + T_STUDY + " (uid TEXT PRIMARY KEY, title TEXT, url TEXT, istrack TEXT,"
					+ " expirationDate TEXT, studyLimitMode INTEGER, remainderStudyTimes INTEGER, isGlobalStudy INTEGER,"
					+ " lastStudyCount INTEGER, sp INTEGER, ep INTEGER, isUnLine INTEGER, studyTime INTEGER,"
					+ " lastStudyPosition INTEGER)");
			// ts is stored as text and returned as it was stored.
			db.execSQL("CREATE TABLE " + T_PROGRESS + " (uid TEXT PRIMARY KEY, ts TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + T_COURSE);
			db.execSQL("DROP TABLE IF EXISTS " + T_COURSEWARE);
			db.execSQL("DROP TABLE IF EXISTS " + T_STUDY);
			db.execSQL("DROP TABLE IF EXISTS " + T_PROGRESS);
			// Recreates the empty schema after dropping, so the tables exist again before the open
			// completes.
			onCreate(db);
		}
	}

	// ---------------------------------------------------------------- 课程

	@Override
	public void save(String scID, int status, String imagePath, String courseName, int completeCount, int totalCount,
			long completesize, int studyLimitMode, String expirationDate, int remainderStudyTimes, int isGlobalStudy,
			int code, String message) {
		ContentValues values = new ContentValues();
		values.put("scID", scID);
		values.put("status", status);
		values.put("imagePath", imagePath);
		values.put("courseName", courseName);
		values.put("completeCount", completeCount);
		values.put("totalCount", totalCount);
		values.put("completesize", completesize);
		values.put("studyLimitMode", studyLimitMode);
		values.put("expirationDate", expirationDate);
		values.put("remainderStudyTimes", remainderStudyTimes);
		values.put("isGlobalStudy", isGlobalStudy);
		values.put("code", code);
		values.put("message", message);
		// 已有的课程就地更新，保持它在缓存列表里的位置
		if (helper.getWritableDatabase().update(T_COURSE, values, "scID=?", new String[] { scID }) == 0) {
			// Reached only when no row had this scID; an existing course keeps its rowid and
			// therefore its place in getAllCourse.
			helper.getWritableDatabase().insert(T_COURSE, null, values);
		}
	}

	@Override
	public List<Course> getAllCourse() {
		// A null where clause selects every row.
		return queryCourses(null, null);
	}

	@Override
	public Course getallCourse(String scID) {
		// scID is the primary key, so the list has at most one entry.
		List<Course> list = queryCourses("scID=?", new String[] { scID });
		return list.isEmpty() ? null : list.get(0);
	}

	private List<Course> queryCourses(String where, String[] args) {
		List<Course> list = new ArrayList<Course>();
		// A null column list selects all columns; ordering by rowid keeps insertion order.
		Cursor c = helper.getReadableDatabase().query(T_COURSE, null, where, args, null, null, "rowid");
		try {
			while (c.moveToNext()) {
				Course course = new Course();
				// getColumnIndexOrThrow makes a missing column throw instead of quietly reading
				// the wrong index.
				course.setScID(str(c, "scID"));
				course.setStatus(integer(c, "status"));
				course.setImagePath(str(c, "imagePath"));
				course.setCourseName(str(c, "courseName"));
				course.setCompleteCount(integer(c, "completeCount"));
				course.setTotalCount(integer(c, "totalCount"));
				course.setCompletesize(lng(c, "completesize"));
				course.setStudyLimitMode(integer(c, "studyLimitMode"));
				course.setExpirationDate(str(c, "expirationDate"));
				course.setRemainderStudyTimes(integer(c, "remainderStudyTimes"));
				course.setIsGlobalStudy(integer(c, "isGlobalStudy"));
				course.setCode(integer(c, "code"));
				course.setMessage(str(c, "message"));
				list.add(course);
			}
		} finally {
			// Closed in finally, so the cursor is released even when mapping a row throws.
			c.close();
		}
		return list;
	}

	@Override
	public void updateCourse(String scID, int completeCount, int status, long completesize) {
		ContentValues values = new ContentValues();
		values.put("completeCount", completeCount);
		values.put("status", status);
		values.put("completesize", completesize);
		// Updates only; an unknown scID changes nothing and creates no row.
		helper.getWritableDatabase().update(T_COURSE, values, "scID=?", new String[] { scID });
	}

	@Override
	public void deleteCourse(String scID) {
		// Leaves the course's coursewares in the courseware table.
		helper.getWritableDatabase().delete(T_COURSE, "scID=?", new String[] { scID });
	}

	// ---------------------------------------------------------------- 课件

	@Override
	public void saveAllCourseWare(List<CourseWare> courseWares, String scID) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// One transaction for the whole list, so either every courseware is written or none is.
		db.beginTransaction();
		try {
			for (CourseWare cw : courseWares) {
				ContentValues values = new ContentValues();
				values.put("scwID", cw.getScwID());
				// The scID comes from the argument and overrides whatever the CourseWare object
				// holds.
				values.put("scID", scID);
				values.put("url", cw.getUrl());
				values.put("title", cw.getTitle());
				values.put("type", cw.getType());
				values.put("coursewareID", cw.getCoursewareID());
				values.put("coursewaretype", cw.getCoursewaretype());
				values.put("courswareitemtype", cw.getCourswareitemtype());
				values.put("fileSize", cw.getFileSize());
				values.put("knowledgeID", cw.getKnowledgeID());
				values.put("lastStudyTime", cw.getLastStudyTime());
				values.put("routingNumber", cw.getRoutingNumber());
				values.put("lastStudyCount", cw.getLastStudyCount());
				values.put("chapterCoursewareID", cw.getChapterCoursewareID());
				values.put("chapterName", cw.getChapterName());
				values.put("studyLimitMode", cw.getStudyLimitMode());
				values.put("expirationDate", cw.getExpirationDate());
				values.put("remainderStudyTimes", cw.getRemainderStudyTimes());
				values.put("isGlobalStudy", cw.getIsGlobalStudy());
				values.put("status", cw.getStatus());
				values.put("downloadstatus", cw.getDownloadstatus());
				values.put("currentSize", cw.getCurrentSize());
				values.put("totalSize", cw.getTotalSize());
				// REPLACE deletes any row with the same scwID and inserts a new one, so download
				// progress and other stored columns are overwritten by the object's values.
				db.insertWithOnConflict(T_COURSEWARE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			// Marked successful only after the loop; an exception skips this line and
			// endTransaction rolls the batch back.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public List<CourseWare> getAllCourseWare() {
		return queryCourseWares(null, null);
	}

	@Override
	public List<CourseWare> getall(String scID) {
		return queryCourseWares("scID=?", new String[] { scID });
	}

	@Override
	public CourseWare getCourseWareByScwId(String scwID) {
		List<CourseWare> list = queryCourseWares("scwID=?", new String[] { scwID });
		// scwID is the primary key, so at most one row matches.
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public List<CourseWare> getCourseWaresByUrl(String url) {
		return queryCourseWares("url=?", new String[] { url });
	}

	@Override
	public String getScID(String scwID) {
		// Reads the full courseware row just to return its scID; null when the courseware is
		// unknown.
		CourseWare cw = getCourseWareByScwId(scwID);
		return cw == null ? null : cw.getScID();
	}

	private List<CourseWare> queryCourseWares(String where, String[] args) {
		List<CourseWare> list = new ArrayList<CourseWare>();
		// Same ordering and cursor handling as queryCourses.
		Cursor c = helper.getReadableDatabase().query(T_COURSEWARE, null, where, args, null, null, "rowid");
		try {
			while (c.moveToNext()) {
				CourseWare cw = new CourseWare();
				cw.setScwID(str(c, "scwID"));
				cw.setScID(str(c, "scID"));
				cw.setUrl(str(c, "url"));
				cw.setTitle(str(c, "title"));
				cw.setType(str(c, "type"));
				cw.setCoursewareID(str(c, "coursewareID"));
				cw.setCoursewaretype(str(c, "coursewaretype"));
				cw.setCourswareitemtype(str(c, "courswareitemtype"));
				cw.setFileSize(integer(c, "fileSize"));
				cw.setKnowledgeID(str(c, "knowledgeID"));
				cw.setLastStudyTime(str(c, "lastStudyTime"));
				cw.setRoutingNumber(str(c, "routingNumber"));
				cw.setLastStudyCount(integer(c, "lastStudyCount"));
				cw.setChapterCoursewareID(str(c, "chapterCoursewareID"));
				cw.setChapterName(str(c, "chapterName"));
				cw.setStudyLimitMode(integer(c, "studyLimitMode"));
				cw.setExpirationDate(str(c, "expirationDate"));
				cw.setRemainderStudyTimes(integer(c, "remainderStudyTimes"));
				cw.setIsGlobalStudy(integer(c, "isGlobalStudy"));
				cw.setStatus(integer(c, "status"));
				cw.setDownloadstatus(integer(c, "downloadstatus"));
				cw.setCurrentSize(lng(c, "currentSize"));
				cw.setTotalSize(lng(c, "totalSize"));
				list.add(cw);
			}
		} finally {
			c.close();
		}
		return list;
	}

	@Override
	public void updateCourseWare(String key, int downloadStatus, long currentSize, long totalSize) {
		ContentValues values = new ContentValues();
		values.put("downloadstatus", downloadStatus);
		values.put("currentSize", currentSize);
		values.put("totalSize", totalSize);
		// The key is matched against both columns. Example: key "u1" updates the row whose scwID
		// is "u1" and every row whose url is "u1", so coursewares sharing one download are updated
		// together.
		helper.getWritableDatabase().update(T_COURSEWARE, values, "scwID=? OR url=?", new String[] { key, key });
	}

	@Override
	public void deleteCourseWare(String scwID) {
		// Deleting by scwID removes at most one row.
		helper.getWritableDatabase().delete(T_COURSEWARE, "scwID=?", new String[] { scwID });
	}

	@Override
	public void deleteAllCourseWare(String scID) {
		// Deletes every courseware row of the course but not the course row itself.
		helper.getWritableDatabase().delete(T_COURSEWARE, "scID=?", new String[] { scID });
	}

	// ---------------------------------------------------------------- 学习记录

	@Override
	public void saveStudyModule(StudyModule module) {
		ContentValues values = new ContentValues();
		values.put("uid", module.uid);
		values.put("title", module.title);
		values.put("url", module.url);
		values.put("istrack", module.istrack);
		values.put("expirationDate", module.expirationDate);
		values.put("studyLimitMode", module.studyLimitMode);
		values.put("remainderStudyTimes", module.remainderStudyTimes);
		values.put("isGlobalStudy", module.isGlobalStudy);
		values.put("lastStudyCount", module.lastStudyCount);
		values.put("sp", module.sp);
		values.put("ep", module.ep);
		values.put("isUnLine", module.isUnLine);
		values.put("studyTime", module.studyTime);
		values.put("lastStudyPosition", module.lastStudyPosition);
		// Replaces by uid, so an earlier lastStudyPosition is overwritten with
		// module.lastStudyPosition.
		helper.getWritableDatabase().insertWithOnConflict(T_STUDY, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	@Override
	public List<StudyModule> getAllStudyModule() {
		List<StudyModule> list = new ArrayList<StudyModule>();
		// Returns every study record in rowid order; rows replaced by saveStudyModule come last.
		Cursor c = helper.getReadableDatabase().query(T_STUDY, null, null, null, null, null, "rowid");
		try {
			while (c.moveToNext()) {
				StudyModule m = new StudyModule();
				m.uid = str(c, "uid");
				m.title = str(c, "title");
				m.url = str(c, "url");
				m.istrack = str(c, "istrack");
				m.expirationDate = str(c, "expirationDate");
				m.studyLimitMode = integer(c, "studyLimitMode");
				m.remainderStudyTimes = integer(c, "remainderStudyTimes");
				m.isGlobalStudy = integer(c, "isGlobalStudy");
				m.lastStudyCount = integer(c, "lastStudyCount");
				m.sp = integer(c, "sp");
				m.ep = integer(c, "ep");
				m.isUnLine = integer(c, "isUnLine");
				m.studyTime = integer(c, "studyTime");
				m.lastStudyPosition = integer(c, "lastStudyPosition");
				list.add(m);
			}
		} finally {
			c.close();
		}
		return list;
	}

	@Override
	public Integer getStudyTime(String uid) {
		Cursor c = helper.getReadableDatabase().rawQuery("SELECT studyTime FROM " + T_STUDY + " WHERE uid=?",
				new String[] { uid });
		try {
			// Returns null for a missing row, so callers can tell "no record" apart from a stored
			// time of 0.
			return c.moveToFirst() ? Integer.valueOf(c.getInt(0)) : null;
		} finally {
			c.close();
		}
	}

	@Override
	public int getLastPosition(String uid) {
		Cursor c = helper.getReadableDatabase().rawQuery("SELECT lastStudyPosition FROM " + T_STUDY + " WHERE uid=?",
				new String[] { uid });
		try {
			// A missing row and a stored position of 0 both return 0.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	@Override
	public void saveLastPosition(String uid, int position) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("lastStudyPosition", position);
		// 没有学习记录时，新建一条只带位置的记录
		if (db.update(T_STUDY, values, "uid=?", new String[] { uid }) == 0) {
			// The insert happens only when no row was updated. It adds uid, isUnLine 0 and
			// studyTime 0 to the position already in values, so getStudyTime then returns 0 rather
			// than null for this uid.
			values.put("uid", uid);
			values.put("isUnLine", 0);
			values.put("studyTime", 0);
			db.insert(T_STUDY, null, values);
		}
	}

	// ---------------------------------------------------------------- 本地进度

	@Override
	public LocalProgress getLocalProgress(String uid) {
		Cursor c = helper.getReadableDatabase().rawQuery("SELECT ts FROM " + T_PROGRESS + " WHERE uid=?",
				new String[] { uid });
		try {
			if (!c.moveToFirst()) {
				// No row for uid gives null rather than an empty LocalProgress.
				return null;
			}
			LocalProgress progress = new LocalProgress();
			progress.setTs(c.getString(0));
			return progress;
		} finally {
			c.close();
		}
	}

	@Override
	public void saveLocalProgress(String uid, String ts) {
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("ts", ts);
		// One ts per uid: REPLACE overwrites any earlier value.
		helper.getWritableDatabase().insertWithOnConflict(T_PROGRESS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	// ---------------------------------------------------------------- cursor 取值

	private static String str(Cursor c, String column) {
		// Looks up the column by name, so it still works if the column order changes.
		return c.getString(c.getColumnIndexOrThrow(column));
	}

	private static int integer(Cursor c, String column) {
		// Reads an INTEGER column as int.
		return c.getInt(c.getColumnIndexOrThrow(column));
	}

	private static long lng(Cursor c, String column) {
		// Used for the size columns, which are written from long values.
		return c.getLong(c.getColumnIndexOrThrow(column));
	}
}
