/*
 * Pairs a uid with an accumulated study time in seconds kept as text, such as "90" for 90 seconds.
 * Callers must parse ts themselves; nothing here checks that it is numeric.
 */
package com.solnevik.entity;

/**
 * 本地累计的学习秒数
 */
public class LocalProgress {

	private String uid;
	/** 累计秒数（整数文本） */
	private String ts;

	public LocalProgress() {
	}

	public LocalProgress(String uid, String ts) {
		this.uid = uid;
		this.ts = ts;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTs() {
		return ts;
	}

	public void setTs(String ts) {
		this.ts = ts;
	}
}
