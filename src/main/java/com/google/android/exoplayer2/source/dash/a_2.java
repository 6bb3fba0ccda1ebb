package com.google.android.exoplayer2.source.dash;

import j6.t_2;

import java.util.List;

import k6.i0_2;
import k6.p0_2;

import p4.r1_2;

import q4.u1_2;

import t5.j_2;

import u5.b_2;

public interface a_2 extends j_2 {
    interface a_3 {
        /**
         * Creates an instance from the manifest, one period index and the adaptation-set indices
         * within that period, for a single trackType.
         */
        a_2 a(i0_2 manifestLoaderErrorThrower, v5.c_2 manifest, b_2 baseUrlExclusionList, int periodIndex, int[] adaptationSetIndices, t_2 trackSelection, int trackType, long elapsedRealtimeOffsetMs, boolean enableEventMessageTrack, List<r1_2> closedCaptionFormats, e_2.c_2 playerEmsgHandlerTracker, p0_2 transferListener, u1_2 cmcdEventListener);
    }

    void i(v5.c_2 manifest, int periodIndex);

    void b(t_2 trackSelection);
}
