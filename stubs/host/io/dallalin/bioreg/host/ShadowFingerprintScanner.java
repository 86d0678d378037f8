/*
 * Robolectric shadow standing in for the native half of the Pelnofen fingerprint reader
 * (cn.com.pelnofen.fp.FingerprintScanner), written from the Java class and its callers in this app
 * (PelnofenOps.kt), for running the app under Robolectric with no device. It skips the
 * System.loadLibrary calls of the static block and implements the native methods.
 *
 * capture() takes about one frame time and hands back the image named by the system property
 * bioreg.fingerprint (see io.dallalin.bioreg.stub.FingerImages) as a FingerprintImage. With no
 * readable file, or an image with nothing dark on it, the error is NO_FINGER and the data a blank
 * (all white) image, as a sensor with no finger would give. Capture needs open().
 * The reader has no on-chip template database: those calls answer NOT_SUPPORT.
 */
package io.dallalin.bioreg.host;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import cn.com.pelnofen.fp.FingerprintImage;
import cn.com.pelnofen.fp.FingerprintScanner;
import cn.com.pelnofen.util.Result;
import io.dallalin.bioreg.stub.FingerImages;

@Implements(value = FingerprintScanner.class, isInAndroidSdk = false)
public class ShadowFingerprintScanner {

    /** Feature formats of FingerprintScanner (private there) that the stand-in can extract. */
    private static final int FORMAT_BIONE = 1;
    private static final int FORMAT_ISO = 2;
    /** Time one capture takes. */
    private static final long FRAME_MILLIS = 100;

    private volatile boolean open;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void loadSettings(Context context) {
    }

    @Implementation
    protected int powerOn() {
        return FingerprintScanner.RESULT_OK;
    }

    @Implementation
    protected int powerOff() {
        return FingerprintScanner.RESULT_OK;
    }

    @Implementation
    protected synchronized int open() {
        if (open) return FingerprintScanner.DEVICE_REOPEN;
        open = true;
        return FingerprintScanner.RESULT_OK;
    }

    @Implementation
    protected synchronized int close() {
        if (!open) return FingerprintScanner.DEVICE_NOT_OPEN;
        open = false;
        return FingerprintScanner.RESULT_OK;
    }

    @Implementation
    protected int prepare() {
        return open ? FingerprintScanner.RESULT_OK : FingerprintScanner.DEVICE_NOT_OPEN;
    }

    @Implementation
    protected int finish() {
        return open ? FingerprintScanner.RESULT_OK : FingerprintScanner.DEVICE_NOT_OPEN;
    }

    @Implementation
    protected int setLfdLevel(int level) {
        if (level < FingerprintScanner.LFD_LEVEL_OFF || level > FingerprintScanner.LFD_LEVEL_ULTRA_HIGH) {
            return FingerprintScanner.WRONG_PARAMETER;
        }
        return open ? FingerprintScanner.RESULT_OK : FingerprintScanner.DEVICE_NOT_OPEN;
    }

    @Implementation
    protected Result getSN() {
        return whenOpen("STANDIN-0001");
    }

    @Implementation
    protected Result getSensorName() {
        return whenOpen("Stand-in sensor (image file)");
    }

    @Implementation
    protected Result getDriverVersion() {
        return new Result(FingerprintScanner.RESULT_OK, "stand-in 1.0");
    }

    @Implementation
    protected Result getFirmwareVersion() {
        return whenOpen("stand-in 1.0");
    }

    private Result whenOpen(String data) {
        return open ? new Result(FingerprintScanner.RESULT_OK, data)
                : new Result(FingerprintScanner.DEVICE_NOT_OPEN, null);
    }

    /** data is a Boolean: whether a finger is on the sensor. */
    @Implementation
    protected Result hasFinger() {
        if (!open) return new Result(FingerprintScanner.DEVICE_NOT_OPEN, null);
        FingerImages.Raster image = FingerImages.load();
        return new Result(FingerprintScanner.RESULT_OK,
                image != null && FingerImages.quality(image.pixels) > 0);
    }

    @Implementation
    protected Result capture() {
        if (!waitFrame()) return new Result(FingerprintScanner.DEVICE_NOT_OPEN, null);
        FingerImages.Raster image = FingerImages.load();
        boolean finger = image != null && FingerImages.quality(image.pixels) > 0;
        if (image == null) image = FingerImages.blank();
        return new Result(finger ? FingerprintScanner.RESULT_OK : FingerprintScanner.NO_FINGER,
                new FingerprintImage(image.pixels, image.width, image.height, FingerImages.DPI));
    }

    /** Waits one frame time; whether the reader is open. */
    private boolean waitFrame() {
        try {
            Thread.sleep(FRAME_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return open;
    }

    @Implementation
    protected Result extractFeatureOnChip(int format, byte[] raw, int width, int height, int dpi) {
        if (format != FORMAT_BIONE && format != FORMAT_ISO) {
            return new Result(FingerprintScanner.NOT_SUPPORT, null);
        }
        if (raw == null || width <= 0 || height <= 0 || raw.length < width * height) {
            return new Result(FingerprintScanner.WRONG_PARAMETER, null);
        }
        if (FingerImages.quality(raw) == 0) {
            return new Result(FingerprintScanner.NO_FINGER, null);
        }
        return new Result(FingerprintScanner.RESULT_OK, FingerImages.template(raw, width, height));
    }

    @Implementation
    protected Result captureAndGetFeature(int format, int timeout) {
        if (!waitFrame()) return new Result(FingerprintScanner.DEVICE_NOT_OPEN, null);
        FingerImages.Raster image = FingerImages.load();
        if (image == null) return new Result(FingerprintScanner.NO_FINGER, null);
        return extractFeatureOnChip(format, image.pixels, image.width, image.height, FingerImages.DPI);
    }

    // No on-chip template database.

    @Implementation
    protected Result verifyOnChip(int id, int template) {
        return new Result(FingerprintScanner.NOT_SUPPORT, null);
    }

    @Implementation
    protected Result identifyOnChip(int timeout) {
        return new Result(FingerprintScanner.NOT_SUPPORT, null);
    }

    @Implementation
    protected int enrollOnChip(int userId, int fingerId, int dbId) {
        return FingerprintScanner.NOT_SUPPORT;
    }

    @Implementation
    protected Result getEnrolledListFromChip() {
        return new Result(FingerprintScanner.NOT_SUPPORT, null);
    }

    @Implementation
    protected int deleteTemplateFromChip(int userId) {
        return FingerprintScanner.NOT_SUPPORT;
    }

    @Implementation
    protected int clearDatabaseOfChip() {
        return FingerprintScanner.NOT_SUPPORT;
    }

    @Implementation
    protected int getCapacityOfChip() {
        return FingerprintScanner.NOT_SUPPORT;
    }

    @Implementation
    protected int getEnrolledCountOnChip() {
        return FingerprintScanner.NOT_SUPPORT;
    }

    @Implementation
    protected Result getFeatureFromChip(int format, int userId, int fpIndex) {
        return new Result(FingerprintScanner.NOT_SUPPORT, null);
    }

    @Implementation
    protected int downloadTemplateAndStoreOnChip(int format, int userId, byte[] feature1,
                                                 byte[] feature2, byte[] feature3) {
        return FingerprintScanner.NOT_SUPPORT;
    }
}
