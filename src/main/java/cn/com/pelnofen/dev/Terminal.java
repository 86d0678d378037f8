/*
 * Copies the bundled terminal.xml asset into the app's files directory, passes the copy's absolute
 * path to native code, then reads the asset again to pick up the savelog and logpath attributes of
 * its first use-sdk element. When logging is enabled, a background Logger thread pipes this
 * process's logcat lines into a dated file. The static fields isSaveLog, sLogDir and sLogger carry
 * state across calls to loadSettings. The static initializer loads the native libraries before any
 * native method of the class can run.
 */
package cn.com.pelnofen.dev;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class contains terminal biometric related methods.
 */
public final class Terminal {

    /**
     * Only ever set to true, by savelog="true"; once enabled it stays enabled for later calls.
     */
    private static boolean isSaveLog;
    /**
     * The null check in loadSettings keeps a repeated call from starting a second logcat thread.
     */
    private static Logger sLogger;
    /**
     * Keeps the last non-empty logpath; an empty or absent attribute leaves the earlier value in
     * place.
     */
    private static String sLogDir;

    static {
        System.loadLibrary("xml2");
        System.loadLibrary("usb-1.0");
        System.loadLibrary("AraBMApiDev");
    }

    /**
     * Load terminal biometric related settings.
     *
     * @param context android context
     */
    public static void loadSettings(Context context) {
        // With a null context, copying and parsing are skipped, but the logger block below still
        // runs on flags set by an earlier call.
        if (context != null) {
            AssetManager assetManager = context.getAssets();
            File settings = new File(context.getFilesDir() + "/terminal.xml");

            FileOutputStream fout = null;
            InputStream fin = null;

            try {
                // An existing file is reused; the FileOutputStream opened next truncates it before
                // the copy.
                if (!settings.exists() && !settings.createNewFile()) {
                    throw new IOException("Can not create new file: " + settings.getAbsolutePath());
                }

                fout = new FileOutputStream(settings);
                fin = assetManager.open("terminal.xml");

                // Buffer length is the smaller of available() and 1024: 300 bytes available gives
                // a 300-byte buffer, 5000 gives 1024. Each read is capped the same way, so it
                // never exceeds buf.
                final int BUFFER_SIZE = 1024;
                int len = fin.available();
                byte[] buf = new byte[len > BUFFER_SIZE ? BUFFER_SIZE : len];

                while (len > 0) {
                    int n = fin.read(buf, 0, len > BUFFER_SIZE ? BUFFER_SIZE : len);
                    if (n > 0) {
                        fout.write(buf, 0, n);
                        // Refreshing len from available() after each write ends the loop once the
                        // stream reports nothing left.
                        len = fin.available();
                    }
                }

                // Set terminal settings file path in jni
                setSettingsFilePath(settings.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fout != null) {
                    try {
                        fout.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (fin != null) {
                    try {
                        fin.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            try {
                XmlPullParser parser = Xml.newPullParser();

                // Parses the asset rather than the copy; fin can be reused because the previous
                // finally block closed it.
                fin = assetManager.open("terminal.xml");
                parser.setInput(fin, "utf-8");

                int type = parser.getEventType();
                // Stops at the first use-sdk tag
                parsing:
                while (type != XmlPullParser.END_DOCUMENT) {
                    switch (type) {
                        case XmlPullParser.START_TAG:
                            if ("use-sdk".equals(parser.getName())) {
                                String enable = parser.getAttributeValue(null, "savelog");
                                String path = parser.getAttributeValue(null, "logpath");

                                // Only the exact lowercase string "true" enables logging.
                                if ("true".equals(enable)) {
                                    isSaveLog = true;
                                }

                                if (!TextUtils.isEmpty(path)) {
                                    sLogDir = path;
                                }

                                // The labeled break leaves the while loop, not just the switch, so
                                // any later use-sdk tags are ignored.
                                break parsing;
                            }
                            break;
                    }
                    type = parser.next();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } finally {
                if (fin != null) {
                    try {
                        fin.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Example: savelog="true" with no logpath writes to /sdcard/bmlog/<yyyy-MM-dd>.log.
        if (isSaveLog && (sLogger == null)) {
            String dir;
            if (TextUtils.isEmpty(sLogDir)) {
                dir = "/sdcard/bmlog";
            } else {
                dir = sLogDir;
            }

            sLogger = new Logger(dir);
            sLogger.start();
        }
    }

    private native static void setSettingsFilePath(String path);

    /**
     * Get Sdk version
     *
     * @return Sdk version
     */
    public native static String getSdkVersion();

    private static class Logger extends Thread {

        private String mLogPath;
        private int mPid;

        public Logger(String dir) {
            // The pid is used by run() to keep only this process's logcat lines.
            mPid = android.os.Process.myPid();

            // The date is fixed when the logger is constructed, so a logger still running on a
            // later day keeps writing to the first day's file.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String date = df.format(new Date(System.currentTimeMillis()));
            File logDir = new File(dir);
            File f = new File(dir, date + ".log");
            mLogPath = f.getAbsolutePath();
            try {
                if (!logDir.exists()) {
                    // A failed mkdirs is not checked here; createNewFile then throws, the error is
                    // printed, and construction still completes.
                    logDir.mkdirs();
                }

                if (!f.exists() && !f.createNewFile()) {
                    throw new IOException("Can not create new file: " + f.getAbsolutePath());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            Process p = null;
            BufferedReader reader = null;
            FileOutputStream fos = null;
            try {
                // Append mode lets a restart on the same day add to the existing file.
                fos = new FileOutputStream(mLogPath, true);

                // With -v time, logcat shows the pid in parentheses, for example "D/Tag( 1234):
                // msg"; the grep pattern allows optional spaces before the pid, so pid 1234
                // matches "( 1234)".
                p = Runtime.getRuntime().exec(new String[]{"sh", "-c", "logcat -b main -v time | " + "grep -e \"(" + " *" + mPid + ")\""});
                reader = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
                String line;
                // readLine blocks waiting for new logcat output; the loop ends only when the
                // stream closes or an IOException occurs.
                while ((line = reader.readLine()) != null) {
                    if (line.length() > 0) {
                        fos.write((line + "\n").getBytes());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (p != null) {
                    // Stops the sh pipeline before its output stream and the log file are closed.
                    p.destroy();
                }

                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
