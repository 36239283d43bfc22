// Stand-in for the PC/SC card reader: the terminal factory and terminal list of the fake reader.
// Not the device.
package stubs.card;

import java.util.List;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactorySpi;

/** One reader, always connected: {@link StandInTerminal}. */
public final class StandInTerminalFactory extends TerminalFactorySpi {
    private static final StandInTerminal TERMINAL = new StandInTerminal();

    /** TerminalFactory.getInstance hands its (unused) parameter to this constructor. */
    public StandInTerminalFactory(Object params) {
    }

    @Override
    protected CardTerminals engineTerminals() {
        return new Terminals();
    }

    /** The terminal list; insertion and removal are relative to the last waitForChange. */
    static final class Terminals extends CardTerminals {
        private boolean seenPresent = TERMINAL.isCardPresent();
        private boolean wasPresent = seenPresent;

        @Override
        public synchronized List<CardTerminal> list(State state) throws CardException {
            boolean present = TERMINAL.isCardPresent();
            boolean match;
            switch (state) {
                case ALL: match = true; break;
                case CARD_PRESENT: match = present; break;
                case CARD_ABSENT: match = !present; break;
                case CARD_INSERTION: match = present && !wasPresent; break;
                case CARD_REMOVAL: match = !present && wasPresent; break;
                default: match = false;
            }
            return match ? List.of(TERMINAL) : List.of();
        }

        @Override
        public synchronized boolean waitForChange(long timeout) throws CardException {
            if (timeout < 0) {
                throw new IllegalArgumentException("timeout < 0");
            }
            wasPresent = seenPresent;
            boolean changed = TERMINAL.waitFor(!seenPresent, timeout);
            seenPresent = TERMINAL.isCardPresent();
            return changed;
        }
    }
}
