package org.bririvik.id;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.logging.Logger;

public class IdCardReader extends org.jmrtd.lds.DataGroup {

    private net.sf.scuba.smartcards.CardFileInputStream cardStream;
    IdCardData cardData = new IdCardData();
    /**
     * Holds the whole card content as a hex string. Every lookup below searches this text, so tags
     * are hex-digit strings and each byte takes two characters.
     */
    private String decodedData;
    private static final Logger logger = Logger
            .getLogger(IdCardReader2.class.getName());

    public IdCardReader() {
        super(EF_DG13_TAG);
        logger.setLevel(SICI.LOG_LEVEL);
    }

    public IdCardReader(net.sf.scuba.smartcards.CardFileInputStream cardStream) throws IOException {
        super(EF_DG13_TAG);
        this.cardStream = cardStream;
        // The stream is read and converted here in the constructor, so readCardData only parses
        // this snapshot.
        this.decodedData = HexUtils.bytesToHex(org.bririvik.io.util.StreamUtils.toByteArray(cardStream));
        logger.setLevel(SICI.LOG_LEVEL);
    }

    /**
     * Đọc thông tin từ dữ liệu thẻ CCCD
     *
     * @return IdCardData - đối tượng chứa các thông tin đọc được từ thẻ CCCD
     * @throws UnsupportedEncodingException
     */
    public IdCardData readCardData() throws UnsupportedEncodingException {
        String motherName = "";
        // Clearing first stops a field whose tag is missing from keeping an earlier card's value.
        // extractTagValue returns null for a missing tag, so such fields end up null rather than
        // "".
        this.cardData.clear();
        this.cardData.setCardNumber(this.extractTagValue(this.decodedData, "0113"));
        this.cardData.setFullName(this.extractTagValue(this.decodedData, "020C"));
        this.cardData.setDateOfBirth(this.extractTagValue(this.decodedData, "300F02010313"));
        this.cardData.setGender(this.extractTagValue(this.decodedData, "040C"));
        this.cardData.setNationality(this.extractTagValue(this.decodedData, "050C"));
        this.cardData.setEthnicity(this.extractTagValue(this.decodedData, "060C"));
        this.cardData.setReligion(this.extractTagValue(this.decodedData, "070C"));
        this.cardData.setHomeTown(this.extractTagValue(this.decodedData, "080C"));
        this.cardData.setResidence(this.extractTagValue(this.decodedData, "090C"));
        this.cardData.setIdentityMark(this.extractTagValue(this.decodedData, "0A0C"));
        this.cardData.setIssueDate(this.extractTagValue(this.decodedData, "0B13"));
        this.cardData.setExpiryDate(this.extractTagValue(this.decodedData, "02010C0C"));

        String fatherName;
        String remarks;
        try {
            // The text after the expiry marker is cut out, decoded, then split at each SEQUENCE
            // tag: a '0' (0x30) followed by its length byte, below 0x20, so a digit 0 in a value
            // stays. Index 1 is the father, 2 the mother and 3 the remarks; index 0 is
            // not used. Each field is filtered below.
            String splitResult = this.extractSegment(this.decodedData, "02010C0C", "30323934");
            splitResult = HexUtils.hexToUtf8(splitResult);
            String[] fields = splitResult.split("0[\\x00-\\x1F]");
            fatherName = fields.length >= 2 ? filterAllowedChars(fields[1]) : "";

            try {
                motherName = fields.length >= 3 ? filterAllowedChars(fields[2]) : "";

                try {
                    remarks = fields.length >= 4 ? filterAllowedChars(fields[3]) : "";
                } catch (Exception ex) {
                    logger.info("Read Content Card error " + ex.getMessage());
                    this.cardData.setFatherName(fatherName);
                    this.cardData.setMotherName(motherName);
                    this.cardData.setRemarks("");
                    this.cardData.setContactAddress("");
                    this.cardData.setOldIdNumber(this.extractTagValue(this.decodedData, "0F13"));
                    return this.cardData;
                }
            } catch (Exception ex) {
                logger.info("Read Content Card error " + ex.getMessage());
                this.cardData.setFatherName(fatherName);
                this.cardData.setMotherName(motherName);
                // motherName is still "" when this handler runs, so remarks and contact address
                // are set blank.
                this.cardData.setRemarks(motherName);
                this.cardData.setContactAddress(motherName);
                this.cardData.setOldIdNumber(this.extractTagValue(this.decodedData, "0F13"));
                return this.cardData;
            }

            try {
                // If field 3 is blank, field 4 is used for the remarks instead.
                if (fields.length >= 5 && remarks.trim().equals("")) {
                    remarks = filterAllowedChars(fields[4]);
                }
            } catch (Exception ex) {
                logger.info("Read Content Card error " + ex.getMessage());
                this.cardData.setFatherName(fatherName);
                this.cardData.setMotherName(motherName);
                this.cardData.setRemarks(remarks);
                this.cardData.setContactAddress(remarks);
                this.cardData.setOldIdNumber(this.extractTagValue(this.decodedData, "0F13"));
                return this.cardData;
            }
        } catch (Exception ex) {
            logger.info("Read Content Card error " + ex.getMessage());
            this.cardData.setFatherName("");
            this.cardData.setMotherName(motherName);
            this.cardData.setRemarks(motherName);
            this.cardData.setContactAddress(motherName);
            this.cardData.setOldIdNumber(this.extractTagValue(this.decodedData, "0F13"));
            return this.cardData;
        }
        this.cardData.setFatherName(fatherName);
        this.cardData.setMotherName(motherName);
        this.cardData.setRemarks(remarks);
        // On every path the contact address gets the same value as the remarks.
        this.cardData.setContactAddress(remarks);

        // Only this last old ID number lookup falls back to "" on failure. In the handlers above,
        // an exception from that lookup reaches the caller.
        try {
            this.cardData.setOldIdNumber(this.extractTagValue(this.decodedData, "0F13"));
        } catch (Exception ex) {
            this.cardData.setOldIdNumber("");
        }
        return this.cardData;
    }

