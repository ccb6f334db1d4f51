package com.taldezo.flamy.payment;

import android.app.Activity;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;

/**
 * Builds the payment channel handler once both the engine messenger and an activity are available.
 */
public class PaymentPlugin implements FlutterPlugin, ActivityAware {

    private FlutterPluginBinding pluginBinding;
    private PaymentCallHandler handler;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        pluginBinding = binding;
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        pluginBinding = null;
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // Depends on onAttachedToEngine having stored the binding first; if it were null this
        // would throw.
        attachHandler(binding.getActivity(), pluginBinding.getBinaryMessenger());
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        // After a configuration change a new handler is built for the new activity.
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        if (handler == null) {
            return;
        }
        // Only drops the reference; the channel's handler is not unset here.
        handler = null;
    }


    private void attachHandler(Activity activity, BinaryMessenger messenger) {
        handler = new PaymentCallHandler(activity, messenger);
    }
}
