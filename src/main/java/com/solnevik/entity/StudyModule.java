/*
 * Describes one study item and its study limits as public fields with no accessors or checks;
 * callers read and write the fields directly. lastStudyPosition is a long, while the second counts
 * sp, ep and studyTime are ints.
 */
package com.solnevik.entity;

import java.io.Serializable;

/**
 * 一个学习项（视频、音频或文档）及其学习限制信息
 */
public class StudyModule implements Serializable {

	private static final long serialVersionUID = 1L;

	public String title;
	public String url;
	public String uid;
	/** 学习追踪标示符 */
	public String istrack;
	/** 开始、结束进度秒数 */
	public int sp;
	public int ep;
	/** 上次学习位置 */
	public long lastStudyPosition;
	/** 1：离线学习记录 */
	public int isUnLine;
	/** 学习时长（秒） */
	public int studyTime;
	/** 学习限制模式：0按有效期，1按剩余学习时间，2按课时学习次数 */
	public int studyLimitMode;
	public String expirationDate;
	public int remainderStudyTimes;
	public int isGlobalStudy;
	public int lastStudyCount;
}
