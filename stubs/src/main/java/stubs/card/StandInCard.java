// Stand-in for the CCCD chip card in the fake reader: answers SELECT and READ BINARY in plain
// (no secure messaging) from files made by ChipFiles. Not a real chip: no BAC, PACE, chip or
// active authentication.
package stubs.card;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.logging.Logger;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

final class StandInCard extends Card {
    /** APDUs are logged at FINE. */
    private static final Logger LOG = Logger.getLogger("stubs.card");
    private static final HexFormat HEX = HexFormat.of().withUpperCase();
    /** The eMRTD applet, as in ICAO 9303-10. */
    private static final byte[] EMRTD_AID = HEX.parseHex("A0000002471001");
    /** A contactless-style ATR: 3B 88 80 01, eight historical bytes, TCK 09. */
    private static final byte[] ATR_BYTES = HEX.parseHex("3B888001000000000000000009");

    private final StandInTerminal terminal;
    private final ChipFiles files;
    private final Channel channel = new Channel();
    private boolean connected = true;
    private byte[] selected;

    StandInCard(StandInTerminal terminal, ChipFiles files) {
        this.terminal = terminal;
        this.files = files;
    }

    @Override
    public ATR getATR() {
        return new ATR(ATR_BYTES);
    }

    @Override
    public String getProtocol() {
        return "T=1";
    }

    @Override
    public CardChannel getBasicChannel() {
        check();
        return channel;
    }

    /**
     * Logical channels always fail here, whereas javax.smartcardio opens one with MANAGE CHANNEL
     * on cards that support it.
     */
    @Override
    public CardChannel openLogicalChannel() throws CardException {
        throw new CardException("Logical channels not supported by the stand-in card");
    }

    /**
     * Both exclusive-access methods are empty in this stub. In javax.smartcardio, beginExclusive
     * lets only the calling thread talk to the card until it calls endExclusive, but here nothing
     * blocks other threads between commands.
     */
    @Override
    public void beginExclusive() {
    }

    @Override
    public void endExclusive() {
    }

    @Override
    public byte[] transmitControlCommand(int controlCode, byte[] command) throws CardException {
        throw new CardException("Control commands not supported by the stand-in reader");
    }

    /**
     * The reset flag is ignored and no reset is done. Disconnecting only marks the card unusable,
     * so later getBasicChannel or transmit calls throw IllegalStateException, as they do after
     * disconnect in javax.smartcardio.
     */
    @Override
    public void disconnect(boolean reset) {
        connected = false;
    }

    private void check() {
        if (!connected) {
            throw new IllegalStateException("Card has been disconnected");
        }
    }

    /** One command in, one response (data + SW1 SW2) out. */
    private synchronized byte[] answer(byte[] command) throws CardException {
        check();
        if (!terminal.isCardPresent()) {
            throw new CardException("Card removed");
        }
        byte[] response = process(command);
        LOG.fine(() -> "C: " + HEX.formatHex(command) + "  R: " + HEX.formatHex(response));
        return response;
    }

    private byte[] process(byte[] bytes) {
        CommandAPDU c;
        try {
            c = new CommandAPDU(bytes);
        } catch (IllegalArgumentException e) {
            return sw(0x6700);
        }
        int p1 = c.getP1(), p2 = c.getP2();
        switch (c.getINS()) {
            case 0xA4: // SELECT
                if (p1 == 0x04) { // by AID
                    selected = null;
                    return Arrays.equals(c.getData(), EMRTD_AID) ? sw(0x9000) : sw(0x6A82);
                }
                if ((p1 == 0x00 || p1 == 0x02) && c.getNc() == 2) { // by file id; 3F00 is the MF
                    int fid = ((c.getData()[0] & 0xFF) << 8) | (c.getData()[1] & 0xFF);
                    if (fid == 0x3F00) {
                        selected = null;
                        return sw(0x9000);
                    }
                    byte[] file = files.get(fid);
                    if (file == null) {
                        return sw(0x6A82);
                    }
                    selected = file;
                    return sw(0x9000);
                }
                return sw(0x6A86);
            case 0xB0: // READ BINARY, offset in P1 P2 (no short file ids)
                if ((p1 & 0x80) != 0) {
                    return sw(0x6A81);
                }
                return read((p1 << 8) | p2, c.getNe(), false);
            case 0xB1: // READ BINARY, odd INS: offset in data 54 02 hi lo, answer in 53 L ...
                byte[] d = c.getData();
                if (d.length != 4 || d[0] != 0x54 || d[1] != 2) {
                    return sw(0x6A80);
                }
                return read(((d[2] & 0xFF) << 8) | (d[3] & 0xFF), c.getNe(), true);
            default:
                return sw(0x6D00);
        }
    }

    private byte[] read(int offset, int ne, boolean wrapped) {
        if (selected == null) {
            return sw(0x6986);
        }
        if (offset >= selected.length) {
            return sw(0x6B00);
        }
        int max = wrapped ? (ne - 2 >= 128 ? ne - 3 : ne - 2) : ne;
        byte[] slice = Arrays.copyOfRange(selected, offset, Math.min(selected.length, offset + max));
        byte[] head = !wrapped ? new byte[0]
                : slice.length < 128 ? new byte[] {0x53, (byte) slice.length}
                : new byte[] {0x53, (byte) 0x81, (byte) slice.length};
        byte[] r = Arrays.copyOf(head, head.length + slice.length + 2);
        System.arraycopy(slice, 0, r, head.length, slice.length);
        r[r.length - 2] = (byte) 0x90;
        return r;
    }

    private static byte[] sw(int sw) {
        return new byte[] {(byte) (sw >> 8), (byte) sw};
    }

    final class Channel extends CardChannel {
        @Override
        public Card getCard() {
            return StandInCard.this;
        }

        @Override
        public int getChannelNumber() {
            return 0;
        }

        @Override
        public ResponseAPDU transmit(CommandAPDU command) throws CardException {
            return new ResponseAPDU(answer(command.getBytes()));
        }

        @Override
        public int transmit(ByteBuffer command, ByteBuffer response) throws CardException {
            byte[] c = new byte[command.remaining()];
            command.get(c);
            byte[] r = answer(c);
            response.put(r);
            return r.length;
        }

        @Override
        public void close() throws CardException {
            throw new IllegalStateException("The basic channel cannot be closed");
        }
    }
}
