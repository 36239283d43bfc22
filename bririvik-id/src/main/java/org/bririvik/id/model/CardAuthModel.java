/*
 * Carries the active-authentication result to the dispatcher under the key
 * "CardActiveAuthenticate", which copies it into the citizen model.
 */
package org.bririvik.id.model;

public class CardAuthModel extends ConcurrentModel {

    private boolean cardAuth = false;

    public CardAuthModel(boolean auth) {
        this.type = "CardActiveAuthenticate";
        cardAuth = auth;
    }

    public void reset() {
        this.cardAuth = false;
    }

    public boolean getCardAuthenticate() {
        return cardAuth;
    }
}
