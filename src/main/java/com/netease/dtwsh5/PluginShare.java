/*
 * Shares text, images and links through SdkMgr and reports each outcome to JavaScript as
 * "shareResultCallBack" via the "Egret" plugin. Each share call takes a JSONArray: index 1 is the
 * channel ID, indexes 2–4 are description, title and text, and indexes 5 and 6 carry the image
 * name, link or thumbnail name depending on the share type. File names are resolved under external
 * storage by getFileName, which refuses paths that land outside that root. channelID2Plat, filled
 * in onCreate, maps channel IDs to the platform or package names used for availability checks. The
 * callback's reason is the share type: 1 text, 2 image, 3 link.
 */
package com.netease.dtwsh5;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Dictionary;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginShare implements IPlugin{
	
	public static final String TAG = "share";
	private Activity activity = null;
	/**
	 * Several IDs share a name (101 and 102 are both "Weixin"), so availability checks cannot tell
	 * those channels apart; null until onCreate runs.
	 */
	private Dictionary<Number, String> channelID2Plat = null;
	
	public void onCreate(Activity activity, Bundle savedInstanceState)
	{
		this.activity = activity;

		this.channelID2Plat = new Hashtable<Number, String>();
		this.channelID2Plat.put(100, "Weibo");
		this.channelID2Plat.put(101, "Weixin");
		this.channelID2Plat.put(102, "Weixin"); //moments
		this.channelID2Plat.put(103, "Yixin");
		this.channelID2Plat.put(104, "Yixin");  // timeline
		this.channelID2Plat.put(105, "QQ");
		this.channelID2Plat.put(108, "com.facebook.katana");
		this.channelID2Plat.put(202, "com.twitter.android");
	}
	
	/**
	 * Appends ".jpg" unless the name contains ".jpg" or ".png" anywhere, so "shot" becomes
	 * "<root>/shot.jpg" while "a.png" is kept as is. Returns null when the canonical path escapes
	 * the storage root, for example "../x", or when resolving it throws.
	 */
	private String getFileName(String file){
		String prefix = Environment.getExternalStorageDirectory().getPath() + "/";
		String path;
		if (file.contains(".jpg") || file.contains(".png"))
		{
			path = prefix + file;
		}
		else
		{
			path = prefix + file + ".jpg";
		}
		try {
			// The trailing separator stops a sibling directory whose name merely starts with the
			// root's name from passing the prefix test.
			String base = new File(prefix).getCanonicalPath() + File.separator;
			if (!new File(path).getCanonicalPath().startsWith(base)) {
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return path;
	}
	
	/**
	 * Returns true for every mapped ID once the HasPackageInstalled request has been sent,
	 * whatever that request yields; unmapped IDs give false.
	 */
	boolean hasPlatformEx(int chanelID) {
		
		String platform = this.channelID2Plat.get(chanelID);
		if (platform == null) {
			return false;
		}
		
		JSONObject jo = new JSONObject();
		try {
			jo.put("methodId", "HasPackageInstalled");
			jo.put("appId", platform);
			SdkMgr.getInst().ntExtendFunc(jo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return true;
	}
	
	/**
	 * Unmapped channel IDs give false without asking the SDK.
	 */
	boolean hasPlatform(int chanelID) {
		
		String platform = this.channelID2Plat.get(chanelID);
		if (platform == null) {
			return false;
		}
		
		return SdkMgr.getInst().ntHasPlatform(platform);
	}
	
	/**
	 * A drawable with this name is tried first, since a resource id of 0 means no such resource;
	 * otherwise the name goes through getFileName. inScaled false keeps the resource at its stored
	 * pixel size. Returns null when neither source decodes.
	 */
	private Bitmap getShareThumbInner(String fileName) {
		 Bitmap shareThumbBmp = null;
		 BitmapFactory.Options options = new BitmapFactory.Options();
		 options.inScaled = false;
		int resId = activity.getResources().getIdentifier(fileName, "drawable", activity.getPackageName());
		if (0 != resId) {
			shareThumbBmp = BitmapFactory.decodeResource(activity.getResources(),  resId, options);
		}
		else {
			String path = this.getFileName(fileName);
			if (path != null) {
				try (FileInputStream fis = new FileInputStream(path)) {
					shareThumbBmp = BitmapFactory.decodeStream(fis);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return shareThumbBmp;
	}
	
	/**
	 * The format is PNG only when the resolved path contains ".png", otherwise JPEG, with quality
	 * passed straight to compress. Any failure is printed and not reported to the caller.
	 */
	private void saveBitmap(Bitmap bMap, String name, int quality) {
		try {
			String fileName = this.getFileName(name);
			if (fileName == null) {
				return;
			}
			FileOutputStream out = new FileOutputStream(fileName);
	      
			Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
			if (fileName.contains(".png")){
				format = Bitmap.CompressFormat.PNG;
			}
			bMap.compress(format, quality, out);
			out.close();
			
			// make the image find by galleries
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(new File(fileName));
			mediaScanIntent.setData(contentUri);
			activity.sendBroadcast(mediaScanIntent);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads indexes 1–4; a missing or mistyped entry yields null, and callers then return without
	 * sending any share callback.
	 */
	private ShareInfo getShareBaseInfo(JSONArray ja) {
		try {
			ShareInfo shareInfo = new ShareInfo();
			shareInfo.setShareChannel(ja.getInt(1));
	        shareInfo.setDesc(ja.getString(2));
	        shareInfo.setTitle(ja.getString(3));
	        shareInfo.setText(ja.getString(4));
			return shareInfo;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Success is reported as soon as ntShare is called, not when the platform finishes sharing.
	 */
	void doShareText(JSONArray ja) {
		ShareInfo shareInfo = this.getShareBaseInfo(ja);
		if (shareInfo == null) {
			return;
		}
		
		shareInfo.setType("TYPE_TEXT_ONLY");
		SdkMgr.getInst().ntShare(shareInfo);
		
		// 第三方分享回调结果
		sendShareCallback(true, 1);
	}
	
	void doShareImg(JSONArray ja) {
		Bitmap shareThumbBitmap = null;
		try {
			ShareInfo shareInfo = this.getShareBaseInfo(ja);
			if (shareInfo == null) {
				return;
		    }
			// A path that escapes the storage root reports failure with reason 2 before anything
			// is shared.
			String imagePath = this.getFileName(ja.getString(5));
			if (imagePath == null) {
				// 第三方分享回调结果
				sendShareCallback(false, 2);
				return;
			}
			shareInfo.setImage(imagePath);
			
	        if (ja.getInt(1) == 103) { // 易信朋友圈需要thumb
	        	shareThumbBitmap = this.getShareThumbInner(ja.getString(6));
	        	if(shareThumbBitmap == null){
					// 第三方分享回调结果
					sendShareCallback(false, 2);
					return;
				}
	        	shareInfo.setShareThumb(shareThumbBitmap);	
	        }
			shareInfo.setType("TYPE_IMAGE");
	        SdkMgr.getInst().ntShare(shareInfo);
			// 第三方分享回调结果
			sendShareCallback(true, 2);
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Runs on every exit, including the early returns, so the decoded thumbnail is always
			// recycled.
			if (null != shareThumbBitmap) {
				shareThumbBitmap.recycle();
			}
		}
	}
	
	/**
	 * Index 5 is the link and index 6 the thumbnail name; any failure reports reason 3.
	 */
	void doShareLink(JSONArray ja) {
		Bitmap shareThumbBitmap = null;
		try {
			ShareInfo shareInfo = this.getShareBaseInfo(ja);
			if (shareInfo == null) {
				return;
			}
			shareInfo.setLink(ja.getString(5));
				
			String fileName = ja.getString(6);
			shareThumbBitmap = this.getShareThumbInner(fileName);
			if(shareThumbBitmap == null){
				// 第三方分享回调结果
				sendShareCallback(false, 3);
				return;
			}
			else{
				// The thumbnail is resized to 48×48 pixels with filtering before it is attached or
				// saved.
				shareThumbBitmap = Bitmap.createScaledBitmap(shareThumbBitmap, 48, 48, true);
			}
			// Channel 105 gets the thumbnail as an image file instead of an attached bitmap: the
			// scaled bitmap is written back to the path derived from the thumbnail name, e.g.
			// "icon" to "<root>/icon.jpg" as JPEG at quality 100.
			if (ja.getInt(1) == 105){
				String imagePath = this.getFileName(fileName);
				if (imagePath == null) {
					// 第三方分享回调结果
					sendShareCallback(false, 3);
					return;
				}
				this.saveBitmap(shareThumbBitmap, fileName, 100);
				shareInfo.setImage(imagePath);
			}
			else{
				shareInfo.setShareThumb(shareThumbBitmap);
			}
			shareInfo.setType("TYPE_LINK");
			SdkMgr.getInst().ntShare(shareInfo);
			// 第三方分享回调结果
			sendShareCallback(true, 3);
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (null != shareThumbBitmap) {
				shareThumbBitmap.recycle();
			}
		}
	}
	
	/**
	 * Expects a data URI such as "data:image/png;base64,<data>" and decodes only the part between
	 * the first and second comma; input with no comma throws, and the exception is caught and
	 * printed. The file name follows getFileName's rules.
	 */
	public void saveBase64str(String imgSrc, String name, int quality) {
	
		Bitmap bmp = null;
		try {
			String jpegImgStr = imgSrc.split(",")[1];
			byte[] imageData = Base64.decode(jpegImgStr, Base64.DEFAULT);
			bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length); 
			this.saveBitmap(bmp,name, quality);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != bmp){
				bmp.recycle();
			}
		}
	}
	
	/**
	 * Sends JSON such as {"result":false,"reason":2}; reason is the share type, not an error code.
	 * A failed plugin lookup is only printed.
	 */
	public void sendShareCallback(boolean isSuccess, int type){
		try {
			JSONObject jsonOut = new JSONObject();
			jsonOut.put("result", isSuccess);
			jsonOut.put("reason", type);
			PluginEgret egretPlugin = (PluginEgret)((Client)this.activity).getPlugin("Egret");
			egretPlugin.sendToJS("shareResultCallBack", jsonOut.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onStart(Activity activity) {
	
	}

	@Override
	public void onPause(Activity activity) {
	
	}

	@Override
	public void onStop(Activity activity) {
	
	}

	@Override
	public void onResume(Activity activity) {
	
	}

	@Override
	public void onRestart(Activity activity) {

	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
								 int resultCode, Intent data) {

	}

	@Override
	public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

	}

	@Override
	public void onConfigurationChanged(Activity activity, Configuration newConfig) {

	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {

	}

	@Override
	public void onSaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onBackPressed(Activity activity) {

	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

	}

	@Override
	public String getName() {
		
		return TAG;
	}
}
