package com.taldezo.flamy.ussd;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.EditText;

/**
 * The app's one USSD session: dials a code, then answers each dialog that the phone shows through
 * {@link UssdService}.
 */
public class UssdSession {
    static UssdSession instance;

    /** The open dialog waits for a reply. */
    public boolean ready;
    /** A session is under way. */
    public boolean busy;
    private Activity activity;
    private UssdCallback callback;
    private AccessibilityNodeInfo input;
    private AccessibilityNodeInfo send;

    public interface UssdCallback {
        void onSuccess(UssdResult result);

        void onError(String message, String title, String stack);
    }

    public static boolean checkAccessibility(Activity activity) {
        String enabled = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        ComponentName service = new ComponentName(activity, UssdService.class);
        for (String name : enabled == null ? new String[0] : enabled.split(":")) {
            if (service.equals(ComponentName.unflattenFromString(name))) {
                return true;
            }
        }
        return false;
    }

    public static synchronized UssdSession getInstance(Activity activity) {
        if (instance == null) {
            instance = new UssdSession();
        }
        instance.activity = activity;
        return instance;
    }

    /** Dials the code on the SIM in that slot; the next dialog answers the callback. */
    public void request(String code, int simSlot, UssdCallback callback) {
        if (busy) {
            callback.onError("Session USSD occupée", "USSD_BUSY", "Une session USSD est déjà en cours");
            return;
        }
        Intent call = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", code, null));
        call.putExtra("com.android.phone.extra.slot", simSlot);
        activity.startActivity(call);
        busy = true;
        this.callback = callback;
    }

    /** Types the text into the open dialog and sends it; the next dialog answers the callback. */
    public void request(String text, UssdCallback callback) {
        if (!ready) {
            callback.onError("Aucune saisie USSD attendue", "USSD_NOT_READY", "Le dialogue USSD n'attend aucune réponse");
            return;
        }
        ready = false;
        this.callback = callback;
        Bundle arguments = new Bundle();
        arguments.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, text);
        input.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, arguments);
        send.performAction(AccessibilityNodeInfo.ACTION_CLICK);
    }

    void onDialog(String text, AccessibilityNodeInfo root) {
        if (callback == null) {
            return;
        }
        input = find(root, EditText.class);
        // The send button is the dialog's last one.
        send = find(root, Button.class);
        ready = input != null;
        busy = ready;
        UssdCallback waiting = callback;
        callback = null;
        waiting.onSuccess(new UssdResult("Réponse USSD reçue", text));
    }

    /** The last node of that class in the tree, or null. */
    private static AccessibilityNodeInfo find(AccessibilityNodeInfo node, Class<?> type) {
        AccessibilityNodeInfo found = type.getName().equals(String.valueOf(node.getClassName())) ? node : null;
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo child = find(node.getChild(i), type);
            if (child != null) {
                found = child;
            }
        }
        return found;
    }
}
