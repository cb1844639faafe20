// Stand-in for the 9game (UC) SDK's parameter map.
package cn.gundam.sdk.shell.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {
}
