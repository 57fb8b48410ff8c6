/*
 * A single play() action that opens one kind of study content.
 */
package com.solnevik.play.excutor;

/**
 * 打开一种学习内容的执行者。
 */
public interface PlayExcutor {

	void play();
}
