/*
 * Drives one agent through a card's whole visit: device ready, insertion, the chip read with its
 * authentication results, the face match, and removal. record turns each event the listener
 * receives into a string in events. The test waits on those strings and asserts against them, and
 * keeps the photo bytes apart for a byte comparison.
 */
package org.bririvik.id;

import static org.bririvik.id.StandIns.await;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.bririvik.id.model.CardFileModel;
import org.bririvik.id.model.CitizenInfoModel;
import org.junit.jupiter.api.Test;

/**
 * One agent as the programs start it, with the stand-in camera, card reader and CMD of stubs/.
 */
class AgentReadTest {

    /**
     * Listener callbacks arrive on the agent's threads while the test thread reads, so a
     * copy-on-write list is used.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Holds only the latest IMAGE_EVENT photo.
     */
    private final AtomicReference<byte[]> photo = new AtomicReference<>();

    /**
     * Turns one event into "EVENT detail" strings; event kinds not listed add nothing.
     */
    private void record(CitizenInfoModel model, SICI.Event event) {
        switch (event) {
            case DEVICE_EVENT:
                events.add(event + " " + model.isDeviceReady() + " " + model.getSerialNumber());
                break;
            case CARD_EVENT:
                events.add(event + " " + model.getCardStatus());
                break;
            case ERROR_EVENT:
                events.add(event + " " + model.getErrorDetail());
                break;
            case INFOR_EVENT:
                // Sixteen citizen fields joined with "|", in the same order as the expected string
                // that the test builds.
                events.add(event + " " + String.join("|", model.getDocumentNumber(), model.getFullName(),
                        model.getDayOfBirth(), model.getSex(), model.getNationality(), model.getEthnic(),
                        model.getReligion(), model.getPlaceOfOrigin(), model.getPlaceOfResident(),
                        model.getIdentifyCharacteristics(), model.getCardIssueDate(), model.getExpiredDate(),
                        model.getFatherName(), model.getMotherName(), model.getSpouse(), model.getOldIDCardNumber()));
                events.add("INFOR_EVENT status " + model.getCardStatus());
                break;
            case IMAGE_EVENT:
                photo.set(model.getPhoto());
                break;
            case CERT_EVENT:
                // The certificate is Base64 of PEM text, so only its decoded header is checked,
                // giving "CERT_EVENT true" or false.
                events.add(event + " " + new String(Base64.getDecoder().decode(model.getDsCert()), StandardCharsets.US_ASCII)
                        .startsWith("-----BEGIN CERTIFICATE-----"));
                break;
            case CARD_AA_AUTH:
                events.add(event + " " + model.isCardAAAuth());
                break;
            case CARD_PA_AUTH:
                events.add(event + " " + model.isCardPAAuth());
                break;
            case SOD_FILE:
                CardFileModel files = model.getCardFileModel();
                // Only the leading byte of each of the three files is compared, which gives three
                // booleans.
                events.add(event + " " + (files.getDg1Data()[0] == 0x61) + " " + (files.getDg13Data()[0] == 0x6D)
                        + " " + (files.getSodData()[0] == 0x77));
                break;
            case FACE_EVENT:
                events.add(event + " " + model.getFaceRectModel().score);
                break;
            default:
                break;
        }
    }

    /**
     * Counts events whose text begins with prefix, so "SOD_FILE" matches every SOD event whatever
     * its flags.
     */
    private long count(String prefix) {
        return events.stream().filter(e -> e.startsWith(prefix)).count();
    }

