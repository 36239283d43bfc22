/*
 * Carries one citizen record with no getters, only its constructor sets the fields, and Retrofit's
 * Gson converter writes each field as a JSON key spelled exactly as the field name.
 */
package Api;

/**
 * Bản ghi công dân gửi lên máy chủ (JSON, tên trường giữ nguyên).
 */
public class CongDanDTO {

	/**
	 * Gson's default settings leave a null field out of the JSON instead of sending it as null.
	 */
	private String bo;
	private String dantoc;
	private String ddnhandang;
	private String diachithuongtru;
	private String gioitinh;
	private String hinhanh;
	private String me;
	private String ngaycap;
	private String ngayhethan;
	private String ngaysinh;
	private String quequan;
	private String socccd;
	private String socmnd;
	private String ten;
	private String tongiao;
	private String vochong;
	private String nguyenquan;

	/**
	 * All seventeen parameters are Strings, so the compiler cannot catch swapped arguments; the
	 * order is alphabetical except nguyenquan, which comes last.
	 */
	public CongDanDTO(String bo, String dantoc, String ddnhandang, String diachithuongtru, String gioitinh,
			String hinhanh, String me, String ngaycap, String ngayhethan, String ngaysinh, String quequan,
			String socccd, String socmnd, String ten, String tongiao, String vochong, String nguyenquan) {
		this.bo = bo;
		this.dantoc = dantoc;
		this.ddnhandang = ddnhandang;
		this.diachithuongtru = diachithuongtru;
		this.gioitinh = gioitinh;
		this.hinhanh = hinhanh;
		this.me = me;
		this.ngaycap = ngaycap;
		this.ngayhethan = ngayhethan;
		this.ngaysinh = ngaysinh;
		this.quequan = quequan;
		this.socccd = socccd;
		this.socmnd = socmnd;
		this.ten = ten;
		this.tongiao = tongiao;
		this.vochong = vochong;
		this.nguyenquan = nguyenquan;
	}
}
