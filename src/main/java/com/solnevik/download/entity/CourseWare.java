/*
 * Describes one cached lesson: server identity and chapter placement, study-limit data, file size,
 * and live download state (downloadstatus, currentSize, totalSize). Every accessor is a plain get
 * or set with no validation. The two transient fields are skipped by Java serialization, so a copy
 * read back from a Bundle or stream has them as null, and they must be set again before use.
 */
package com.solnevik.download.entity;

import com.galleren.myvideo.download.model.DownloadItem;
import com.solnevik.widget.SlideView;

import java.io.Serializable;

/**
 * 缓存课件（课时）。scwID 是课件的唯一标识；同一个下载地址可以被多个课件共用。
 * downloadItem 是下载模块里同一地址的那个下载任务对象本身（按引用持有，不复制），
 * slideView 是列表里显示它的那一行；两者都只在内存里，不随 Bundle 序列化。
 */
public class CourseWare implements Serializable {
	/**
	 * Since scwID is unique while url may be shared by several lessons, code that needs exactly
	 * one lesson should match on scwID, not url.
	 */
	private String scwID;
	private String scID;
	private String url;
	private String title;
	private String type;
	private String coursewareID;
	private String coursewaretype;
	private String courswareitemtype;
	/**
	 * fileSize is an int while currentSize and totalSize are longs, so only the long fields can
	 * hold values above 2147483647.
	 */
	private int fileSize;
	private String knowledgeID;
	private String lastStudyTime;
	private String routingNumber;
	private int lastStudyCount;
	private String chapterCoursewareID;
	private String chapterName;
	/**
	 * studyLimitMode, expirationDate, remainderStudyTimes and isGlobalStudy have the same names
	 * and types as fields on Course and StudyModule; nothing in this class copies values between
	 * them.
	 */
	private int studyLimitMode;
	private String expirationDate;
	private int remainderStudyTimes;
	private int isGlobalStudy;
	/**
	 * status and downloadstatus are separate fields; setting one leaves the other unchanged.
	 */
	private int status;
	private int downloadstatus;
	/**
	 * Progress as a fraction is currentSize / totalSize, for example 2500 of 10000 gives 25
	 * percent; totalSize starts at 0, so check it before dividing.
	 */
	private long currentSize;
	private long totalSize;
	/**
	 * Null on any deserialized copy; check before calling into the download task.
	 */
	private transient DownloadItem downloadItem;
	/**
	 * Each call to setSlideView replaces the previous reference, so the bean points to at most one
	 * row view.
	 */
	private transient SlideView slideView;

	public String getScwID() {
		return scwID;
	}

	public void setScwID(String scwID) {
		this.scwID = scwID;
	}

	public String getScID() {
		return scID;
	}

	public void setScID(String scID) {
		this.scID = scID;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCoursewareID() {
		return coursewareID;
	}

	public void setCoursewareID(String coursewareID) {
		this.coursewareID = coursewareID;
	}

	public String getCoursewaretype() {
		return coursewaretype;
	}

	public void setCoursewaretype(String coursewaretype) {
		this.coursewaretype = coursewaretype;
	}

	public String getCourswareitemtype() {
		return courswareitemtype;
	}

	public void setCourswareitemtype(String courswareitemtype) {
		this.courswareitemtype = courswareitemtype;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public String getKnowledgeID() {
		return knowledgeID;
	}

	public void setKnowledgeID(String knowledgeID) {
		this.knowledgeID = knowledgeID;
	}

	public String getLastStudyTime() {
		return lastStudyTime;
	}

	public void setLastStudyTime(String lastStudyTime) {
		this.lastStudyTime = lastStudyTime;
	}

	public String getRoutingNumber() {
		return routingNumber;
	}

	public void setRoutingNumber(String routingNumber) {
		this.routingNumber = routingNumber;
	}

	public int getLastStudyCount() {
		return lastStudyCount;
	}

	public void setLastStudyCount(int lastStudyCount) {
		this.lastStudyCount = lastStudyCount;
	}

	public String getChapterCoursewareID() {
		return chapterCoursewareID;
	}

	public void setChapterCoursewareID(String chapterCoursewareID) {
		this.chapterCoursewareID = chapterCoursewareID;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getDownloadstatus() {
		return downloadstatus;
	}

	public void setDownloadstatus(int downloadstatus) {
		this.downloadstatus = downloadstatus;
	}

	public long getCurrentSize() {
		return currentSize;
	}

	public void setCurrentSize(long currentSize) {
		this.currentSize = currentSize;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public DownloadItem getDownloadItem() {
		return downloadItem;
	}

	public void setDownloadItem(DownloadItem downloadItem) {
		this.downloadItem = downloadItem;
	}

	public SlideView getSlideView() {
		return slideView;
	}

	public void setSlideView(SlideView slideView) {
		this.slideView = slideView;
	}
}
