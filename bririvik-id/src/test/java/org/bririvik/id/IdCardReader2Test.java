/*
 * Calls readDataGroups on a freshly opened service with no earlier read of the card, then checks
 * that the results map gets a card file model and no error.
 */
package org.bririvik.id;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.concurrent.ConcurrentHashMap;

import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;

import org.bririvik.id.model.CardFileModel;
import org.jmrtd.PassportService;
import org.junit.jupiter.api.Test;

class IdCardReader2Test {

    @Test
    void theDataGroupsAreGatheredWithoutAnEarlierRead() throws Exception {
        StandIns.insert(StandIns.devices("095012345", "0.8"), StandIns.citizen());
        // The card inserted above must be reachable through the first terminal that the default
        // factory lists.
        CardTerminal terminal = TerminalFactory.getDefault().terminals().list().get(0);
        PassportService service = new PassportService(new SmartCardService(terminal), 256, 223, false, false);
        service.open();
        service.sendSelectApplet(false);
        ConcurrentHashMap<String, Object> results = new ConcurrentHashMap<>();

        new IdCardReader2(terminal, results).readDataGroups(service);

        assertNull(results.get("Error"));
        // DG13 is checked by its leading 0x6D byte, the same tag that IdCardReaderTest wraps its
        // file in.
        assertEquals(0x6D, ((CardFileModel) results.get("SODFile")).getDg13Data()[0]);
    }
}
