/*
 * Document number, birth date and expiry date from the MRZ as strings, with an isValid flag,
 * returned by DeviceController.readMrzInfo.
 */
package org.bririvik.id;

public class CidadMRZInfo {
    public String documentNumber;
    public String birthDate;
    public String expireDate;
    public boolean isValid = false;

    public CidadMRZInfo(String documentNumber, String birthDate, String expireDate, boolean isValid) {
        this.documentNumber = documentNumber;
        this.birthDate = birthDate;
        this.expireDate = expireDate;
        this.isValid = isValid;
    }
}
