/*
 * Final z.b_2 implementation holding one public static constant, m, taken from a.a.
 */
package com.google.android.exoplayer2.source.hls.e;

import com.google.android.exoplayer2.upstream.z;

public final class c_2 implements z.b_2 {
    public static final e_2 m = a.a;
}
