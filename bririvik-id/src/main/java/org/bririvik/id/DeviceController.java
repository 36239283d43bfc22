/*
 * Wraps a native device controller behind a Java API. Construction reads config.ini into config,
 * initialize hands that config to native createController and keeps the returned handle, and each
 * wrapper forwards that handle to its native call. Calls must follow that order, because the
 * wrappers pass whatever the handle holds, which is 0 before initialize and after destroy.
 * detectDeviceSerial does not use the handle; it queries Windows for matching USB devices instead.
 */
package org.bririvik.id;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DeviceController {
    boolean initialized = false;
    CidadParam config = new CidadParam();
    /**
     * Native controller handle, where 0 means none is held; destroy depends on this to release the
     * handle once.
     */
    private long controllerHandle;
    /**
     * Initial value returned by getDeviceSerial until detectDeviceSerial replaces it.
     */
    private String deviceSerial = "000-0000";

    static {
        // Both libraries load once when the class is initialised; if either is missing,
        // System.loadLibrary throws UnsatisfiedLinkError and class initialisation fails.
        System.loadLibrary("libcidad");
        System.loadLibrary("DeviceController");
    }

    public DeviceController(String name) {
        try {
            // The relative path resolves against the working directory. If the file cannot be
            // read, config keeps its field defaults, but a NumberFormatException from a malformed
            // value is not caught here.
            this.config.readConfig(null, "config.ini");
        } catch (IOException e) {
        }
    }

    public void initialize() {
        // createController receives config as it stands at this point, so settings such as
        // setUsbCamGuid must be applied before this call.
        this.controllerHandle = this.createController(this.config);
        this.initialized = true;
    }

    @Override
    protected void finalize() {
        // destroy can be reached both directly and from finalization; it releases the handle once.
        this.destroy();
    }

    public void destroy() {
        if (this.controllerHandle != 0) {
            this.destroyController(this.controllerHandle);
            this.controllerHandle = 0;
        }
    }

    private native boolean registerCitizenAuthorizedPhoto(String photo, long handle);

    private native long createController(CidadParam param);

    private native void destroyController(long handle);

    private native CidadFaceInfoArray detectFace(long handle);

    private native CidadDeviceStatus getDeviceStatus(long handle);

    private native void openMRZReader(long handle);

    private native CidadMRZInfo readMRZ(long handle);

    private native boolean clearFaceBank(long handle);

    private native void closeMRZReader(long handle);

    private native void openFaceDetector(long handle);

    private native void closeFaceDetector(long handle);

    /**
     * Always updates the face camera name, but returns true only before initialize, while the
     * value can still reach createController.
     */
    public boolean setUsbCamGuid(String usbCamGUID) {
        this.config.facereg.usbCamGUID = usbCamGUID;
        return !this.initialized;
    }

    public String getUsbCamGuid() {
        return this.config.facereg.usbCamGUID;
    }

    public String getDeviceSerial() {
        return this.deviceSerial;
    }

    /**
     * Windows-only: runs wmic through CMD and keeps output lines containing both identifiers
     * tested below, then stores the parsed result in deviceSerial.
     */
    public String detectDeviceSerial() {
        StringBuilder output = new StringBuilder();
        Runtime runtime = Runtime.getRuntime();

        try {
            Process process = runtime.exec(new String[]{"CMD", "/C", "wmic path Win32_PnPEntity where \"PNPClass='USB' AND NOT PNPDeviceID IS NULL\" get PNPDeviceID"});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains("VID_31AA") && line.contains("PID_3001")) {
                    output.append(line).append("\n");
                }
            }
            reader.close();
            // Waits for the command to exit only after its output has been read. If an exception
            // is printed, parsing continues with whatever lines were collected.
            process.waitFor();

        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }

        // the serial is the last backslash-separated part of the device id
        String[] parts = output.toString().trim().split("\\\\");

        // With no matching line, splitting the empty output yields a single empty element, so the
        // serial becomes empty. With several matching lines, the value comes from the last one.
        this.deviceSerial = parts[parts.length - 1];

        return this.deviceSerial;
    }

    public CidadFaceInfoArray detectFaceInfo() {
        return this.detectFace(this.controllerHandle);
    }

    public CidadDeviceStatus fetchDeviceStatus() {
        return this.getDeviceStatus(this.controllerHandle);
    }

    public void startMrzReader() {
        this.openMRZReader(this.controllerHandle);
    }

    public CidadMRZInfo readMrzInfo() {
        return this.readMRZ(this.controllerHandle);
    }

    public boolean clearFaces() {
        return this.clearFaceBank(this.controllerHandle);
    }

    public void stopMrzReader() {
        this.closeMRZReader(this.controllerHandle);
    }

    public void startFaceDetector() {
        this.openFaceDetector(this.controllerHandle);
    }

    public void stopFaceDetector() {
        this.closeFaceDetector(this.controllerHandle);
    }

    public boolean registerCitizenPhoto(String photo) {
        return this.registerCitizenAuthorizedPhoto(photo, this.controllerHandle);
    }
}
