package com.taldezo.flamy;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.taldezo.flamy.device.PhoneNetwork;
import com.taldezo.flamy.device.UssdDialog;
import com.taldezo.flamy.ussd.UssdService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The start: launches MainActivity as Android would, makes the call given on the command line on the
 * payment channel as the Dart side would, and prints the answer. See the README.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneNetwork.class)
public class Start {
    @Test
    public void start() {
        Map<String, Object> arguments = new HashMap<>();
        for (String name : new String[] {"simSlot", "subscriptionId", "ussdCode", "sellerCode", "amount", "reference", "pinCode"}) {
            String value = System.getProperty(name);
            if (value != null) {
                arguments.put(name, name.equals("simSlot") || name.equals("subscriptionId") ? Integer.valueOf(value) : value);
            }
        }
        String[] screens = System.getProperty("screens", "").split("\\|");
        PhoneNetwork.response = screens[0];
        MainActivity activity = launch();
        if (arguments.containsKey("subscriptionId")) {
            register((Integer) arguments.get("subscriptionId"));
        }
        System.out.println(call(activity, System.getProperty("method"), arguments, new UssdDialog(screens)));
    }

    /** MainActivity, for a user who has granted CALL_PHONE and enabled the app's accessibility service. */
    static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, UssdService.class).flattenToString());
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The phone's SIM subscription with that id. */
    static void register(int subscriptionId) {
        TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(phone).setTelephonyManagerForSubscriptionId(subscriptionId, phone);
    }

    /** The Dart side's call through the engine's messenger, then the phone's part. */
    static Answer call(MainActivity activity, String method, Map<String, Object> arguments, UssdDialog dialog) {
        Answer answer = new Answer();
        activity.getFlutterEngine().getDartExecutor().send("com.taldezo.flamy/payment", new MethodCall(method, arguments), answer);
        dialog.answer(activity);
        return answer;
    }

    /** What the Dart side receives. */
    static class Answer implements MethodChannel.Result {
        Object value;
        String code;
        String text = "no answer";

        @Override
        public void success(Object result) {
            value = result;
            text = "success: " + result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            code = errorCode;
            text = "error: " + errorCode + ", " + errorMessage + ", " + errorDetails;
        }

        @Override
        public void notImplemented() {
            text = "not implemented";
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
