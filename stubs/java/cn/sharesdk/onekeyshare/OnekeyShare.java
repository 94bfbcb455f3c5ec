/*
 * Stand-in for cn.sharesdk.onekeyshare.OnekeyShare (ShareSDK's share dialog), which no reachable
 * registry serves. Only the members this app calls. show() presents what would be shared (title,
 * text, image path and URLs) in an AlertDialog; nothing is sent. A silent share shows nothing.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class OnekeyShare {

	private String title;
	private String titleUrl;
	private String text;
	private String imagePath;
	private String imageUrl;
	private String url;
	private String site;
	private String siteUrl;
	private boolean silent = false;
	private boolean dialogMode = false;
	private boolean ssoDisabled = false;
	private List<String> hiddenPlatforms = new ArrayList<String>();

	/** Authorize through the web page rather than an installed client app. */
	public void disableSSOWhenAuthorize() {
		ssoDisabled = true;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	/** Show the share content as a dialog rather than a full page. */
	public void setDialogMode() {
		dialogMode = true;
	}

	public void addHiddenPlatform(String platform) {
		hiddenPlatforms.add(platform);
	}

	public void show(Context context) {
		if (silent) {
			return;
		}
		String message = text
				+ "\n\n" + "Image: " + imagePath
				+ "\n" + "Image URL: " + imageUrl
				+ "\n" + "URL: " + url
				+ "\n" + "Title URL: " + titleUrl
				+ "\n" + "Site: " + site + " " + siteUrl
				+ "\n" + "Hidden platforms: " + hiddenPlatforms
				+ "\n" + (dialogMode ? "Dialog mode" : "Page mode")
				+ (ssoDisabled ? ", web authorization" : "");
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
