/*
 * Loads eKYC settings from an INI-style file into public fields that start with defaults.
 * readConfig parses section headers and key = value lines into Properties named section.key.
 * populateIDCheckParam then copies each recognised EKYC key into the MRZ camera settings (mrz),
 * the face-recognition settings (facereg) and a few top-level options. Keys missing from the file
 * leave the field initialisers in effect. For example, a file holding only [EKYC] and faceregTHD =
 * 0.6 changes faceRecognitionThd alone.
 */
package org.bririvik.id;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

public class CidadParam {
    /**
     * Both nested configs start with their defaults, and populateIDCheckParam changes their fields
     * in place rather than replacing the objects.
     */
    public OCRConfig mrz = new OCRConfig();
    public FaceConfig facereg = new FaceConfig();
    /**
     * Top-level options set from EKYC keys; enableLogFile also decides whether log.txt is deleted
     * while the settings load.
     */
    public boolean enableLogFile = true;
    public int readNFCChipTimeout = 20000;
    public String appExecDir = null;
    public String welcomeText;
    public boolean displayPrivateUserInfo = true;

    public CidadParam() {
    }

    /**
     * Only keys under the EKYC section are looked up, and other keys are ignored. The mrz and
     * facereg values go to the param argument, while enableLogFile, readNFCChipTimeout,
     * welcomeText and displayPrivateUserInfo are written to this object. When readConfig is given
     * a null param it passes this, so both targets are the same object. A malformed number makes
     * Integer.parseInt or Float.parseFloat throw NumberFormatException, so earlier keys stay
     * applied and later ones keep their defaults.
     */
    public void populateIDCheckParam(CidadParam param, Properties properties) {
        OCRConfig ocrConfigCidad = param.mrz;
        FaceConfig faceConfigCidad = param.facereg;
        // Each block overwrites its field only when the key is present, so a present but empty
        // value still reaches the parser. Boolean.parseBoolean turns anything other than a
        // case-insensitive true into false, while the numeric parsers throw.
        if (properties.containsKey("EKYC.mrzMatchingCount")) {
            ocrConfigCidad.matchingCountThreshold = Integer.parseInt(properties.getProperty("EKYC.mrzMatchingCount"));
        }

        if (properties.containsKey("EKYC.mrzUSBCamGUID")) {
            ocrConfigCidad.usbCamGUID = properties.getProperty("EKYC.mrzUSBCamGUID");
        }

        if (properties.containsKey("EKYC.mrzUsingCropImage")) {
            ocrConfigCidad.enableCroppingImage = Boolean.parseBoolean(properties.getProperty("EKYC.mrzUsingCropImage"));
        }

        // The four ROI values are read independently, so setting only some of them leaves 0 in the
        // rest.
        if (properties.containsKey("EKYC.mrzCroppingROIX")) {
            ocrConfigCidad.croppingROIX = Integer.parseInt(properties.getProperty("EKYC.mrzCroppingROIX"));
        }

        if (properties.containsKey("EKYC.mrzCroppingROIY")) {
            ocrConfigCidad.croppingROIY = Integer.parseInt(properties.getProperty("EKYC.mrzCroppingROIY"));
        }

        if (properties.containsKey("EKYC.mrzCroppingROIW")) {
            ocrConfigCidad.croppingROIW = Integer.parseInt(properties.getProperty("EKYC.mrzCroppingROIW"));
        }

        if (properties.containsKey("EKYC.mrzCroppingROIH")) {
            ocrConfigCidad.croppingROIH = Integer.parseInt(properties.getProperty("EKYC.mrzCroppingROIH"));
        }

        if (properties.containsKey("EKYC.mrzUSBCamEnableAutoExposure")) {
            ocrConfigCidad.enableAutoExposure = Boolean.parseBoolean(properties.getProperty("EKYC.mrzUSBCamEnableAutoExposure"));
        }

        if (properties.containsKey("EKYC.mrzUSBCamExposureValue")) {
            ocrConfigCidad.manualExposureValue = Float.parseFloat(properties.getProperty("EKYC.mrzUSBCamExposureValue"));
        }

        if (properties.containsKey("EKYC.mrzOCRModelName")) {
            ocrConfigCidad.ocrModelName = properties.getProperty("EKYC.mrzOCRModelName");
        }

        // The facereg keys mirror the mrz ones, except that face cropping is enabled by
        // faceregEnableCroppingImage while the MRZ side uses mrzUsingCropImage.
        if (properties.containsKey("EKYC.faceregMatchingCount")) {
            faceConfigCidad.matchingCountThreshold = Integer.parseInt(properties.getProperty("EKYC.faceregMatchingCount"));
        }

        if (properties.containsKey("EKYC.faceregUSBCamGUID")) {
            faceConfigCidad.usbCamGUID = properties.getProperty("EKYC.faceregUSBCamGUID");
        }

        if (properties.containsKey("EKYC.faceregUSBCamEnableAutoExposure")) {
            faceConfigCidad.enableAutoExposure = Boolean.parseBoolean(properties.getProperty("EKYC.faceregUSBCamEnableAutoExposure"));
        }

        if (properties.containsKey("EKYC.faceregUSBCamExposureValue")) {
            faceConfigCidad.manualExposureValue = Float.parseFloat(properties.getProperty("EKYC.faceregUSBCamExposureValue"));
        }

        if (properties.containsKey("EKYC.faceregEnableCroppingImage")) {
            faceConfigCidad.enableCroppingImage = Boolean.parseBoolean(properties.getProperty("EKYC.faceregEnableCroppingImage"));
        }

        if (properties.containsKey("EKYC.faceregCroppingROIX")) {
            faceConfigCidad.croppingROIX = Integer.parseInt(properties.getProperty("EKYC.faceregCroppingROIX"));
        }

        if (properties.containsKey("EKYC.faceregCroppingROIY")) {
            faceConfigCidad.croppingROIY = Integer.parseInt(properties.getProperty("EKYC.faceregCroppingROIY"));
        }

        if (properties.containsKey("EKYC.faceregCroppingROIW")) {
            faceConfigCidad.croppingROIW = Integer.parseInt(properties.getProperty("EKYC.faceregCroppingROIW"));
        }

        if (properties.containsKey("EKYC.faceregCroppingROIH")) {
            faceConfigCidad.croppingROIH = Integer.parseInt(properties.getProperty("EKYC.faceregCroppingROIH"));
        }

        if (properties.containsKey("EKYC.faceregFaceDetectModelName")) {
            faceConfigCidad.faceDetectModelName = properties.getProperty("EKYC.faceregFaceDetectModelName");
        }

        if (properties.containsKey("EKYC.faceregFaceRecognizeModelName")) {
            faceConfigCidad.faceRecognizeModelName = properties.getProperty("EKYC.faceregFaceRecognizeModelName");
        }

        if (properties.containsKey("EKYC.faceregAntiSpoofingModelName")) {
            faceConfigCidad.antiSpoofingModelName = properties.getProperty("EKYC.faceregAntiSpoofingModelName");
        }

        // The threshold is parsed as a float and replaces the 0.55 default, so faceregTHD = 0.6
        // yields 0.6F.
        if (properties.containsKey("EKYC.faceregTHD")) {
            faceConfigCidad.faceRecognitionThd = Float.parseFloat(properties.getProperty("EKYC.faceregTHD"));
        }

        if (properties.containsKey("EKYC.faceregEnableCheckLiveness")) {
            faceConfigCidad.faceregEnableCheckLiveness = Boolean.parseBoolean(properties.getProperty("EKYC.faceregEnableCheckLiveness"));
        }

        if (properties.containsKey("EKYC.faceregTimeout")) {
            faceConfigCidad.timeout = Integer.parseInt(properties.getProperty("EKYC.faceregTimeout"));
        }

        if (properties.containsKey("EKYC.faceregMinFaceWidth")) {
            faceConfigCidad.minFaceWidth = Integer.parseInt(properties.getProperty("EKYC.faceregMinFaceWidth"));
        }

        if (properties.containsKey("EKYC.faceregMinFaceHeight")) {
            faceConfigCidad.minFaceHeight = Integer.parseInt(properties.getProperty("EKYC.faceregMinFaceHeight"));
        }

        if (properties.containsKey("EKYC.faceregEnableFaceBeautifulFilter")) {
            faceConfigCidad.enableFaceBeautifulFilter = Boolean.parseBoolean(properties.getProperty("EKYC.faceregEnableFaceBeautifulFilter"));
        }

        // When the key is present and true, an existing log.txt in the working directory is
        // deleted during loading, and the result of delete is not checked. A false value or a
        // missing key leaves any old file in place.
        if (properties.containsKey("EKYC.enableLogToFile")) {
            this.enableLogFile = Boolean.parseBoolean(properties.getProperty("EKYC.enableLogToFile"));
            if (this.enableLogFile) {
                File logFile = new File("log.txt");
                if (logFile.exists()) {
                    logFile.delete();
                }
            }
        }

        if (properties.containsKey("EKYC.readNFCChipTimeout")) {
            this.readNFCChipTimeout = Integer.parseInt(properties.getProperty("EKYC.readNFCChipTimeout"));
        }

        // welcomeText stays null unless this key is present.
        if (properties.containsKey("EKYC.welcomeText")) {
            this.welcomeText = properties.getProperty("EKYC.welcomeText");
        }

        if (properties.containsKey("EKYC.displayPrivateUserInfo")) {
            this.displayPrivateUserInfo = Boolean.parseBoolean(properties.getProperty("EKYC.displayPrivateUserInfo"));
        }

    }

