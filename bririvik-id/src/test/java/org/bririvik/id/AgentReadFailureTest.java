/*
 * Starts an agent with a card already inserted whose MRZ document number is only five characters,
 * and waits for the agent to report the chip read as failed through an error event.
 */
package org.bririvik.id;

import static org.bririvik.id.StandIns.await;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class AgentReadFailureTest {

    @Test
    void anMrzTooShortForTheChipKeyFailsTheRead() throws Exception {
        // Written from the listener's thread and read here by await.
        List<String> errors = new CopyOnWriteArrayList<>();
        StandIns.insert(StandIns.devices("12345", "0.8"), StandIns.citizen());
        SICIImpl agent = new SICIImpl();
        agent.addEventListener((model, event) -> {
            if (event == SICI.Event.ERROR_EVENT) {
                errors.add(model.getErrorDetail());
            }
        });
        agent.startAgent();
        await("the failed read", () -> errors.contains("READ CARD FAILED"));
        agent.stopAgent();
    }
}
