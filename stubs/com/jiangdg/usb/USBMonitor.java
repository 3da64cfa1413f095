// Stand-in for AndroidUSBCamera's USB monitor (com.jiangdg.usb), not served here. It plays the
// library on Android's own USB API: attach/detach broadcasts, UsbManager permission (answered by
// the ACTION_USB_PERMISSION broadcast that the permission PendingIntent carries) and one open
// UsbDeviceConnection per control block. Callbacks arrive on the main looper.
package com.jiangdg.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.jiangdg.ausbc.callback.IDeviceConnectCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps one control block per device name from its first connect until the device detaches or
 * destroy() runs, so a repeated connect reuses the open connection. A block from openAgain() is
 * not kept, so only its caller closes it. Only the attach and detach broadcasts heard after
 * register() reach the listener.
 */
public final class USBMonitor {
    public static final String ACTION_USB_PERMISSION = "com.jiangdg.usb.USB_PERMISSION";

    private final Context context;
    private final UsbManager usbManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final HashMap<String, UsbControlBlock> ctrlBlocks = new HashMap<>();
    private IDeviceConnectCallBack listener;
    private boolean registered;

    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                if (device != null && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    processConnect(device);
                } else {
                    processCancel(device);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                if (device != null) tell(Event.ATTACH, device, null);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                if (device == null) return;
                // The device's block is closed first (onDisConnectDec), then the detach is told.
                UsbControlBlock block = ctrlBlocks.remove(device.getDeviceName());
                if (block != null) block.close();
                tell(Event.DETACH, device, null);
            }
        }
    };

    public USBMonitor(Context context, IDeviceConnectCallBack listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
        this.listener = listener;
    }

    public void register() {
        if (registered) return;
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(usbReceiver, filter);
        }
        registered = true;
    }

    public void unregister() {
        if (!registered) return;
        registered = false;
        try {
            context.unregisterReceiver(usbReceiver);
        } catch (IllegalArgumentException ignored) {
        }
    }

    /** Unregisters, closes the blocks handed out and drops the listener: nothing is told after. */
    public void destroy() {
        unregister();
        for (UsbControlBlock block : new ArrayList<>(ctrlBlocks.values())) block.close();
        ctrlBlocks.clear();
        listener = null;
    }

    public List<UsbDevice> getDeviceList() {
        return new ArrayList<>(usbManager.getDeviceList().values());
    }

    public boolean hasPermission(UsbDevice device) {
        return device != null && usbManager.hasPermission(device);
    }

    public boolean isAttached(UsbDevice device) {
        return device != null && usbManager.getDeviceList().containsKey(device.getDeviceName());
    }

    /** Granted devices connect at once; others get the system's permission request. */
    public void requestPermission(UsbDevice device) {
        if (device == null) {
            processCancel(null);
        } else if (usbManager.hasPermission(device)) {
            processConnect(device);
        } else {
            Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
            try {
                usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, flags));
            } catch (Exception e) {
                processCancel(device);
            }
        }
    }

    private void processConnect(UsbDevice device) {
        UsbControlBlock block = ctrlBlocks.get(device.getDeviceName());
        if (block == null) {
            block = new UsbControlBlock(this, device);
            ctrlBlocks.put(device.getDeviceName(), block);
        }
        tell(Event.CONNECT, device, block);
    }

    private void processCancel(UsbDevice device) {
        tell(Event.CANCEL, device, null);
    }

    private enum Event { ATTACH, DETACH, CONNECT, DISCONNECT, CANCEL }

    /** Posts one callback on the main looper; a listener dropped by destroy() hears nothing. */
    private void tell(final Event event, final UsbDevice device, final UsbControlBlock block) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IDeviceConnectCallBack l = listener;
                if (l == null) return;
                switch (event) {
                    case ATTACH: l.onAttachDev(device); break;
                    case DETACH: l.onDetachDec(device); break;
                    case CONNECT: l.onConnectDev(device, block); break;
                    case DISCONNECT: l.onDisConnectDec(device, block); break;
                    default: l.onCancelDev(device); break;
                }
            }
        });
    }

    /** An open connection to one device; closing an open block tells onDisConnectDec. */
    public static final class UsbControlBlock {
        private final USBMonitor monitor;
        private final UsbDevice device;
        private UsbDeviceConnection connection;

        UsbControlBlock(USBMonitor monitor, UsbDevice device) {
            this.monitor = monitor;
            this.device = device;
            this.connection = monitor.usbManager.openDevice(device);
        }

        public UsbDeviceConnection getConnection() {
            return connection;
        }

        /** A second connection to the same device, as the camera opens it. */
        public UsbControlBlock openAgain() {
            return new UsbControlBlock(monitor, device);
        }

        public boolean isAttached() {
            return monitor.isAttached(device);
        }

        public void close() {
            if (connection == null) return;
            connection.close();
            connection = null;
            monitor.tell(Event.DISCONNECT, device, this);
        }
    }
}
