package com.solnevik.http;

/**
 * RequestUtils 请求结束后在主线程回调；结果从 RequestUtils 的 getCode/getMessage/getResult 读取
 */
public interface RequestCallBack {

	/**
	 * Called after both success and failure; check getCode on RequestUtils to tell them apart.
	 */
	void callBackSuccese();
}
