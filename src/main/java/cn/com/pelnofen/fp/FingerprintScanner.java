package cn.com.pelnofen.fp;

import android.content.Context;

import cn.com.pelnofen.util.Result;

/**
 * This class contains fingerprint scanner related methods.
 */
public class FingerprintScanner {

    /**
     * Methods that return int use 0 for success and a negative code otherwise. The -1000 codes
     * describe connection, device and parameter errors; the -2000 codes describe the finger being
     * captured.
     */
    public static final int RESULT_OK = 0;

    /**
     * Values for setLfdLevel, from OFF (0) up to ULTRA_HIGH (5).
     */
    public static final int LFD_LEVEL_OFF = 0;
    public static final int LFD_LEVEL_EXTRA_LOW = 1;
    public static final int LFD_LEVEL_LOW = 2;
    public static final int LFD_LEVEL_MEDIUM = 3;
    public static final int LFD_LEVEL_HIGH = 4;
    public static final int LFD_LEVEL_ULTRA_HIGH = 5;

    public static final int RESULT_FAIL = -1000;
    public static final int WRONG_CONNECTION = -1001;
    public static final int DEVICE_BUSY = -1002;
    public static final int DEVICE_NOT_OPEN = -1003;
    public static final int TIMEOUT = -1004;
    public static final int NO_PERMISSION = -1005;
    public static final int WRONG_PARAMETER = -1006;
    public static final int DECODE_ERROR = -1007;
    public static final int INIT_FAIL = -1008;
    public static final int UNKNOWN_ERROR = -1009;
    public static final int NOT_SUPPORT = -1010;
    public static final int NOT_ENOUGH_MEMORY = -1011;
    public static final int DEVICE_NOT_FOUND = -1012;
    public static final int DEVICE_REOPEN = -1013;

    public static final int NO_FINGER = -2005;
    public static final int FAKE_FINGER = -2009;

    /**
     * Format codes passed to the private native overloads. The public wrappers only ever pass
     * BIONE or ISO.
     */
    private static final int FEATURE_FORMAT_NEMT = 0;
    private static final int FEATURE_FORMAT_BIONE = 1;
    private static final int FEATURE_FORMAT_ISO = 2;
    private static final int FEATURE_FORMAT_IDCARD = 3;
    private static final int FEATURE_FORMAT_ANSI = 4;
    private static final int FEATURE_FORMAT_NEMT_FAIL = 5;
    private static final int FEATURE_FORMAT_EM03 = 6;
    private static final int FEATURE_FORMAT_FMC = 7;
    private static final int FEATURE_FORMAT_AUF = 8;

    /**
     * Cached single instance. The context given on first creation is the only one whose settings
     * are loaded.
     */
    protected static FingerprintScanner scanner = null;

    static {
        // Loaded once when the class is initialised; any missing library throws
        // UnsatisfiedLinkError before an instance can be made.
        System.loadLibrary("xml2");
        System.loadLibrary("usb-1.0");
        System.loadLibrary("ftrScanAPI");
        System.loadLibrary("AraBMApiFpAlgorithm");
        System.loadLibrary("AraBione");
        System.loadLibrary("AraBMApiDev");
        System.loadLibrary("WSQ_library_android");
        System.loadLibrary("AraBMApiFp");
    }

    /**
     * Protected so callers go through getInstance; settings are loaded once per constructed
     * instance.
     */
    protected FingerprintScanner(Context context) {
        //Load fingerprint scanner related settings
        this.loadSettings(context);
    }

    /**
     * Get an instance of cn.com.pelnofen.fp.FingerprintScanner
     *
     * @param context android context
     * @return an instance of FingerprintScanner
     */
    public static FingerprintScanner getInstance(Context context) {
        // Once an instance exists, the context argument is ignored and settings are not reloaded.
        if (scanner != null) {
            return scanner;
        }

        return (scanner = new FingerprintScanner(context));
    }

    /**
     * @see #getInstance(Context)
     */
    public static FingerprintScanner getInstance() {
        // If no instance exists yet, one is created with a null context, and that null is passed
        // on to the native loadSettings.
        return getInstance(null);
    }

    private native void loadSettings(Context context);

    /**
     * Get the fingerprint scanner model information.
     *
     * @return a instance of Result.<br>
     * Result.result is fingerprint scanner model information if Result.errorCode is 0.
     */
    public native Result getSensorName();

    /**
     * Set LFD Level.
     *
     * @param lfdLevel LFD Level
     * @return 0 if successful, otherwise an error code.
     */
    public native int setLfdLevel(int lfdLevel);

    /**
     * Create connection with the fingerprint scanner.
     *
     * @return 0 if successful, otherwise an error code
     */
    public native int open();

    /**
     * Disconnect from the fingerprint scanner.
     *
     * @return 0 if successful, otherwise an error code
     */
    public native int close();

    /**
     * Open finger print device power.
     *
     * @return 0 if successful, otherwise an error code
     */
    public native int powerOn();

    /**
     * Close finger print device power
     *
     * @return 0 if successful, otherwise an error code
     */
    public native int powerOff();

    /**
     * Do some initial when the fingerprint module loaded
     *
     * @return 0 if successful, otherwise an error code
     */
    public native int prepare();

    /**
     * Finish the fingerprint module job
     *
     * @return 0 if successful, otherwise an error code
     */
    public native int finish();

    /**
     * Get the serial number of this device.
     *
     * @return Result, a instance of Result.<br>
     * Result.result is the serial number if Result.errorCode is 0.
     */
    public native Result getSN();

