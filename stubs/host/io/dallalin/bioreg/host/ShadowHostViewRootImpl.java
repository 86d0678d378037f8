/*
 * Robolectric shadow standing in for the display side of android.view.ViewRootImpl. On a device,
 * when the window draws a frame, each view whose content changed is drawn again (hardware
 * rendering: each on a canvas of its own size, recorded, then put on the screen). Robolectric's
 * window has no valid surface, so its draw does nothing. Here, after it, the changed views are
 * recorded as on a device (View.updateDisplayListIfDirty); nothing is put on a screen.
 */
package io.dallalin.bioreg.host;

import android.view.View;
import android.view.ViewRootImpl;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = ViewRootImpl.class, isInAndroidSdk = false)
public class ShadowHostViewRootImpl extends ShadowViewRootImpl {

    @Implementation(minSdk = 35)
    @Override
    protected boolean draw(boolean fullRedrawNeeded, @ClassName("android.window.SurfaceSyncGroup") Object activeSyncGroup,
            boolean syncBuffer) {
        boolean drawn = super.draw(fullRedrawNeeded, activeSyncGroup, syncBuffer);
        View root = realObject.getView();
        if (root != null && root.getWidth() > 0 && root.getHeight() > 0) {
            ReflectionHelpers.callInstanceMethod(root, "updateDisplayListIfDirty");
        }
        return drawn;
    }
}
