// Stand-in for AndroidUSBCamera's (com.jiangdg.ausbc) USB device callback; the library is not
// served here.
package com.jiangdg.ausbc.callback;

import android.hardware.usb.UsbDevice;

import com.jiangdg.usb.USBMonitor;

public interface IDeviceConnectCallBack {
    void onAttachDev(UsbDevice device);

    void onDetachDec(UsbDevice device);

    void onConnectDev(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock);

    void onDisConnectDec(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock);

    void onCancelDev(UsbDevice device);
}