    /**
     * Get the version of this fingerprint driver.
     *
     * @return Result, a instance of Result.<br>
     * If acquired successly, Result.errorCode is 0, and Result.result is version of this fingerprint driver.<br>
     * Otherwise Result.errorCode is < 0.
     */
    public native Result getDriverVersion();

    /**
     * Get the firmware version of this fingerprint driver.
     *
     * @return Result, a instance of Result.<br>
     * If acquired successly, Result.errorCode is 0, and Result.result is firmware version of this fingerprint driver.<br>
     * Otherwise Result.errorCode is < 0.
     */
    public native Result getFirmwareVersion();

    /**
     * Check finger existence.
     *
     * @return a instance of Result.
     */
    public native Result hasFinger();

    /**
     * Capture Finger image.
     *
     * @return a instance of Result.<br>
     * If Finger image is captured success, Result.errorCode is 0, and Result.result is the detail information of the image.<br>
     * Otherwise Result.errorCode < 0
     */
    public native Result capture();

    /**
     * Extract a finger feature from the given image.
     *
     * @param image fingerprint image
     * @return a instance of Result.
     */
    public Result extractFeatureOnChip(FingerprintImage image) {
        // image must not be null; its fields are read here, before the native call, so a null
        // image throws NullPointerException.
        return extractFeatureOnChip(FEATURE_FORMAT_BIONE, image.raw, image.width, image.height, image.dpi);
    }

    /**
     * Extract an ISO finger feature from the given image.
     *
     * @param image fingerprint image
     * @return a instance of Result.
     */
    public Result extractISOFeatureOnChip(FingerprintImage image) {
        return extractFeatureOnChip(FEATURE_FORMAT_ISO, image.raw, image.width, image.height, image.dpi);
    }

    /**
     * Same unpacking as the public wrappers, with the format code chosen by the caller.
     */
    private Result extractFeatureOnChip(int format, FingerprintImage image) {
        return extractFeatureOnChip(format, image.raw, image.width, image.height, image.dpi);
    }

    /**
     * Verify a feature with the given feature code and session.
     *
     * @param template template.
     * @param id       finger id.
     * @return Result
     */
    public native Result verifyOnChip(int id, int template);

    /**
     * Identify a template in database.
     *
     * @param timeout timeout.
     * @return Result
     */
    public native Result identifyOnChip(int timeout);

    /**
     * Enroll a template.
     *
     * @param userId    user id.
     * @param fingerId finger id.
     * @param dbid      db id.
     * @return 0 if successful, otherwise an error code.
     */
    public native int enrollOnChip(int userId, int fingerId, int dbid);

    /**
     * Get fingerprint template from database.
     *
     * @param userId  user id.
     * @param fpIndex fp index.
     * @return Result.
     */
    public Result getFeatureFromChip(int userId, int fpIndex) {
        // Always requests the template in BIONE format.
        return getFeatureFromChip(FEATURE_FORMAT_BIONE, userId, fpIndex);
    }

    /**
     * Download templates and store them in the database.
     *
     * @param userId   user id.
     * @param feature1 first template.
     * @param feature2 second template.
     * @param feature3 third template.
     * @return result code.
     */
    public int downloadTemplateAndStoreOnChip(int userId, byte[] feature1, byte[] feature2, byte[] feature3) {
        // The three templates are passed to native code unchanged, tagged as BIONE format.
        return downloadTemplateAndStoreOnChip(FEATURE_FORMAT_BIONE, userId, feature1, feature2, feature3);
    }

    /**
     * Get fingerprint template list from database.
     *
     * @return Result.
     */
    public native Result getEnrolledListFromChip();

    /**
     * Delete a fingerprint template from database.
     *
     * @param userId user id.
     * @return 0 if successful, otherwise an error code.
     */
    public native int deleteTemplateFromChip(int userId);

    /**
     * Clear fingerprint database.
     *
     * @return 0 if successful, otherwise an error code.
     */
    public native int clearDatabaseOfChip();

    /**
     * Get capacity of database.
     *
     * @return Capacity of database if successful, otherwise value < 0.
     */
    public native int getCapacityOfChip();

    /**
     * Get the number of enrolled fingerprint templates.
     *
     * @return count of fingerprint templates if successful, otherwise value < 0.
     */
    public native int getEnrolledCountOnChip();

    private native Result getFeatureFromChip(int format, int userId, int fpIndex);

    private native int downloadTemplateAndStoreOnChip(int format, int userId, byte[] feature1, byte[] feature2, byte[] feature3);

    private native Result extractFeatureOnChip(int format, byte[] raw, int width, int height, int dpi);

    /**
     * Acquire a fingerprint from the fingerprint sensor to extract fingerprint feature.
     *
     * @return Result, a instance of Result.<br>
     * If feature is extracted successful, Result.errorCode is 0, and Result.result is the feature Data.<br>
     * Otherwise Result.errorCode < 0.
     */
    public Result captureAndGetFeature() {
        // Passes BIONE format and a timeout of 0 to the native capture.
        return captureAndGetFeature(FEATURE_FORMAT_BIONE, 0);
    }

    /**
     * Acquire a fingerprint from the fingerprint sensor to extract an ISO fingerprint feature.
     *
     * @return Result, a instance of Result.
     */
    public Result captureAndGetISOFeature() {
        // Same as captureAndGetFeature, except that the result is requested in ISO format.
        return captureAndGetFeature(FEATURE_FORMAT_ISO, 0);
    }

    /**
     * format must be one of the FEATURE_FORMAT_* codes.
     */
    private native Result captureAndGetFeature(int format, int timeout);
}
