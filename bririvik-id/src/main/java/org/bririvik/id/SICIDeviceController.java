/*
 * Bridges the agent to the window. It owns a SICIImpl and registers itself as a listener. On each
 * event it either copies the citizen model into the MainFrame fields and image labels or prints
 * details to standard output. It also keeps a chip-read flag, a face flag and the last card
 * status, which Main.step polls to move its screen state. setUI must run before the agent posts
 * INFOR, IMAGE or FACE events, because those handlers write to the frame.
 */
package org.bririvik.id;

import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import org.bririvik.id.model.CardFileModel;
import org.bririvik.id.model.CitizenInfoModel;
import org.bririvik.id.model.FaceRectModel;

/**
 * Class for controller of ui
 */
public class SICIDeviceController implements SICIListener {
    /**
     * Set to FACE_READY by a FACE_EVENT; from then on isGotFaceFromCamera reports true.
     */
    private SICI.FaceStatus faceStatus = SICI.FaceStatus.FACE_NOT_READY;
    SICIImpl siciImpl;
    MainFrame UI = null;
    ImageIcon photo;
    /**
     * Last status from a CARD_EVENT; it is null until one arrives.
     */
    private SICI.CardStatus cardStatus;
    private boolean isCardReadCompleted;

    /**
     * Citizen information
     */
    CitizenInfoModel m_citizenModel;


    /**
     * The controller registers on the agent it creates, so it receives events once startAgent
     * runs.
     */
    public SICIDeviceController() {
        siciImpl = new SICIImpl();
        siciImpl.addEventListener(this);
    }

    public boolean isReadChipDone() {
        if (isCardReadCompleted)
            return true;
        else
            return false;
    }

    /**
     * When the face is ready, this prints the size of the agent's current camera frame, so
     * getFaceImage must return an image at that point.
     */
    public boolean isGotFaceFromCamera() {
        if (faceStatus == SICI.FaceStatus.FACE_READY) {
            System.out.println("Got face image from camera with H=" + siciImpl.getFaceImage().getHeight() +
                    " W=" + siciImpl.getFaceImage().getWidth());
            return true;
        } else
            return false;
    }

