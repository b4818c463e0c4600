// Replacement for the notch library's full-screen tools (notchtools...NotchTools): sets full-screen
// flags and, once the window is attached, reports the display cutout's top inset (0 without one).
package notchtools.geek.com.notchtools;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import notchtools.geek.com.notchtools.core.NotchProperty;
import notchtools.geek.com.notchtools.core.OnNotchCallBack;

public class NotchTools {
    private static final NotchTools INSTANCE = new NotchTools();

    public static NotchTools getFullScreenTools() {
        return INSTANCE;
    }

    public void fullScreenUseStatusForActivityOnCreate(Activity activity, OnNotchCallBack callBack) {
        fullScreenUseStatusForOnWindowFocusChanged(activity);
        View decor = activity.getWindow().getDecorView();
        // Runs after attach, so the screen's views exist and the insets are known.
        decor.post(() -> {
            NotchProperty p = new NotchProperty();
            if (Build.VERSION.SDK_INT >= 28) {
                WindowInsets insets = decor.getRootWindowInsets();
                DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                if (cutout != null) p.setMarginTop(cutout.getSafeInsetTop());
            }
            if (callBack != null) callBack.onNotchPropertyCallback(p);
        });
    }

    public void fullScreenUseStatusForOnWindowFocusChanged(Activity activity) {
        Window w = activity.getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            w.setAttributes(lp);
        }
        View d = w.getDecorView();
        d.setSystemUiVisibility(d.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
