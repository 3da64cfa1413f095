package app.camera;

/** 将 resizing 置为 false 的 Runnable */
public final class ResetFlagTask implements Runnable {
    public final UsbCameraManager controller;
    public ResetFlagTask(UsbCameraManager controller) { this.controller = controller; }
    /**
     * Clears resizing so attach, connect and disconnect are handled again.
     */
    @Override public void run() { controller.resizing = false; }
}
