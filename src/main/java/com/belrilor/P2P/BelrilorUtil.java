/*
 * Resolves an entered camera UID through the account server's checkUid command and reports it to a
 * Handler. setValue must run before exce, which makes itself CameraClient's only result listener
 * and then sends the request.
 */
package com.belrilor.P2P;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the account server which UID to use for an entered UID. The answer goes to the handler as
 * message 0 with obj "<uid to use>#<uid entered>#<flag>": flag "0" when the server answered, "1"
 * when it could not (the entered UID is then used).
 */
public class BelrilorUtil
{
	private Handler handler;
	private String uid;

	public BelrilorUtil(Context context, Handler handler)
	{
		this.handler = handler;
	}

	public void setValue(String nickName, String uid, String pwd)
	{
		this.uid = uid;
	}

	public void exce()
	{
		CameraClient.shareCameraClient().addServerResultListener(new CameraClient.ServerResultListener()
		{
			public void serverResult(String resultString, JSONArray jsonArray)
			{
				// Removed first, so later server replies go to whoever registers next rather than
				// here.
				CameraClient.shareCameraClient().removeServerResultListener();
				String newUid = uid;
				String flag = "1";
				// Element 1 holds the answer; e.g. CHECK_OK with cameraUid "ABC" for entered "abc"
				// sends "ABC#abc#0", and a network error sends "abc#abc#1".
				JSONObject answer = jsonArray.optJSONObject(1);
				if (resultString.equals("CHECK_OK") && answer != null && answer.optString("cameraUid").length() != 0)
				{
					newUid = answer.optString("cameraUid");
					flag = "0";
				}
				Message msg = handler.obtainMessage(0, newUid + "#" + uid + "#" + flag);
				handler.sendMessage(msg);
			}
		});
		CameraClient.shareCameraClient().checkUid(uid);
	}
}
