// Stand-in for the PC/SC card reader: a javax.smartcardio provider whose only terminal is a fake
// "Circle CIR315 PICC 0" holding a fake CCCD chip card. Not the device, nor its driver.
package stubs.card;

import java.security.Provider;

/**
 * Registers the TerminalFactory type "StandIn"; listed by stubs/smartcardio.security.
 */
public final class StandInProvider extends Provider {
    private static final long serialVersionUID = 1L;

    public StandInProvider() {
        super("StandInCard", "1.0", "Stand-in PC/SC reader with a CCCD chip card built from a citizen file");
        put("TerminalFactory.StandIn", StandInTerminalFactory.class.getName());
    }
}
