/*
 * Stand-in for the Suprema BioMini SDK's capture callback, written from its callers in this app
 * (BiominiOps.kt), for running the app under Robolectric with no device.
 */
package com.suprema;

import android.graphics.Bitmap;

/** Called on the capture thread; see IBioMiniDevice.startCapturing. */
public abstract class CaptureResponder {

    /**
     * One captured frame. image is null unless CaptureOption.captureImage is set, template is
     * null unless CaptureOption.extractParam.captureTemplate is set. Returning false stops
     * capturing.
     */
    public abstract boolean onCaptureEx(Object context, Bitmap image,
                                        IBioMiniDevice.TemplateData template,
                                        IBioMiniDevice.FingerState state);

    /** Capture has stopped with an error; context and message are never null. */
    public abstract void onCaptureError(Object context, int errorCode, String message);
}
