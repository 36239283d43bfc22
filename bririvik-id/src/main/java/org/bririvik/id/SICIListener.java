package org.bririvik.id;

import org.bririvik.id.model.CitizenInfoModel;

/**
 * Trigger event to client UI of ID Agent
 * All citizen information are stored in model member
 * there is an event occur from callback method
 */

public interface SICIListener {
    /**
     * Called once per event. Read only the model fields that belong to that event type.
     */
    public void onSICIEvent(CitizenInfoModel model, SICI.Event event);
}
