/*
 * Holds one citizen's ID-card text alongside reader, face-detection, authentication and status
 * values that other code sets and reads through plain accessors. Card text arrives in one of three
 * ways: as ten loose strings, from an IdCardData object through the one-argument constructor or
 * setCitizenInfo, or as blanks through the no-argument constructor, which calls reset(). reset()
 * blanks only the text fields, so an instance reused between reads keeps its old statuses, flags,
 * photo and face data unless callers set them again. The static encode helper turns a stream's
 * bytes into Base64 text and does not touch instance state.
 */
package org.bririvik.id.model;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;

import org.bririvik.id.SICI;
import org.bririvik.id.IdCardData;

/**
 * Holds one citizen's card data together with the reader, face and authentication state reported
 * with it; type is always CITIZEN_TYPE when built by any constructor here.
 */
public class CitizenInfoModel extends ConcurrentModel {
    private SICI.InforStatus inforStatus = SICI.InforStatus.NONE;
    private SICI.FaceStatus faceStatus = SICI.FaceStatus.NONE;
    private SICI.CertStatus certStatus = SICI.CertStatus.NONE;
    /**
     * The card side starts as not ready, while the other three statuses start at NONE.
     */
    private SICI.CardStatus cardStatus = SICI.CardStatus.READER_NOT_READY;
    /**
     * These card text fields hold null or "" depending on which constructor built the instance.
     * Getters return whatever was stored, with no defaulting.
     */
    private String fullName;
    private String cardIssueDate;
    private String placeOfOrigin;
    private String placeOfResident;
    private String ethnic;
    private String religion;
    private String fatherName;
    private String motherName;
    /**
     * Both IdCardData paths fill this from getContactAddress(), so getSpouse() returns that value
     * after a card has been loaded.
     */
    private String spouse;
    private String identifyCharacteristics;
    /**
     * Held as text and set only through setFacePhoto; no method here derives it from photo or
     * faceImage.
     */
    private String facePhoto;
    private String dsCert;
    private String expiredDate;
    private String oldIDCardNumber;
    private String documentNumber;
    private String dayOfBirth;
    private String sex;
    private String errorDetail;
    private String nationality;
    /**
     * The array is stored and returned by reference, so later writes to the caller's array show
     * through getPhoto().
     */
    private byte[] photo;
    private CardFileModel cardFileModel;
    private FaceRectModel faceRectModel;
    /**
     * Raw list stored by reference; the getter, the setter and clearFaceRectModelArray all act on
     * this same instance.
     */
    private ArrayList faceRectModelArrayList  = new ArrayList();
    private BufferedImage faceImage = null;
    /**
     * cardAAAuth and cardPAAuth start false and change only through their setters; nothing in this
     * class derives them from certStatus.
     */
    private boolean cardAAAuth = false;
    private boolean cardPAAuth = false;
    private boolean deviceReady= false;
    private boolean mrzReaderOpen = false;
    private boolean faceDetectorOpen = false;
    /**
     * Sentinel kept until setSerialNumber is called; reset() does not restore it.
     */
    private String   serialNumber = "NO_SERIAL";
    /**
     * Returns null on an instance built by any constructor until setCitizenInfo or setNationality
     * assigns it, because reset() does not touch this field.
     */
    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public CardFileModel getCardFileModel() {
        return cardFileModel;
    }

    public void setCardFileModel(CardFileModel cardFileModel) {
        this.cardFileModel = cardFileModel;
    }

    public FaceRectModel getFaceRectModel() {
        return faceRectModel;
    }

    public void setFaceRectModel(FaceRectModel faceRectModel) {
        this.faceRectModel = faceRectModel;
    }

