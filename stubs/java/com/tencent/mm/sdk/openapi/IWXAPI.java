// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (billing): the app's link to
// the WeChat app.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Here sendReq takes only a PayReq; the SDK's sendReq takes any BaseReq, of which PayReq is one.
 */
public interface IWXAPI {

	/** Registers the app id with WeChat; false when WeChat is not installed. */
	boolean registerApp(String appId);

	/** Hands the request to WeChat; false when WeChat is not installed or the request is incomplete. */
	boolean sendReq(PayReq req);
}
