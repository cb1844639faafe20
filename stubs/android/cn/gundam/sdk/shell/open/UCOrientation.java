// Stand-in for the 9game (UC) SDK's screen orientation setting.
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
    PORTRAIT
}
