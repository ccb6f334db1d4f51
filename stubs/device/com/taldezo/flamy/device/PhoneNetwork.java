// Stand-in for the phone network: answers each USSD request with the text or the failure code that its caller gave.
package com.taldezo.flamy.device;

import android.os.Handler;
import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

@Implements(TelephonyManager.class)
public class PhoneNetwork extends ShadowTelephonyManager {
    /** The network's answer; when null, the request fails with {@link #failureCode}. */
    public static CharSequence response;
    public static int failureCode;

    @Implementation
    protected void sendUssdRequest(String request, TelephonyManager.UssdResponseCallback callback, Handler handler) {
        handler.post(() -> {
            if (response != null) {
                callback.onReceiveUssdResponse(realTelephonyManager, request, response);
            } else {
                callback.onReceiveUssdResponseFailed(realTelephonyManager, request, failureCode);
            }
        });
    }
}