    public void stopGetFace() {
        siciImpl.stopFaceCamera();
        try {
            // Waits 500 ms after the camera is asked to stop before the caller goes on.
            Thread.sleep(500);

        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    public void startMRZReader() {
        siciImpl.startMRZReader();
        try {
            Thread.sleep(500);

        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    public void resetReadChip() {
        isCardReadCompleted = false;
    }

    public SICI.CardStatus getCardStatus() {
        return cardStatus;
    }

    public MainFrame getUI() {
        return UI;
    }

    public void setUI(MainFrame ui) {
        this.UI = ui;
    }

    public void setCardStatus(SICI.CardStatus cardStatus) {
        this.cardStatus = cardStatus;
    }

    public boolean isCardReadCompleted() {
        return isCardReadCompleted;
    }

    public void setCardReadCompleted(boolean isCardReadCompleted) {
        this.isCardReadCompleted = isCardReadCompleted;
    }

    public CitizenInfoModel getM_citizenModel() {
        return m_citizenModel;
    }

    public void setM_citizenModel(CitizenInfoModel m_citizenModel) {
        this.m_citizenModel = m_citizenModel;
    }

    @Override
    public void onSICIEvent(CitizenInfoModel model, SICI.Event event) {
        switch (event) {
            case CARD_EVENT:
                // Stores the status for Main.step. CARD_READ_DONE also sets the completion flag,
                // which stays set until resetReadChip clears it.
                cardStatus = model.getCardStatus();

                System.out.println("Card status " + cardStatus.name());
                if (cardStatus == SICI.CardStatus.CARD_READ_DONE) {
                    isCardReadCompleted = true;
                }
                break;
            case INFOR_EVENT:
                m_citizenModel = model;
                // Each field is filled from the model, and the same model is kept in
                // m_citizenModel for getM_citizenModel.
                UI.getDocumentNumberField().setText(m_citizenModel.getDocumentNumber());
                UI.getFullNameField().setText(m_citizenModel.getFullName());
                UI.getDayOfBirthField().setText(m_citizenModel.getDayOfBirth());
                UI.getSexField().setText(m_citizenModel.getSex());
                UI.getEthnicField().setText(m_citizenModel.getEthnic());
                UI.getReligionField().setText(m_citizenModel.getReligion());
                UI.getPlaceOfOriginField().setText(m_citizenModel.getPlaceOfOrigin());
                UI.getPlaceOfResidenceField().setText(m_citizenModel.getPlaceOfResident());
                UI.getIdentifyingMarksField().setText(m_citizenModel.getIdentifyCharacteristics());
                UI.getCardIssueDateField().setText(m_citizenModel.getCardIssueDate());
                UI.getExpiryDateField().setText(m_citizenModel.getExpiredDate());
                UI.getDayOfBirthField().setText(m_citizenModel.getDayOfBirth());
                UI.getFatherNameField().setText(m_citizenModel.getFatherName());
                UI.getMotherNameField().setText(m_citizenModel.getMotherName());
                UI.getOldIdCardNumberField().setText(m_citizenModel.getOldIDCardNumber());

                break;
            case ERROR_EVENT:
                System.out.println("Error event " + model.getErrorDetail());
                break;

            case IMAGE_EVENT:
                System.out.println("Got face image as byte array with length" + model.getPhoto().length);
                photo = new ImageIcon(model.getPhoto());
                // The chip photo bytes are decoded by ImageIcon and scaled to 90 by 120 for the
                // photo label.
                Image scaledInstance = photo.getImage().getScaledInstance(90, 120, Image.SCALE_SMOOTH);
                photo = new ImageIcon(scaledInstance);
                UI.getPhotoLabel().setIcon(photo);
                break;

            case FACE_EVENT:
                FaceRectModel faceRectModel = model.getFaceRectModel();
                BufferedImage faceImage = model.getFaceImage();
                System.out.println("Got face image from camera with H=" + faceImage.getHeight() +
                        " W=" + faceImage.getWidth()
                        + " face X = " + faceRectModel.x
                        + " face Y = " + faceRectModel.y
                        + " face Height = " + faceRectModel.height
                        + " face Width = " + faceRectModel.width
                        + " face score = " + faceRectModel.score
                );

                // The flag is set before the label update, so Main can move on even if scaling the
                // frame throws.
                faceStatus = SICI.FaceStatus.FACE_READY;
                // The label shows the agent's current face image scaled to 211 by 120, not the
                // image carried in the event.
                Image scaledInstance1 = (new ImageIcon(siciImpl.getFaceImage())).getImage().getScaledInstance(211, 120, Image.SCALE_SMOOTH);
                ImageIcon icon = new ImageIcon(scaledInstance1);
                UI.getFaceLabel().setIcon(icon);
                break;
            case CERT_EVENT:
                System.out.println("Got DSCert hex string " + model.getDsCert());
                break;

            case DEVICE_EVENT:
                System.out.println("Device is ready " + model.isDeviceReady());
                System.out.println("Webcam is ready " + model.isMrzReaderOpen());
                System.out.println("Device serial is " + model.getSerialNumber());
                break;

            case CARD_AA_AUTH:
                System.out.println("Card authenticate is " + model.isCardAAAuth());
                break;

            case SOD_FILE:
                CardFileModel cardFileModel = model.getCardFileModel();
                System.out.println("SOD file is " + cardFileModel);
                break;
            // NONE_EVENT and CARD_PA_AUTH end up here and are ignored.
            default:
                break;
        }
    }

    public void startAgent(){
        siciImpl.startAgent();
    }

    public String getDeviceId(){
        return siciImpl.readSerial();
    }

    public void stopAgent(){
        siciImpl.stopAgent();
    }
}
