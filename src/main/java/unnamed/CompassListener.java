/*
 * Turns the device's orientation sensor into a heading for the user location layer. The started
 * and active flags are kept apart, and every change to either goes through listen, which keeps the
 * sensor registered only while at least one flag is set. Each reading goes to the current marker,
 * followed by a layer update. With no marker, the reading turns the map when follow mode is on,
 * and is dropped otherwise.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import ru.yandex.yandexmapkit.model.LocationMarker;
import ru.yandex.yandexmapkit.model.UserLocationLayer;

/**
 * The compass of the user location layer: while started (follow mode without a GPS marker) or
 * active (a GPS fix without a usable bearing) it gives the marker, or else the map, the heading.
 */
public class CompassListener implements SensorEventListener {

    private final UserLocationLayer layer;
    private final SensorManager sensors;
    private boolean started;
    private boolean active;

    public CompassListener(UserLocationLayer layer) {
        this.layer = layer;
        sensors = (SensorManager) layer.getContext().getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {
        started = true;
        listen();
    }

    public void stop() {
        started = false;
        listen();
    }

    public boolean isActive() {
        return active;
    }

    public void activate() {
        active = true;
        listen();
    }

    public void deactivate() {
        active = false;
        listen();
    }

    /**
     * Always unregisters first, so repeated calls never register the listener twice; with no
     * sensor service or no orientation sensor nothing is registered.
     */
    private void listen() {
        if (sensors == null) {
            return;
        }
        sensors.unregisterListener(this);
        Sensor compass = sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if ((started || active) && compass != null) {
            sensors.registerListener(this, compass, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        LocationMarker marker = layer.getCurrentMarker();
        if (marker != null) {
            // values[0] of the orientation sensor is the azimuth in degrees.
            marker.setHeading(event.values[0]);
            layer.postUpdate();
        } else if (layer.isFollowMode()) {
            layer.getMapView().getMapRotator().setTargetAngle(event.values[0]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
