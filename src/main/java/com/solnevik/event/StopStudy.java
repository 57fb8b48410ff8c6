package com.solnevik.event;

/**
 * 停止学习Event
 */
public class StopStudy {

}
