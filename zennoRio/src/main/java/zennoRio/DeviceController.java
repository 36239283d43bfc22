/*
 * Receives every reader event from its own SICIImpl, registered as listener in the constructor,
 * and routes each one by type in onSICIEvent. Info events fill the UI text fields and cache the
 * same values. Later image events pack those cached values into a CongDanDTO and post it
 * asynchronously through Retrofit. Card, face and certificate events set flags and the shared
 * static dsC fields, which callers read through the polling methods. setUI must run before any
 * event arrives, because almost every branch dereferences UI.
 */
package zennoRio;

import Api.ConfigCongDan;
import Api.CongDanDTO;
import Api.CongDanResponse;

import GUI.App;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.example.CongDanAPI;
import org.bririvik.id.SICI;
import org.bririvik.id.SICIImpl;
import org.bririvik.id.SICIListener;
import org.bririvik.id.model.CitizenInfoModel;
import org.bririvik.id.model.FaceRectModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceController implements SICIListener {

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
	 * Within this class it is assigned only here and set to FACE_READY on a face event, so once
	 * true it stays true.
	 */
	private SICI.FaceStatus faceStatus = SICI.FaceStatus.FACE_NOT_READY;

	/**
	 * The field shares its class's name; every device call in this controller goes through this
	 * one instance.
	 */
	SICIImpl SICIImpl = new SICIImpl();

	ImageIcon photo;
	App UI;
	/**
	 * Holds the body of the last Retrofit response, or null when the server returned no parsable
	 * body.
	 */
	CongDanResponse congDanResponse;

	/**
	 * Read and written only through its accessors; certificate events write the static dsC.DSC
	 * instead.
	 */
	private String DsC;

	public String getDs_C() {
		return DsC;
	}

	public void setDs_C(String ds_C) {
		this.DsC = ds_C;
	}

	public App getUI() {
		return UI;
	}

	public void setUI(App uI) {
		UI = uI;
	}

	/**
	 * Registering here is what makes onSICIEvent receive events from this SICIImpl.
	 */
	public DeviceController() {

		SICIImpl.addEventListener(this);
	}

	private SICI.CardStatus cardStatus;
	private boolean isCardReadCompleted;

	/**
	 * On each poll that finds the flag set, it also queries SICIImpl for face data, certificate
	 * and card authentication, just to print them.
	 */
	public boolean isReadChipDone() {
		if (isCardReadCompleted) {

			System.out.println("Face base64 " + SICIImpl.getFaceInformation());
			System.out.println("Get Cert " + SICIImpl.getCertificate());
			System.out.println("This card authenticate is " + SICIImpl.cardAuthenticate());
			return true;
		}
		return false;
	}

	/**
	 * Turns true after the first face event and stays true; getFaceImage is called twice only to
	 * log the size.
	 */
	public boolean isGotFaceFromCamera() {
		if (faceStatus == SICI.FaceStatus.FACE_READY) {
			System.out.println("Got face image from camera with H=" + SICIImpl.getFaceImage().getHeight() + " W="
					+ SICIImpl.getFaceImage().getWidth());
			return true;
		}
		return false;
	}

	/**
	 * Stops the camera, then pauses the calling thread 500 ms; an interruption is only printed. It
	 * is also called from inside the face-event handler.
	 */
	public void stopGetFace() {
		SICIImpl.stopFaceCamera();
		try {
			Thread.sleep(500);
		} catch (Exception e2) {
			System.out.println(e2.getMessage());
		}
	}

	/**
	 * Same pattern as stopGetFace: start the reader, then block 500 ms.
	 */
	public void startMRZReader() {
		SICIImpl.startMRZReader();
		try {
			Thread.sleep(500);
		} catch (Exception e2) {
			System.out.println(e2.getMessage());
		}
	}

	/**
	 * Clearing the flag lets the next CARD_READ_DONE be detected as a new read.
	 */
	public void resetReadChip() {
		isCardReadCompleted = false;
	}

	public SICI.CardStatus getCardStatus() {
		return cardStatus;
	}

	public void setCardStatus(SICI.CardStatus cardStatus) {
		this.cardStatus = cardStatus;
	}

	public boolean isCardReadCompleted() {
		return isCardReadCompleted;
	}

	public void setCardReadCompleted(boolean isCardReadCompleted) {
		this.isCardReadCompleted = isCardReadCompleted;
	}

	// lấy dữ liệu về hiển thị

	CitizenInfoModel m_citizenModel;

	public CitizenInfoModel getM_citizenModel() {
		return m_citizenModel;
	}

	public void setM_citizenModel(CitizenInfoModel m_citizenModel) {
		this.m_citizenModel = m_citizenModel;
	}

	@Override
	public void onSICIEvent(CitizenInfoModel citizenModel, SICI.Event event) {
		switch (event) {
		case CARD_EVENT:

			// Overwritten on every card event; the completion flag below is only ever set here,
			// and cleared only by resetReadChip or its setter.
			cardStatus = citizenModel.getCardStatus();
			System.out.println("Card status " + cardStatus.name());

			if (cardStatus == SICI.CardStatus.CARD_READ_DONE) {

				isCardReadCompleted = true;

			}

			break;
		case INFOR_EVENT: {
			m_citizenModel = citizenModel;
			// Static, so every class reading dsC.CCCD sees the last card number read.
			dsC.CCCD = citizenModel.getDocumentNumber();
			UI.getTxtCCCD().setText(citizenModel.getDocumentNumber());
			UI.getTxtCMND().setText(citizenModel.getOldIDCardNumber());
			UI.getTxtFullName().setText(citizenModel.getFullName());
			UI.getTxtBo().setText(citizenModel.getFatherName());
			UI.getTxtNgaySinh().setText(citizenModel.getDayOfBirth());
			UI.getTxtGioitinh().setText(citizenModel.getSex());
			UI.getTxtDantoc().setText(citizenModel.getEthnic());
			UI.getTxtMe().setText(citizenModel.getMotherName());
			UI.getTxtQuequan().setText(citizenModel.getPlaceOfOrigin());
			UI.getTxtTonGiao().setText(citizenModel.getReligion());
			UI.getTxtThuongtru().setText(citizenModel.getPlaceOfResident());
			UI.getTxtVoChong().setText(citizenModel.getSpouse());
			UI.getTxtNgayCap().setText(citizenModel.getCardIssueDate());
			UI.getTxtNgayhetHan().setText(citizenModel.getExpiredDate());
			UI.getTxtDDND().setText(citizenModel.getIdentifyCharacteristics());

			// Cached for the DTO built on a later image event. Both quequan and nguyenquan come
			// from getPlaceOfOrigin.
			bo = citizenModel.getFatherName();
			dantoc = citizenModel.getEthnic();
			ddnhandang = citizenModel.getIdentifyCharacteristics();
			diachithuongtru = citizenModel.getPlaceOfResident();
			gioitinh = citizenModel.getSex();
			me = citizenModel.getMotherName();
			ngaycap = citizenModel.getCardIssueDate();
			ngayhethan = citizenModel.getExpiredDate();
			ngaysinh = citizenModel.getDayOfBirth();
			quequan = citizenModel.getPlaceOfOrigin();
			socccd = citizenModel.getDocumentNumber();
			socmnd = citizenModel.getOldIDCardNumber();
			ten = citizenModel.getFullName();
			tongiao = citizenModel.getReligion();
			vochong = citizenModel.getSpouse();
			nguyenquan = citizenModel.getPlaceOfOrigin();

			
			
		}
			break;

		case ERROR_EVENT: {
			System.out.println("Error event " + citizenModel.getErrorDetail());
			// Only the exact text "CardRemove" clears the screen; any other error is just logged.
			if ("CardRemove".equals(citizenModel.getErrorDetail())) {
				UI.getTxtCCCD().setText("");
				UI.getTxtCMND().setText("");
				UI.getTxtFullName().setText("");
				UI.getTxtBo().setText("");
				UI.getTxtNgaySinh().setText("");
				UI.getTxtGioitinh().setText("");
				UI.getTxtDantoc().setText("");
				UI.getTxtMe().setText("");
				UI.getTxtQuequan().setText("");
				UI.getTxtTonGiao().setText("");
				UI.getTxtThuongtru().setText("");
				UI.getTxtVoChong().setText("");
				UI.getTxtNgayCap().setText("");
				UI.getTxtNgayhetHan().setText("");
				UI.getTxtDDND().setText("");
				UI.getLblXacthuc().setIcon(null);
				UI.getLblXacthuc().setText("xác thực");
				UI.getTxtXacthuc2().setText("");
				// Clearing the static values keeps a removed card's number and certificate out of
				// later readers.
				dsC.DSC = "";
				dsC.CCCD = "";
				// Placeholders are loaded from the classpath root and restore the default photo
				// and camera images.
				UI.getLabImg()
						.setIcon(new ImageIcon(this.getClass().getResource("/img_placeholder.png")));
				UI.getLabekyc().setIcon(
						new ImageIcon(this.getClass().getResource("/img_placeholder_camera.png")));
			}
		}
			break;
		case IMAGE_EVENT:

		{
			// The DTO gets the value from getFacePhoto, while the displayed icon is built from the
			// raw getPhoto bytes.
			hinhanh = citizenModel.getFacePhoto();
			System.out.println("Hình ảnh việt BM:");
			System.out.println("Got face image as byte array with length" + citizenModel.getPhoto().length);
			photo = new ImageIcon(citizenModel.getPhoto());
			// Scaled to 90 by 120 pixels before display.
			Image scaled_PhotoImage = photo.getImage().getScaledInstance(90, 120, Image.SCALE_SMOOTH);
			photo = new ImageIcon(scaled_PhotoImage);
			UI.getLabImg().setIcon(photo);
			// Arguments are positional and must match the CongDanDTO constructor order. If no info
			// event came first, all of them except hinhanh are null.
			CongDanDTO congDanDTO = new CongDanDTO(bo, dantoc, ddnhandang, diachithuongtru, gioitinh, hinhanh, me,
					ngaycap, ngayhethan, ngaysinh, quequan, socccd, socmnd, ten, tongiao, vochong, nguyenquan);
			System.out.println(citizenModel.getDocumentNumber());
			// A fresh API proxy is created from the shared Retrofit instance on each image event.
			CongDanAPI congDanAPI = ConfigCongDan.getInstance().getRetrofit().create(CongDanAPI.class);

			// enqueue returns at once and the callbacks run later. A non-2xx reply has a null body
			// and prints e.g. "fail 500". onFailure covers network errors and drops the Throwable.
			congDanAPI.congDanDTO(congDanDTO).enqueue(new Callback<CongDanResponse>() {

				@Override
				public void onResponse(Call<CongDanResponse> call, Response<CongDanResponse> response) {
					congDanResponse = response.body();
					System.out.println(congDanResponse == null ? "fail " + response.code()
							: congDanResponse.success + "/" + congDanResponse.error);

				}

				@Override
				public void onFailure(Call<CongDanResponse> call, Throwable t) {
					System.out.println("fail");

				}
			});
		}
			break;
		case FACE_EVENT: {
			FaceRectModel faceRectModel = citizenModel.getFaceRectModel();
			BufferedImage faceImage = citizenModel.getFaceImage();
			System.out.println("Got face image from camera with H=" + faceImage.getHeight() + " W="
					+ faceImage.getWidth() + " face X = " + faceRectModel.x + " face Y = " + faceRectModel.y
					+ " face Height = " + faceRectModel.height + " face Width = " + faceRectModel.width
					+ " face score = " + faceRectModel.score + " liveness = " + faceRectModel.liveness);
			faceStatus = SICI.FaceStatus.FACE_READY;
			System.out.println(this.SICIImpl);
			// The shown image comes from SICIImpl, not from the event's faceImage, and is scaled
			// to 211 by 120 pixels.
			ImageIcon face = new ImageIcon(this.SICIImpl.getFaceImage());

			Image scaled_faceImage = face.getImage().getScaledInstance(211, 120, Image.SCALE_SMOOTH);
			face = new ImageIcon(scaled_faceImage);
			UI.getLabekyc().setIcon(face);
			System.out.println(face);
			
			
			// With score 0.6 the camera stops and a dialog appears; with 0.5 nothing happens and
			// frames keep coming. The dialog blocks until closed, and its result is ignored.
			if (faceRectModel.score >= 0.55) {
				stopGetFace();
				JOptionPane.showConfirmDialog(null,
						"FaceCheck thành công", "Face check hợp lệ", JOptionPane.OK_CANCEL_OPTION);
			}
		}
			break;
		case CERT_EVENT:
			System.out.println("Got DSCert hex string " + citizenModel.getDsCert());
			// Stored in the static field so other code can read the certificate of the current
			// card.
			dsC.DSC = citizenModel.getDsCert();
			break;
		case DEVICE_EVENT: {
			System.out.println("Device is ready " + citizenModel.isDeviceReady());
			// Only a ready device changes the label; a not-ready report is just logged.
			if (citizenModel.isDeviceReady() == true) {
				UI.getLblKNThietBi().setText("");
				UI.getLblKNThietBi().setIcon(new ImageIcon(this.getClass().getResource("/ticxanh12.png")));
			}
			// Connectivity probe: it blocks this handler until the connection to an external HTTP
			// URL succeeds or fails. On failure the icon is left as it was. The cast holds because
			// the URL is http.
			try {
				final URL url = new URL("http://www.google.com");
				final URLConnection conn = url.openConnection();
				conn.connect();
				((HttpURLConnection) conn).disconnect();
				UI.getLblKNMang().setIcon(new ImageIcon(this.getClass().getResource("/ticxanh12.png")));
			} catch (MalformedURLException e) {
				System.out.println("Internet is not connected");
			} catch (IOException e) {
				System.out.println("Internet is not connected");
			}
		}

			break;
		// Green tick when AA authentication passed, exit icon otherwise.
		case CARD_AA_AUTH:
			System.out.println("Card AA  is " + citizenModel.isCardAAAuth());
			if (citizenModel.isCardAAAuth() == true) {
				UI.getLblAA().setIcon(new ImageIcon(this.getClass().getResource("/ticxanh12.png")));
			} else {
				UI.getLblAA().setIcon(new ImageIcon(this.getClass().getResource("/exit21.png")));

			}
			break;
		// Same icon logic as AA, for PA authentication.
		case CARD_PA_AUTH:
			System.out.println("Card PA  is " + citizenModel.isCardPAAuth());
			if (citizenModel.isCardPAAuth() == true) {
				UI.getLblPa().setIcon(new ImageIcon(this.getClass().getResource("/ticxanh12.png")));
			} else {
				UI.getLblPa().setIcon(new ImageIcon(this.getClass().getResource("/exit21.png")));
			}

			break;

		default:
			break;
		}
	}

	/**
	 * startAgent and stopAgent only delegate to SICIImpl.
	 */
	public void startAgent() {
		SICIImpl.startAgent();
	}

	public void stopAgent() {
		SICIImpl.stopAgent();
	}

}
