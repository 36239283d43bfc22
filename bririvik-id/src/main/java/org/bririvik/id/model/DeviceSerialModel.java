/*
 * Device status message tagged DEVICE_STATUS that holds readiness, whether the MRZ reader and the
 * face detector are open, and a serial number; the flags are independent, with no checks between
 * them.
 */
package org.bririvik.id.model;

public class DeviceSerialModel extends ConcurrentModel{
    private boolean ready;
    private boolean mrzReaderOpen;
    private boolean faceDetectorOpen;
    /**
     * Defaults to NO_SERIAL, so getSerialNumber returns null only after setSerialNumber(null).
     */
    private String  serialNumber = "NO_SERIAL";

    public boolean isReady() {
        return ready;
    }
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isMrzReaderOpen() {
        return mrzReaderOpen;
    }

    public void setMrzReaderOpen(boolean mrzReaderOpen) {
        this.mrzReaderOpen = mrzReaderOpen;
    }

    public boolean isFaceDetectorOpen() {
        return faceDetectorOpen;
    }

    public void setFaceDetectorOpen(boolean faceDetectorOpen) {
        this.faceDetectorOpen = faceDetectorOpen;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Sets all three flags to false explicitly, matching the Java defaults.
     */
    public DeviceSerialModel() {
        this.type = DEVICE_STATUS;
        this.ready = false;
        this.mrzReaderOpen = false;
        this.faceDetectorOpen = false;
    }
}
