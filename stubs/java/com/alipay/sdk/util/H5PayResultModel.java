// Stand-in for the Alipay SDK's com.alipay.sdk.util.H5PayResultModel: the answer to an H5 pay.
package com.alipay.sdk.util;

public class H5PayResultModel {

	private String resultCode = "";
	private String returnUrl = "";

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	/** The page the merchant wants shown after a paid order, or "" when there is none. */
	public String getReturnUrl() {
		return returnUrl;
	}

	public void setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}
}
