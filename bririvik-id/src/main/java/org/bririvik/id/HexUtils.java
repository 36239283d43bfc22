package org.bririvik.id;

import java.io.UnsupportedEncodingException;

/**
 * Conversions between byte arrays and hex strings.
 */
public class HexUtils {
    
    /**
     * Uppercase digits, used only by bytesToHex.
     */
    private final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    private final static String CLASS_NAME = HexUtils.class.getName();
    
    /**
     * Converts a byte array to a lowercase hex string.
     * 
     * @param Arr Contains the byte array
     * @return The string of the hex value.
     */
    public static String toHexString(byte[] Arr){
        StringBuilder text = new StringBuilder(2*Arr.length);
        for(byte b:Arr){
            // Formatter widens a Byte by adding 2^8, so -1 gives "ff", not "ffffffff".
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }
    
    /**
     * Converts a byte array to an uppercase hex string;
     * @param bytes
     * @return
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking stops sign extension: byte -1 becomes 255, which gives "FF". Example: 0x3C
            // gives v=60, 60>>>4=3 and 60&15=12, so "3C".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Converts a hex string to a byte array
     * @param s
     * @return
     */
    public static byte[] hexToBytes(String s){
        // With odd length the last character is ignored ("ABC" gives {0xAB}). A non-hex pair
        // throws NumberFormatException, and "FF" parses to 255, stored as (byte)-1.
        int len = s.length() / 2;
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            data[i] = (byte) Integer.parseInt(s.substring(pos, pos + 2), 16);
        }
        return data;
    }

    /**
     * convert hex string e.g 0BFF342531 to UTF8 string
     * @param hex
     * @return
     */
    public static String hexToUtf8(String hex) throws UnsupportedEncodingException {
        byte[] bytes = hexToBytes(hex);
        // UTF-8 is a standard charset, so the declared exception does not occur.
        return new String(bytes,"UTF-8");
    }
    
    /**
     * Get two byte after given separation marker
     * @param dataString input string to search
     * @param marker the marker, example 4100 marker for chip authentication challenge
     * @return string of two byte after marker, if marker is null or not found return null
     */
    public static String extractAfterMarker(String dataString, String marker){
        if(marker == null){
            return null;
        }
        int pos;
        String tagStr;
        
        // identify marker
        pos = dataString.indexOf(marker);
        if(pos < 0){
            return null;
        }
        
        // Extract challenge length byte right after marker, example 05
        tagStr = dataString.substring( pos + marker.length(), pos + marker.length() + 2);
        // Uses the first occurrence, which must be followed by two hex characters. Example:
        // "AA410005BB" with marker "4100" gives pos 2 and returns "05".
        return tagStr;
    }
    
    /**
     * Get index of two byte after given separation marker
     * @param dataString input string to search
     * @param marker the marker, example 4100 marker for chip authentication challenge
     * @return index right after the two bytes following the marker, if marker is null or not found return -1
     */
    public static int markerEndIndex(String dataString, String marker){
        if(marker == null){
            return -1;
        }
        int pos;
        
        // identify marker
        pos = dataString.indexOf(marker);
        if(pos < 0){
            return -1;
        }
        
        // Skip the marker and the length byte right after it
        return pos+marker.length()+2; 
    }  
}
