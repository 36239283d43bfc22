/*
 * Runs on its own thread and polls a concurrent map that other code fills with model objects under
 * fixed string keys such as "CardDetect" or "FaceInfo". Each pass checks the keys in a fixed
 * order, removes whatever it finds, and notifies every listener with a CitizenInfoModel and a
 * matching SICI.Event. After each pass it sleeps 10 ms. A CitizenInfoModel field collects the data
 * across events: a card detection starts a new one, a citizen-info model replaces it, and the
 * other events add to it. stopDispatcher ends the loop once the current pass is done.
 */
package org.bririvik.id;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.bririvik.id.model.CardAuthModel;
import org.bririvik.id.model.CardDetectModel;
import org.bririvik.id.model.CardFileModel;
import org.bririvik.id.model.CardPassiveAuthModel;
import org.bririvik.id.model.CitizenInfoModel;
import org.bririvik.id.model.CitizenPhotoModel;
import org.bririvik.id.model.DSCertModel;
import org.bririvik.id.model.DeviceSerialModel;
import org.bririvik.id.model.ErrorModel;
import org.bririvik.id.model.FaceInfoModel;
import org.bririvik.id.model.FaceRectModel;
import org.bririvik.id.model.InfoModel;

/**
 * EventDispatcher Notes: - Retrieve the events from eventMap and dispatch to
 * all listeners; each event read from eventMap is removed from it
 */
public class EventDispatcher extends Thread {

    /**
     * Raw list; notifyListeners casts each element to SICIListener, so every entry must implement
     * it.
     */
    private ArrayList listeners = null;

    /**
     * Shared with producers and keyed by model type, so there is one slot per type. A second model
     * of the same type that is put before this thread reads the first one replaces it.
     */
    private ConcurrentHashMap eventMap = null;

    private final static Logger LOG = Logger.getLogger(EventDispatcher.class.getName());
    /**
     * Updated only from "Info" models whose event is CARD_EVENT.
     */
    private SICI.CardStatus cardStatus = SICI.CardStatus.READER_NOT_READY;
    /**
     * Volatile so that stopDispatcher, called from another thread, is seen by the loop in run.
     */
    private volatile boolean running = true;
    private FaceInfoModel faceInfo = null;
    private ArrayList faceRects = null; // array of face rectangle
    private BufferedImage faceImage = null; // face image in BufferedImage
    private CitizenInfoModel citizenInfo = null; // citizen information model

    /**
     * Returns the rectangle list of the last FaceInfo model processed, or null before any arrives.
     * It is the same list reference the model returned.
     */
    public ArrayList getFaceRects() {
        return faceRects;
    }

    public BufferedImage getFaceImage() {
        return faceImage;
    }

    /**
     * The flag is checked only at the top of each pass, so a pass already in progress, including
     * its sleep, runs to the end.
     */
    public void stopDispatcher() {
        this.running = false;
    }

    /**
     * Both collections are kept by reference, so listeners that the caller adds to the list later
     * are also notified.
     */
    public EventDispatcher(ArrayList listeners, ConcurrentHashMap eventMap) {
        this.listeners = listeners;
        this.eventMap = eventMap;
        EventDispatcher.LOG.setLevel(SICI.LOG_LEVEL);
    }
    
    /**
     * Listeners are called in list order on the dispatcher thread, and all of them receive the
     * same model instance.
     */
    public void notifyListeners(CitizenInfoModel citizenInfo, SICI.Event event){
        for (Object listener : listeners) {
            ((SICIListener) listener).onSICIEvent(citizenInfo, event);
        }
    }
    
    /**
     * Null until the first event that creates or replaces the shared model.
     */
    public CitizenInfoModel getCitizenInfo(){
        return citizenInfo;
    }

