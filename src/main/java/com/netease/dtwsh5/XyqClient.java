/*
 * Base activity that runs its lifecycle and result callbacks through a PluginManager, calling
 * super first in most of them. initPlugins registers three plugins just before the manager's
 * onCreate, so a subclass can override it to add more, and registerPlugin adds one later.
 * getPlugin lets plugins find each other by name.
 */
package com.netease.dtwsh5;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public abstract class XyqClient extends Activity {

    protected PluginManager pluginMgr = new PluginManager();
    
    /**
     * A subclass that overrides this should call super to keep these three plugins.
     */
    protected void initPlugins() {
        this.pluginMgr.register(new PluginAppDump());
        this.pluginMgr.register(new PluginLaunchView());
        this.pluginMgr.register(new PluginEgret());
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration must come before the manager's onCreate so these plugins receive it.
		this.initPlugins();
		this.pluginMgr.onCreate(this, savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.pluginMgr.onStart(this);
	}

	@Override
    protected void onPause() {
        super.onPause();
		this.pluginMgr.onPause(this);
    }

	@Override
	protected void onStop() {
		super.onStop();
		this.pluginMgr.onStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.pluginMgr.onResume(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		this.pluginMgr.onRestart(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		this.pluginMgr.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		this.pluginMgr.onWindowFocusChanged(this, hasFocus);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.pluginMgr.onConfigurationChanged(this, newConfig);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.pluginMgr.onNewIntent(this, intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.pluginMgr.onSaveInstanceState(this, outState);
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the default back action does not run here; the plugins' handling
		// is the whole response.
		this.pluginMgr.onBackPressed(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Forwarded without calling super and without the activity, so plugins must use the
		// activity stored in their onCreate.
		this.pluginMgr.onRequestPermissionsResult(requestCode,permissions,grantResults);
	}

	public IPlugin getPlugin(String name){

		return this.pluginMgr.getPlugin(name);
	}

	public void registerPlugin(IPlugin plugin)
	{
		this.pluginMgr.register(plugin);
	}

}
