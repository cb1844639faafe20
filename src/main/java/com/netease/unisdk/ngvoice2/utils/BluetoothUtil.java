/*
 * Tracks whether a wired or Bluetooth headset is connected and switches Bluetooth SCO on or off,
 * through one shared instance from getInstance. init stores the application context and
 * AudioManager and takes the first reading of connected devices. registerTypeCHeadsetReceiver then
 * subscribes HeadsetReceiver to headset-plug, headset-profile, SCO and adapter broadcasts, which
 * update mIsBluetoothConnected, mIsHeadsetConnected and mBluetoothSCO. Callers read these flags
 * through isBluetoothConnected and isBluetoothSco. SetBluetoothSCOEnable asks the AudioManager to
 * start or stop SCO, and the result comes back later as an SCO broadcast. init has to run first:
 * until it does, the device query returns 0, SCO requests are ignored, and the receiver cannot be
 * registered.
 */
package com.netease.unisdk.ngvoice2.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.netease.unisdk.ngvoice2.log.L;

public class BluetoothUtil {
    private String TAG = "BluetoothUtil";
    /**
     * This static field is set by init and used by registerTypeCHeadsetReceiver to register the
     * receiver.
     */
    private static Context mContext;
    /**
     * This flag gates the device query and SetBluetoothSCOEnable; it becomes true only inside
     * init.
     */
    private boolean mInit = false;
    private AudioManager mAudioManager = null;
    private static BluetoothUtil mBluetoothUtil = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private boolean mIsBluetoothConnected = false;
    private boolean mIsHeadsetConnected = false;
    /**
     * As an inner-class instance, the receiver writes directly into this object's connection
     * flags.
     */
    private HeadsetReceiver mReceiver = new HeadsetReceiver();
    /**
     * Only an SCO state broadcast sets or clears this field.
     */
    private boolean mBluetoothSCO;

