package org.bririvik.id;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.logging.Level;

import org.bririvik.id.model.CitizenInfoModel;

/**
 * Do not remove events if not used
 */
public interface SICI {

    /**
     * Control console debug out put in all classes
     */
    public static final Level LOG_LEVEL = Level.OFF;



    /**
     * Get agent serial number
     */
    public String readSerial();

    /**
     * SICIDeviceController sets its read-done flag on CARD_READ_DONE; CardTask falls back to
     * CARD_PRESENT after three failed chip reads.
     */
    enum CardStatus {

        READER_NOT_READY,   //Reader is not ready
        READER_READY,       //Card reader is ready for using
        CARD_NOT_PRESENT,   //Card is not present
        CARD_PRESENT,
        CARD_READING,       //Card is being read
        CARD_READ_DONE,     //Card reading is done
    }

    enum CertStatus {

        NONE,           //just initial status
        READ_ERROR,
        CERT_NOT_READY,
        CERT_READY
    }

    enum FaceStatus {

        NONE,           //just initial status
        READ_ERROR,
        FACE_NOT_READY,
        FACE_READY
    }

    enum InforStatus {

        NONE,               //just initial status
        READ_ERROR,
        INFOR_NOT_READY,
        INFOR_READY,
        INFOR_STOP_GET_FACE,

    }

    /**
     * Each event reaches SICIListener.onSICIEvent with a model whose matching fields are filled,
     * for example the card status for CARD_EVENT or the photo bytes for IMAGE_EVENT.
     */
    enum Event {

        NONE_EVENT,     //just initial status
        CARD_EVENT,     //Card status be changed
        ERROR_EVENT,    //Error with reason in error Detail
        INFOR_EVENT,    //Citizen information is available
        FACE_EVENT,     //Face image from camera is available
        CERT_EVENT,     //Citizen DS Cert is available
        DEVICE_EVENT,   //Device status be changed
        IMAGE_EVENT,
        /**
         * The model carries the result in isCardAAAuth().
         */
        CARD_AA_AUTH,
        CARD_PA_AUTH,

        /**
         * The model carries the file in getCardFileModel().
         */
        SOD_FILE,
    }


    /**
     * Get device status current
     */
    public CardStatus readDeviceStatus();


    /**
     * Start the agent threads for device, card reader and events
     */
    public void startAgent();


    /**
     * Stop SICI startAgent
     */
    public void stopAgent();


    /**
     * Get citizen information and face
     */
    public CitizenInfoModel getCitizenInformation();

    /**
     * Set face camera by name
     */
    public boolean setCameraFaceName(String name);

    /**
     * Get face camera by name
     */
    public String getCameraFaceName();

    /**
     * Get device identify
     */
    public String getDeviceId();

    /**
     * Get Face information
     */
    public String getFaceInformation();

    /**
     * Latest camera frame, as held by the event dispatcher.
     */
    public BufferedImage getFaceImage();

    public ArrayList getFaceRectList();

    /**
     * Get Certificate of card
     */
    public String getCertificate();

    /**
     * Stop face capture
     */
    public void stopFaceCamera();

    /**
     * Start MRZ reader
     */
    public void startMRZReader();


    /**
     * Result of chip authentication for the most recently inserted card.
     */
    public boolean cardAuthenticate();

    /**
     * Add Event listener
     */
    public void addEventListener(SICIListener listener);

    /**
     * Remove event listener
     */
    public void removeEventListener(SICIListener listener);

    /**
     * Scan for the device
     */
    public String scanDevice();
}