    @Override
    public void run() {

        // Each pass handles at most one model per key, in the order of the blocks below.
        while (running) {
            //get device status if any

            DeviceSerialModel deviceSerialModel = (DeviceSerialModel) eventMap.get("DeviceStatus");
            // Each remove(key, value) deletes the entry only if it still maps to this same object,
            // so a newer model put in the meantime stays for the next pass.
            if (deviceSerialModel != null) {
                // CleanUp the map
                eventMap.remove(deviceSerialModel.getType(), deviceSerialModel);

                // This local variable shadows the field, so device status goes into a separate
                // model and is never merged into the shared one.
                CitizenInfoModel citizenInfo = new CitizenInfoModel();
                citizenInfo.setDeviceReady(deviceSerialModel.isReady());
                // add MRZ & Photo reader
                citizenInfo.setMrzReaderOpen(deviceSerialModel.isMrzReaderOpen());
                citizenInfo.setFaceDetectorOpen(deviceSerialModel.isFaceDetectorOpen());
                citizenInfo.setSerialNumber(deviceSerialModel.getSerialNumber());
                notifyListeners(citizenInfo, SICI.Event.DEVICE_EVENT);

            }
            //get card detect model if any
            CardDetectModel cardDetectModel = (CardDetectModel) eventMap.get("CardDetect");
            if (cardDetectModel != null) {
                // CleanUp the map
                eventMap.remove(cardDetectModel.getType(), cardDetectModel);
                // A detected card discards everything gathered for the previous card and starts a
                // new shared model.
                citizenInfo = new CitizenInfoModel();
                // Set status to card presented
                citizenInfo.setCardStatus(SICI.CardStatus.CARD_PRESENT);
                notifyListeners(citizenInfo, SICI.Event.CARD_EVENT);
            }
            //get citizen info if any
            CitizenInfoModel citizenInfoModel = (CitizenInfoModel) eventMap.get("CitizenInfo");
            if (citizenInfoModel != null) {
                // CleanUp the map
                if (citizenInfo == null) {
                    // Created when null so that the card status can be read from it below.
                    citizenInfo = new CitizenInfoModel();
                }
                eventMap.remove(citizenInfoModel.getType(), citizenInfoModel);
                // INFOR_EVENT carries the card status of the model it replaces.
                citizenInfoModel.setCardStatus(citizenInfo.getCardStatus());
                // override citizen Info
                citizenInfo = citizenInfoModel;
                // From here on the incoming model is the shared one, and later events in the same
                // pass add to it.
                notifyListeners(citizenInfo, SICI.Event.INFOR_EVENT);
            }
            //get citizenPhoto is any
            CitizenPhotoModel citizenPhotoModel = (CitizenPhotoModel) eventMap.get("CitizenPhoto");
            if (citizenPhotoModel != null) {
                // CleanUp the map
                eventMap.remove(citizenPhotoModel.getType(), citizenPhotoModel);
                if (citizenInfo == null) {
                    citizenInfo = new CitizenInfoModel();
                }
                // Both photo fields come from the same model and are set together, along with
                // FACE_READY.
                citizenInfo.setPhoto(citizenPhotoModel.getPhoto());
                citizenInfo.setFacePhoto(citizenPhotoModel.getCitizenPhoto());
                citizenInfo.setFaceStatus(SICI.FaceStatus.FACE_READY);
                notifyListeners(citizenInfo, SICI.Event.IMAGE_EVENT);
            }
            // Get DS cert if any
            DSCertModel dSCertModel = (DSCertModel) eventMap.get("DSCert");
            if (dSCertModel != null) {
                // CleanUp the map
                eventMap.remove(dSCertModel.getType(), dSCertModel);
                if (citizenInfo == null) {
                    citizenInfo = new CitizenInfoModel();
                }
                // Sets the DS certificate and marks the certificate as ready in one step before
                // notifying.
                citizenInfo.setDsCert(dSCertModel.getDsCert());
                citizenInfo.setCertStatus(SICI.CertStatus.CERT_READY);
                notifyListeners(citizenInfo, SICI.Event.CERT_EVENT);
            }
            // Get Error if any
            ErrorModel errorModel = (ErrorModel) eventMap.get("Error");
            if (errorModel != null) {
                // CleanUp the map
                eventMap.remove(errorModel.getType(), errorModel);
                if (citizenInfo == null) {
                    citizenInfo = new CitizenInfoModel();
                }
                // Only the error detail is added; the rest of the shared model is kept.
                citizenInfo.setErrorDetail(errorModel.getErrorDetail());
                notifyListeners(citizenInfo, SICI.Event.ERROR_EVENT);
            }
            // Get App status event if any
            InfoModel infoModel = (InfoModel) eventMap.get("Info");
            if (infoModel != null) {
                // CleanUp the map
                eventMap.remove("Info", infoModel);
                // Info models with any other event are removed and dropped without a notification.
                if (infoModel.getEvent() == SICI.Event.CARD_EVENT) {
                    // The card status is kept in the field as well as copied into the shared
                    // model.
                    cardStatus = infoModel.getCardStatus();
                    if (citizenInfo == null) {
                        citizenInfo = new CitizenInfoModel();
                    }
                    citizenInfo.setCardStatus(cardStatus);
                    notifyListeners(citizenInfo, SICI.Event.CARD_EVENT);
                }
            }

            // Get face information
            FaceInfoModel faceInfoModel = (FaceInfoModel) eventMap.get("FaceInfo");
            if (faceInfoModel != null) {
                // CleanUp the map
                eventMap.remove("FaceInfo", faceInfoModel);
                if (citizenInfo == null) {
                    citizenInfo = new CitizenInfoModel();
                }
                // Clearing first means the model holds only this frame's rectangles and not those
                // of earlier frames.
                citizenInfo.clearFaceRectModelArray();
                citizenInfo.setFaceImage(faceInfoModel.getFaceImage());
                // Set image to local member
                faceImage = faceInfoModel.getFaceImage();
                citizenInfo.setFaceRectModelArrayList(faceInfoModel.getFaceRect());
                citizenInfo.setFaceStatus(SICI.FaceStatus.FACE_READY);
                faceRects = faceInfoModel.getFaceRect();
                // The first rectangle becomes the primary face; an empty list throws
                // IndexOutOfBoundsException and ends the thread.
                citizenInfo.setFaceRectModel((FaceRectModel) faceRects.get(0));
                notifyListeners(citizenInfo, SICI.Event.FACE_EVENT);
            }
            // Get card Active Authenticate result
            CardAuthModel cardAAAuthModel = (CardAuthModel) eventMap.get("CardActiveAuthenticate");
            if (cardAAAuthModel != null) {
                // CleanUp the map
                eventMap.remove(cardAAAuthModel.getType(), cardAAAuthModel);
                if (citizenInfo == null) {
                    citizenInfo = new CitizenInfoModel();
                }
                // Active- and passive-authentication results go into separate fields, so each can
                // arrive in any order.
                citizenInfo.setCardAAAuth(cardAAAuthModel.getCardAuthenticate());
                notifyListeners(citizenInfo, SICI.Event.CARD_AA_AUTH);
            }
            // Get card Passive Authenticate result
            CardPassiveAuthModel cardPAAuthModel = (CardPassiveAuthModel) eventMap.get("CardPassiveAuthenticate");
            if (cardPAAuthModel != null) {
                // CleanUp the map
                eventMap.remove(cardPAAuthModel.getType(), cardPAAuthModel);
                if (citizenInfo == null) {
                    citizenInfo = new CitizenInfoModel();
                }
                citizenInfo.setCardPAAuth(cardPAAuthModel.getCardAuthenticate());
                notifyListeners(citizenInfo, SICI.Event.CARD_PA_AUTH);
            }
            // Get SOD file if any
            CardFileModel cardFileModel = (CardFileModel) eventMap.get("SODFile");            
            // Every CardFileModel is typed "SODFile", so data-group files arrive here too, each as
            // a SOD_FILE event.
            if (cardFileModel != null) {
                // CleanUp the map
                eventMap.remove(cardFileModel.getType(), cardFileModel);
                if (citizenInfo == null) {
                    citizenInfo = new CitizenInfoModel();
                }
                citizenInfo.setCardFileModel(cardFileModel);
                notifyListeners(citizenInfo, SICI.Event.SOD_FILE);
            }
            try {
                // Limits polling to roughly one pass every 10 ms when the map is empty.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt is only logged and the loop goes on; only the running flag stops
                // it.
                LOG.warning("Can't sleep");
            }
        }
    }
}
