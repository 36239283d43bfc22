/*
 * Writes a config.ini, then checks which lines readConfig takes and how it cleans their values.
 */
package org.bririvik.id;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CidadParamTest {

    @Test
    void readConfigTakesTheEkycSectionOnly(@TempDir Path dir) throws Exception {
        Path ini = dir.resolve("config.ini");
        // Only keys after the [EKYC] header count, so the earlier faceregTHD of 0.1 is dropped.
        // Surrounding quotes and a trailing semicolon are stripped, and the indented line starting
        // with ';' is a comment.
        Files.writeString(ini, String.join("\n",
                "faceregTHD = 0.1",
                "; a comment",
                "[EKYC]",
                "mrzUSBCamGUID = \"MRZ CAM\";",
                "faceregUSBCamGUID=face cam",
                "  ;faceregTimeout = 99",
                "faceregTHD = \"0.7\";",
                "mrzUsingCropImage = no",
                "readNFCChipTimeout = 5000",
                ""));

        CidadParam param = new CidadParam();
        param.readConfig(null, ini.toString());

        assertEquals("MRZ CAM", param.mrz.usbCamGUID);
        assertEquals("face cam", param.facereg.usbCamGUID);
        assertEquals(0.7f, param.facereg.faceRecognitionThd);
        // The commented-out timeout leaves the default of 15.
        assertEquals(15, param.facereg.timeout);
        // "no" reads as false.
        assertFalse(param.mrz.enableCroppingImage);
        assertEquals(5000, param.readNFCChipTimeout);
    }
}
