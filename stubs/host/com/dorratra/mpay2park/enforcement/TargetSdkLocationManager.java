// Stand-in for the device's location service: Robolectric refuses the GpsStatus listener calls on
// every API level above 30, while Android refuses them only to apps that target above 30. This
// keeps Android's rule, so the app (target 30) runs as it does on a device.
package com.dorratra.mpay2park.enforcement;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.HashSet;
import java.util.Set;

@Implements(LocationManager.class)
public class TargetSdkLocationManager extends ShadowLocationManager {
    private final Set<GpsStatus.Listener> listeners = new HashSet<>();

    private static void checkTarget() {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > 30) {
            throw new UnsupportedOperationException("GpsStatus APIs not supported, please use GnssStatus APIs instead");
        }
    }

    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        checkTarget();
        listeners.add(listener);
        return true;
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        checkTarget();
        listeners.remove(listener);
    }
}
