/*
 * Animates the map's rotation angle toward a target on a worker thread and converts points between
 * rotated and unrotated screen space. setTargetAngle and setEnabled compute a per-millisecond
 * speed along the shorter arc, then either start the worker or wake it with notifyAll. The worker
 * advances the angle every 40 ms, asks the controller to redraw, snaps to the target after 600 ms
 * and then waits for the next wake-up. Coordinate conversions use snapshotAngle, which changes
 * only when snapshot is called, so one frame's conversions share a single angle.
 */
package unnamed;

import android.graphics.PointF;

import ru.yandex.yandexmapkit.MapAnimator;
import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.utils.ScreenPoint;

public class MapRotator implements Runnable {
    private static float[] tmp = new float[2];
    private MapController controller;
    /**
     * Written by the worker thread and read from other threads, hence volatile.
     */
    private volatile float currentAngle;
    private float speed;
    private long lastTime;
    private int targetAngle;
    private boolean enabled;
    private boolean locked;
    private int elapsed;
    private volatile boolean running;
    private MutablePoint pivot = new MutablePoint(0L, 0L);
    private int snapshotAngle;
    private Thread thread;

    public MapRotator(MapController controller) {
        this.controller = controller;
        start();
    }

    /**
     * Rotates (x, y) about (centerX, centerY) by the given degrees. Angles whose integer part is 0
     * return the point unchanged.
     */
    private static PointF rotatePoint(float x, float y, float centerX, float centerY, float degrees) {
        // Rotation about the centre follows x' = cx + (x-cx)cos - (y-cy)sin and y' = cy +
        // (x-cx)sin + (y-cy)cos. For example, (1, 0) rotated about (0, 0) by 90 degrees gives (0,
        // 1).
        if (((int) degrees) != 0) {
            var radians = Math.toRadians(degrees);
            return new PointF((float) (((((x * Math.cos(radians)) - (y * Math.sin(radians))) - (centerX * (Math.cos(radians) - 1.0d))) + (centerY * Math.sin(radians)))), (float) ((((x * Math.sin(radians)) + (y * Math.cos(radians))) - (centerY * (Math.cos(radians) - 1.0d))) - (Math.sin(radians) * centerX)));
        }
        return new PointF(x, y);
    }

    private synchronized void startRotation() {
        lastTime = System.currentTimeMillis();
        elapsed = 0;
        var delta = (int) (this.targetAngle - currentAngle);
        // Takes the shorter way round. For example, target 350 from 10 gives 340, which becomes
        // -20, so the speed is -20 / 600 degrees per millisecond.
        if (Math.abs(delta) > 180) {
            if (delta > 0) {
                delta -= 360;
            } else {
                delta += 360;
            }
        }
        speed = delta / 600.0F;
        if (Math.abs(speed) > 180.0F) {
            speed = speed > 0.0F ? speed - 360.0F : speed + 360.0F;
        }
        // The first request creates and starts the worker; later ones only wake it, because run
        // holds this monitor except while it waits.
        if (thread == null) {
            thread = new Thread(this, "ymm-map-rotator");
            var t = thread;
            while (t != null && t.isAlive()) {
                Thread.yield();
            }
            thread.start();
            return;
        }
        notifyAll();
    }

    public synchronized PointF toScreen(float x, float y) {
        var point = this.toTurned(x, y);
        var mapAnimator = controller.getMapMoverInstance();
        // While a rotation is shown and the animator is locked, the animator's matrix is also
        // applied to the turned point.
        if (isRotating() && mapAnimator.isLocked()) {
            tmp[0] = point.x;
            tmp[1] = point.y;
            mapAnimator.getMatrix().mapPoints(tmp);
            point.x = tmp[0];
            point.y = tmp[1];
        }
        return point;
    }

    public synchronized PointF toUnturned(float x, float y, float centerX, float centerY) {
        return MapRotator.rotatePoint(x, y, centerX, centerY, (float) snapshotAngle);
    }

    public void setTargetAngle(float value) {
        targetAngle = Math.round(value);
        // While locked, the target is only stored; setLocked(false) starts the rotation later if
        // the angle still differs.
        if (!locked && enabled)
            startRotation();
    }

    public synchronized void setPivot(MutablePoint pivot) {
        this.pivot = pivot;
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            // Disabling rotates the map back to 0 degrees.
            if (!this.enabled)
                targetAngle = 0;
            startRotation();
        }
    }

    public boolean isRotating() {
        // True while enabled, and also while disabled until the angle has returned to 0.
        return !enabled && currentAngle != 0.0F ? true : enabled;
    }

    public float getAngle() {
        return (float) ((int) currentAngle);
    }

    public synchronized PointF toTurned(float x, float y) {
        var pivotPoint = this.getPivotOnScreen();
        return MapRotator.rotatePoint(x, y, pivotPoint.getX(), pivotPoint.getY(), (float) (-snapshotAngle));
    }

    public void setAngle(float value) {
        currentAngle = value;
    }

    public synchronized void setLocked(boolean locked) {
        if (this.locked != locked) {
            this.locked = locked;
            if (!this.locked && enabled && currentAngle != (float) targetAngle)
                startRotation();
        }
    }

    public int getSnapshotAngle() {
        return snapshotAngle;
    }

    public synchronized PointF toScreenPivot(float x, float y) {
        return MapRotator.rotatePoint(x, y, this.pivot.x, this.pivot.y, (float) snapshotAngle);
    }

    public synchronized PointF toScreenInverse(float x, float y) {
        return MapRotator.rotatePoint(x, y, this.pivot.x, this.pivot.y, (float) (-snapshotAngle));
    }

    public synchronized void snapshot() {
        snapshotAngle = Math.round(currentAngle);
    }

    public ScreenPoint getPivotOnScreen() {
        var pointF = controller.getMapRenderer().toScreenPoint(pivot);
        return new ScreenPoint(pointF.x, pointF.y);
    }

    public boolean isLocked() {
        return locked;
    }

    public synchronized void start() {
        running = true;
    }

    /**
     * Returns the worker so the caller can join it; the worker clears this field when run exits.
     */
    public synchronized Thread stop() {
        running = false;
        notifyAll();
        return thread;
    }

    @Override
    public synchronized void run() {
        while (running) {
            while (running && speed != 0.0f && (int) currentAngle != targetAngle) {
                var mapAnimator = controller.getMapMoverInstance();
                // While enabled, stepping pauses whenever the animator is rendering or ready, and
                // the worker waits for the next notify.
                if ((mapAnimator.isRendering() || mapAnimator.isReady()) && enabled)
                    break;
                var currentTime = System.currentTimeMillis();
                var td = currentTime - lastTime;
                lastTime = System.currentTimeMillis();
                elapsed = elapsed + (int) td;
                // Once more than 600 ms have accumulated in total, the angle is set exactly to the
                // target.
                if (elapsed > Math.floor(600.0D)) {
                    setAngle((float) targetAngle);
                    controller.redraw();
                    break;
                }
                // Each step moves by the elapsed milliseconds times speed, so 40 ms at -20/600
                // gives about -1.33 degrees.
                setAngle((float) ((float) td * speed + currentAngle));
                controller.redraw();
                try {
                    wait(40);
                } catch (Exception ignored) {
                }
            }
            if (running) {
                try {
                    wait();
                } catch (Exception ignored) {
                }
            }
        }
        thread = null;
    }
}
