package GUI;

import javax.swing.JFrame;

/**
 * Cửa sổ kiểm tra khuôn mặt mà AppRunner2 hiển thị.
 */
public class FaceTesst extends JFrame {

	public FaceTesst() {
		super("Face test");
		setSize(320, 240);
	}
}
