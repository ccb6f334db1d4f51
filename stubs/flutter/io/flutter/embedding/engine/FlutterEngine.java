// Stand-in for the Flutter engine: the Dart side's messenger and the plugins added to it.
package io.flutter.embedding.engine;

import android.app.Activity;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;

public class FlutterEngine {
    private final BinaryMessenger messenger = new BinaryMessenger();
    private final PluginRegistry plugins = new PluginRegistry();
    private final ActivityPluginBinding activityBinding;

    public FlutterEngine(Activity activity) {
        activityBinding = new ActivityPluginBinding(activity);
    }

    public BinaryMessenger getDartExecutor() {
        return messenger;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    /** Attaches each plugin to the messenger, then to the activity when it is ActivityAware. */
    public final class PluginRegistry {
        private final FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(messenger);

        public void add(FlutterPlugin plugin) {
            plugin.onAttachedToEngine(binding);
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }
    }
}
