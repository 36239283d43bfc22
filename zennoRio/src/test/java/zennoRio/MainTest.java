/*
 * Runs Main against a local CitizenServer and inserts a card. It then waits until three things
 * hold: the App shows the document number, the server has a record under it, and a face-check
 * dialog has been closed. After that it checks the shown fields, window visibility, the device
 * icon and the posted record. Deleting the card file must then clear the App's fields. System.out
 * is captured to prove the residence address only appears in the window.
 */
package zennoRio;

import static org.bririvik.id.StandIns.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.bririvik.id.StandIns;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;

import GUI.App;
import stubs.server.CitizenServer;

class MainTest {

	@Test
	void aCardFillsTheAppReachesTheServerAndPassesTheFaceCheck() throws Exception {
		CitizenServer server = new CitizenServer(0);
		System.setProperty("congdan.url", "http://localhost:" + server.getPort() + "/");
		Properties citizen = StandIns.citizen();
		String number = citizen.getProperty("documentNumber");
		// Passes the document number without its first three characters.
		Path card = StandIns.devices(number.substring(3), "0.8");
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));

		Main.main(new String[0]);
		// The assertions below only hold if this returns the same App that Main passed to setUI.
		App app = new AppRunner().getApp();
		StandIns.insert(card, citizen);
		// the user answers each face check dialog, one per frame already taken
		AtomicBoolean faceChecked = new AtomicBoolean();
		await("the citizen in the App and on the server, the face checked", () -> {
			// compareAndSet keeps the flag true once a dialog has been closed, so later polls that
			// find no dialog do not reset it.
			faceChecked.compareAndSet(false, answerFaceCheck());
			return faceChecked.get() && number.equals(app.getTxtCCCD().getText())
					&& server.getRecords().containsKey(number);
		});
		assertEquals(citizen.getProperty("fullName"), app.getTxtFullName().getText());
		assertEquals(citizen.getProperty("religion"), app.getTxtTonGiao().getText());
		// shown, not printed
		assertFalse(printed.toString(StandardCharsets.UTF_8).contains(citizen.getProperty("placeOfResidence")));
		// Visibility depends on Main's invokeLater tasks having run by now.
		assertTrue(app.isVisible() && new AppRunner2().getApp().isVisible());
		// The device icon is only set after a DEVICE_EVENT that reports the device ready.
		assertNotNull(app.getLblKNThietBi().getIcon());
		JsonObject record = server.getRecords().get(number);
		assertEquals(citizen.getProperty("fullName"), record.get("ten").getAsString());
		// The posted hinhanh must equal the Base64 text of the photo file's bytes.
		assertEquals(Base64.getEncoder().encodeToString(Files.readAllBytes(Path.of(citizen.getProperty("photo")))),
				record.get("hinhanh").getAsString());

		Files.delete(card);
		await("the cleared App", () -> {
			// Frames taken earlier can still open face-check dialogs, and each one blocks until
			// closed, so this poll keeps closing them.
			answerFaceCheck();
			return app.getTxtCCCD().getText().isEmpty() && app.getTxtFullName().getText().isEmpty();
		});
		server.stop();
	}

	/** Closes the visible "FaceCheck thành công" dialog, if any. */
	private static boolean answerFaceCheck() {
		for (Window window : Window.getWindows()) {
			// Matches on the JOptionPane's message, so no other visible dialog is closed.
			if (window instanceof JDialog && window.isVisible() && Arrays.stream(((JDialog) window).getContentPane()
					.getComponents()).anyMatch(c -> c instanceof JOptionPane
							&& "FaceCheck thành công".equals(((JOptionPane) c).getMessage()))) {
				// Disposing the window ends the modal showConfirmDialog, and the controller does
				// not read the option it returns.
				window.dispose();
				return true;
			}
		}
		return false;
	}
}
