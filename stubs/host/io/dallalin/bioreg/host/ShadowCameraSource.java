/*
 * Robolectric shadow standing in for the device camera behind Play services Vision's CameraSource
 * (com.google.android.gms.vision.CameraSource and its Builder), written from this app's callers
 * (EnrollPhotoFragment, UpdatePhotoFragment, io.dallalin.bioreg.app.mlkit.CameraSourcePreview), for
 * running the app under Robolectric with no camera.
 *
 * The camera sees the picture named by the system property bioreg.photo (any image BitmapFactory
 * reads), or darkness (a black frame) when none is given or it can't be read. Started on a surface,
 * it hands the detector a preview frame at the requested rate: the picture stretched to the
 * requested preview size, upright for the screen's orientation (sides swapped in portrait), as NV21
 * with rotation 0. takePicture hands back the picture (or the black frame) as a JPEG on the main
 * thread, as a camera's callbacks arrive.
 */
package io.dallalin.bioreg.host;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

@Implements(value = CameraSource.class, isInAndroidSdk = false)
public class ShadowCameraSource {

    /** System property naming the picture file the camera sees. */
    public static final String PROPERTY = "bioreg.photo";

    @RealObject
    private CameraSource real;
    private Context context;
    private Detector<?> detector;
    private int facing = CameraSource.CAMERA_FACING_BACK;
    private int width = 1024;
    private int height = 768;
    private float fps = 30.0f;
    private Thread frames;

    @Implementation
    protected CameraSource start(SurfaceHolder holder) {
        if (frames != null) return real;
        boolean portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        int w = portrait ? Math.min(width, height) : Math.max(width, height);
        int h = portrait ? Math.max(width, height) : Math.min(width, height);
        Bitmap picture = picture();
        byte[] nv21 = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
        if (picture != null) {
            int[] pixels = new int[w * h];
            Bitmap.createScaledBitmap(picture, w, h, true).getPixels(pixels, 0, w, 0, 0, w, h);
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                nv21[i] = (byte) ((299 * ((p >> 16) & 0xff) + 587 * ((p >> 8) & 0xff) + 114 * (p & 0xff)) / 1000);
            }
        }
        long period = (long) (1000 / fps);
        frames = new Thread(() -> {
            for (int id = 0; !Thread.currentThread().isInterrupted(); id++) {
                detector.receiveFrame(new Frame.Builder()
                        .setImageData(ByteBuffer.wrap(nv21), w, h, ImageFormat.NV21)
                        .setId(id).setTimestampMillis(System.currentTimeMillis()).build());
                try {
                    Thread.sleep(period);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "camera-stand-in");
        frames.setDaemon(true);
        frames.start();
        return real;
    }

    @Implementation
    protected void stop() {
        Thread running = frames;
        frames = null;
        if (running == null) return;
        running.interrupt();
        try {
            running.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Implementation
    protected void release() {
        stop();
    }

    @Implementation
    protected Size getPreviewSize() {
        return new Size(width, height);
    }

    @Implementation
    protected int getCameraFacing() {
        return facing;
    }

    @Implementation
    protected void takePicture(CameraSource.ShutterCallback shutter, CameraSource.PictureCallback jpeg) {
        Bitmap picture = picture();
        if (picture == null) picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (shutter != null) shutter.onShutter();
            if (jpeg != null) jpeg.onPictureTaken(out.toByteArray());
        });
    }

    private static Bitmap picture() {
        String file = System.getProperty(PROPERTY);
        return file == null ? null : BitmapFactory.decodeFile(file);
    }

    /** The builder as the fragments use it: detector, requested preview size, facing and rate. */
    @Implements(value = CameraSource.Builder.class, isInAndroidSdk = false)
    public static class ShadowBuilder {

        @RealObject
        private CameraSource.Builder real;
        private final ShadowCameraSource settings = new ShadowCameraSource();

        @Implementation
        protected void __constructor__(Context context, Detector<?> detector) {
            settings.context = context;
            settings.detector = detector;
        }

        @Implementation
        protected CameraSource.Builder setRequestedFps(float fps) {
            settings.fps = fps;
            return real;
        }

        @Implementation
        protected CameraSource.Builder setRequestedPreviewSize(int width, int height) {
            settings.width = width;
            settings.height = height;
            return real;
        }

        @Implementation
        protected CameraSource.Builder setFacing(int facing) {
            settings.facing = facing;
            return real;
        }

        @Implementation
        protected CameraSource.Builder setAutoFocusEnabled(boolean enabled) {
            return real;
        }

        @Implementation
        protected CameraSource build() {
            CameraSource source = ReflectionHelpers.callConstructor(CameraSource.class);
            ShadowCameraSource shadow = Shadow.extract(source);
            shadow.context = settings.context;
            shadow.detector = settings.detector;
            shadow.facing = settings.facing;
            shadow.width = settings.width;
            shadow.height = settings.height;
            shadow.fps = settings.fps;
            return source;
        }
    }
}
