/*
 * Adjusts outgoing share parameters per ShareSDK platform just before sharing. After clearing any
 * stored login, the platform named "QQ" and the one named "Wechat" both keep only the image path,
 * with every text and URL field cleared, and differ only in share type; the one named "QZone" only
 * loses its comment.
 */
package com.belrilor.P2P;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {

	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		// drop any stored authorization so the user logs in again
		if(platform.isValid()){
			platform.removeAccount();
		}		
		if ("QQ".equals(platform.getName())) {
			paramsToShare.setImagePath(paramsToShare.getImagePath());
			paramsToShare.setTitleUrl(null);
			paramsToShare.setSiteUrl(null);
			paramsToShare.setTitle(null);
			paramsToShare.setText(null);
			paramsToShare.setSite(null);
			paramsToShare.setComment(null);
			// The share type values are passed through unchanged to ShareSDK; only one of the
			// three name checks can match per call.
			paramsToShare.setShareType(9);
		}
		if ("QZone".equals(platform.getName())) {
			paramsToShare.setComment(null);
			paramsToShare.setShareType(2);
		}
		if ("Wechat".equals(platform.getName())) {
			paramsToShare.setImagePath(paramsToShare.getImagePath());
			paramsToShare.setTitleUrl(null);
			paramsToShare.setSiteUrl(null);
			paramsToShare.setTitle(null);
			paramsToShare.setText(null);
			paramsToShare.setSite(null);
			paramsToShare.setComment(null);
			paramsToShare.setShareType(2);
		}
	}

}
