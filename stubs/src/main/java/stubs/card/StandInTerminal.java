// Stand-in for the PC/SC card reader "Circle CIR315 PICC 0". Not the device: a card is "inserted"
// while the citizen file named by the system property cccd.card (default card.properties, relative
// to the working folder) exists, and "removed" when that file is deleted.
package stubs.card;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardNotPresentException;
import javax.smartcardio.CardTerminal;

public final class StandInTerminal extends CardTerminal {
    public static final String NAME = "Circle CIR315 PICC 0";

    /** The card built at the last insertion, and what it was built from (path, time, size). */
    private ChipFiles files;
    private String filesKey;

    /** The citizen file; the property is read on every check so tests may set it late. */
    static Path citizenFile() {
        return Paths.get(System.getProperty("cccd.card", "card.properties"));
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isCardPresent() {
        return Files.isRegularFile(citizenFile());
    }

    /** A connect after the citizen file appeared or changed builds the card's files anew. */
    @Override
    public synchronized Card connect(String protocol) throws CardException {
        if (!"T=1".equals(protocol) && !"*".equals(protocol)) {
            throw new CardException("Protocol " + protocol + " not supported, the card speaks T=1");
        }
        Path path = citizenFile();
        if (!isCardPresent()) {
            throw new CardNotPresentException("No card in " + NAME + " (no " + path + ")");
        }
        try {
            String key = path.toAbsolutePath() + "|" + Files.getLastModifiedTime(path) + "|" + Files.size(path);
            if (!key.equals(filesKey)) {
                files = ChipFiles.build(path);
                filesKey = key;
            }
        } catch (Exception e) {
            throw new CardException("Cannot make the card from " + path + ": " + e.getMessage(), e);
        }
        return new StandInCard(this, files);
    }

    @Override
    public boolean waitForCardPresent(long timeout) throws CardException {
        return waitFor(true, timeout);
    }

    @Override
    public boolean waitForCardAbsent(long timeout) throws CardException {
        return waitFor(false, timeout);
    }

    /** Polls the citizen file; timeout 0 waits for ever. */
    boolean waitFor(boolean present, long timeout) throws CardException {
        if (timeout < 0) {
            throw new IllegalArgumentException("timeout < 0");
        }
        long end = System.currentTimeMillis() + timeout;
        while (isCardPresent() != present) {
            if (timeout != 0 && System.currentTimeMillis() >= end) {
                return false;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new CardException("Interrupted");
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return "PC/SC terminal " + NAME + " (stand-in)";
    }
}
