/*
 * Holds a reader name and card ATR text with type "EvtCardInfo". The dispatcher shown polls no
 * such key, so these models do not reach listeners through it.
 */
package org.bririvik.id.model;

public class CardReaderModel extends ConcurrentModel {

    private String readerName = null;
    private String cardATR = null;

    public CardReaderModel(String name, String atr) {
        this.readerName = name;
        this.cardATR = atr;
        this.type = "EvtCardInfo";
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
