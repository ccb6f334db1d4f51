package com.taldezo.flamy.payment;

import static android.Manifest.permission.CALL_PHONE;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.taldezo.flamy.PaymentStatus;
import com.taldezo.flamy.ussd.UssdResult;
import com.taldezo.flamy.ussd.UssdSession;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Serves the "com.taldezo.flamy/payment" channel and registers itself as its handler as soon as
 * it is built.
 */
final class PaymentCallHandler implements MethodChannel.MethodCallHandler {

    private final Activity activity;
    private final MethodChannel channel;


    PaymentCallHandler(Activity activity, BinaryMessenger messenger) {
        this.activity = activity;
        this.channel = new MethodChannel(messenger, "com.taldezo.flamy/payment");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Each branch answers the Result exactly once, either directly or later from a USSD
        // callback.
        switch (call.method) {
            case "verifyAccesibilityAccess":
                try{
                    result.success(UssdSession.checkAccessibility(activity));
                }catch (Exception e){
                    result.error("USSD_ACCESSIBILITY_ERROR", e.getMessage(), e.getLocalizedMessage());
                }
                return;

            case "sendMoney":
                try{

                    // Without CALL_PHONE the USSD request cannot be placed, so the call fails
                    // before any telephony work starts.
                    if (ContextCompat.checkSelfPermission(activity, CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        result.error("CALL_PHONE_PERMISSION","CALL_PHONE permission missing","");
                        return;
                    }

                    String ussdCode = call.argument("ussdCode");
                    Integer subscriptionId = call.argument("subscriptionId");
                    // A missing or negative subscription id falls back to 0.
                    if (subscriptionId == null || subscriptionId < 0) {
                        subscriptionId = 0;
                    }
                    TelephonyManager mgr = ContextCompat.getSystemService(activity, TelephonyManager.class).createForSubscriptionId(subscriptionId);
                    // The main-looper handler makes the USSD callbacks, and so result.success, run
                    // on the main thread.
                    Handler handler = new Handler(Looper.getMainLooper());

                    Log.i("MethodCallHandlerImpl", "placeUssdRequest: " + ussdCode);
                    mgr.sendUssdRequest(ussdCode, new TelephonyManager.UssdResponseCallback() {
                        @Override
                        public void onReceiveUssdResponse(TelephonyManager telephonyManager, String request, CharSequence response) {

                            UssdResult ussdResult = new UssdResult("Transfert effectué",response.toString());
                            // The exact connection or IHM failure text is matched
                            // case-insensitively; any other response containing "Problème" or
                            // "IHM" gets the same ERROR_IHM_NO_VALID result below.
                            if("Problème de connexion ou code IHM non valide".equalsIgnoreCase(response.toString())){
                                ussdResult = new UssdResult("Ussd non valide pour la sim sélectionnée",response.toString(),PaymentStatus.ERROR_IHM_NO_VALID);
                            }else
                            if(response != null && (response.toString().contains("Problème") || response.toString().contains("IHM"))){
                                ussdResult = new UssdResult("Ussd non valide pour la sim sélectionnée",response.toString(),PaymentStatus.ERROR_IHM_NO_VALID);
                            }
                            result.success(ussdResult.toMap());
                        }

                        @Override
                        public void onReceiveUssdResponseFailed(TelephonyManager telephonyManager, String request, int failureCode) {
                            Log.w("MethodCallHandlerImpl","onReceiveUssdResponseFailed for ussd " + request + ", failureCode: " + failureCode);
                            // A failed USSD response is still sent through success with a WARN
                            // default, since the transfer may have gone through; only
                            // USSD_ERROR_SERVICE_UNAVAIL gets its own status.
                            UssdResult ussdResult = new UssdResult("Veuillez vérifier que votre transfert a été reçu","Transfert effectué",PaymentStatus.WARN);
                            switch(failureCode){
                                case TelephonyManager.USSD_ERROR_SERVICE_UNAVAIL:
                                    ussdResult = new UssdResult("Veuillez vérifier que votre transfert a été reçu","Veuillez vérifier que votre transfert a été reçu",PaymentStatus.USSD_ERROR_SERVICE_UNAVAIL);
                                    break;
                                case  TelephonyManager.USSD_RETURN_FAILURE:
                                    ussdResult = new UssdResult("Veuillez vérifier que votre transfert a été reçu","Veuillez vérifier que votre transfert a été reçu",PaymentStatus.WARN);
                                    break;
                            }
                            result.success(ussdResult.toMap());
                        }
                    }, handler);

                    // Returns without answering; the answer arrives later from the USSD callback.
                    return;
                }catch (Exception e){
                    Log.i("MethodCallHandlerImpl",String.valueOf(e.getLocalizedMessage()));
                    result.error("USSD_TECHNICAL_ERROR", e.getMessage(), e.getLocalizedMessage());
                }
                return;
            case "payment":
                try{
                    Integer simSlot = call.argument("simSlot");

                    // a missing or negative slot falls back to the first SIM
                    if (simSlot == null || simSlot < 0) {
                        simSlot = 0;
                    }

                    String sellerCode = call.argument("sellerCode");
                    String amount = call.argument("amount");
                    String reference = call.argument("reference");
                    String pin = call.argument("pinCode");

                    // The payment runs as a chain of USSD steps on one shared session: menu code,
                    // then seller code, amount, reference and PIN, each step sent from the
                    // previous step's onSuccess.
                    UssdSession session = UssdSession.getInstance(activity);
                    // Cleared before the first request of a new payment.
                    session.ready = false;
                    session.request("*150*3*10#",simSlot,new SellerCodeStep(session,sellerCode,amount,reference,pin,result));
                    return;

                }catch (Exception e){
                    Log.i("MethodCallHandlerImpl",String.valueOf(e.getLocalizedMessage()));
                    result.error("PAYMENT_MONEY_ERROR", e.getMessage(), e.getLocalizedMessage());
                }
                return;
            default:
                result.notImplemented();
        }
    }

    /**
     * First step of the chain; holds the inputs and the Result that every later step answers
     * through its outer references.
     */
    class SellerCodeStep implements UssdSession.UssdCallback {
        final UssdSession session;
        final String sellerCode;
        final String amount;
        final String reference;
        final String pin;
        final MethodChannel.Result result;

        SellerCodeStep(UssdSession session, String sellerCode, String amount, String reference, String pin, MethodChannel.Result result) {
            this.session = session;
            this.sellerCode = sellerCode;
            this.amount = amount;
            this.reference = reference;
            this.pin = pin;
            this.result = result;
        }

        @Override
        public void onSuccess(UssdResult response) {
            Log.i("MethodCallHandlerImpl","Saisie du code commerce, " + response.getResponse());
            // The seller-code step's response is kept by AmountStep.
            session.request(this.sellerCode,new AmountStep(this,response));
        }

        @Override
        public void onError(String message,String title,String stack) {
            // Every onError clears busy on the session so a later payment is not blocked, then
            // fails the Result.
            session.busy = false;
            result.error(title, stack, "Paiement de a échoué");
        }


        class AmountStep implements UssdSession.UssdCallback {

            final SellerCodeStep sellerCodeStep;
            final UssdResult sellerCodeResult;

            AmountStep(SellerCodeStep sellerCodeStep, UssdResult response) {
                this.sellerCodeStep = sellerCodeStep;
                this.sellerCodeResult = response;
            }

            @Override
            public void onSuccess(UssdResult response) {
                Log.i("MethodCallHandlerImpl","Saisie du montant, " + response.getResponse());
                sellerCodeStep.session.request(this.sellerCodeStep.amount,new ReferenceStep(this));
            }

            @Override
            public void onError(String message, String title, String stack) {
                sellerCodeStep.session.busy = false;
                sellerCodeStep.result.error(title, stack, "Paiement de a échoué code marchant");
            }

            class ReferenceStep implements UssdSession.UssdCallback {

                final AmountStep amountStep;

                ReferenceStep(AmountStep amountStep) {
                    this.amountStep = amountStep;
                }

                @Override
                public void onSuccess(UssdResult response) {
                    Log.i("MethodCallHandlerImpl","Saisie reference facture, " + response.getResponse());
                    amountStep.sellerCodeStep.session.request(this.amountStep.sellerCodeStep.reference,new PinStep(this));
                }

                @Override
                public void onError(String message, String title, String stack) {
                    amountStep.sellerCodeStep.session.busy = false;
                    amountStep.sellerCodeStep.result.error(title, stack, "Paiement de a échoué au montant");
                }

                class PinStep implements UssdSession.UssdCallback {

                    final ReferenceStep referenceStep;

                    PinStep(ReferenceStep referenceStep) {
                        this.referenceStep = referenceStep;
                    }

                    @Override
                    public void onSuccess(UssdResult response) {
                        Log.i("MethodCallHandlerImpl","Saisie pin code, " + response.getResponse());
                        referenceStep.amountStep.sellerCodeStep.session.request(this.referenceStep.amountStep.sellerCodeStep.pin,new PinSubmitCallback(this));
                    }

                    @Override
                    public void onError(String message, String title, String stack) {
                        referenceStep.amountStep.sellerCodeStep.session.busy = false;
                        referenceStep.amountStep.sellerCodeStep.result.error(title, stack, "Paiement de a échoué a la reference facture");
                    }

                    class PinSubmitCallback implements UssdSession.UssdCallback {

                        final PinStep pinStep;

                        PinSubmitCallback(PinStep pinStep) {
                            this.pinStep = pinStep;
                        }

                        @Override
                        public void onSuccess(UssdResult response) {
                            // Success returns the response to the PIN.
                            pinStep.referenceStep.amountStep.sellerCodeStep.result.success(response.toMap());
                        }

                        @Override
                        public void onError(String message, String title, String stack) {
                            pinStep.referenceStep.amountStep.sellerCodeStep.session.busy = false;
                            pinStep.referenceStep.amountStep.sellerCodeStep.result.error(title, stack, "Paiement de a échoué au pin");
                        }
                    }
                }
            }
        }
    }

}
