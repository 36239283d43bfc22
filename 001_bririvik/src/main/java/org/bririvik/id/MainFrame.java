package org.bririvik.id;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Display fields that SICIDeviceController writes into directly through the getters.
 */
public class MainFrame extends JFrame {


    private JTextField documentNumberField;
    private JTextField fullNameField;
    private JTextField oldIdCardNumberField;
    private JTextField motherNameField;
    private JTextField fatherNameField;
    private JTextField expiryDateField;
    private JTextField cardIssueDateField;
    private JTextField identifyingMarksField;
    private JTextField placeOfResidenceField;
    private JTextField placeOfOriginField;
    private JTextField religionField;
    private JTextField ethnicField;
    private JTextField sexField;
    private JTextField dayOfBirthField;
    private JLabel photoLabel;
    private JLabel faceLabel;



    /**
     * Static, so all frames share one card and face status, starting at READER_NOT_READY and
     * FACE_NOT_READY.
     */
    static SICI.CardStatus cardStatus = SICI.CardStatus.READER_NOT_READY;
    static SICI.FaceStatus faceStatus = SICI.FaceStatus.FACE_NOT_READY;

    /**
     * Getters return the components themselves, so callers change what is shown.
     */
    public JTextField getDocumentNumberField() {
        return documentNumberField;
    }

    public JTextField getFullNameField() {
        return fullNameField;
    }

    public JTextField getOldIdCardNumberField() {
        return oldIdCardNumberField;
    }

    public JTextField getMotherNameField() {
        return motherNameField;
    }

    public JTextField getFatherNameField() {
        return fatherNameField;
    }

    public JTextField getExpiryDateField() {
        return expiryDateField;
    }

    public JTextField getCardIssueDateField() {
        return cardIssueDateField;
    }

    public JTextField getIdentifyingMarksField() {
        return identifyingMarksField;
    }

    public JTextField getPlaceOfResidenceField() {
        return placeOfResidenceField;
    }

    public JTextField getPlaceOfOriginField() {
        return placeOfOriginField;
    }

    public JTextField getReligionField() {
        return religionField;
    }

    public JTextField getEthnicField() {
        return ethnicField;
    }

    public JTextField getSexField() {
        return sexField;
    }

    public JTextField getDayOfBirthField() {
        return dayOfBirthField;
    }



    /**
     * Receives the card photo scaled to 90 by 120.
     */
    public JLabel getPhotoLabel() {
        return photoLabel;
    }

    /**
     * Receives the camera frame scaled to 211 by 120.
     */
    public JLabel getFaceLabel() {
        return faceLabel;
    }
}