    /**
     * Parses the whole file before applying anything. Blank lines and lines starting with ; are
     * skipped, a trailing ; is dropped, [name] opens a section, and key = value lines become
     * properties. For example, under [EKYC] the line mrzOCRModelName = "m1"; becomes
     * EKYC.mrzOCRModelName with value m1. An IOException from opening or reading the file
     * propagates before any field changes, and try-with-resources closes the reader.
     */
    public void readConfig(CidadParam param, String filePath) throws IOException {
        String currentSection = null;
        Properties properties = new Properties();

        try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
            String line;
            while((line = reader.readLine()) != null) {
                // Trimming first lets indented comments, headers and keys be recognised.
                line = line.trim();
                if (line.isEmpty() || line.startsWith(";")) {
                    continue;
                }

                // Removing the trailing ; before the header test lets a line such as [EKYC]; still
                // count as a header.
                if (line.endsWith(";")) {
                    line = line.substring(0, line.length() - 1).trim();
                }

                // Section names are kept verbatim, case included, so only a header reading exactly
                // [EKYC] feeds the keys populateIDCheckParam looks up.
                if (line.startsWith("[") && line.endsWith("]")) {
                    currentSection = line.substring(1, line.length() - 1);
                } else if (line.contains("=")) {
                    // The limit of 2 keeps any later = inside the value, so welcomeText = a=b
                    // gives the value a=b.
                    String[] splits = line.split("=", 2);
                    String key = splits[0].trim();
                    String value = splits[1].trim();
                    // Only one pair of surrounding double quotes is removed, and quotes elsewhere
                    // in the value stay.
                    if (value.startsWith("\"") && value.endsWith("\"")) {
                        value = value.substring(1, value.length() - 1);
                    }

                    // Before any header currentSection is null, so keys become null.key and match
                    // no EKYC lookup. A repeated key replaces the earlier value.
                    properties.setProperty(currentSection + "." + key, value);
                }
            }
        }