    @Test
    void aCardIsReadFromInsertionToRemoval() throws Exception {
        Properties citizen = StandIns.citizen();
        String number = citizen.getProperty("documentNumber");
        // The MRZ gets the number without its first three characters, so a 12-character number
        // leaves its last 9. The face frame named in config.ini scores 0.3.
        Path card = StandIns.devices(number.substring(3), "0.3");
        // A second frame scoring 0.82 in the same temp folder, set through setCameraFaceName. The
        // later wait for FACE_EVENT 0.82 shows that the face camera reads this frame and not the
        // 0.3 one.
        Path face = StandIns.face(card.resolveSibling("face2.ppm"), "0.82");

        SICIImpl agent = new SICIImpl();
        agent.addEventListener(this::record);
        assertTrue(agent.setCameraFaceName(face.toString()));
        assertEquals(face.toString(), agent.getCameraFaceName());
        agent.startAgent();
        // The serial in the device event must equal the CIDAD_SERIAL environment variable.
        await("the device", () -> events.contains("DEVICE_EVENT true " + System.getenv("CIDAD_SERIAL")));
        assertEquals(System.getenv("CIDAD_SERIAL"), agent.readSerial());

        // The card goes in only after the device is ready.
        StandIns.insert(card, citizen);
        await("the card", () -> events.contains("CARD_EVENT CARD_PRESENT"));
        // Needs both a successful passive authentication and at least one SOD event.
        await("the chip read", () -> events.contains("CARD_PA_AUTH true") && count("SOD_FILE") > 0);
        await("the face", () -> events.contains("FACE_EVENT 0.82"));

        assertTrue(events.contains("INFOR_EVENT " + String.join("|", number, citizen.getProperty("fullName"),
                citizen.getProperty("dateOfBirth"), citizen.getProperty("sex"), citizen.getProperty("nationality"),
                citizen.getProperty("ethnic"), citizen.getProperty("religion"), citizen.getProperty("placeOfOrigin"),
                citizen.getProperty("placeOfResidence"), citizen.getProperty("identifyingMarks"),
                citizen.getProperty("issueDate"), citizen.getProperty("expiryDate"), citizen.getProperty("fatherName"),
                citizen.getProperty("motherName"), citizen.getProperty("spouse"), citizen.getProperty("oldIdNumber"))),
                events.toString());
        // the citizen comes with the status of the card it was read from
        assertTrue(events.contains("INFOR_EVENT status CARD_PRESENT") || events.contains("INFOR_EVENT status CARD_READING"),
                events.toString());
        // The photo event carries the exact bytes of the citizen's photo file, and
        // getFaceInformation gives the same bytes in Base64.
        assertArrayEquals(Files.readAllBytes(Path.of(citizen.getProperty("photo"))), photo.get());
        assertArrayEquals(photo.get(), Base64.getDecoder().decode(agent.getFaceInformation()));
        // Active authentication reports false, and cardAuthenticate below returns false too.
        assertTrue(events.containsAll(List.of("CERT_EVENT true", "CARD_AA_AUTH false", "CARD_EVENT CARD_READ_DONE",
                "SOD_FILE true true true")), events.toString());
        assertEquals(number, agent.getCitizenInformation().getDocumentNumber());
        assertNotNull(agent.getCertificate());
        assertNotNull(agent.getFaceImage());
        assertEquals(1, agent.getFaceRectList().size());
        assertFalse(agent.cardAuthenticate());

        // the face camera stops; the MRZ reader won't restart while the card is in
        long devices = count("DEVICE_EVENT");
        // With the card still in, stopping the face camera and asking for the MRZ reader must
        // produce no new face or device events in the next half second.
        agent.stopFaceCamera();
        agent.startMRZReader();
        long faces = count("FACE_EVENT");
        Thread.sleep(500);
        assertEquals(faces, count("FACE_EVENT"));
        assertEquals(devices, count("DEVICE_EVENT"));

        // Deleting the citizen file removes the card, and the agent reports both the status change
        // and a CardRemove error.
        Files.delete(card);
        await("the removal", () -> events.contains("CARD_EVENT CARD_NOT_PRESENT")
                && events.contains("ERROR_EVENT CardRemove"));
        assertEquals(SICI.CardStatus.CARD_NOT_PRESENT, agent.readDeviceStatus());
        // With the card out, the MRZ reader does restart, which shows as a new device event.
        agent.startMRZReader();
        await("the MRZ reader again", () -> count("DEVICE_EVENT") > devices);
        agent.stopAgent();
    }
}
