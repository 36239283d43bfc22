/*
 * Holds the text fields read from an ID card, plus photo bytes, as a mutable record. An instance
 * can start with all fields blank, be filled in one call, or be filled from arguments with a
 * bitmask that picks which ones to replace by defaults. clear puts an instance back to the blank
 * state so it can be refilled; IdCardReader clears its instance before each parse and then sets
 * fields one by one.
 */
package org.bririvik.id;

/**
 * Chứa các trường dữ liệu đọc được từ CCCD
 */
public class IdCardData {
    /**
     * Every string field starts as "" from the no-arg constructor and from clear. The full
     * constructors store whatever they are given, including null.
     */
    private String cardNumber;
    private String fullName;
    private String dateOfBirth;
    private String gender;
    private String nationality;
    private String ethnicity;
    private String religion;
    private String homeTown;
    private String residence;
    private String identityMark;
    private String issueDate;
    private String expiryDate;
    private String fatherName;
    private String motherName;
    private String remarks;
    private String contactAddress;
    private String oldIdNumber;
    private String signature;
    /**
     * Unlike the text fields, the photo is raw bytes, and its default is null rather than an empty
     * array.
     */
    private byte[] photo;

    /**
     * Delegates to the full constructor with "" for each of the 18 strings and null for the photo.
     */
    public IdCardData() {
        this("", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", null);
    }

    /**
     * Stores each argument as given, with no null check or validation. The photo array is kept by
     * reference, so later changes the caller makes to it show here.
     */
    public IdCardData(String cardNumber, String fullName, String dateOfBirth, String gender,
            String nationality, String ethnicity, String religion, String homeTown,
            String residence, String identityMark, String issueDate, String expiryDate,
            String fatherName, String motherName, String remarks, String contactAddress,
            String oldIdNumber, String signature, byte[] photo) {
        this.cardNumber = cardNumber;
        this.fullName = fullName;
        this.dateOfBirth = dateOfBirth;
        this.gender = gender;
        this.nationality = nationality;
        this.ethnicity = ethnicity;
        this.religion = religion;
        this.homeTown = homeTown;
        this.residence = residence;
        this.identityMark = identityMark;
        this.issueDate = issueDate;
        this.expiryDate = expiryDate;
        this.fatherName = fatherName;
        this.motherName = motherName;
        this.remarks = remarks;
        this.contactAddress = contactAddress;
        this.oldIdNumber = oldIdNumber;
        this.signature = signature;
        this.photo = photo;
    }

    // Mỗi bit được bật trong defaultMask thay tham số tương ứng bằng giá trị mặc định ("" hoặc null)
    public IdCardData(String cardNumber, String fullName, String dateOfBirth, String gender,
            String nationality, String ethnicity, String religion, String homeTown,
            String residence, String identityMark, String issueDate, String expiryDate,
            String fatherName, String motherName, String remarks, String contactAddress,
            String oldIdNumber, String signature, byte[] photo, int defaultMask) {
        // Bit n of defaultMask matches the n-th parameter in order, from bit 0 for cardNumber to
        // bit 18 for photo, and a set bit swaps in "" or, for photo, null. For example, mask
        // 0x40003 sets bits 0, 1 and 18, so cardNumber and fullName become "", photo becomes null
        // and the rest pass through. Mask 0 keeps every argument, and bits above 18 have no
        // effect.
        this((defaultMask & 1) != 0 ? "" : cardNumber, (defaultMask & 2) != 0 ? "" : fullName,
                (defaultMask & 4) != 0 ? "" : dateOfBirth, (defaultMask & 8) != 0 ? "" : gender,
                (defaultMask & 0x10) != 0 ? "" : nationality, (defaultMask & 0x20) != 0 ? "" : ethnicity,
                (defaultMask & 0x40) != 0 ? "" : religion, (defaultMask & 0x80) != 0 ? "" : homeTown,
                (defaultMask & 0x100) != 0 ? "" : residence, (defaultMask & 0x200) != 0 ? "" : identityMark,
                (defaultMask & 0x400) != 0 ? "" : issueDate, (defaultMask & 0x800) != 0 ? "" : expiryDate,
                (defaultMask & 0x1000) != 0 ? "" : fatherName, (defaultMask & 0x2000) != 0 ? "" : motherName,
                (defaultMask & 0x4000) != 0 ? "" : remarks, (defaultMask & 0x8000) != 0 ? "" : contactAddress,
                (defaultMask & 0x10000) != 0 ? "" : oldIdNumber, (defaultMask & 0x20000) != 0 ? "" : signature,
                (defaultMask & 0x40000) != 0 ? null : photo);
    }

    /**
     * Accessors are final, so subclasses cannot change how a field is read or written; setters
     * accept any value, null included.
     */
    public final String getCardNumber() {
        return this.cardNumber;
    }

    public final void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public final String getFullName() {
        return this.fullName;
    }

    public final void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public final String getDateOfBirth() {
        return this.dateOfBirth;
    }

    public final void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public final String getGender() {
        return this.gender;
    }

    public final void setGender(String gender) {
        this.gender = gender;
    }

    public final String getNationality() {
        return this.nationality;
    }

    public final void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public final String getEthnicity() {
        return this.ethnicity;
    }

    public final void setEthnicity(String ethnicity) {
        this.ethnicity = ethnicity;
    }

    public final String getReligion() {
        return this.religion;
    }

    public final void setReligion(String religion) {
        this.religion = religion;
    }

    public final String getHomeTown() {
        return this.homeTown;
    }

    public final void setHomeTown(String homeTown) {
        this.homeTown = homeTown;
    }

    public final String getResidence() {
        return this.residence;
    }

    public final void setResidence(String residence) {
        this.residence = residence;
    }

    public final String getIdentityMark() {
        return this.identityMark;
    }

    public final void setIdentityMark(String identityMark) {
        this.identityMark = identityMark;
    }

    public final String getIssueDate() {
        return this.issueDate;
    }

    public final void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public final String getExpiryDate() {
        return this.expiryDate;
    }

    public final void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public final String getFatherName() {
        return this.fatherName;
    }

    public final void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public final String getMotherName() {
        return this.motherName;
    }

    public final void setMotherName(String motherName) {
        this.motherName = motherName;
    }

    public final String getRemarks() {
        return this.remarks;
    }

    public final void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public final String getContactAddress() {
        return this.contactAddress;
    }

    public final void setContactAddress(String contactAddress) {
        this.contactAddress = contactAddress;
    }

    public final String getOldIdNumber() {
        return this.oldIdNumber;
    }

    public final void setOldIdNumber(String oldIdNumber) {
        this.oldIdNumber = oldIdNumber;
    }

    public final String getSignature() {
        return this.signature;
    }

    public final void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * Restores the same values as the no-arg constructor, so one instance can be reused across
     * reads without leftover fields.
     */
    public void clear() {
        this.cardNumber = "";
        this.fullName = "";
        this.dateOfBirth = "";
        this.gender = "";
        this.nationality = "";
        this.ethnicity = "";
        this.religion = "";
        this.homeTown = "";
        this.residence = "";
        this.identityMark = "";
        this.issueDate = "";
        this.expiryDate = "";
        this.fatherName = "";
        this.motherName = "";
        this.remarks = "";
        this.contactAddress = "";
        this.oldIdNumber = "";
        this.signature = "";
        this.photo = null;
    }

}
