/*
 * Status message tagged INFO that combines card status, face status, info status, an event kind
 * and a face image. The card-status and face-status constructors set event to CARD_EVENT or
 * FACE_EVENT, so a receiver can read event to learn which status the message carries. The
 * no-argument constructor leaves NONE_EVENT.
 */
package org.bririvik.id.model;

import java.awt.image.BufferedImage;

import org.bririvik.id.SICI;

public class InfoModel extends ConcurrentModel {
    /**
     * These defaults cover the fields a constructor does not set: a card-event message keeps face
     * status NONE, and a face-event message keeps READER_NOT_READY as its card status.
     */
    SICI.CardStatus cardStatus = SICI.CardStatus.READER_NOT_READY;
    SICI.Event event = SICI.Event.NONE_EVENT;

    SICI.FaceStatus faceStatus = SICI.FaceStatus.NONE;
    private BufferedImage faceImage = null;
    SICI.InforStatus inforStatus = SICI.InforStatus.NONE;
    public InfoModel(){
        type = INFO;
    }

    public SICI.CardStatus getCardStatus() {
        return cardStatus;
    }

    public void setCardStatus(SICI.CardStatus cardStatus) {
        this.cardStatus = cardStatus;
    }

    public SICI.Event getEvent() {
        return event;
    }

    public void setEvent(SICI.Event event) {
        this.event = event;
    }

    public SICI.FaceStatus getFaceStatus() {
        return faceStatus;
    }

    public void setFaceStatus(SICI.FaceStatus faceStatus) {
        this.faceStatus = faceStatus;
    }

    public SICI.InforStatus getInforStatus() {
        return inforStatus;
    }

    public void setInforStatus(SICI.InforStatus inforStatus) {
        this.inforStatus = inforStatus;
    }

    public BufferedImage getFaceImage() {
        return faceImage;
    }

    public void setFaceImage(BufferedImage faceImage) {
        this.faceImage = faceImage;
    }

    public InfoModel(SICI.CardStatus cardStatus){
        type = INFO;
        this.cardStatus = cardStatus;
        this.event = SICI.Event.CARD_EVENT;
    }

    public InfoModel(SICI.FaceStatus faceStatus){
        type = INFO;
        this.faceStatus = faceStatus;
        this.event = SICI.Event.FACE_EVENT;
    }
}