        // A null param means this object itself is configured.
        if (param == null) {
            this.populateIDCheckParam(this, properties);
        } else {
            this.populateIDCheckParam(param, properties);
        }
    }

    /**
     * This is an inner, non-static class, so each instance belongs to an enclosing CidadParam. The
     * three model names stay null unless configured, and the minimum face size defaults to 120 by
     * 150.
     */
    public class FaceConfig {
        public int matchingCountThreshold = 1;
        public String usbCamGUID = "USB CAMERA";
        public boolean enableAutoExposure = true;
        public float manualExposureValue = -7f;
        public boolean enableCroppingImage = false;
        public int croppingROIX = 0;
        public int croppingROIY = 0;
        public int croppingROIW = 0;
        public int croppingROIH = 0;
        public String faceDetectModelName = null;
        public String faceRecognizeModelName = null;
        public String antiSpoofingModelName = null;
        public float faceRecognitionThd = 0.55F;
        public boolean faceregEnableCheckLiveness = true;
        public int timeout = 15;
        public int minFaceWidth = 120;
        public int minFaceHeight = 150;
        public boolean enableFaceBeautifulFilter = false;

        public FaceConfig() {
        }
    }

    /**
     * Unlike FaceConfig, MRZ cropping is on by default and the camera name default differs, while
     * the ROI again defaults to all zeros.
     */
    public class OCRConfig {
        public int matchingCountThreshold = 1;
        public String usbCamGUID = "USB 2.0";
        public boolean enableCroppingImage = true;
        public int croppingROIX = 0;
        public int croppingROIY = 0;
        public int croppingROIW = 0;
        public int croppingROIH = 0;
        public boolean enableAutoExposure = true;
        public float manualExposureValue = -7.0F;
        public String ocrModelName = null;

        public OCRConfig() {
        }
    }
}
