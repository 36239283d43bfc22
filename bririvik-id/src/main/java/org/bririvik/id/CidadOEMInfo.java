/*
 * Plain holder for device identity and version strings plus a transaction count, all public and
 * set together by the single constructor.
 */
package org.bririvik.id;

public class CidadOEMInfo {
    public String imei;
    public String type;
    public String manufactureName;
    public String firmwareVersion;
    public String hardwareVersion;
    public String controllerVersion;
    public int transactionCount;
    public String modelName;

    /**
     * The int transactionCount is the seventh argument, between controllerVersion and modelName,
     * so positional callers must place it there.
     */
    public CidadOEMInfo(String imei, String type, String manufactureName, String firmwareVersion,
                        String hardwareVersion, String controllerVersion, int transactionCount, String modelName) {
        this.imei = imei;
        this.type = type;
        this.manufactureName = manufactureName;
        this.firmwareVersion = firmwareVersion;
        this.hardwareVersion = hardwareVersion;
        this.controllerVersion = controllerVersion;
        this.transactionCount = transactionCount;
        this.modelName = modelName;
    }
}
