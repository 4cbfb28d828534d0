// Stand-in for the QR scanner screen: there is no camera here, so it finishes cancelled (a scan would return extra "SCAN_RESULT").
package com.zijunlin.Zxing.Demo;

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
