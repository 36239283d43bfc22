/*
 * Prints every event's name, then a few fields of the shared citizen model picked by event type,
 * and records the latest card and face status in static fields. Events arrive through onSICIEvent,
 * on the dispatcher thread when registered with EventDispatcher. The agent supplies the camera
 * image for face events, and stop hands shutdown to it.
 */
package org.bririvik.id;

import org.bririvik.id.model.CitizenInfoModel;

/**
 * Listener that prints SICI events to the console
 */
public class SICIEventPrinter implements SICIListener {

    private SICIImpl agent;
    /**
     * Static, so all printer instances share it and the last writer wins.
     */
    static SICI.CardStatus lastCardStatus = SICI.CardStatus.READER_NOT_READY;
    /**
     * Also shared across instances, and updated only when a FACE_EVENT arrives.
     */
    static SICI.FaceStatus lastFaceStatus = SICI.FaceStatus.FACE_NOT_READY;
    private boolean cardReadDone;

    /**
     * The agent is kept by reference for the FACE_EVENT image lookup and for stop.
     */
    public SICIEventPrinter(SICIImpl agent) {
        this.agent = agent;
    }

    @Override
    public void onSICIEvent(CitizenInfoModel citizenInfo, SICI.Event e) {
        System.out.println("EVENT " + e.name());
        switch (e) {
            case CARD_EVENT:
                // With EventDispatcher this is CARD_PRESENT after a card detect, or the status
                // carried by a CARD_EVENT Info.
                lastCardStatus = citizenInfo.getCardStatus();
                System.out.println("Card status " + lastCardStatus.name());
                if(lastCardStatus == SICI.CardStatus.CARD_READ_DONE){
                    // Latches true and is never cleared here.
                    cardReadDone = true;
                }
                break;
            case INFOR_EVENT:
                System.out.println("Got citizen Info" + citizenInfo.getFullName());
                break;
            case ERROR_EVENT:
                System.out.println("Error event " + citizenInfo.getErrorDetail());
                break;
            case IMAGE_EVENT:
                System.out.println("Got face image as byte array with length" + citizenInfo.getPhoto().length);                
                break;
            case FACE_EVENT:
                // The image is read from agent, not from citizenInfo.
                System.out.println("Got face image from camera with H=" + agent.getFaceImage().getHeight()
                                           + " W=" + agent.getFaceImage().getWidth());
                // Taken after printing, so it records FACE_READY, which EventDispatcher sets
                // before each FACE_EVENT.
                lastFaceStatus = citizenInfo.getFaceStatus();
                break;
            case CERT_EVENT:
                System.out.println("Got DSCert hex string " + citizenInfo.getDsCert());
                break;
            case DEVICE_EVENT:
                System.out.println("Device is ready " + citizenInfo.isDeviceReady());
                System.out.println("Webcam is ready " + citizenInfo.isMrzReaderOpen());
                System.out.println("Device serial is " + citizenInfo.getSerialNumber());
                break;
            case CARD_AA_AUTH:
                System.out.println("Card authenticate is " + citizenInfo.isCardAAAuth());
                break;
            // CARD_PA_AUTH, SOD_FILE and any other event print only the EVENT line.
            default:
                break;
        }
    }
    
    /**
     * What stopping involves is left to the agent's stopAgent.
     */
    public void stop(){
        agent.stopAgent();
    }
}