    private BluetoothUtil() {
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static BluetoothUtil getInstance() {
        if (mBluetoothUtil == null) {
            mBluetoothUtil = new BluetoothUtil();
        }
        return mBluetoothUtil;
    }

    /**
     * The context is replaced on every call, but the AudioManager lookup and the first reading
     * happen only on the first call, while mAudioManager is still null.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        if (mAudioManager == null) {
            mAudioManager = ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE));
            // mInit must be true before the query below runs, or the query returns 0 and Bluetooth
            // would be reported as disconnected.
            mInit = true;
            int state = getAudioDeviceConnectionState();
            // Results 2 and 3 both mean the Bluetooth headset profile is connected.
            if (state == 2 || state == 3) {
                mIsBluetoothConnected = true;
                L.d(TAG + "::BluetoothConnected");
            } else {
                mIsBluetoothConnected = false;
                L.d(TAG + "::BluetoothDisconnected");
            }
        }
    }

    // 0: none, 1: wired headset, 2: bluetooth headset, 3: both
    private int getAudioDeviceConnectionState() {
        // Before init there is no AudioManager, so the method reports 0 (none).
        if (mInit) {
            int state = 0;
            boolean wiredHeadsetConnected = false;
            boolean bluetoothHeadsetConnected = false;

            //查看是否有有线耳机
            if (mAudioManager.isWiredHeadsetOn()) {
                wiredHeadsetConnected = true;
                state = 1;
                mIsHeadsetConnected = true;
            } else {
                mIsHeadsetConnected = false;
            }

            // 查看是否有蓝牙耳机
            if (mBluetoothAdapter == null) {
                // The adapter is looked up lazily and cached; it stays null on devices without
                // Bluetooth.
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
            // With no adapter, or with Bluetooth off, only the wired result is returned, 0 or 1.
            if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                return state;
            }
            // Only HEADSET affects the result; the other two are only logged.
            int a2dp = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
            int headset = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
            int health = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEALTH);
            if (headset == BluetoothProfile.STATE_CONNECTED) {
                state = 2;
                bluetoothHeadsetConnected = true;
            }
            // When both a wired and a Bluetooth headset are seen, the flags left by earlier
            // readings and broadcasts decide which value is reported.
            if (wiredHeadsetConnected && bluetoothHeadsetConnected) {
                if (mIsHeadsetConnected && !mIsBluetoothConnected) {
                    state = 1;
                    L.w("getHeadsetDeviceStatus: wiredheadset actually!");
                } else if (!mIsHeadsetConnected && mIsBluetoothConnected) {
                    state = 2;
                    L.w("getHeadsetDeviceStatus: bluetooth actually!");
                } else {
                    state = 3;
                }
            }
            L.d("getHeadsetDeviceStatus state:" + state + " a2dp:" + a2dp + " headset:" + headset + " health:" + health + " mIsHeadsetConnected:" + mIsHeadsetConnected + " mIsBluetoothConnected:" + mIsBluetoothConnected);
            return state;
        }
        return 0;
    }

    public boolean isBluetoothConnected() {
        return mIsBluetoothConnected;
    }

    public boolean isBluetoothSco() {
        // This is true if either the last SCO broadcast or the AudioManager says SCO is on;
        // mAudioManager is null before init.
        return mBluetoothSCO || mAudioManager.isBluetoothScoOn();
    }

    public void registerTypeCHeadsetReceiver() {
        try {
            IntentFilter deviceStateFilter = new IntentFilter();
            deviceStateFilter.addAction("android.intent.action.HEADSET_PLUG");// 有线耳机插拔
            deviceStateFilter.addAction("android.media.ACTION_SCO_AUDIO_STATE_UPDATED");// sco 状态变更
            deviceStateFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");// 蓝牙耳机切换
            deviceStateFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            deviceStateFilter.addAction("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED");
            // If init has not run, mContext is null; the resulting exception is caught below and
            // only logged, so no broadcasts are received.
            mContext.registerReceiver(mReceiver, deviceStateFilter);
        } catch (Throwable e) {
            L.d("Registe headset failed!!! The exception is " + e.toString());
        }
    }

    public void SetBluetoothSCOEnable(boolean enable) {
        L.d("SetBluetoothSCOEnable:" + enable);
        if (mInit) {
            try {
                if (enable) {
                    // Starting SCO is asynchronous; mBluetoothSCO changes only when the SCO state
                    // broadcast arrives, and only if the receiver is registered.
                    if (mAudioManager.isBluetoothScoAvailableOffCall()) {
                        mAudioManager.startBluetoothSco();
                    }
                } else {
                    if (mAudioManager.isBluetoothScoOn()) {
                        mAudioManager.stopBluetoothSco();
                    }
                }
            } catch (Exception e) {
                L.d("SetBluetoothSCOEnable set fail.");
            }
        }
    }

    //设备被切换的回调监听器
    public class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles connection changes of the Bluetooth headset profile.
            if (intent.getAction().equals("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")) {
                int state_head = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                int state_a2dp = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                // The connection counts only when SCO is usable outside a call.
                if (state_head == BluetoothProfile.STATE_CONNECTED || state_a2dp == BluetoothProfile.STATE_CONNECTED) {
                    L.d("bluetooth connect ,cur state is " + state_head);
                    if (mAudioManager.isBluetoothScoAvailableOffCall()) {
                        mIsBluetoothConnected = true;
                        L.d("bluetooth headset connect");
                    } else {
                        L.d("bluetooth connect, isBluetoothScoAvailableOffCall is " + mAudioManager.isBluetoothScoAvailableOffCall());
                    }
                } else if (state_head == BluetoothProfile.STATE_DISCONNECTED || (state_head != BluetoothProfile.STATE_CONNECTING && state_a2dp != BluetoothProfile.STATE_CONNECTING)) {
                    int state = getAudioDeviceConnectionState();
                    if (state == 2 || state == 3) {
                    } else {
                        mIsBluetoothConnected = false;
                        L.d("bluetooth headset disconnect");
                    }
                    L.d("bluetooth disconnect but still have other connections, cur state is " + state);
                } else {
                    L.d("bluetoothHeadset connecting...");
                }
            } else if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
                // Intents without a "state" extra are ignored, and values other than 0 or 1 only
                // log.
                if (intent.hasExtra("state")) {
                    int state = intent.getIntExtra("state", -1);
                    switch (state) {
                        case 0:
                            L.d("headset disconnect ,cur state is " + state);
                            mIsHeadsetConnected = false;
                            break;
                        case 1:
                            L.d("headset connect ,cur state is " + state);
                            mIsHeadsetConnected = true;
                            // Plugging in a wired headset clears the Bluetooth flag, which a later
                            // both-connected reading then uses to settle the tie.
                            mIsBluetoothConnected = false;
                            break;
                    }
                    L.d("BroadcastReceiver ACTION_HEADSET_PLUG onReceive ");
                }
            } else if (intent.getAction().equals("android.media.ACTION_SCO_AUDIO_STATE_UPDATED")) {
                // A missing extra counts as disconnected, and connecting changes nothing.
                int blue_state = intent.getIntExtra("android.media.extra.SCO_AUDIO_STATE", AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
                L.d(TAG + " ::SCO cur state is " + blue_state);
                if (blue_state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    mBluetoothSCO = true;
                    // Once the SCO link is up, audio is routed through it; on disconnect, the
                    // routing is turned back off.
                    mAudioManager.setBluetoothScoOn(true);
                } else if (blue_state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                    mBluetoothSCO = false;
                    mAudioManager.setBluetoothScoOn(false);
                }
            } else if (intent.getAction().equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
                // Adapter on and off events are only logged; no flag changes here.
                int blue_state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 0);
                if (blue_state == BluetoothAdapter.STATE_ON) {
                    L.d(TAG + "::Open bluetooth");
                } else if (blue_state == BluetoothAdapter.STATE_OFF) {
                    L.d(TAG + "::Close Bluetooth.\n");
                }
            }
        }
    }
}
