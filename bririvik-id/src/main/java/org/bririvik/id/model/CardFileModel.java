/*
 * Holds one file read from the card in the data field that matches its name. Its type is "SODFile"
 * whatever the name, so the dispatcher adds every instance to the citizen model as a SOD_FILE
 * event. Only one data field is filled per instance.
 */
package org.bririvik.id.model;

public class CardFileModel extends ConcurrentModel {

    String fileName;
    byte[] dg1Data;
    byte[] dg2Data;
    byte[] dg13Data;
    byte[] dg14Data;
    byte[] dg15Data;
    byte[] sodData;

    public byte[] getDg1Data() {
        return dg1Data;
    }

    public void setDg1Data(byte[] dg1Data) {
        this.dg1Data = dg1Data;
    }

    public byte[] getDg2Data() {
        return dg2Data;
    }

    public void setDg2Data(byte[] dg2Data) {
        this.dg2Data = dg2Data;
    }

    public byte[] getDg13Data() {
        return dg13Data;
    }

    public void setDg13Data(byte[] dg13Data) {
        this.dg13Data = dg13Data;
    }

    public byte[] getDg14Data() {
        return dg14Data;
    }

    public void setDg14Data(byte[] dg14Data) {
        this.dg14Data = dg14Data;
    }

    public byte[] getDg15Data() {
        return dg15Data;
    }

    public void setDg15Data(byte[] dg15Data) {
        this.dg15Data = dg15Data;
    }

    public byte[] getSodData() {
        return sodData;
    }

    public void setSodData(byte[] sodData) {
        this.sodData = sodData;
    }

    /**
     * Only "DG1", "DG2", "DG13", "DG14" and "DG15" fill a data field. Any other name, "SOD"
     * included, leaves all data fields null and keeps only fileName, so sodData is set only
     * through its setter. A null fileName throws NullPointerException from the string switch.
     */
    public CardFileModel(String fileName, byte[] fileData) {
        this.fileName = fileName;
        switch (fileName) {
            case "DG1":
                this.dg1Data = fileData;
                break;
            case "DG2":
                this.dg2Data = fileData;
                break;
            case "DG13":
                this.dg13Data = fileData;
                break;
            case "DG14":
                this.dg14Data = fileData;
                break;
            case "DG15":
                this.dg15Data = fileData;
                break;
            default:
                break;

        }
        this.type = "SODFile";
    }
}
