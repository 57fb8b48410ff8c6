package com.zalterix.sdk.webview;

public final class R {
	
    public static final class string {
        public static final int app_name = 0x7f100035;
    }
	
    public static final class layout {
        public static final int sdk_webview_progress = 0x7f0b0131;
    }
	
}
