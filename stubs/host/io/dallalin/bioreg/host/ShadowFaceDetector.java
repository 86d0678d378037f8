/*
 * Robolectric shadow standing in for Play services Vision's face detector
 * (com.google.android.gms.vision.face.FaceDetector, whose model a device gets from Play services),
 * written from this app's callers (EnrollPhotoFragment, UpdatePhotoFragment, main/FaceGraphic), for
 * running the app under Robolectric.
 *
 * It is always operational. In a frame it finds at most one face, id 0, facing the camera (Euler
 * angles 0, probabilities uncomputed): the box around the pixels whose brightness differs by more
 * than 40 from the frame's top-left pixel (taken as the background). A frame with no such pixel, as
 * a black one, has no face.
 */
package io.dallalin.bioreg.host;

import android.graphics.PointF;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Contour;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.gms.vision.face.Landmark;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

@Implements(value = FaceDetector.class, isInAndroidSdk = false)
public class ShadowFaceDetector {

    private static final int DIFFERENCE = 40;

    @Implementation
    protected boolean isOperational() {
        return true;
    }

    @Implementation
    protected SparseArray<Face> detect(Frame frame) {
        ByteBuffer luma = frame.getGrayscaleImageData();
        int width = frame.getMetadata().getWidth();
        int height = frame.getMetadata().getHeight();
        int background = luma.get(0) & 0xff;
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Math.abs((luma.get(y * width + x) & 0xff) - background) > DIFFERENCE) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        SparseArray<Face> faces = new SparseArray<>();
        if (right >= 0) {
            faces.append(0, new Face(0, new PointF((left + right + 1) / 2f, (top + bottom + 1) / 2f), right - left + 1, bottom - top + 1, 0f, 0f, 0f,
                    new Landmark[0], new Contour[0], Face.UNCOMPUTED_PROBABILITY, Face.UNCOMPUTED_PROBABILITY,
                    Face.UNCOMPUTED_PROBABILITY, Face.UNCOMPUTED_PROBABILITY));
        }
        return faces;
    }

    @Implementation
    protected void release() {
    }
}
