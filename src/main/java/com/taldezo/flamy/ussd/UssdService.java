package com.taldezo.flamy.ussd;

import android.accessibilityservice.AccessibilityService;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

/**
 * Hands the USSD session each dialog that the phone app shows, with its text and its window.
 */
public class UssdService extends AccessibilityService {
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (UssdSession.instance != null) {
            UssdSession.instance.onDialog(TextUtils.join("\n", event.getText()), getRootInActiveWindow());
        }
    }

    @Override
    public void onInterrupt() {
    }
}
