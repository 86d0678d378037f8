/*
 * Stand-in for the Suprema BioMini SDK's USB event handler, written from its callers in this app
 * (BiominiOps.kt), for running the app under Robolectric with no device.
 */
package com.suprema;

public interface IUsbEventHandler {

    enum DeviceChangeEvent {
        DEVICE_ATTACHED,
        DEVICE_DETACHED
    }

    /** device is the UsbDevice that came or went. */
    void onDeviceChange(DeviceChangeEvent event, Object device);
}
