/*
 * Integer codes for the eKYC processing steps, in order: idle, open the MRZ reader, read the MRZ,
 * detect a face while reading NFC, close the face detector.
 */
package org.bririvik.id.model;

public class ControllerStatus {

    public static final int EKYC_PROCESSING_STEP_IDLE = 0;
    public static final int EKYC_PROCESSING_STEP_OPEN_MRZ_READER = 1;
    public static final int EKYC_PROCESSING_STEP_READ_MRZ = 2;
    public static final int EKYC_PROCESSING_STEP_DETECT_FACE_AND_READING_NFC = 3;
    public static final int EKYC_PROCESSING_STEP_CLOSE_FACE_DETECTOR = 4;
}
