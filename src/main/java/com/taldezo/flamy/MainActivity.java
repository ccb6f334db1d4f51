package com.taldezo.flamy;

import com.taldezo.flamy.payment.PaymentPlugin;
import com.taldezo.flamy.plugin.UssdPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class MainActivity extends FlutterActivity {
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        // Generated plugins are registered first, then the two local plugins are added on the same
        // engine.
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        flutterEngine.getPlugins().add(new PaymentPlugin());
        flutterEngine.getPlugins().add(new UssdPlugin());
    }
}
