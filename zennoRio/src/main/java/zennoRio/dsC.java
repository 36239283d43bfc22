/*
 * Static global strings: DeviceController writes DSC and CCCD, the rest are preset.
 */
package zennoRio;

public class dsC {
	public static String DSC;
	public static String CCCD;
	public static String DIVICE_TYPE = "IoT";
	public static String PROVINCE = "Hanoi";
	public static String CODE = "GTELMSC-123456";
}