    /**
     * Chỉ giữ lại các ký tự hợp lệ trong chuỗi
     */
    public String filterAllowedChars(String data) {
        StringBuilder result = new StringBuilder(data.length());// tạo mới một đối tượng StringBuilder với độ dài ban đầu là độ dài
                                                                    // của chuỗi data.
        String allowedChars = "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNMăâđêôơưàảãạáằẳẵặắầẩẫậấèẻẽẹéềểễệếìỉĩịíòỏõọóồổỗộốờởỡợớùủũụúừửữựứỳỷỹỵýĂÂĐÊÔƠƯÀẢÃẠÁẰẲẴẶẮẦẨẪẬẤÈẺẼẸÉỀỂỄỆẾÌỈĨỊÍÒỎÕỌÓỒỔỖỘỐỜỞỠỢỚÙỦŨỤÚỪỬỮỰỨỲỶỸỴÝ'/,.\":;() ";

        // Keeps digits, ASCII letters, precomposed Vietnamese letters, the listed punctuation and
        // space. Everything else is dropped, including newlines, control characters and combining
        // accent marks: "Tổ 1\n" becomes "Tổ 1". A null argument throws NullPointerException.
        for (int i = 0; i < data.length(); i++) {
            char ch = data.charAt(i);
            if (allowedChars.indexOf(ch) != -1) {
                result.append(ch);
            }
        }
        return result.toString();
    }

    // Lấy phần dữ liệu giữa hai marker, ghép phần thứ 3 và thứ 4 (tách theo "0201")
    public String extractSegment(String data, String segmentStartMarker, String segmentEndMarker) {
        if (data.length() != 0 && segmentStartMarker.length() != 0 && segmentEndMarker.length() != 0 &&
                data.contains(segmentStartMarker) && data.contains(segmentEndMarker)) {
            // The segment runs from the first start marker up to the first end marker; if the end
            // marker comes first, substring throws. For example, "02010C0C" + X + "0201" + A +
            // "0201" + B splits into "", "0C0C"+X, A and B, and A + "0201" + B is returned. Fewer
            // than four parts throws ArrayIndexOutOfBoundsException, and parts after the fourth
            // are dropped.
            String segment = data.substring(data.indexOf(segmentStartMarker), data.indexOf(segmentEndMarker));
            String[] parts = segment.split("0201");
            String resultSegment0 = parts[2];
            String resultSegment1 = parts[3];
            return resultSegment0 + "0201" + resultSegment1;
        } else {
            return null;
        }
    }

    // Giải mã giá trị hex theo sau tag, độ dài (số byte) đọc dạng hex từ dữ liệu sau tag
    public String extractTagValue(String data, String tag) throws UnsupportedEncodingException {
        if (data.length() != 0 && tag.length() != 0 && data.contains(tag)) {
            int byteEndIndex = HexUtils.markerEndIndex(data, tag);
            String hexLength = HexUtils.extractAfterMarker(data, tag);
            // The length is a hex byte count at two hex digits per byte, so "0C" means 12 bytes,
            // or 24 characters. A non-hex length throws NumberFormatException, and a value running
            // past the end throws StringIndexOutOfBoundsException.
            int len = Integer.parseInt(hexLength, 16) * 2;
            String hexValue = data.substring(byteEndIndex, byteEndIndex + len);
            return HexUtils.hexToUtf8(hexValue);
        } else {
            // Returns null, not "", when the tag is absent or either string is empty.
            return null;
        }
    }

    @Override
    protected void readContent(InputStream inputStream) throws IOException {
        // The cast throws ClassCastException for any other stream type. The content is re-read
        // here the same way as in the stream constructor.
        this.cardStream = (net.sf.scuba.smartcards.CardFileInputStream) inputStream;
        this.decodedData = HexUtils.bytesToHex(org.bririvik.io.util.StreamUtils.toByteArray(inputStream));
        logger.setLevel(SICI.LOG_LEVEL);
    }

    @Override
    protected void writeContent(OutputStream outputStream) throws IOException {
        // Reuses the stream if it is already of the writer type, otherwise wraps it. Only the
        // tag EF_DG13_TAG is written, the same value passed to the superclass constructor.
        net.sf.scuba.tlv.TLVOutputStream tlvOut = outputStream instanceof net.sf.scuba.tlv.TLVOutputStream ?
                (net.sf.scuba.tlv.TLVOutputStream) outputStream :
                new net.sf.scuba.tlv.TLVOutputStream(outputStream);
        tlvOut.writeTag(EF_DG13_TAG);
    }
}
