/*
 * Robolectric shadow standing in for the display system's side of android.view.SurfaceView: on a
 * device the surface is made once the view is in a window, and the holder's callbacks are told.
 * Robolectric's own shadow never tells them, so here surfaceCreated is called on each callback of
 * its holder when the view is attached to a window. Written for io.dallalin.bioreg.app.mlkit.CameraSourcePreview,
 * which starts the camera on that surface.
 */
package io.dallalin.bioreg.host;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

@Implements(SurfaceView.class)
public class ShadowHostSurfaceView extends ShadowSurfaceView {

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        FakeSurfaceHolder holder = getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }
}
