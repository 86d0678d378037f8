/*
 * Stand-in for the Pelnofen Bione fingerprint algorithm library, written from its callers in this
 * app (PelnofenOps.kt), for running the app under Robolectric with no device.
 * Quality, features and matching come from io.dallalin.bioreg.stub.FingerImages: a feature is
 * the image's template, and two features match when they come from the same image. The enrolled
 * templates are kept in memory (id -> template) for the life of the process, not in the database
 * file given to initialize. Error codes are those PelnofenOps maps to messages.
 */
package cn.com.pelnofen.fp;

import android.content.Context;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import cn.com.pelnofen.util.Result;
import io.dallalin.bioreg.stub.FingerImages;

public final class Bione {

    private static final int OK = 0;
    private static final int INVALID_FEATURE_DATA = -2001;
    private static final int BAD_IMAGE = -2002;
    private static final int NOT_MATCH = -2003;
    private static final int LOW_POINT = -2004;
    private static final int NO_RESULT = -2006;
    private static final int OUT_OF_BOUND = -2007;
    private static final int UNINITIALIZED = -2011;
    private static final int REINITIALIZED = -2012;
    private static final int REPEATED_ENROLL = -2013;

    private static final Map<Integer, byte[]> enrolled = new TreeMap<>();
    private static boolean initialized;

    private Bione() {
    }

    public static synchronized int initialize(Context context, String dbPath) {
        if (initialized) return REINITIALIZED;
        initialized = true;
        return OK;
    }

    public static synchronized int exit() {
        if (!initialized) return UNINITIALIZED;
        initialized = false;
        return OK;
    }

    public static String getVersion() {
        return "stand-in 1.0";
    }

    public static int getFingerprintQuality(FingerprintImage image) {
        if (image == null || image.raw == null) return BAD_IMAGE;
        return FingerImages.quality(image.raw);
    }

    public static Result extractFeature(FingerprintImage image) {
        if (image == null || image.raw == null || image.width <= 0 || image.height <= 0
                || image.raw.length < image.width * image.height) {
            return new Result(BAD_IMAGE, null);
        }
        if (FingerImages.quality(image.raw) == 0) {
            return new Result(LOW_POINT, null);
        }
        return new Result(OK, FingerImages.template(image.raw, image.width, image.height));
    }

    /** The same feature as extractFeature: the stand-in has one template format. */
    public static Result extractIsoFeature(FingerprintImage image) {
        return extractFeature(image);
    }

    /** Merges three features of one finger; they must all match. */
    public static Result makeTemplate(byte[] feature1, byte[] feature2, byte[] feature3) {
        if (!valid(feature1)) return new Result(INVALID_FEATURE_DATA, null);
        if (!FingerImages.matches(feature1, feature2) || !FingerImages.matches(feature1, feature3)) {
            return new Result(NOT_MATCH, null);
        }
        return new Result(OK, feature1.clone());
    }

    /** The id of the enrolled template that matches, or a negative error code. */
    public static synchronized int identify(byte[] template) {
        if (!initialized) return UNINITIALIZED;
        if (!valid(template)) return INVALID_FEATURE_DATA;
        for (Map.Entry<Integer, byte[]> entry : enrolled.entrySet()) {
            if (FingerImages.matches(entry.getValue(), template)) return entry.getKey();
        }
        return NO_RESULT;
    }

    public static synchronized int enroll(int id, byte[] template) {
        if (!initialized) return UNINITIALIZED;
        if (id < 0) return OUT_OF_BOUND;
        if (!valid(template)) return INVALID_FEATURE_DATA;
        if (enrolled.containsKey(id)) return REPEATED_ENROLL;
        enrolled.put(id, Arrays.copyOf(template, template.length));
        return OK;
    }

    private static boolean valid(byte[] feature) {
        return feature != null && feature.length > 0;
    }

    public static synchronized int clear() {
        if (!initialized) return UNINITIALIZED;
        enrolled.clear();
        return OK;
    }
}
