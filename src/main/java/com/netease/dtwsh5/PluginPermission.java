/*
 * Requests one Android runtime permission at a time and reports the user's answer to the
 * JavaScript side through the plugin named "Egret". aquairePermission builds a one-entry list,
 * initPermission keeps it only if the permission is not yet granted and bumps a per-permission
 * request counter in shared preferences, and reqPermission asks the system for the first pending
 * entry under request code 1001. The answer comes back through onRequestPermissionsResult, which
 * forwards only the first permission and its result. onCreate must run first, because every other
 * method uses the activity it stores.
 */
package com.netease.dtwsh5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 权限控制
 */

public class PluginPermission implements IPlugin {

    public static final String TAG = "Permission";
    // 在onRequestPermissionsResult中回调判断
    private final int mRequestCode = 1001;
    private Activity context;
    /**
     * Null until aquairePermission allocates it; reqPermission consumes it from the front.
     */
    private List<String> mPermissionList; // 待申请权限堆栈
    private List<String> permissions; // 全部待检查权限列表
    /**
     * Requests exactly one permission per call. When the list is null or empty, for example
     * because the permission was already granted, nothing is requested, so no result and no
     * JavaScript event follow.
     */
    private void reqPermission() {
        if (null != mPermissionList && mPermissionList.size() > 0) {
            String permission = mPermissionList.get(0);
            mPermissionList.remove(0);
            ActivityCompat.requestPermissions(context, new String[]{permission}, mRequestCode);
        }
    }

    /**
     * Precondition: both lists are non-null, which aquairePermission guarantees just before
     * calling this. Granted permissions are skipped without touching the counter.
     */
    private void initPermission()  {
        mPermissionList.clear();
        for (int i = 0; i < permissions.size(); i++) {
            String permission = permissions.get(i);
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                SharedPreferences pfs = context.getSharedPreferences("Xyh5PrefsFile", Context.MODE_PRIVATE);
                // The counter is keyed by the permission string and defaults to 0, so a first
                // denial writes 1 and a stored 2 becomes 3; commit writes synchronously before the
                // request is made.
                long count = pfs.getLong(permission, 0);
                SharedPreferences.Editor editor = pfs.edit();
                editor.putLong(permission, count+1);
                editor.commit();
                mPermissionList.add(permission);
            }
        }
    }

    /**
     * Needs onCreate to have stored the activity, otherwise the permission check gets a null
     * context.
     */
    public boolean hasPermission(String permission) {
        return (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }


    @Override
    public void onCreate(Activity context, Bundle savedInstanceState) {
        this.context = context;
        // Lists are reset to null here and only rebuilt by aquairePermission, so reqPermission is
        // a no-op until then.
        this.mPermissionList = null;
        this.permissions = null;
    }

    @Override
    public void onStart(Activity context) {
    }

    @Override
    public void onPause(Activity context) {
    }

    @Override
    public void onStop(Activity context) {
    }

    @Override
    public void onResume(Activity context) {
    }

    @Override
    public void onRestart(Activity context) {
    }

    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onWindowFocusChanged(Activity context, boolean hasFocus) {
    }

    @Override
    public void onConfigurationChanged(Activity context, Configuration newConfig) {
    }

    @Override
    public void onNewIntent(Activity context, Intent intent) {
    }

    @Override
    public void onSaveInstanceState(Activity context, Bundle outState) {
    }

    @Override
    public void onBackPressed(Activity context) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        try {
            // The cast assumes the activity is a Client; a failed cast or any later error is
            // caught below and only printed, so JavaScript then receives no event.
            PluginEgret egretPlugin = (PluginEgret)((Client)this.context).getPlugin("Egret");
            // Empty arrays, as Android delivers for an interrupted request, produce the failure
            // event with an empty JSON object.
            if(permissions == null || permissions.length == 0){
                egretPlugin.sendToJS("onRequestPermissionsResultFailed","{}");
                return;
            }
            if(grantResults == null || grantResults.length ==0){
                egretPlugin.sendToJS("onRequestPermissionsResultFailed","{}");
                return;
            }
            if (mRequestCode == requestCode) { // 自己申请的权限
                JSONObject jsonObject = new JSONObject();
                // Only index 0 is read because reqPermission always requests a single permission;
                // grantResult is PackageManager's 0 for granted or -1 for denied, e.g.
                // {"permission":"android.permission.CAMERA","grantResult":-1}.
                jsonObject.put("permission",permissions[0]);
                jsonObject.put("grantResult",grantResults[0]);
                egretPlugin.sendToJS("onRequestPermissionsResult",jsonObject.toString());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        return TAG;
    }

    public void aquairePermission(String permission){
        // Below API 23 the method returns without any JavaScript event, so callers get no answer
        // at all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return; // 系统在Android 6.0之前，不需要动态获取权限
        }
        // Fresh lists on each call discard any entries still pending from an earlier request.
        mPermissionList = new ArrayList<>();
        permissions = new ArrayList<>();

        permissions.add(permission);
        initPermission();
        reqPermission();
    }

}
