/*
 * Builds DG13 contents byte by byte, serves them to IdCardReader through an in-memory file system,
 * and checks which IdCardData field each numbered element fills. element, tlv and concat write the
 * tag-length-value bytes, and read wraps them in the file header. family writes elements 13 and 14
 * together, and the tests read their values back as father, mother and remarks.
 */
package org.bririvik.id;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import net.sf.scuba.smartcards.CardFileInputStream;
import net.sf.scuba.smartcards.FileInfo;
import net.sf.scuba.smartcards.FileSystemStructured;
import org.junit.jupiter.api.Test;

class IdCardReaderTest {

    /** One DG13 element: SEQUENCE { INTEGER number, string }. */
    private static byte[] element(int number, int stringTag, String value) {
        // Example: element(4, 0x0C, "Nam") gives 30 08 02 01 04 0C 03 4E 61 6D.
        byte[] text = value.getBytes(StandardCharsets.UTF_8);
        return tlv(0x30, concat(new byte[]{2, 1, (byte) number}, tlv(stringTag, text)));
    }

    private static byte[] tlv(int tag, byte[] value) {
        // The length takes one byte, so each value must stay under 128 bytes. It counts UTF-8
        // bytes, not characters, so "Việt Nam" is 10 bytes long.
        return concat(new byte[]{(byte) tag, (byte) value.length}, value);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }

    private static IdCardData read(byte[] content) throws Exception {
        // The 0x81 form takes a one-byte length, so the content may run up to 255 bytes. For
        // example, 200 content bytes give the header 6D 81 C8.
        byte[] file = concat(new byte[]{0x6D, (byte) 0x81, (byte) content.length}, content);
        FileSystemStructured fs = new FileSystemStructured() {
            // Selection is ignored because only one file exists.
            public void selectFile(short fid) {
            }

            public byte[] readBinary(int offset, int length) {
                // Reads are clamped to the file end, so the last chunk comes back short instead of
                // failing: 223 bytes asked at offset 223 of a 300-byte file return 77.
                return Arrays.copyOfRange(file, offset, Math.min(file.length, offset + length));
            }

            public FileInfo[] getSelectedPath() {
                return new FileInfo[]{new FileInfo() {
                    public short getFID() {
                        return 0x010D;
                    }

                    public int getFileLength() {
                        return file.length;
                    }
                }};
            }
        };
        return new IdCardReader(new CardFileInputStream(223, fs)).readCardData();
    }

    private static byte[] family(String father, String mother, String spouse) {
        byte[] parents = concat(tlv(0x30, tlv(0x0C, father.getBytes(StandardCharsets.UTF_8))),
                tlv(0x30, tlv(0x0C, mother.getBytes(StandardCharsets.UTF_8))));
        // After its number, element 13 holds two nested sequences, father then mother, each with
        // one string. Element 14 is a plain element holding the spouse.
        return concat(tlv(0x30, concat(new byte[]{2, 1, 0x0D}, parents)), element(0x0E, 0x0C, spouse));
    }

    @Test
    void eachFieldLandsWhereItsTagPutsIt() throws Exception {
        // Elements 1 to 16 in order, with 13 and 14 coming from family. Element 16 is supplied but
        // no assertion reads it.
        IdCardData data = read(concat(element(1, 0x13, "001090012345"), element(2, 0x0C, "Nguyễn Văn An"),
                element(3, 0x13, "17/05/1990"), element(4, 0x0C, "Nam"), element(5, 0x0C, "Việt Nam"),
                element(6, 0x0C, "Kinh"), element(7, 0x0C, "Phật giáo"), element(8, 0x0C, "Hà Nội"),
                element(9, 0x0C, "Số 1 Tràng Tiền"), element(10, 0x0C, "Nốt ruồi"),
                element(11, 0x13, "01/02/2021"), element(12, 0x0C, "17/05/2030"),
                family("Nguyễn Văn Bình", "Trần Thị Cúc", "Lê Thị Dung"),
                element(15, 0x13, "123456789"), element(16, 0x13, "0294")));

        assertEquals("001090012345", data.getCardNumber());
        assertEquals("Nguyễn Văn An", data.getFullName());
        assertEquals("17/05/1990", data.getDateOfBirth());
        assertEquals("Nam", data.getGender());
        assertEquals("Việt Nam", data.getNationality());
        assertEquals("Kinh", data.getEthnicity());
        assertEquals("Phật giáo", data.getReligion());
        assertEquals("Hà Nội", data.getHomeTown());
        assertEquals("Số 1 Tràng Tiền", data.getResidence());
        assertEquals("Nốt ruồi", data.getIdentityMark());
        assertEquals("01/02/2021", data.getIssueDate());
        assertEquals("17/05/2030", data.getExpiryDate());
        assertEquals("Nguyễn Văn Bình", data.getFatherName());
        assertEquals("Trần Thị Cúc", data.getMotherName());
        // The spouse text shows up in both getRemarks and getContactAddress.
        assertEquals("Lê Thị Dung", data.getRemarks());
        assertEquals("Lê Thị Dung", data.getContactAddress());
        assertEquals("123456789", data.getOldIdNumber());
    }

    @Test
    void aZeroInAFamilyValueStaysInIt() throws Exception {
        // Each family value contains a '0' digit and must come back whole.
        IdCardData data = read(concat(element(12, 0x0C, "17/05/2030"),
                family("Số 10 Tràng Tiền", "Tổ 20 Hoàn Kiếm", "Xóm 30 Vân Hà"), element(16, 0x13, "0294")));

        assertEquals("Số 10 Tràng Tiền", data.getFatherName());
        assertEquals("Tổ 20 Hoàn Kiếm", data.getMotherName());
        assertEquals("Xóm 30 Vân Hà", data.getRemarks());
    }

    @Test
    void aMissingTagGivesNullAndAMissingSegmentEndGivesBlanks() throws Exception {
        // No elements follow the family element here, and the family fields then come back as
        // empty strings even though father and mother were given. Elements left out entirely, such
        // as 2 and 15, give null.
        IdCardData data = read(concat(element(1, 0x13, "001090012345"), element(12, 0x0C, "17/05/2030"),
                family("Bình", "Cúc", "")));

        assertEquals("001090012345", data.getCardNumber());
        assertNull(data.getFullName());
        assertNull(data.getOldIdNumber());
        assertEquals("", data.getFatherName());
        assertEquals("", data.getMotherName());
        assertEquals("", data.getRemarks());
    }
}
