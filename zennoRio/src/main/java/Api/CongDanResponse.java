package Api;

/**
 * Trả lời của máy chủ công dân.
 */
public class CongDanResponse {

	public boolean success;
	public String error;
}
