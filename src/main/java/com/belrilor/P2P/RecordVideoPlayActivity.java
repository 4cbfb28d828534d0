package com.belrilor.P2P;

import android.app.Activity;

/**
 * Started from the recording list with the "video_path" and "position" extras.
 */
public class RecordVideoPlayActivity extends Activity {
}
