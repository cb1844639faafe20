// Stand-in for NetEase UniSDK's cutout helper (com.netease.ntunisdk.util.cutout), which no registry serves.
package com.netease.ntunisdk.util.cutout;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/** The display cutout of an activity's window; none (or before Android 9) gives false and zeros. */
public class CutoutUtil {
    public static boolean hasCutout(Activity activity) {
        return union(activity) != null;
    }

    /** [width, height] of the cutout's bounding rects together. */
    public static int[] getCutoutWidthHeight(Activity activity) {
        Rect r = union(activity);
        return r == null ? new int[] {0, 0} : new int[] {r.width(), r.height()};
    }

    /** [left, top, right, bottom] of the cutout's bounding rects together, in window pixels. */
    public static int[] getCutoutPosition(Activity activity) {
        Rect r = union(activity);
        return r == null ? new int[] {0, 0, 0, 0} : new int[] {r.left, r.top, r.right, r.bottom};
    }

    private static Rect union(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null || cutout.getBoundingRects().isEmpty()) {
            return null;
        }
        Rect u = new Rect();
        for (Rect r : cutout.getBoundingRects()) {
            u.union(r);
        }
        return u;
    }
}
