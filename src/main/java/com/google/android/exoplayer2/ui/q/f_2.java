/*
 * Renders video frames from a SurfaceTexture with GL, applying a per-frame rotation and a
 * projection chosen per stream format. e() builds the SurfaceTexture, and its frame callback
 * raises flag a. d() consumes that flag once per new frame: it updates the image, looks up the
 * frame's presentation time in e so d_4 can fill g, and hands any queued projection from f to c.
 * c() fills e and f as formats arrive, a() feeds rotation samples to d_4, and b() clears both and
 * forces g back to identity.
 */
package com.google.android.exoplayer2.ui.q;

import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.google.android.exoplayer2.video.q;
import com.google.android.exoplayer2.video.v.a;
import com.google.android.exoplayer2.video.v.c_2;

import d.e.a.b.m1.e0;
import d.e.a.b.m1.n;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Handles GL rendering for video frames.
 */
final class f_2 implements q, a {
    private int i;
    private SurfaceTexture j;
    private byte[] m;
    /**
     * Raised by the frame-available callback and cleared with compareAndSet in d(), so each
     * arrived frame triggers one texture update.
     */
    private final AtomicBoolean a = new AtomicBoolean();
    /**
     * Starts true so the first updated frame resets g to identity; b() raises it again.
     */
    private final AtomicBoolean b = new AtomicBoolean(true);
    private final e_2 c = new e_2();
    private final c_2 d_4 = new c_2();
    private final e0<Long> e = new e0<>();
    private final e0<com.google.android.exoplayer2.video.v.d_2> f = new e0<>();
    private final float[] g = new float[16];
    private final float[] h = new float[16];
    private volatile int k = 0;
    /**
     * Starts at -1, so the first i() call always queues a projection: for example, stereo mode 0
     * with null data gives oldStereoMode -1, which differs from 0.
     */
    private int l = -1;

    public f_2() {}

    private void f(SurfaceTexture texture) {
        a.set(true);
    }

    // Queues a new projection only when the projection data or stereo mode changed
    private void i(byte[] projectionData, int stereoMode, long timeUs) {
        byte[] oldProjectionData = this.m;
        int oldStereoMode = this.l;
        this.m = projectionData;
        // -1 in the format means no stereo mode is given, so the value last set through h() is
        // used instead.
        if (stereoMode == -1) {
            stereoMode = k;
        }
        this.l = stereoMode;
        if (oldStereoMode == stereoMode && Arrays.equals(oldProjectionData, this.m)) {
            return;
        }
        com.google.android.exoplayer2.video.v.d_2 projection = null;
        byte[] data = this.m;
        if (data != null) {
            projection = com.google.android.exoplayer2.video.v.e_2.a(data, this.l);
        }
        // Falls back to d_2.b(l) when there is no projection data, when parsing returns null, or
        // when e_2.c returns false for the parsed result.
        com.google.android.exoplayer2.video.v.d_2 newProjection = projection == null || !e_2.c(projection)
                ? com.google.android.exoplayer2.video.v.d_2.b(this.l) : projection;
        f.a(timeUs, newProjection);
    }

    @Override
    public void a(long timeUs, float[] rotation) {
        d_4.e(timeUs, rotation);
    }

    @Override
    public void b() {
        e.c();
        d_4.d();
        b.set(true);
    }

    @Override
    public void c(long presentationTime, long releaseTime, d.e.a.b.e0 format, MediaFormat mediaFormat) {
        // The presentation time is stored under the release time, and d() looks it up with the
        // SurfaceTexture timestamp.
        e.a(releaseTime, presentationTime);
        i(format.F, format.E, releaseTime);
    }

    public void d(float[] matrix, boolean drawFlag) {
        // Clears the color buffer
        GLES20.glClear(16384);
        n.b();
        // Skipped when no new frame has arrived, so the g and projection from the previous draw
        // are reused.
        if (a.compareAndSet(true, false)) {
            d.e.a.b.m1.e_2.e(j).updateTexImage();
            n.b();
            if (b.compareAndSet(true, false)) {
                Matrix.setIdentityM(g, 0);
            }
            long timestamp = j.getTimestamp();
            Long frameTime = e.g(timestamp);
            // With no stored time, g keeps its previous rotation.
            if (frameTime != null) {
                d_4.c(g, frameTime);
            }
            com.google.android.exoplayer2.video.v.d_2 projection = f.i(timestamp);
            if (projection != null) {
                c.d(projection);
            }
        }
        // h = matrix × g, so the frame rotation is applied before the caller's matrix.
        Matrix.multiplyMM(h, 0, matrix, 0, g, 0);
        c.a(i, h, drawFlag);
    }

    public SurfaceTexture e() {
        GLES20.glClearColor(0.5F, 0.5F, 0.5F, 1.0F);
        n.b();
        c.b();
        n.b();
        i = n.g();
        (j = new SurfaceTexture(i)).setOnFrameAvailableListener(texture -> f(texture));
        return j;
    }

    /**
     * Affects only formats handled after this call; no projection is requeued.
     */
    public void h(int stereoMode) {
        this.k = stereoMode;
    }
}
