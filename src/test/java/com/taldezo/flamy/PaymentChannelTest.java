package com.taldezo.flamy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.taldezo.flamy.device.PhoneNetwork;
import com.taldezo.flamy.device.UssdDialog;
import com.taldezo.flamy.ussd.UssdSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneNetwork.class)
public class PaymentChannelTest {
    private static final Map<String, Object> SEND = Map.of("ussdCode", "*144#", "subscriptionId", 2);
    private static final Map<String, Object> PAY = Map.of("simSlot", 1, "sellerCode", "4521", "amount", "5000", "reference", "F42", "pinCode", "0000");
    private final MainActivity activity = Start.launch();

    private Start.Answer call(String method, Map<String, Object> arguments, String... screens) {
        return Start.call(activity, method, arguments, new UssdDialog(screens));
    }

    private Object accessibility(String enabledServices) {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, enabledServices);
        return call("verifyAccesibilityAccess", Map.of()).value;
    }

    private Object sendMoneyStatus() {
        return ((Map<?, ?>) call("sendMoney", SEND).value).get("status");
    }

    @Test
    public void startAnswersOnThePaymentChannel() {
        assertEquals(true, call("verifyAccesibilityAccess", Map.of()).value);
        assertEquals("not implemented", call("refund", Map.of()).toString());
    }

    @Test
    public void verifyAccesibilityAccessTellsWhetherTheServiceIsEnabled() {
        assertEquals(false, accessibility("a.b/.Reader"));
        assertEquals(true, accessibility("a.b/.Reader:com.taldezo.flamy/.ussd.UssdService"));
    }

    @Test
    public void sendMoneyMapsTheNetworkAnswer() {
        Start.register(2);
        PhoneNetwork.response = "Transfert réussi";
        assertEquals(Map.of("message", "Transfert effectué", "response", "Transfert réussi", "status", "SUCCESS"), call("sendMoney", SEND).value);
        PhoneNetwork.response = "Problème de connexion ou code IHM non valide";
        assertEquals("ERROR_IHM_NO_VALID", sendMoneyStatus());
        PhoneNetwork.response = null;
        PhoneNetwork.failureCode = TelephonyManager.USSD_ERROR_SERVICE_UNAVAIL;
        assertEquals("USSD_ERROR_SERVICE_UNAVAIL", sendMoneyStatus());
        PhoneNetwork.failureCode = TelephonyManager.USSD_RETURN_FAILURE;
        assertEquals("WARN", sendMoneyStatus());
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        assertEquals("CALL_PHONE_PERMISSION", call("sendMoney", SEND).code);
    }

    @Test
    public void paymentTypesEachStepAndAnswersTheLastDialog() {
        UssdDialog dialog = new UssdDialog("Code marchand ?", "Montant ?", "Référence ?", "PIN ?", "Payé");
        Start.Answer answer = Start.call(activity, "payment", PAY, dialog);
        assertEquals("tel:*150*3*10%23", dialog.dialed.getDataString());
        assertEquals(1, dialog.dialed.getIntExtra("com.android.phone.extra.slot", 0));
        assertEquals(List.of("4521", "5000", "F42", "0000"), dialog.typed);
        assertEquals(Map.of("message", "Réponse USSD reçue", "response", "Payé", "status", "SUCCESS"), answer.value);
        // A dialog without an input field in mid-chain ends the payment; neither leaves the session busy.
        assertEquals("USSD_NOT_READY", call("payment", PAY, "Code marchand ?", "Code inconnu").code);
        assertFalse(UssdSession.getInstance(activity).busy);
    }

    @Test
    public void paymentIsRefusedWhileOneIsUnderWay() {
        call("payment", PAY);
        UssdDialog second = new UssdDialog("Code marchand ?");
        assertEquals("USSD_BUSY", Start.call(activity, "payment", PAY, second).code);
        assertNull(second.dialed);
    }
}
