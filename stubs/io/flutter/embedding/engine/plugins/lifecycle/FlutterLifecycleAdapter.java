// Stand-in for Flutter's FlutterLifecycleAdapter: the activity's own Lifecycle.
package io.flutter.embedding.engine.plugins.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

/**
 * Casts the activity to LifecycleOwner, where Flutter reads the binding's lifecycle reference.
 */
public class FlutterLifecycleAdapter {
    public static Lifecycle getActivityLifecycle(ActivityPluginBinding activityPluginBinding) {
        return ((LifecycleOwner) activityPluginBinding.getActivity()).getLifecycle();
    }
}
