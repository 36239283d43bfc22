package zennoRio;

import javax.swing.SwingUtilities;

/**
 * Khởi động ứng dụng: DeviceController ghi vào cửa sổ App của AppRunner, hai cửa sổ chạy trên
 * luồng Swing, rồi bật agent đọc thẻ.
 */
public class Main {

	public static void main(String[] args) {
		AppRunner appRunner = new AppRunner();
		DeviceController controller = new DeviceController();
		controller.setUI(appRunner.getApp());
		SwingUtilities.invokeLater(appRunner);
		SwingUtilities.invokeLater(new AppRunner2());
		controller.startAgent();
	}
}
