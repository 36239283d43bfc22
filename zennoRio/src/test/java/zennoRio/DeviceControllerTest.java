/*
 * Checks that when the citizen post for an IMAGE_EVENT gets an HTTP error, the error is logged as
 * "fail" followed by the status code. The event goes straight to onSICIEvent with no agent
 * started, and the test waits for the callback's line in the captured output.
 */
package zennoRio;

import static org.bririvik.id.StandIns.await;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bririvik.id.SICI;
import org.bririvik.id.StandIns;
import org.bririvik.id.model.CitizenInfoModel;
import org.junit.jupiter.api.Test;

import GUI.App;
import stubs.server.CitizenServer;

class DeviceControllerTest {

	@Test
	void aPostAnsweredWithAnErrorStatusIsReportedAsFailed() throws Exception {
		CitizenServer server = new CitizenServer(0);
		// nothing is served under /none/, so the post is answered 404
		System.setProperty("congdan.url", "http://localhost:" + server.getPort() + "/none/");
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Redirected before the event, so the callback's line from another thread lands in
		// printed.
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		DeviceController controller = new DeviceController();
		// Needed because IMAGE_EVENT sets the card photo icon on the window.
		controller.setUI(new App());
		CitizenInfoModel model = new CitizenInfoModel();
		model.setPhoto(Files.readAllBytes(Path.of(StandIns.citizen().getProperty("photo"))));

		// The controller is new and no INFOR_EVENT was sent, so every cached DTO field it posts is
		// still null.
		controller.onSICIEvent(model, SICI.Event.IMAGE_EVENT);

		// Polls, because the Retrofit callback runs after onSICIEvent returns.
		await("the failed post", () -> printed.toString(StandardCharsets.UTF_8).contains("fail 404"));
		server.stop();
	}
}
