/*
 * Builds the main reader window, with the card photo and camera frame side by side above a
 * two-column grid of captions and values for citizen data and for device, network, AA and PA
 * status. All components are created as fields before the constructor runs, and the getters hand
 * out those same objects, so text or icons set through them show in this window. Nothing in the
 * class reads the values back.
 */
package GUI;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Cửa sổ chính: thông tin công dân trên thẻ, ảnh thẻ, ảnh camera và trạng thái thiết bị, mạng,
 * xác thực AA/PA. DeviceController ghi trực tiếp vào các thành phần qua getter.
 */
public class App extends JFrame {

	/**
	 * GridLayout gives every cell the same size, so the 30-column hint does not set the shown
	 * width.
	 */
	private JTextField txtCCCD = new JTextField(30);
	private JTextField txtCMND = new JTextField(30);
	private JTextField txtFullName = new JTextField(30);
	private JTextField txtBo = new JTextField(30);
	private JTextField txtNgaySinh = new JTextField(30);
	private JTextField txtGioitinh = new JTextField(30);
	private JTextField txtDantoc = new JTextField(30);
	private JTextField txtMe = new JTextField(30);
	private JTextField txtQuequan = new JTextField(30);
	private JTextField txtTonGiao = new JTextField(30);
	private JTextField txtThuongtru = new JTextField(30);
	private JTextField txtVoChong = new JTextField(30);
	private JTextField txtNgayCap = new JTextField(30);
	private JTextField txtNgayhetHan = new JTextField(30);
	private JTextField txtDDND = new JTextField(30);
	private JTextField txtXacthuc2 = new JTextField(30);
	/**
	 * This caption sits in the grid like the fixed captions but is kept as a field, so its text
	 * and icon can be changed and later reset to "xác thực".
	 */
	private JLabel lblXacthuc = new JLabel("xác thực");
	/**
	 * ImageIcon(URL) throws on a null URL, so if either placeholder is missing from the classpath
	 * root, constructing App fails.
	 */
	private JLabel LabImg = new JLabel(new ImageIcon(App.class.getResource("/img_placeholder.png")));
	private JLabel Labekyc = new JLabel(new ImageIcon(App.class.getResource("/img_placeholder_camera.png")));
	/**
	 * The other status labels start empty and show nothing until an icon is set on them.
	 */
	private JLabel lblKNThietBi = new JLabel("chưa kết nối");
	private JLabel lblKNMang = new JLabel();
	private JLabel lblAA = new JLabel();
	private JLabel lblPa = new JLabel();

	/**
	 * The size is fixed and setVisible is not called here, so the caller decides when the window
	 * appears.
	 */
	public App() {
		super("Đọc CCCD");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		// Zero rows lets the grid grow as components are added. Each addRow call adds exactly two
		// components and fills one row, so the call order is the display order: twenty calls give
		// twenty rows.
		JPanel fields = new JPanel(new GridLayout(0, 2));
		addRow(fields, new JLabel("Số CCCD"), txtCCCD);
		addRow(fields, new JLabel("Số CMND"), txtCMND);
		addRow(fields, new JLabel("Họ và tên"), txtFullName);
		addRow(fields, new JLabel("Ngày sinh"), txtNgaySinh);
		addRow(fields, new JLabel("Giới tính"), txtGioitinh);
		addRow(fields, new JLabel("Dân tộc"), txtDantoc);
		addRow(fields, new JLabel("Tôn giáo"), txtTonGiao);
		addRow(fields, new JLabel("Quê quán"), txtQuequan);
		addRow(fields, new JLabel("Thường trú"), txtThuongtru);
		addRow(fields, new JLabel("Đặc điểm nhận dạng"), txtDDND);
		addRow(fields, new JLabel("Ngày cấp"), txtNgayCap);
		addRow(fields, new JLabel("Ngày hết hạn"), txtNgayhetHan);
		addRow(fields, new JLabel("Họ tên bố"), txtBo);
		addRow(fields, new JLabel("Họ tên mẹ"), txtMe);
		addRow(fields, new JLabel("Vợ/chồng"), txtVoChong);
		addRow(fields, lblXacthuc, txtXacthuc2);
		addRow(fields, new JLabel("Thiết bị"), lblKNThietBi);
		addRow(fields, new JLabel("Mạng"), lblKNMang);
		addRow(fields, new JLabel("AA"), lblAA);
		addRow(fields, new JLabel("PA"), lblPa);
		// Uses the panel's default FlowLayout, so the two image labels sit in one row.
		JPanel images = new JPanel();
		images.add(LabImg);
		images.add(Labekyc);
		// Relies on the frame's default BorderLayout: the top area gets the images' preferred
		// height and the grid fills the rest.
		add(images, BorderLayout.NORTH);
		add(fields, BorderLayout.CENTER);
		setSize(700, 580);
	}

	/**
	 * Takes any Component, so a value cell can be a JLabel as well as a text field.
	 */
	private static void addRow(JPanel panel, JLabel caption, java.awt.Component field) {
		panel.add(caption);
		panel.add(field);
	}

	public JTextField getTxtCCCD() {
		return txtCCCD;
	}

	public JTextField getTxtCMND() {
		return txtCMND;
	}

	public JTextField getTxtFullName() {
		return txtFullName;
	}

	public JTextField getTxtBo() {
		return txtBo;
	}

	public JTextField getTxtNgaySinh() {
		return txtNgaySinh;
	}

	public JTextField getTxtGioitinh() {
		return txtGioitinh;
	}

	public JTextField getTxtDantoc() {
		return txtDantoc;
	}

	public JTextField getTxtMe() {
		return txtMe;
	}

	public JTextField getTxtQuequan() {
		return txtQuequan;
	}

	public JTextField getTxtTonGiao() {
		return txtTonGiao;
	}

	public JTextField getTxtThuongtru() {
		return txtThuongtru;
	}

	public JTextField getTxtVoChong() {
		return txtVoChong;
	}

	public JTextField getTxtNgayCap() {
		return txtNgayCap;
	}

	public JTextField getTxtNgayhetHan() {
		return txtNgayhetHan;
	}

	public JTextField getTxtDDND() {
		return txtDDND;
	}

	public JTextField getTxtXacthuc2() {
		return txtXacthuc2;
	}

	public JLabel getLblXacthuc() {
		return lblXacthuc;
	}

	public JLabel getLabImg() {
		return LabImg;
	}

	/**
	 * The camera-frame label draws an icon at its own size, so callers scale frames before setting
	 * them.
	 */
	public JLabel getLabekyc() {
		return Labekyc;
	}

	public JLabel getLblKNThietBi() {
		return lblKNThietBi;
	}

	public JLabel getLblKNMang() {
		return lblKNMang;
	}

	public JLabel getLblAA() {
		return lblAA;
	}

	/**
	 * Starts with neither text nor icon, so the PA row looks blank until a result icon arrives.
	 */
	public JLabel getLblPa() {
		return lblPa;
	}
}
