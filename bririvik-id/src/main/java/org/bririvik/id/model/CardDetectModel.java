/*
 * Signals that a card was detected, holding the reader name and ATR text. The dispatcher keys it
 * as "CardDetect" and reacts by starting a new citizen model, without reading either field.
 */
package org.bririvik.id.model;

public class CardDetectModel extends ConcurrentModel {

    private String readerName = null;
    private String cardATR = null;

    public CardDetectModel(String name, String atr) {
        this.readerName = name;
        this.cardATR = atr;
        this.type = "CardDetect";
    }

    public String getReaderName() {
        return readerName;
    }

    public void setReaderName(String readerName) {
        this.readerName = readerName;
    }

    public String getCardATR() {
        return cardATR;
    }

    public void setCardATR(String cardATR) {
        this.cardATR = cardATR;
    }
}
