// Stand-in for the CCCD chip card's DG13 (citizen data, tag 6D): made up from a citizen file in the
// layout the reader's parser (IdCardReader.readCardData) expects. Not a real card's file.
package stubs.card;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Properties;

import net.sf.scuba.tlv.TLVUtil;

/**
 * 6D L { 30 L { element... } }, each element 30 L 02 01 NN value. The reader looks for tag strings
 * in the upper-case hex of the whole file (first occurrence), so the builder checks they come out
 * where intended.
 */
final class Dg13 {
    private static final int UTF8 = 0x0C, PRINTABLE = 0x13;

    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    /** Where a hex search must first find its text: text, search start, intended position (bytes into body). */
    private final List<Object[]> marks = new ArrayList<>();

    static byte[] build(Properties c) {
        Dg13 d = new Dg13();
        d.text(c, 0x01, PRINTABLE, "documentNumber", "0113");
        d.text(c, 0x02, UTF8, "fullName", "020C");
        d.text(c, 0x03, PRINTABLE, "dateOfBirth", "300F02010313"); // 30 0F 02 01 03 13 0A dd/MM/yyyy
        d.text(c, 0x04, UTF8, "sex", "040C");
        d.text(c, 0x05, UTF8, "nationality", "050C");
        d.text(c, 0x06, UTF8, "ethnic", "060C");
        d.text(c, 0x07, UTF8, "religion", "070C");
        d.text(c, 0x08, UTF8, "placeOfOrigin", "080C");
        d.text(c, 0x09, UTF8, "placeOfResidence", "090C");
        d.text(c, 0x0A, UTF8, "identifyingMarks", "0A0C");
        d.text(c, 0x0B, PRINTABLE, "issueDate", "0B13");
        int expiry = d.text(c, 0x0C, UTF8, "expiryDate", "02010C0C");
        // The family segment: the reader cuts the hex from 02010C0C to 30323934, splits it on 0201,
        // keeps parts 2 and 3, decodes them as UTF-8 and splits at each 0x30 SEQUENCE tag with its
        // length byte below 0x20: "0" father "0" mother "0" spouse "0" -> fields 1, 2, 3.
        String father = family(c, "fatherName", 29), mother = family(c, "motherName", 29);
        int e0D = d.element(0x0D, cat(TLVUtil.wrapDO(0x30, TLVUtil.wrapDO(UTF8, utf8(father))),
                TLVUtil.wrapDO(0x30, TLVUtil.wrapDO(UTF8, utf8(mother)))));
        int e0E = d.element(0x0E, TLVUtil.wrapDO(UTF8, utf8(family(c, "spouse", 26))));
        family(c, "oldIdNumber", 26); // its element's length byte also ends up in the segment
        int e0F = d.text(c, 0x0F, PRINTABLE, "oldIdNumber", "0F13") - 2;
        // Element 10 only carries the bytes 30 32 39 34 ("0294") that end the family segment.
        int end = d.element(0x10, TLVUtil.wrapDO(PRINTABLE, "0294".getBytes(StandardCharsets.US_ASCII))) + 5;
        d.marks.add(new Object[] {"0201", expiry + 1, e0D});
        d.marks.add(new Object[] {"0201", e0D + 1, e0E});
        d.marks.add(new Object[] {"0201", e0E + 1, e0F});
        d.marks.add(new Object[] {"30323934", 0, end});

        byte[] file = TLVUtil.wrapDO(0x6D, TLVUtil.wrapDO(0x30, d.body.toByteArray()));
        String hex = HexFormat.of().withUpperCase().formatHex(file);
        int shift = file.length - d.body.size();
        for (Object[] m : d.marks) {
            int from = (Integer) m[1] == 0 ? 0 : 2 * (shift + (Integer) m[1]);
            if (hex.indexOf((String) m[0], from) != 2 * (shift + (Integer) m[2])) {
                throw new IllegalArgumentException("Cannot lay out DG13: " + (m.length > 3 ? m[3] : "the family segment")
                        + " - the reader would find " + m[0] + " elsewhere first; change a value slightly");
            }
        }
        return file;
    }

    /** Adds 30 L 02 01 n type L value; returns the position of the tag text. */
    private int text(Properties c, int n, int type, String key, String tag) {
        byte[] value = (type == UTF8 ? c.getProperty(key, "") : ascii(c, key)).getBytes(StandardCharsets.UTF_8);
        if (value.length > 127) {
            throw new IllegalArgumentException("Cannot lay out DG13: " + key + " is longer than 127 UTF-8 bytes");
        }
        int at = element(n, TLVUtil.wrapDO(type, value));
        int pos = tag.startsWith("30") ? at - 2 : tag.startsWith("0201") ? at : at + 2;
        marks.add(new Object[] {tag, 0, pos, key});
        return pos;
    }

    /** Adds 30 L 02 01 n content; returns the position of its 02 01 n. */
    private int element(int n, byte[] content) {
        byte[] e = TLVUtil.wrapDO(0x30, cat(new byte[] {2, 1, (byte) n}, content));
        int at = body.size() + e.length - 3 - content.length;
        body.writeBytes(e);
        return at;
    }

    private static String ascii(Properties c, String key) {
        String v = c.getProperty(key, "");
        if (!v.matches("[A-Za-z0-9 '()+,./:=?-]*")) {
            throw new IllegalArgumentException("Cannot lay out DG13: " + key + " must be plain ASCII (PrintableString)");
        }
        return v;
    }

    /** The lengths around these names must stay below 0x20. */
    private static String family(Properties c, String key, int max) {
        String v = c.getProperty(key, "");
        if (utf8(v).length > max) {
            throw new IllegalArgumentException("Cannot lay out DG13: " + key + " must be at most " + max + " UTF-8 bytes");
        }
        return v;
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] cat(byte[] a, byte[] b) {
        byte[] r = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
