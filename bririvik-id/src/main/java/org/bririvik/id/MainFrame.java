/*
 * Builds the agent's Swing window: a card photo and a camera face image above a two-column grid of
 * captioned text fields, one per citizen attribute. The constructor creates all components, mostly
 * through addField, and lays them out once. The frame never sets text or icons itself; the getters
 * hand out the live components, and whoever holds them fills them in.
 */
package org.bririvik.id;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Display fields that SICIDeviceController writes into directly through the getters.
 */
public class MainFrame extends JFrame {


    /**
     * Each component is created once in the constructor and never replaced, so a reference taken
     * from a getter stays the one on screen.
     */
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
     * Card photo and camera face on top, a caption beside each field below. Closing the window
     * ends the program.
     */
    public MainFrame() {
        super("ID Agent");
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        // GridLayout(0, 2) allows any number of rows and exactly two columns. Each addField call
        // fills one row, so the 14 calls below give 14 rows.
        JPanel fields = new JPanel(new GridLayout(0, 2));
        // The call order sets the on-screen row order from top to bottom. It does not follow the
        // field declaration order.
        documentNumberField = addField(fields, "Document number");
        oldIdCardNumberField = addField(fields, "Old ID card number");
        fullNameField = addField(fields, "Full name");
        dayOfBirthField = addField(fields, "Date of birth");
        sexField = addField(fields, "Sex");
        ethnicField = addField(fields, "Ethnic group");
        religionField = addField(fields, "Religion");
        placeOfOriginField = addField(fields, "Place of origin");
        placeOfResidenceField = addField(fields, "Place of residence");
        identifyingMarksField = addField(fields, "Identifying marks");
        cardIssueDateField = addField(fields, "Issue date");
        expiryDateField = addField(fields, "Expiry date");
        fatherNameField = addField(fields, "Father's name");
        motherNameField = addField(fields, "Mother's name");
        photoLabel = new JLabel();
        // The preferred size reserves the image area before any icon exists, so pack leaves room
        // for the photo while the label is still empty.
        photoLabel.setPreferredSize(new Dimension(90, 120));
        faceLabel = new JLabel();
        faceLabel.setPreferredSize(new Dimension(211, 120));
        // A plain JPanel uses FlowLayout, so the two labels sit side by side, photo on the left.
        JPanel images = new JPanel();
        images.add(photoLabel);
        images.add(faceLabel);
        // The frame's content pane uses BorderLayout by default: images go on top and the field
        // grid fills the centre.
        add(images, BorderLayout.NORTH);
        add(fields, BorderLayout.CENTER);
        // pack sizes the window from the preferred sizes above, so it must come after every
        // component is added. The constructor does not make the frame visible.
        pack();
    }

    private static JTextField addField(JPanel panel, String caption) {
        // The 30 columns set the preferred width only; they do not limit how much text fits.
        JTextField field = new JTextField(30);
        // The caption is added before the field so that it lands in the left column of the
        // two-column grid.
        panel.add(new JLabel(caption));
        panel.add(field);
        return field;
    }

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
