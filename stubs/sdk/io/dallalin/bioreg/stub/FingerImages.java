/*
 * Shared helper of the fingerprint-reader stand-ins (Suprema BioMini, Pelnofen Bione and the
 * Pelnofen FingerprintScanner shadow). They are written from the app's callers, for running the
 * app under Robolectric with no device; none of this is vendor code.
 *
 * The "finger on the sensor" is an image file named by the system property bioreg.fingerprint,
 * read again at each capture. A missing or unreadable file means no finger.
 * The file is read as an 8-bit greyscale raster, whatever its format:
 *  - a binary PGM (P5, maxval up to 255) gives its width and height in its header;
 *  - any other file is taken as raw 8-bit pixels laid out as a square-ish raster:
 *    width = floor(sqrt(size)), height = size / width; bytes left over are dropped.
 *    (A compressed file such as PNG or JPEG is therefore read as noise: use PGM or raw.)
 * Dark pixels are ridges, light ones background.
 *
 * Quality (0..100): ridge balance times contrast. Ridge balance is 2 * min(d, 1 - d) where d is
 * the share of pixels darker than 128; contrast is the standard deviation of the pixels over 64,
 * capped at 1. A blank (all white) or all black image scores 0.
 * Template: the SHA-256 of the width, the height and the pixels, so the same image always gives
 * the same template and two different images give different templates; matching is equality.
 */
