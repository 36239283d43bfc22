package org.bririvik.id.model;

/**
 * Step that CardReaderThread takes on its next pass.
 */
public class CardControllerModel extends ConcurrentModel {
    private int status;

    public CardControllerModel() {
        this.type = CARD_CONTROLER;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
