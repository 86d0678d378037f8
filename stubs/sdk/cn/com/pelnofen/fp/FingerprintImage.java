/*
 * Stand-in for the Pelnofen fingerprint SDK's FingerprintImage, written from its callers in this
 * app (FingerprintScanner.java, PelnofenOps.kt), for running the app under Robolectric with no
 * device. Conversions: see io.dallalin.bioreg.stub.FingerImages (BMP is a real BMP file, WSQ is a
 * stand-in container without compression).
 */
package cn.com.pelnofen.fp;

import io.dallalin.bioreg.stub.FingerImages;

/** An 8-bit greyscale fingerprint image, rows top to bottom. */
public class FingerprintImage {

    final byte[] raw;
    final int width;
    final int height;
    final int dpi;

    public FingerprintImage(byte[] raw, int width, int height, int dpi) {
        this.raw = raw;
        this.width = width;
        this.height = height;
        this.dpi = dpi;
    }

    public byte[] convert2Wsq() {
        return FingerImages.toWsq(raw, width, height);
    }

    public byte[] convert2Bmp() {
        return FingerImages.toBmp(raw, width, height);
    }
}
