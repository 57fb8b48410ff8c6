/*
 * Holds one chapter of a cached course as a plain serializable bean: the chapter's identifiers and
 * title, plus the CourseWare items under it. getTitle is the only getter, so every other field can
 * be set from outside but not read back through this class.
 */
package com.solnevik.download.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 课程的章，items 是该章下的课件。
 */
public class Chapter implements Serializable {
	private String coursewareID;
	private String coursewaretype;
	private String courswareitemtype;
	private String routingNumber;
	private String scwID;
	private String title;
	private String chapterCoursewareID;
	/**
	 * The list is kept exactly as passed, not copied, so later changes the caller makes to it show
	 * through here; null stays null.
	 */
	private List<CourseWare> items;

	public void setCoursewareID(String coursewareID) {
		this.coursewareID = coursewareID;
	}

	public void setCoursewaretype(String coursewaretype) {
		this.coursewaretype = coursewaretype;
	}

	public void setCourswareitemtype(String courswareitemtype) {
		this.courswareitemtype = courswareitemtype;
	}

	public void setRoutingNumber(String routingNumber) {
		this.routingNumber = routingNumber;
	}

	public void setScwID(String scwID) {
		this.scwID = scwID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setChapterCoursewareID(String chapterCoursewareID) {
		this.chapterCoursewareID = chapterCoursewareID;
	}

	public void setItems(List<CourseWare> items) {
		this.items = items;
	}
}
