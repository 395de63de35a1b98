/*
 * Makes an activity's status bar transparent and sets its navigation bar color and system-bar icon
 * flags for light or dark mode. The work is posted to the UI thread. Color strings have two
 * special values, empty and "transparent", and anything else goes through Color.parseColor.
 */
package com.torvarel;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;

public class ImmersiveBars {
    public static void changeBarColors(Activity activity, final Boolean isDarkMode, final String translucentLightStr, final String translucentDarkStr) {
        // A null activity makes the call a silent no-op.
        if (activity == null) {
            return;
        }

        final Window window = activity.getWindow();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int translucentLightColor;
                // A null string throws NullPointerException here, and a string parseColor cannot
                // read throws IllegalArgumentException; both happen on the UI thread.
                if (translucentLightStr.isEmpty()) {
                    translucentLightColor = Color.parseColor("#50000000");
                } else if (translucentLightStr.equals("transparent")) {
                    translucentLightColor = Color.TRANSPARENT;
                } else {
                    translucentLightColor = Color.parseColor(translucentLightStr);
                }

                // Unlike the light color, an empty dark string means transparent rather than a
                // default tint.
                int translucentDarkColor = Color.TRANSPARENT;
                if (!translucentDarkStr.isEmpty() && !translucentDarkStr.equals("transparent")) {
                    translucentDarkColor = Color.parseColor(translucentDarkStr);
                }

                // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR exists only from API 26, so older devices
                // get dark status-bar icons only.
                boolean isOreoOrNewer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
                int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

                window.setStatusBarColor(Color.TRANSPARENT);

                // isDarkMode is a Boolean and is unboxed here, so null throws
                // NullPointerException.
                if (!isDarkMode) {
                    if (isOreoOrNewer) {
                        flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                    } else {
                        flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    }
                }

                if (isOreoOrNewer) {
                    window.setNavigationBarColor(Color.TRANSPARENT);
                } else {
                    // Only below API 26 do the parsed colors take effect; for example, light mode
                    // with an empty string gets #50000000.
                    window.setNavigationBarColor(isDarkMode ? translucentDarkColor : translucentLightColor);
                }

                // This replaces the whole visibility value, dropping any flags set earlier.
                window.getDecorView().setSystemUiVisibility(flag);
            }
        });
    }
}
