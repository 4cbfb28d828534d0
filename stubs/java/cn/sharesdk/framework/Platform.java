// Stand-in for a ShareSDK share platform (QQ, QZone, Wechat...): its name, a stored account and the share parameters.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
	private final String name;
	private boolean account;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** Stores an account for this platform (here without asking the user). */
	public void authorize() {
		account = true;
	}

	public boolean isValid() {
		return account;
	}

	public void removeAccount() {
		account = false;
	}

	/** What is shared; toMap() holds every value set, by the setter's name without "set" ("imagePath", "shareType"...). */
	public static class ShareParams {
		private final HashMap<String, Object> params = new HashMap<String, Object>();

		public HashMap<String, Object> toMap() {
			return params;
		}

		public String getImagePath() {
			return (String) params.get("imagePath");
		}

		public void setImagePath(String imagePath) {
			params.put("imagePath", imagePath);
		}

		public void setTitleUrl(String titleUrl) {
			params.put("titleUrl", titleUrl);
		}

		public void setSiteUrl(String siteUrl) {
			params.put("siteUrl", siteUrl);
		}

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public void setSite(String site) {
			params.put("site", site);
		}

		public void setComment(String comment) {
			params.put("comment", comment);
		}

		public void setShareType(int shareType) {
			params.put("shareType", shareType);
		}
	}
}
