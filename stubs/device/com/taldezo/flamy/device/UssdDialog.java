// Stand-in for the phone's USSD dialog: once the app dials, shows the app's accessibility service the given screens in turn.
package com.taldezo.flamy.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.EditText;

import com.taldezo.flamy.ussd.UssdService;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class UssdDialog {
    /** The call that the app placed, and the text typed into each screen. */
    public Intent dialed;
    public final List<String> typed = new ArrayList<>();
    private final UssdService service = Robolectric.setupService(UssdService.class);
    private final String[] screens;
    private int shown;

    public UssdDialog(String... screens) {
        this.screens = screens;
    }

    /** Takes the call that the app placed; when it dialed, shows the first screen. Then lets the phone run. */
    public void answer(Activity activity) {
        dialed = shadowOf(activity).getNextStartedActivity();
        if (dialed != null && Intent.ACTION_CALL.equals(dialed.getAction()) && screens.length > 0) {
            show();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen; but for the last, with an input field and a send button that shows the one after. */
    private void show() {
        AccessibilityNodeInfo window = AccessibilityNodeInfo.obtain();
        String text = screens[shown++];
        if (shown < screens.length) {
            shadowOf(add(window, EditText.class)).setOnPerformActionListener((action, arguments) ->
                    typed.add(arguments.getString(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE)));
            shadowOf(add(window, Button.class)).setOnPerformActionListener((action, arguments) ->
                    new Handler(Looper.getMainLooper()).post(this::show));
        }
        shadowOf(service).setRootInActiveWindow(window);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.getText().add(text);
        service.onAccessibilityEvent(event);
    }

    private static AccessibilityNodeInfo add(AccessibilityNodeInfo window, Class<?> type) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setClassName(type.getName());
        shadowOf(window).addChild(node);
        return node;
    }
}
