/*
 * Base for the model messages: each subclass constructor assigns type one of these tag constants,
 * so getType tells the kind of message without inspecting the class.
 */
package org.bririvik.id.model;

public class ConcurrentModel {
    public static final String CITIZEN_TYPE = "CitizenInfo";
    public static final String CITIZEN_PHOTO = "CitizenPhoto";
    public static final String DSCERT = "DSCert";
    public static final String MRZ_INFO = "MRZInfo";

    public static final String DEVICE_STATUS = "DeviceStatus";

    public static final String CARD_CONTROLER = "CardControllerModel";

    public static final String CARD_DETECT = "CardDetect";

    public static final String EVT_CARD_INFO = "EvtCardInfo";

    public static final String ERROR = "Error";

    public static final String ERROR_CARD_REMOVE = "CardRemove";

    public static final String ERROR_MRZ_TOKEN = "MRZToken";

    public static final String CARD_ACTIVE_AUTH = "CardActiveAuthenticate";
    public static final String CARD_PASSIVE_AUTH = "CardPassiveAuthenticate";

    public static final String INFO = "Info";
    public static final String FACE_INFO = "FaceInfo";
    public static final String COMMAND_TYPE = "Command";
    public static final String HASH_INFO = "Hash";

    public static final String EVT_FACE_PHOTO = "EvtFacePhoto";

    public static final String SOD_FILE = "SODFile";

    /**
     * Package-private so subclasses in this package assign it directly; a ConcurrentModel built
     * directly keeps General, which matches none of the constants.
     */
    String type = "General";

    public String getType() {
        return type;
    }

    /**
     * Can replace the tag a subclass constructor set, after which getType no longer follows the
     * class.
     */
    public void setType(String type) {
        this.type = type;
    }
}
