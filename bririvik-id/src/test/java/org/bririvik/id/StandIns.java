package org.bririvik.id;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/**
 * Inputs of the stand-ins of stubs/ for one agent run: config.ini in the tests' working folder,
 * the MRZ and the face frame in front of the cameras, and the card's citizen file.
 */
public final class StandIns {

    public static final Path STUBS = Path.of(System.getProperty("stubs.dir"));

    /** The sample citizen of stubs/sample, its photo path made absolute. */
    public static Properties citizen() throws IOException {
        Properties citizen = new Properties();
        try (Reader reader = Files.newBufferedReader(STUBS.resolve("sample/citizen.properties"))) {
            citizen.load(reader);
        }
        citizen.setProperty("photo", STUBS.resolve(citizen.getProperty("photo")).toString());
        return citizen;
    }

    /**
     * Puts the MRZ before the MRZ camera and a frame with this face score before the face camera,
     * and points the card at a citizen file not yet there. Returns that file's path.
     */
    public static Path devices(String documentNumber, String score) throws IOException {
        Path dir = Files.createTempDirectory("standins");
        Path mrz = Files.writeString(dir.resolve("mrz.txt"), documentNumber + "\n900517\n300517\n");
        Path face = face(dir.resolve("face.ppm"), score);
        Files.writeString(Path.of("config.ini"),
                "[EKYC]\nmrzUSBCamGUID = \"" + mrz + "\";\nfaceregUSBCamGUID = \"" + face + "\";\n");
        Path card = dir.resolve("card.properties");
        System.setProperty("cccd.card", card.toString());
        return card;
    }

    /** Writes a 4x3 black frame whose face has this score. */
    public static Path face(Path file, String score) throws IOException {
        byte[] header = ("P6\n# score " + score + "\n4 3\n255\n").getBytes(StandardCharsets.US_ASCII);
        byte[] frame = new byte[header.length + 4 * 3 * 3];
        System.arraycopy(header, 0, frame, 0, header.length);
        return Files.write(file, frame);
    }

    /** Inserts the card: writes the citizen file. */
    public static void insert(Path card, Properties citizen) throws IOException {
        try (Writer writer = Files.newBufferedWriter(card)) {
            citizen.store(writer, null);
        }
    }

    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean(), "waited 30 s for " + what);
    }
}
