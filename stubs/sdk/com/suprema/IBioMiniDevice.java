/*
 * Stand-in for the Suprema BioMini SDK's device interface, written from its callers in this app
 * (BiominiOps.kt), for running the app under Robolectric with no device. The device behind it is
 * made by BioMiniFactory; its images, quality and templates come from
 * io.dallalin.bioreg.stub.FingerImages.
 */
package com.suprema;

public interface IBioMiniDevice {

    enum ParameterType {
        SECURITY_LEVEL,
        SENSITIVITY,
        TIMEOUT,
        DETECT_FAKE,
        FAST_MODE,
        ENABLE_AUTOSLEEP,
        TEMPLATE_TYPE,
        EXT_TRIGGER,
        EXTRACT_MODE_BIOSTAR,
        SCANNING_MODE
    }

    class Parameter {
        public ParameterType type;
        public long value;

        public Parameter(ParameterType type, long value) {
            this.type = type;
            this.value = value;
        }
    }

    class CaptureOption {
        public boolean captureImage;
        public ExtractParam extractParam = new ExtractParam();

        public static class ExtractParam {
            public boolean captureTemplate;
        }
    }

    /** A template and the quality (0..100) of the image it was taken from. */
    class TemplateData {
        public byte[] data;
        public int quality;

        public TemplateData(byte[] data, int quality) {
            this.data = data;
            this.quality = quality;
        }
    }

    class FingerState {
        public final boolean fingerPresent;

        public FingerState(boolean fingerPresent) {
            this.fingerPresent = fingerPresent;
        }
    }

    /** A parameter never set reads as 0. */
    Parameter getParameter(ParameterType type);

    boolean setParameter(Parameter parameter);

    /** Forgets the last captured image. */
    boolean clearCaptureImageBuffer();

    /**
     * Starts capturing on a background thread, frame after frame, until abortCapturing, until
     * the responder returns false, or until there is no image (then onCaptureError). Refused
     * (false) while a capture is running.
     */
    boolean startCapturing(CaptureOption option, CaptureResponder responder);

    boolean abortCapturing();

    boolean isCapturing();

    /**
     * The last captured image scaled to width x height (its own size if either is 0 or less) as
     * a stand-in WSQ container; bitRate and rotation are not applied. Null if there is none.
     */
    byte[] getCaptureImageAsWsq(int width, int height, float bitRate, int rotation);

    /** Whether two templates come from the same finger image. */
    boolean verify(byte[] template1, byte[] template2);

    /** Whether device is this device or the UsbDevice it stands on. */
    boolean isEqual(Object device);
}
