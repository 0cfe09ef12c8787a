package com.google.android.exoplayer2.ui.q;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.view.Display;

import com.google.android.exoplayer2.video.v.c_2;

/**
 * Listens to device rotation events, which are processed and then dispatched to multiple {@link
 * a}s. The inputs are first processed to produce the relevant coordinates and then a
 * notification is triggered to notify all the {@link a}s.
 */
final class d_2 implements SensorEventListener {

    /**
     * A listener for changes in orientation.
     */
    public interface a {

        /**
         * Called when an orientation change event occurred.
         *
         * @param orientationMatrix A {@code float[16]} with the new orientation.
         * @param roll              The camera roll.
         */
        void a(float[] orientationMatrix, float roll);
    }

    /**
     * The array a is reused for every event. Listeners receive it directly and must copy it to
     * keep values past the call.
     */
    private final Display e;
    private final a[] f;
    private final float[] a = new float[16];
    private final float[] b = new float[16];
    private final float[] c = new float[16];
    private final float[] d = new float[3];
    private boolean g;

    public d_2(Display display, a... listeners) {
        this.e = display;
        this.f = listeners;
    }

    // Roll angle of the matrix with its axes remapped to X and minus Z
    private float a(float[] matrix) {
        // Axis constants 1 and 131 are SensorManager.AXIS_X and AXIS_MINUS_Z. The output goes to b
        // because remapping requires distinct in and out arrays.
        SensorManager.remapCoordinateSystem(matrix, 1, 131, b);
        SensorManager.getOrientation(b, d);
        // Index 2 of getOrientation is the roll, in radians.
        return d[2];
    }

    private void b(float[] matrix, float roll) {
        a[] listeners = this.f;
        for (a listener : listeners) {
            listener.a(matrix, roll);
        }
    }

    // The offset matrix is computed once, from the first matrix received
    private void c(float[] matrix) {
        // g is never cleared here, so c is filled by c_2.a only from the first event's matrix.
        if (!g) {
            c_2.a(c, matrix);
            g = true;
        }
        float[] tempMatrix = this.b;
        // The input is copied to b first because multiplyMM's result must not overlap its inputs.
        System.arraycopy(matrix, 0, tempMatrix, 0, tempMatrix.length);
        Matrix.multiplyMM(matrix, 0, this.b, 0, c, 0);
    }

    // Remaps the axes to match the display rotation
    private void d(float[] matrix, int rotation) {
        // For rotation 0 the matrix is left unchanged.
        if (rotation != 0) {
            // 130 and 129 are AXIS_MINUS_Y and AXIS_MINUS_X, 2 is AXIS_Y and 1 is AXIS_X. Rotation
            // 1 uses (Y, -X), 2 uses (-X, -Y) and 3 uses (-Y, X).
            int axisX = 130;
            int axisY = 129;
            if (rotation != 1) {
                if (rotation != 2) {
                    if (rotation != 3) {
                        // Any value outside 0 to 3 is rejected.
                        throw new IllegalStateException();
                    }
                    axisY = 1;
                } else {
                    axisY = 130;
                    axisX = 129;
                }
            } else {
                axisX = 2;
            }
            float[] tempMatrix = this.b;
            System.arraycopy(matrix, 0, tempMatrix, 0, tempMatrix.length);
            SensorManager.remapCoordinateSystem(this.b, axisX, axisY, matrix);
        }
    }

    private static void e(float[] matrix) {
        // Rotates 90 degrees about the X axis, in place.
        Matrix.rotateM(matrix, 0, 90.0F, 1.0F, 0.0F, 0.0F);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Order matters. The roll is read after the display remap but before the 90-degree turn
        // and the offset are applied.
        SensorManager.getRotationMatrixFromVector(a, event.values);
        d(a, e.getRotation());
        float roll = a(a);
        e(a);
        c(a);
        b(a, roll);
    }
}
