/*
 * Carries the passive-authentication result to the dispatcher under the key
 * "CardPassiveAuthenticate", which stores it in the citizen model.
 */
package org.bririvik.id.model;

public class CardPassiveAuthModel extends ConcurrentModel {

    private boolean cardAuth = false;

    public CardPassiveAuthModel(boolean auth) {
        this.type = "CardPassiveAuthenticate";
        cardAuth = auth;
    }

    public void reset() {
        this.cardAuth = false;
    }

    public boolean getCardAuthenticate() {
        return cardAuth;
    }
}
