package org.bririvik.id.model;

/**
 * MRZ read by the camera; CardTask reads the chip with its document number.
 */
public class MRZInfoModel extends ConcurrentModel {
    private String documentNumber;
    private String birthDate;
    private String expireDate;

    public MRZInfoModel() {
        this.type = MRZ_INFO;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }
}
