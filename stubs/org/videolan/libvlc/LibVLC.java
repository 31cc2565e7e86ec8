/*
 * Stand-in for LibVLC (org.videolan.android:libvlc-all), the live stream's player: a renderer,
 * not rebuilt, whose native libraries do not load on the JVM. This package keeps the player's
 * state and media address, reports a video size through the view's layout listener, and draws
 * nothing. Only the members the app calls.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {

    public LibVLC(Context context, List<String> options) {
    }

    public void release() {
    }
}
