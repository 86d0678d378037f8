/*
 * Stand-in for the Suprema BioMini SDK's device factory, written from its callers in this app
 * (BiominiOps.kt), for running the app under Robolectric with no device.
 *
 * Devices come from USB: addDevice(UsbDevice) makes a reader on it and reports DEVICE_ATTACHED
 * through onDeviceChange. Any USB device counts as a reader.
 * A capture reads the image named by the system property bioreg.fingerprint; see
 * io.dallalin.bioreg.stub.FingerImages. While none is named (no finger on the sensor), a running
 * capture waits and calls no responder until it is aborted; only with ParameterType.TIMEOUT above 0
 * does it end in onCaptureError (ERROR_NO_IMAGE) after that many milliseconds with no finger.
 */
package com.suprema;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.dallalin.bioreg.stub.FingerImages;

public abstract class BioMiniFactory implements IUsbEventHandler {

    /** onCaptureError code when no fingerprint image is supplied within TIMEOUT. */
    static final int ERROR_NO_IMAGE = 10;
    /** Time between two frames of a running capture. */
    static final long FRAME_MILLIS = 200;

    private final List<Device> devices = new CopyOnWriteArrayList<>();
    private volatile boolean closed;

    public BioMiniFactory(Context context) {
    }

    @Override
    public abstract void onDeviceChange(DeviceChangeEvent event, Object device);

    /**
     * Makes a reader on device and reports it attached; false if it is null or already added, or
     * if the factory is closed.
     */
    public boolean addDevice(UsbDevice device) {
        synchronized (devices) {
            if (device == null || closed) return false;
            for (Device d : devices) {
                if (d.isEqual(device)) return false;
            }
            devices.add(new Device(device));
        }
        onDeviceChange(DeviceChangeEvent.DEVICE_ATTACHED, device);
        return true;
    }

    public int getDeviceCount() {
        return devices.size();
    }

    /** The index-th reader added, or null. */
    public IBioMiniDevice getDevice(int index) {
        synchronized (devices) {
            return index >= 0 && index < devices.size() ? devices.get(index) : null;
        }
    }

    /** Stops every capture and forgets every reader; the factory takes no more. */
    public void close() {
        synchronized (devices) {
            closed = true;
            for (Device d : devices) {
                d.abortCapturing();
            }
            devices.clear();
        }
    }

    private static final class Device implements IBioMiniDevice {
        private final UsbDevice usb;
        private final Map<ParameterType, Long> parameters = new EnumMap<>(ParameterType.class);
        private volatile Thread capture;
        private volatile FingerImages.Raster lastImage;

        Device(UsbDevice usb) {
            this.usb = usb;
        }

        @Override
        public synchronized Parameter getParameter(ParameterType type) {
            Long value = parameters.get(type);
            return new Parameter(type, value == null ? 0 : value);
        }

        @Override
        public synchronized boolean setParameter(Parameter parameter) {
            if (parameter == null || parameter.type == null) return false;
            parameters.put(parameter.type, parameter.value);
            return true;
        }

        @Override
        public boolean clearCaptureImageBuffer() {
            lastImage = null;
            return true;
        }

        @Override
        public synchronized boolean startCapturing(CaptureOption option, CaptureResponder responder) {
            if (responder == null || capture != null) return false;
            CaptureOption opt = option != null ? option : new CaptureOption();
            capture = new Thread(() -> captureLoop(opt, responder), "BioMini capture");
            capture.setDaemon(true);
            capture.start();
            return true;
        }

        private void captureLoop(CaptureOption option, CaptureResponder responder) {
            Thread self = Thread.currentThread();
            long fingerAt = System.currentTimeMillis();
            try {
                while (capture == self) {
                    FingerImages.Raster image = FingerImages.load();
                    if (image == null) {
                        long timeout = getParameter(ParameterType.TIMEOUT).value;
                        if (timeout <= 0 || System.currentTimeMillis() - fingerAt < timeout) {
                            Thread.sleep(FRAME_MILLIS);
                            continue;
                        }
                        stop(self);
                        responder.onCaptureError(this, ERROR_NO_IMAGE,
                                "No fingerprint image (system property " + FingerImages.PROPERTY + ")");
                        return;
                    }
                    lastImage = image;
                    fingerAt = System.currentTimeMillis();
                    int quality = FingerImages.quality(image.pixels);
                    Bitmap bitmap = option.captureImage ? toBitmap(image) : null;
                    TemplateData template = option.extractParam != null && option.extractParam.captureTemplate
                            ? new TemplateData(FingerImages.template(image.pixels, image.width, image.height), quality)
                            : null;
                    if (!responder.onCaptureEx(this, bitmap, template, new FingerState(quality > 0))) {
                        return;
                    }
                    Thread.sleep(FRAME_MILLIS);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                stop(self);
            }
        }

        private synchronized void stop(Thread thread) {
            if (capture == thread) capture = null;
        }

        private static Bitmap toBitmap(FingerImages.Raster image) {
            int[] colors = new int[image.width * image.height];
            for (int i = 0; i < colors.length; i++) {
                int v = image.pixels[i] & 0xFF;
                colors[i] = 0xFF000000 | v << 16 | v << 8 | v;
            }
            return Bitmap.createBitmap(colors, image.width, image.height, Bitmap.Config.ARGB_8888);
        }

        @Override
        public synchronized boolean abortCapturing() {
            capture = null;
            return true;
        }

        @Override
        public boolean isCapturing() {
            return capture != null;
        }

        @Override
        public byte[] getCaptureImageAsWsq(int width, int height, float bitRate, int rotation) {
            FingerImages.Raster image = lastImage;
            if (image == null) return null;
            if (width <= 0 || height <= 0) {
                return FingerImages.toWsq(image.pixels, image.width, image.height);
            }
            return FingerImages.toWsq(
                    FingerImages.resize(image.pixels, image.width, image.height, width, height),
                    width, height);
        }

        @Override
        public boolean verify(byte[] template1, byte[] template2) {
            return FingerImages.matches(template1, template2);
        }

        @Override
        public boolean isEqual(Object device) {
            return device == this || usb.equals(device);
        }
    }
}
