// Stand-in for the 9game (UC) SDK's exception for a call made before a successful initSdk.
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {
    public AliNotInitException(String message) {
        super(message);
    }
}
