/*
 * Shows toast text in a custom layout through two lazily created, reused instances: one centered
 * and one at the bottom center. The public methods choose position and duration and pass to one of
 * two private show overloads. These skip empty input, write the text into the instance's TextView
 * and show it. Because the instances are reused, a new message updates the same toast object
 * instead of creating another.
 */
package com.garlerel.zhwl.tools;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.zhwl.R;

public class AppToast extends Toast {

    /**
     * Created on the first centered message and kept in a static field from then on.
     */
    private static AppToast centerToast = null;

    private static AppToast bottomToast = null;

    /**
     * Inflated once in init. text is the message view inside it that show writes to.
     */
    private View layout;

    private TextView text;

    /**
     * Private, so instances come only from the two getters.
     */
    private AppToast() {
        super(VoisApplication.getAppContext());
        init();
    }

    private static AppToast getToast() {
        if (centerToast == null) {
            centerToast = new AppToast();
            // Gravity is set once at creation, so each instance keeps its position for every later
            // message.
            centerToast.setGravity(Gravity.CENTER, 0, 0);
        }
        return centerToast;
    }

    private static AppToast getBottomToast() {
        if (bottomToast == null) {
            bottomToast = new AppToast();
            bottomToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        return bottomToast;
    }

    private void init() {
        layout = View.inflate(VoisApplication.getAppContext(), R.layout.transient_notification, null);
        text = layout.findViewById(R.id.message);
        setView(layout);
    }

    public static void showCenter(String msg, boolean showLong) {
        show(msg, showLong, false);
    }

    public static void showCenterShort(String msg) {
        show(msg, false, false);
    }

    /**
     * msg here is a string resource id, not a number to display.
     */
    public static void showCenter(int msg, boolean showLong) {
        show(msg, showLong, false);
    }

    public static void showOnBottom(int msg, boolean showLong) {
        show(msg, showLong, true);
    }

    public static void showOnBottom(String msg, boolean showLong) {
        show(msg, showLong, true);
    }

    /**
     * An id of 0 is ignored. Otherwise setText(int) resolves the id to its string.
     */
    private static void show(int msg, boolean showLong, boolean bottom) {
        if (msg == 0) {
            return;
        }
        AppToast appToast = null;
        if (bottom) {
            appToast = getBottomToast();
        } else {
            appToast = getToast();
        }

        // This overwrites the text on the shared view, so a toast still on screen shows the new
        // message.
        appToast.text.setText(msg);
        if (showLong) {
            appToast.setDuration(Toast.LENGTH_LONG);
        } else {
            appToast.setDuration(Toast.LENGTH_SHORT);
        }
        appToast.show();
    }

    private static void show(String msg, boolean showLong, boolean bottom) {
        // A message that StringUtil.isEmpty reports as empty shows nothing.
        if (StringUtil.isEmpty(msg)) {
            return;
        }
        AppToast appToast = null;
        if (bottom) {
            appToast = getBottomToast();
        } else {
            appToast = getToast();
        }

        appToast.text.setText(msg);
        if (showLong) {
            appToast.setDuration(Toast.LENGTH_LONG);
        } else {
            appToast.setDuration(Toast.LENGTH_SHORT);
        }
        appToast.show();
    }
}