package io.dallalin.bioreg.stub;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public final class FingerImages {

    /** System property naming the fingerprint image file. */
    public static final String PROPERTY = "bioreg.fingerprint";
    /** Resolution reported for every image; the file carries none. */
    public static final int DPI = 500;
    /** Size of the blank image a sensor gives when no finger is on it. */
    public static final int BLANK_SIZE = 256;

    private static final byte[] WSQ_MAGIC = "STANDIN-WSQ".getBytes(StandardCharsets.US_ASCII);

    private FingerImages() {
    }

    /** An 8-bit greyscale raster, rows top to bottom. */
    public static final class Raster {
        public final byte[] pixels;
        public final int width;
        public final int height;

        public Raster(byte[] pixels, int width, int height) {
            this.pixels = pixels;
            this.width = width;
            this.height = height;
        }
    }

    /** The image currently "on the sensor", or null when there is none. */
    public static Raster load() {
        String path = System.getProperty(PROPERTY);
        if (path == null || path.isEmpty()) {
            return null;
        }
        byte[] file;
        try {
            file = Files.readAllBytes(Paths.get(path));
        } catch (IOException | RuntimeException e) {
            return null;
        }
        if (file.length > 1 && file[0] == 'P' && file[1] == '5') {
            return pgm(file);
        }
        if (file.length == 0) {
            return null;
        }
        int width = (int) Math.sqrt(file.length);
        int height = file.length / width;
        return new Raster(Arrays.copyOf(file, width * height), width, height);
    }

    /** Binary PGM: "P5" width height maxval, separated by white space, "#" comments allowed. */
    private static Raster pgm(byte[] file) {
        int[] values = new int[3];
        int pos = 2;
        for (int i = 0; i < 3; i++) {
            while (pos < file.length && (Character.isWhitespace(file[pos]) || file[pos] == '#')) {
                if (file[pos] == '#') {
                    while (pos < file.length && file[pos] != '\n') pos++;
                } else {
                    pos++;
                }
            }
            int start = pos;
            while (pos < file.length && file[pos] >= '0' && file[pos] <= '9' && pos - start < 9) {
                values[i] = values[i] * 10 + (file[pos++] - '0');
            }
            if (pos == start) return null;
        }
        pos++; // the single white space after maxval
        int width = values[0], height = values[1], maxval = values[2];
        if (width <= 0 || height <= 0 || maxval <= 0 || maxval > 255
                || (long) width * height > file.length - (long) pos) {
            return null;
        }
        byte[] pixels = Arrays.copyOfRange(file, pos, pos + width * height);
        if (maxval < 255) {
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = (byte) (Math.min(maxval, pixels[i] & 0xFF) * 255 / maxval);
            }
        }
        return new Raster(pixels, width, height);
    }

    /** An all-white raster: what the sensor sees with no finger on it. */
    public static Raster blank() {
        byte[] pixels = new byte[BLANK_SIZE * BLANK_SIZE];
        Arrays.fill(pixels, (byte) 0xFF);
        return new Raster(pixels, BLANK_SIZE, BLANK_SIZE);
    }

    /** Quality 0..100, see the top of this file. */
    public static int quality(byte[] pixels) {
        if (pixels == null || pixels.length == 0) return 0;
        long dark = 0;
        double sum = 0, sumSq = 0;
        for (byte b : pixels) {
            int v = b & 0xFF;
            if (v < 128) dark++;
            sum += v;
            sumSq += (double) v * v;
        }
        double n = pixels.length;
        double d = dark / n;
        double mean = sum / n;
        double sd = Math.sqrt(Math.max(0, sumSq / n - mean * mean));
        double q = 100 * Math.min(1, 2 * Math.min(d, 1 - d)) * Math.min(1, sd / 64);
        return (int) Math.round(q);
    }

    /** Template of a raster, see the top of this file. */
    public static byte[] template(byte[] pixels, int width, int height) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(ByteBuffer.allocate(8).putInt(width).putInt(height).array());
            sha.update(pixels, 0, width * height);
            return sha.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether two templates come from the same image. */
    public static boolean matches(byte[] a, byte[] b) {
        return a != null && b != null && a.length > 0 && MessageDigest.isEqual(a, b);
    }

    /** Nearest-neighbour resampling to newWidth x newHeight. */
    public static byte[] resize(byte[] pixels, int width, int height, int newWidth, int newHeight) {
        byte[] out = new byte[newWidth * newHeight];
        for (int y = 0; y < newHeight; y++) {
            int sy = (int) ((long) y * height / newHeight);
            for (int x = 0; x < newWidth; x++) {
                out[y * newWidth + x] = pixels[sy * width + (int) ((long) x * width / newWidth)];
            }
        }
        return out;
    }

    /**
     * Stand-in for a WSQ file: no compression, a container of its own. ASCII "STANDIN-WSQ", then
     * width and height as big-endian 32-bit integers, then the pixels row by row.
     */
    public static byte[] toWsq(byte[] pixels, int width, int height) {
        return ByteBuffer.allocate(WSQ_MAGIC.length + 8 + width * height)
                .put(WSQ_MAGIC).putInt(width).putInt(height).put(pixels, 0, width * height)
                .array();
    }

    /** A real BMP file: 8 bits per pixel, 256-grey palette, bottom-up rows padded to 4 bytes. */
    public static byte[] toBmp(byte[] pixels, int width, int height) {
        int rowSize = (width + 3) & ~3;
        int offset = 14 + 40 + 256 * 4;
        int imageSize = rowSize * height;
        int pixelsPerMetre = (int) Math.round(DPI / 0.0254);
        ByteBuffer bmp = ByteBuffer.allocate(offset + imageSize).order(ByteOrder.LITTLE_ENDIAN);
        bmp.put((byte) 'B').put((byte) 'M').putInt(offset + imageSize).putInt(0).putInt(offset);
        bmp.putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 8)
                .putInt(0).putInt(imageSize).putInt(pixelsPerMetre).putInt(pixelsPerMetre)
                .putInt(256).putInt(256);
        for (int i = 0; i < 256; i++) {
            bmp.put((byte) i).put((byte) i).put((byte) i).put((byte) 0);
        }
        for (int y = height - 1; y >= 0; y--) {
            bmp.put(pixels, y * width, width);
            bmp.position(bmp.position() + rowSize - width);
        }
        return bmp.array();
    }
}
