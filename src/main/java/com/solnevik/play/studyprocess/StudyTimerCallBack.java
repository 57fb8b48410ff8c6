package com.solnevik.play.studyprocess;

/**
 * 学习时长上报的结果回调（在主线程）。
 */
public interface StudyTimerCallBack {

	/** 服务器已记下这次的学习时长 */
	void CallbackSuccess();

	/** 没有上报成功；这次的时长已存为离线学习记录，下次上报时一起提交 */
	void CallbackFail();
}
