package org.bririvik.id;

import a.a.a.b.g;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

/**
 * CardService implementation built on top of Java smart card i/o.
 */
public class SmartCardService extends a.a.a.b.e {
    /**
     * The logger is shared by name, so setting its level in the constructor affects every user of
     * "net.sf.scuba".
     */
    private static final Logger LOG = Logger.getLogger("net.sf.scuba");

    /** The number of APDU exchanged with the ICC. */
    private int apduCounter = 0;
    boolean connected = false;
    Card card;

    /** The terminal used to connect to this card. */
    CardTerminal terminal;
    
    /**
     * Creates a SmartCardService for communicating with a smart card through a
     * smart card terminal.
     *
     * @param terminal the terminal used to connect to the card
     */
    public SmartCardService(CardTerminal terminal) {
        this.terminal = terminal;
        LOG.setLevel(SICI.LOG_LEVEL);
    }

    /**
     * Connects to the card through the terminal.
     *
     * @throws a.a.a.b.f in case of failure to open the card
     */
    @Override
    public void b() throws a.a.a.b.f {        
        // Repeated calls while connected do nothing.
        if (isConnected()) {
            return;
        }
        try {
            // Only T=1 is requested; a card or terminal that cannot use it fails with
            // CardException, which is rethrown.
            card = terminal.connect("T=1");
            a = 1;
            connected = true;
        } catch (CardException ce) {
            LOG.log(Level.WARNING, "Failed to connect", ce);
            throw new a.a.a.b.f(ce.toString());
        }
    }

    /**
     * Each call also overwrites a so that it mirrors connected.
     */
    public boolean isConnected() {
        if(connected){
            a = 1;
        }else{
            a = 0;
        }
        return a == 1;
    }

    @Override
    public a.a.a.b.j a(g commandAPDU) throws a.a.a.b.f {
        try {
            // This check sits inside the try, so the catch below rewraps it. Every failure reaches
            // the caller as a new f carrying only the message, and the cause is lost.
            if (!connected) {
                throw new a.a.a.b.f("Not connected");
            }

            CardChannel channel = card.getBasicChannel();
            ResponseAPDU r = channel.transmit(new CommandAPDU(commandAPDU.h()));
            byte[] responseBytes = r.getBytes();
            // Two bytes is the minimum, the SW1 SW2 status word.
            if (responseBytes == null || responseBytes.length < 2) {
                throw new a.a.a.b.f("Failed response");
            }
            
            a.a.a.b.j responseAPDU = new a.a.a.b.j(responseBytes);
            
            // Only successful exchanges are counted; the first one is numbered 1.
            apduCounter++;
            a(new a.a.a.b.a_2(this, "ISODep", apduCounter, commandAPDU, responseAPDU));
            
            return responseAPDU;
            
        } catch (Exception ce) {
            throw new a.a.a.b.f(ce.getMessage());
        }
        
    }

    /**
     * Retrieve ATR buffer
     *
     * @return the ATR bytes of the connected card
     */
    public byte[] getAtr() {
        // Needs a successful b() first; card is null until then.
        return this.card.getATR().getBytes();
    }

    /**
     * Disconnects from the card through the terminal. Any further
     * communication with the card will not be possible, until the
     * card is opened again or a new instance of this
     * class is created.
     */
    @Override
    public void c() {
        try {
            if (card != null) {
                // false disconnects without resetting the card. Flags are cleared only if the
                // disconnect succeeds; on failure they stay set and the exception is rethrown
                // unchecked.
                card.disconnect(false);
            }
            connected = false;
            a = 0;
        } catch (CardException ce) {
            throw new RuntimeException(ce);
        }
    }

    @Override
    public boolean a(Exception cause) {
        // No cause means the loss is not treated as a lost connection.
        if (cause == null) {
            return false;
        }

        // A lost tag means the connection is lost
        String name = cause.getClass().getName();
        // Matching on the class name works even when that class cannot be loaded here.
        if (name != null && name.contains("TagLostException")) {
            return true;
        }

        // The message check ignores case.
        return (cause.getMessage() != null ? cause.getMessage() : "").toLowerCase().contains("tag was lost");

    }
}
