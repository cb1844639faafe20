// Stand-in for the 9game (UC) SDK's event receiver base: subclasses carry @Subscribe methods.
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
