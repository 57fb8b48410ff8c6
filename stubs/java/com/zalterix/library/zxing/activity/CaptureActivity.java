// Stand-in for the company's zxing fork's QR scanner screen,
// com.zalterix.library.zxing.activity.CaptureActivity. Scanning needs a camera (a device): this
// screen finishes at once without a result (RESULT_CANCELED). A test gives the result intent
// (RESULT_OK with the String extra "scan_result") as the scanner would.
package com.zalterix.library.zxing.activity;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
