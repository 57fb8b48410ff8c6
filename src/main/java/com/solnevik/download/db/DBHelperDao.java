/*
 * Local storage for cached courses and their coursewares, per-uid study records with playback
 * positions, and per-uid local progress. Reads that find no row return null, or 0 for
 * getLastPosition.
 */
package com.solnevik.download.db;

import com.solnevik.download.entity.Course;
import com.solnevik.download.entity.CourseWare;
import com.solnevik.entity.LocalProgress;
import com.solnevik.entity.StudyModule;

import java.util.List;

/**
 * 本地数据库：缓存的课程与课件、学习记录（学习时长、断点位置）和本地学习进度。
 */
public interface DBHelperDao {

	/** 保存（或覆盖）一门缓存课程 */
	void save(String scID, int status, String imagePath, String courseName, int completeCount, int totalCount,
			long completesize, int studyLimitMode, String expirationDate, int remainderStudyTimes, int isGlobalStudy,
			int code, String message);

	/**
	 * Every cached course.
	 */
	List<Course> getAllCourse();

	/** 按 scID 取一门课程，没有时返回 null */
	Course getallCourse(String scID);

	/**
	 * Changes only the count, status and completed size of an existing course.
	 */
	void updateCourse(String scID, int completeCount, int status, long completesize);

	/**
	 * Removes only the course row.
	 */
	void deleteCourse(String scID);

	/** 保存（或覆盖）课程下的课件 */
	void saveAllCourseWare(List<CourseWare> courseWares, String scID);

	/**
	 * Coursewares of every course.
	 */
	List<CourseWare> getAllCourseWare();

	/** 一门课程下的全部课件 */
	List<CourseWare> getall(String scID);

	/** 按课件 id 取课件，没有时返回 null */
	CourseWare getCourseWareByScwId(String scwID);

	/** 使用该下载地址的全部课件 */
	List<CourseWare> getCourseWaresByUrl(String url);

	/** 课件所属课程的 scID，没有时返回 null */
	String getScID(String scwID);

	/**
	 * 更新下载状态与大小。key 可以是课件 id（scwID），也可以是下载地址：按地址时，共用这个地址的课件都会更新。
	 */
	void updateCourseWare(String key, int downloadStatus, long currentSize, long totalSize);

	/**
	 * Removes one courseware by its id.
	 */
	void deleteCourseWare(String scwID);

	/**
	 * Removes every courseware of a course.
	 */
	void deleteAllCourseWare(String scID);

	/** 保存（或覆盖）一条学习记录，按 uid */
	void saveStudyModule(StudyModule module);

	/**
	 * Every saved study record.
	 */
	List<StudyModule> getAllStudyModule();

	/** 已存学习记录的学习时长（秒）；没有学习记录时返回 null */
	Integer getStudyTime(String uid);

	/** 断点位置（秒），没有记录时为 0 */
	int getLastPosition(String uid);

	/**
	 * Stores the resume position for uid.
	 */
	void saveLastPosition(String uid, int position);

	/** 本地累计学习进度，没有记录时返回 null */
	LocalProgress getLocalProgress(String uid);

	/**
	 * Stores the ts value for uid, replacing any earlier one.
	 */
	void saveLocalProgress(String uid, String ts);
}
