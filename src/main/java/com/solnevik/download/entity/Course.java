/*
 * Holds one cached course as a serializable record: its identity and display data, download
 * progress as counts and a size, study-limit settings, a server code and message, and its
 * chapters. Every setter stores its value as given, with no checks. lastStudyTime,
 * lastStudyCoursewareID and chapters have setters only.
 */
package com.solnevik.download.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 缓存课程。status: 4 下载中, 5 暂停, 6 等待, 7 已完成。
 */
public class Course implements Serializable {
	private String scID;
	/**
	 * Only 4, 5, 6 and 7 have meanings listed in the class comment; a new object starts at 0,
	 * which is none of them, and any other int is accepted.
	 */
	private int status;
	private String imagePath;
	private String courseName;
	/**
	 * completeCount and totalCount are set separately; nothing here checks that completeCount
	 * stays within totalCount.
	 */
	private int completeCount;
	private int totalCount;
	/**
	 * Held as a long, so values above Integer.MAX_VALUE (2147483647) fit here.
	 */
	private long completesize;
	private String lastStudyTime;
	private String lastStudyCoursewareID;
	private int studyLimitMode;
	private String expirationDate;
	private int remainderStudyTimes;
	private int isGlobalStudy;
	private int code;
	private String message;
	/**
	 * Stored by reference as passed, with no getter in this class.
	 */
	private List<Chapter> chapters;

	public String getScID() {
		return scID;
	}

	public void setScID(String scID) {
		this.scID = scID;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public int getCompleteCount() {
		return completeCount;
	}

	public void setCompleteCount(int completeCount) {
		this.completeCount = completeCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public long getCompletesize() {
		return completesize;
	}

	public void setCompletesize(long completesize) {
		this.completesize = completesize;
	}

	public void setLastStudyTime(String lastStudyTime) {
		this.lastStudyTime = lastStudyTime;
	}

	public void setLastStudyCoursewareID(String lastStudyCoursewareID) {
		this.lastStudyCoursewareID = lastStudyCoursewareID;
	}

	public int getStudyLimitMode() {
		return studyLimitMode;
	}

	public void setStudyLimitMode(int studyLimitMode) {
		this.studyLimitMode = studyLimitMode;
	}

	public String getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	public int getRemainderStudyTimes() {
		return remainderStudyTimes;
	}

	public void setRemainderStudyTimes(int remainderStudyTimes) {
		this.remainderStudyTimes = remainderStudyTimes;
	}

	public int getIsGlobalStudy() {
		return isGlobalStudy;
	}

	public void setIsGlobalStudy(int isGlobalStudy) {
		this.isGlobalStudy = isGlobalStudy;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setChapters(List<Chapter> chapters) {
		this.chapters = chapters;
	}
}
