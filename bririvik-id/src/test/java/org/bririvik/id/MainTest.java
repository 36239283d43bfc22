/*
 * Runs the real main, inserts a card, and follows it through the window and through Main's private
 * screen step, which is read by reflection.
 */
package org.bririvik.id;

import static org.bririvik.id.StandIns.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class MainTest {

    @Test
    void theClientShowsTheCardAndStepsWithIt() throws Exception {
        Properties citizen = StandIns.citizen();
        String number = citizen.getProperty("documentNumber");
        Path card = StandIns.devices(number.substring(3), "0.8");
        // uiState is private and static, so get reads it through reflection with a null target.
        Field uiState = Main.class.getDeclaredField("uiState");
        uiState.setAccessible(true);
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is captured so the test can check what the client prints.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));

        Main.main(new String[0]);
        // main does not return the window, so the test finds it among the open frames.
        MainFrame frame = (MainFrame) Arrays.stream(Frame.getFrames()).filter(MainFrame.class::isInstance)
                .findFirst().orElseThrow();
        StandIns.insert(card, citizen);
        // Waits for both the number and the photo, so the field checks after it see a filled
        // window.
        await("the citizen in the window", () -> number.equals(frame.getDocumentNumberField().getText())
                && frame.getPhotoLabel().getIcon() != null);
        assertEquals(citizen.getProperty("fullName"), frame.getFullNameField().getText());
        assertEquals(citizen.getProperty("dateOfBirth"), frame.getDayOfBirthField().getText());
        // shown, not printed
        assertFalse(printed.toString(StandardCharsets.UTF_8).contains(citizen.getProperty("placeOfResidence")));

        // The client must move from CheckFace to Idle on its own, then go back to ReadChip once
        // the citizen file is deleted.
        await("the face check done", () -> "Idle".equals(String.valueOf(get(uiState))));
        Files.delete(card);
        await("the next card awaited", () -> "ReadChip".equals(String.valueOf(get(uiState))));
    }

    private static Object get(Field field) {
        try {
            // An access failure becomes an unchecked exception, so get can be called inside a
            // lambda.
            return field.get(null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