    public byte[] getPhoto() {
        return photo;
    }

    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }

    public ArrayList getFaceRectModelArrayList() {
        return faceRectModelArrayList;
    }

    /**
     * A null argument is stored as is, after which clearFaceRectModelArray throws
     * NullPointerException.
     */
    public void setFaceRectModelArrayList(ArrayList faceRectModelArrayList) {
        this.faceRectModelArrayList = faceRectModelArrayList;
    }

    /**
     * Clears in place, so a list handed to setFaceRectModelArrayList is emptied for its other
     * holders too.
     */
    public void clearFaceRectModelArray(){
        this.faceRectModelArrayList.clear();
    }

    public BufferedImage getFaceImage() {
        return faceImage;
    }

    public void setFaceImage(BufferedImage faceImage) {
        this.faceImage = faceImage;
    }

    public boolean isCardAAAuth() {
        return cardAAAuth;
    }

    public void setCardAAAuth(boolean cardAAAuth) {
        this.cardAAAuth = cardAAAuth;
    }

    public boolean isCardPAAuth() {
        return cardPAAuth;
    }

    public void setCardPAAuth(boolean cardPAAuth) {
        this.cardPAAuth = cardPAAuth;
    }

    public String getExpiredDate() { return  expiredDate;}

    public void setExpiredDate(String expiredDate) { this.expiredDate = expiredDate;}

    public String getOldIDCardNumber() { return  oldIDCardNumber;}

    public void setOldIDCardNumber(String oldIDCardNumber) { this.oldIDCardNumber = oldIDCardNumber;}

    public String getDocumentNumber() {
        return documentNumber;
    }

    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }

    public String getDayOfBirth() {
        return dayOfBirth;
    }

    public void setDayOfBirth(String dayOfBirth) {
        this.dayOfBirth = dayOfBirth;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public boolean isDeviceReady() {
        return deviceReady;
    }

    public void setDeviceReady(boolean deviceReady) {
        this.deviceReady = deviceReady;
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

    public  SICI.CardStatus getCardStatus(){return cardStatus;}
    public  SICI.InforStatus getInforStatus(){return inforStatus;}
    public  SICI.FaceStatus getFaceStatus(){return faceStatus;}
    public  SICI.CertStatus getCertStatus(){return certStatus;}

    /**
     * These setters assign any value, null included, without looking at the previous one. For
     * example, setCardStatus(null) replaces READER_NOT_READY and getCardStatus() then returns
     * null.
     */
    public void setCardStatus(SICI.CardStatus cardStatus) { this.cardStatus = cardStatus;}
    public void setInforStatus(SICI.InforStatus inforStatus) { this.inforStatus = inforStatus;}
    public void setCertStatus(SICI.CertStatus certStatus) { this.certStatus = certStatus;}
    public void setFaceStatus(SICI.FaceStatus faceStatus) { this.faceStatus = faceStatus;}
    /**
     * Only the ten listed text fields are stored; every other String field stays null.
     */
    public CitizenInfoModel(String fullName, String cardIssueDate, String placeOfOrigin,
                            String placeOfResident, String ethnic, String religion,
                            String fatherName, String motherName, String spouse,
                            String identifyCharacteristics,String remarks,String extraInfo){
        type = CITIZEN_TYPE;
        this.fullName = fullName;
        this.cardIssueDate = cardIssueDate;
        this.placeOfOrigin = placeOfOrigin;
        this.placeOfResident = placeOfResident;
        this.ethnic = ethnic;
        this.religion = religion;
        this.fatherName = fatherName;
        this.motherName = motherName;
        this.spouse = spouse;
        this.identifyCharacteristics = identifyCharacteristics;
    }
    /**
     * reset() makes every text field "" instead of null, so getters on a fresh instance never
     * return null for those fields.
     */
    public  CitizenInfoModel(){
        type = CITIZEN_TYPE;
        // Besides the blanks from reset(), nationality stays null and serialNumber keeps
        // "NO_SERIAL", since neither is part of reset().
        reset();
    }

    /**
     * Overwrites the card-derived fields and nationality in place; photo, face data, statuses,
     * flags and serialNumber keep their current values.
     */
    public void setCitizenInfo(IdCardData idCardData){
        // Reassigning type means a reused instance reports CITIZEN_TYPE after this call, whatever
        // it held before.
        this.type = CITIZEN_TYPE;
        // Values are copied straight from idCardData, so a null from any getter except getReligion
        // is stored as null, not as "".
        this.fullName = idCardData.getFullName();
        this.cardIssueDate = idCardData.getIssueDate();
        this.placeOfOrigin = idCardData.getHomeTown();
        this.placeOfResident = idCardData.getResidence();
        this.ethnic = idCardData.getEthnicity();
        // A null religion throws NullPointerException here; an empty one is replaced by the fixed
        // fallback text.
        if(idCardData.getReligion().equalsIgnoreCase("")){
            this.religion = "Kh\u00f4ng";
        }else {
            this.religion = idCardData.getReligion();
        }
        this.fatherName = idCardData.getFatherName();
        this.motherName = idCardData.getMotherName();
        this.spouse = idCardData.getContactAddress();
        this.identifyCharacteristics = idCardData.getIdentityMark();
        this.expiredDate = idCardData.getExpiryDate();
        this.oldIDCardNumber = idCardData.getOldIdNumber();
        this.documentNumber = idCardData.getCardNumber();
        this.dayOfBirth = idCardData.getDateOfBirth();
        this.sex = idCardData.getGender();
        // Compare a no-argument instance filled by setCitizenInfo(d) with new CitizenInfoModel(d).
        // The first has facePhoto, dsCert and errorDetail as "" and nationality from d, while the
        // second has all four null.
        this.nationality = idCardData.getNationality();
    }

    /**
     * reset() is not called, so facePhoto, dsCert, errorDetail and nationality stay null after
     * this constructor.
     */
    public  CitizenInfoModel(IdCardData idCardData){
        this.type = CITIZEN_TYPE;
        this.fullName = idCardData.getFullName();
        this.cardIssueDate = idCardData.getIssueDate();
        this.placeOfOrigin = idCardData.getHomeTown();
        this.placeOfResident = idCardData.getResidence();
        this.ethnic = idCardData.getEthnicity();
        // Same rule as in setCitizenInfo: null throws, and empty becomes the fallback text.
        if(idCardData.getReligion().equalsIgnoreCase("")){
            this.religion = "Kh\u00f4ng";
        }else {
            this.religion = idCardData.getReligion();
        }
        this.fatherName = idCardData.getFatherName();
        this.motherName = idCardData.getMotherName();
        this.spouse = idCardData.getContactAddress();
        this.identifyCharacteristics = idCardData.getIdentityMark();
        this.expiredDate = idCardData.getExpiryDate();
        this.oldIDCardNumber = idCardData.getOldIdNumber();
        this.documentNumber = idCardData.getCardNumber();
        this.dayOfBirth = idCardData.getDateOfBirth();
        this.sex = idCardData.getGender();
    }

    /**
     * Reads the stream to its end in 1024-byte chunks and leaves it open, so the caller still owns
     * and closes it. Three input bytes give four Base64 characters, and an empty stream gives "".
     */
    public static String encode(InputStream is) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int count;
        // Each read may return fewer than 1024 bytes, so only the first count bytes are copied.
        // buf can be reused because each chunk is written out before the next read overwrites it.
        while ((count = is.read(buf)) != -1) {
            os.write(buf, 0, count);
        }
        // toByteArray copies the buffer, so the whole stream is briefly held in memory twice.
        byte[] data = os.toByteArray();

        // The basic encoder adds no line breaks and pads with '=' to a multiple of four. A stream
        // of n bytes gives 4*ceil(n/3) characters, e.g. 1000 bytes give 4*334 = 1336.
        return java.util.Base64.getEncoder().encodeToString(data);
    }
    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getCardIssueDate() {
        return cardIssueDate;
    }

    public void setCardIssueDate(String cardIssueDate) {
        this.cardIssueDate = cardIssueDate;
    }

    public String getPlaceOfOrigin() {
        return placeOfOrigin;
    }

    public void setPlaceOfOrigin(String placeOfOrigin) {
        this.placeOfOrigin = placeOfOrigin;
    }

    public String getPlaceOfResident() {
        return placeOfResident;
    }

    public void setPlaceOfResident(String placeOfResident) {
        this.placeOfResident = placeOfResident;
    }

    public String getEthnic() {
        return ethnic;
    }

    public void setEthnic(String ethnic) {
        this.ethnic = ethnic;
    }

    public String getReligion() {
        return religion;
    }

    /**
     * The value is stored as given. The empty-to-fallback rule applies only in the IdCardData
     * paths, so setReligion("") leaves the field empty.
     */
    public void setReligion(String religion) {
        this.religion = religion;
    }

    public String getFatherName() {
        return fatherName;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public String getMotherName() {
        return motherName;
    }

    public void setMotherName(String motherName) {
        this.motherName = motherName;
    }

    public String getSpouse() {
        return spouse;
    }

    public void setSpouse(String spouse) {
        this.spouse = spouse;
    }

    public String getIdentifyCharacteristics() {
        return identifyCharacteristics;
    }

    public void setIdentifyCharacteristics(String identifyCharacteristics) {
        this.identifyCharacteristics = identifyCharacteristics;
    }

    public void setFacePhoto(String facePhoto) {
        this.facePhoto = facePhoto;
    }

    public void setDsCert(String dsCert) {
        this.dsCert = dsCert;
    }

    public String getFacePhoto() {
        return facePhoto;
    }

    public String getDsCert() {
        return dsCert;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    /**
     * Only the String fields are cleared. Photo, face list and image, statuses, auth and device
     * flags, nationality and serialNumber are left as they were.
     */
    public void reset(){
        this.fullName = "";
        this.cardIssueDate = "";
        this.placeOfOrigin = "";
        this.placeOfResident = "";
        this.ethnic = "";
        this.religion = "";
        this.fatherName = "";
        this.motherName = "";
        this.spouse = "";
        this.identifyCharacteristics = "";
        this.expiredDate = "";
        this.oldIDCardNumber = "";
        this.documentNumber = "";
        this.dayOfBirth = "";
        this.sex = "";
        // facePhoto and dsCert are blanked with the card text, while photo bytes and faceImage
        // keep their values. After reset the image data can therefore still belong to the previous
        // card.
        this.facePhoto = "";
        this.dsCert = "";
        // Clearing errorDetail here keeps a message from an earlier read from showing with the
        // next card's data.
        this.errorDetail = "";
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
