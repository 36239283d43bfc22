package org.bririvik.id;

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
public class SmartCardService extends net.sf.scuba.smartcards.CardService {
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
     * @throws net.sf.scuba.smartcards.CardServiceException in case of failure to open the card
     */
    @Override
    public void open() throws net.sf.scuba.smartcards.CardServiceException {        
        // Repeated calls while connected do nothing.
        if (isOpen()) {
            return;
        }
        try {
            // Only T=1 is requested; a card or terminal that cannot use it fails with
            // CardException, which is rethrown.
            card = terminal.connect("T=1");
            state = 1;
            connected = true;
        } catch (CardException ce) {
            LOG.log(Level.WARNING, "Failed to connect", ce);
            throw new net.sf.scuba.smartcards.CardServiceException(ce.toString());
        }
    }

    /**
     * Each call also overwrites state so that it mirrors connected.
     */
    public boolean isOpen() {
        if(connected){
            state = 1;
        }else{
            state = 0;
        }
        return state == 1;
    }

    @Override
    public net.sf.scuba.smartcards.ResponseAPDU transmit(net.sf.scuba.smartcards.CommandAPDU commandAPDU) throws net.sf.scuba.smartcards.CardServiceException {
        try {
            // This check sits inside the try, so the catch below rewraps it. Every failure reaches
            // the caller as a new CardServiceException carrying only the message, and the cause is lost.
            if (!connected) {
                throw new net.sf.scuba.smartcards.CardServiceException("Not connected");
            }

            CardChannel channel = card.getBasicChannel();
            ResponseAPDU r = channel.transmit(new CommandAPDU(commandAPDU.getBytes()));
            byte[] responseBytes = r.getBytes();
            // Two bytes is the minimum, the SW1 SW2 status word.
            if (responseBytes == null || responseBytes.length < 2) {
                throw new net.sf.scuba.smartcards.CardServiceException("Failed response");
            }
            
            net.sf.scuba.smartcards.ResponseAPDU responseAPDU = new net.sf.scuba.smartcards.ResponseAPDU(responseBytes);
            
            // Only successful exchanges are counted; the first one is numbered 1.
            apduCounter++;
            notifyExchangedAPDU(new net.sf.scuba.smartcards.APDUEvent(this, "ISODep", apduCounter, commandAPDU, responseAPDU));
            
            return responseAPDU;
            
        } catch (Exception ce) {
            throw new net.sf.scuba.smartcards.CardServiceException(ce.getMessage());
        }
        
    }

    /**
     * Retrieve ATR buffer
     *
     * @return the ATR bytes of the connected card
     */
    public byte[] getATR() {
        // Needs a successful open() first; card is null until then.
        return this.card.getATR().getBytes();
    }

    /**
     * Disconnects from the card through the terminal. Any further
     * communication with the card will not be possible, until the
     * card is opened again or a new instance of this
     * class is created.
     */
    @Override
    public void close() {
        try {
            if (card != null) {
                // false disconnects without resetting the card. Flags are cleared only if the
                // disconnect succeeds; on failure they stay set and the exception is rethrown
                // unchecked.
                card.disconnect(false);
            }
            connected = false;
            state = 0;
        } catch (CardException ce) {
            throw new RuntimeException(ce);
        }
    }

    @Override
    public boolean isConnectionLost(Exception cause) {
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
