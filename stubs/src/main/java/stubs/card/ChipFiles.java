// Stand-in for the CCCD chip card's file system: the ICAO 9303 files a Vietnamese chip ID card
// holds, made from a citizen file and a JPEG photo with JMRTD's own LDS classes. Not a real card,
// and its document signer is a throwaway self-signed certificate.
package stubs.card;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.text.Normalizer;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import net.sf.scuba.data.Gender;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.jmrtd.lds.CardAccessFile;
import org.jmrtd.lds.LDSFile;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.TerminalAuthenticationInfo;
import org.jmrtd.lds.icao.COMFile;
import org.jmrtd.lds.icao.DG14File;
import org.jmrtd.lds.icao.DG15File;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.DG2File;
import org.jmrtd.lds.icao.MRZInfo;
import org.jmrtd.lds.iso19794.FaceImageInfo;
import org.jmrtd.lds.iso19794.FaceInfo;

/**
 * Citizen file: UTF-8 properties with documentNumber (12 digits), fullName, dateOfBirth, sex,
 * nationality, ethnic, religion, placeOfOrigin, placeOfResidence, identifyingMarks, issueDate,
 * expiryDate (dates dd/MM/yyyy), fatherName, motherName, spouse, oldIdNumber and photo (a JPEG,
 * absolute or relative to the working folder).
 */
final class ChipFiles {
    /** The chip's active authentication key (DG15) and the document signer, once per JVM. */
    private static KeyPair aaKeys, dsKeys;
    private static X509Certificate dsCert;

    private final Map<Integer, byte[]> files = new HashMap<>();

    byte[] get(int fid) {
        return files.get(fid);
    }

    static ChipFiles build(Path citizenFile) throws IOException, GeneralSecurityException {
        Properties c = new Properties();
        try (Reader r = Files.newBufferedReader(citizenFile, StandardCharsets.UTF_8)) {
            c.load(r);
        }
        String number = c.getProperty("documentNumber", "");
        if (!number.matches("\\d{12}")) {
            throw new IllegalArgumentException("documentNumber must be 12 digits");
        }
        for (String key : new String[] {"dateOfBirth", "issueDate", "expiryDate"}) {
            if (!c.getProperty(key, "").matches("\\d\\d/\\d\\d/\\d{4}")) {
                throw new IllegalArgumentException(key + " must be dd/MM/yyyy");
            }
        }
        byte[] jpeg = Files.readAllBytes(Paths.get(c.getProperty("photo", "")));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
        if (image == null) {
            throw new IllegalArgumentException("photo is not a readable image");
        }
        makeKeys();

        // DG1: a TD1 MRZ; the document number is the last 9 digits, optional data the whole number.
        String[] name = mrzName(c.getProperty("fullName", ""));
        String sex = Normalizer.normalize(c.getProperty("sex", ""), Normalizer.Form.NFC).trim();
        Gender gender = sex.equalsIgnoreCase("Nam") ? Gender.MALE
                : sex.equalsIgnoreCase("N\u1eef") ? Gender.FEMALE : Gender.UNSPECIFIED;
        MRZInfo mrz = MRZInfo.createTD1MRZInfo("ID", "VNM", number.substring(3), number,
                yyMMdd(c, "dateOfBirth"), gender, yyMMdd(c, "expiryDate"), "VNM", "", name[0], name[1]);

        FaceImageInfo face = new FaceImageInfo(Gender.UNSPECIFIED, FaceImageInfo.EyeColor.UNSPECIFIED, 0,
                FaceImageInfo.HAIR_COLOR_UNSPECIFIED, FaceImageInfo.EXPRESSION_UNSPECIFIED,
                new int[3], new int[3], FaceImageInfo.FACE_IMAGE_TYPE_FULL_FRONTAL,
                FaceImageInfo.IMAGE_COLOR_SPACE_RGB24, FaceImageInfo.SOURCE_TYPE_STATIC_PHOTO_DIGITAL_CAM,
                0, 0, null, image.getWidth(), image.getHeight(),
                new ByteArrayInputStream(jpeg), jpeg.length, FaceImageInfo.IMAGE_DATA_TYPE_JPEG);

        ChipFiles f = new ChipFiles();
        // No PACEInfo in EF.CardAccess and no ChipAuthenticationPublicKeyInfo in DG14: plain reads.
        f.files.put(0x011C, new CardAccessFile(List.of(new TerminalAuthenticationInfo())).getEncoded());
        f.files.put(0x0101, new DG1File(mrz).getEncoded());
        f.files.put(0x0102, new DG2File(List.of(new FaceInfo(List.of(face)))).getEncoded());
        f.files.put(0x010D, Dg13.build(c));
        f.files.put(0x010E, new DG14File(List.of(new TerminalAuthenticationInfo())).getEncoded());
        f.files.put(0x010F, new DG15File(aaKeys.getPublic()).getEncoded());
        f.files.put(0x011E, new COMFile("1.7", "4.0.0", new int[] {LDSFile.EF_DG1_TAG, LDSFile.EF_DG2_TAG,
                LDSFile.EF_DG13_TAG, LDSFile.EF_DG14_TAG, LDSFile.EF_DG15_TAG}).getEncoded());

        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        Map<Integer, byte[]> hashes = new TreeMap<>();
        for (int dg : new int[] {1, 2, 13, 14, 15}) {
            hashes.put(dg, sha256.digest(f.files.get(0x0100 + dg)));
        }
        f.files.put(0x011D, new SODFile("SHA-256", "SHA256withRSA", hashes, dsKeys.getPrivate(), dsCert).getEncoded());
        return f;
    }

    private static synchronized void makeKeys() throws GeneralSecurityException {
        if (dsCert != null) {
            return;
        }
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        aaKeys = rsa.generateKeyPair();
        dsKeys = rsa.generateKeyPair();
        X500Name dn = new X500Name("C=VN,O=Stand-in,CN=Stand-in Document Signer");
        long now = System.currentTimeMillis();
        try {
            dsCert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(dn,
                    BigInteger.valueOf(now), new Date(now - 86_400_000L), new Date(now + 3650 * 86_400_000L), dn,
                    dsKeys.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(dsKeys.getPrivate())));
        } catch (org.bouncycastle.operator.OperatorCreationException e) {
            throw new GeneralSecurityException(e);
        }
    }

    /** dd/MM/yyyy to yyMMdd. */
    private static String yyMMdd(Properties c, String key) {
        String d = c.getProperty(key);
        return d.substring(8, 10) + d.substring(3, 5) + d.substring(0, 2);
    }

    /** "Nguyễn Văn An" to {"NGUYEN", "VAN AN"}: family name first, accents and Đ folded. */
    private static String[] mrzName(String fullName) {
        String s = Normalizer.normalize(fullName.replace('\u0110', 'D').replace('\u0111', 'd'), Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").toUpperCase(Locale.ROOT).replaceAll("[^A-Z]+", " ").trim();
        int space = s.indexOf(' ');
        return space < 0 ? new String[] {s, ""} : new String[] {s.substring(0, space), s.substring(space + 1)};
    }
}
