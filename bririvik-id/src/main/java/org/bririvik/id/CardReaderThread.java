/*
 * Runs a polling loop on its own thread that moves a card reader and camera through stages: it
 * waits for the device to be ready, opens the MRZ reader, and polls MRZ until a valid document
 * number is read with a card present. It then switches the camera to face detection and publishes
 * face results. Stage requests travel through the shared modelMap: the card listener,
 * startMrzReader and stopFaceCapture put a CardControllerModel there, and run takes it out on its
 * next 10 ms cycle. run also consumes a photo posted under "EvtFacePhoto" and publishes the
 * device, MRZ and face models back into the same map. The device controller is static, so all
 * instances share it, and each constructor call replaces it.
 */
package org.bririvik.id;

import java.awt.image.BufferedImage;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.bririvik.id.model.CardControllerModel;
import org.bririvik.id.model.CitizenInfoModel;
import org.bririvik.id.model.CitizenPhotoModel;
import org.bririvik.id.model.ControllerStatus;
import org.bririvik.id.model.DeviceSerialModel;
import org.bririvik.id.model.FaceInfoModel;
import org.bririvik.id.model.FaceRectModel;
import org.bririvik.id.model.MRZInfoModel;

public class CardReaderThread extends Thread
{
	/**
	 * Last status reported by a CARD_EVENT; run's face stage reads it to hold back MRZ publishing
	 * while the card reports CARD_READING.
	 */
	private volatile SICI.CardStatus cardStatus = SICI.CardStatus.READER_NOT_READY;
	
	private final static Logger logger = Logger.getLogger(CardReaderThread.class.getName());
	
	// Cấu hình các model để gửi thông tin từ SICILib đến UI
	private ConcurrentHashMap modelMap = null;
	
	CardEventListener listener = new CardEventListener();
	
	/**
	 * Set by card events. startMrzReader refuses while it is true, and both accepting an MRZ read
	 * and publishing it require it.
	 */
	private volatile boolean cardPresent = false;
	private int retryCount = 0;
	private int cycleCount = 0;
	private MRZInfoModel mrzInfo = null;
	/**
	 * Static, so once any instance sees the device ready, later instances skip the readiness wait
	 * in run.
	 */
	private static boolean deviceReady = false;
	
	// Trạng thái của các hoạt động trong SicilLib
	private volatile int state = ControllerStatus.EKYC_PROCESSING_STEP_IDLE;
	private boolean mrzOpen = false;
	private boolean mrzStored = false;
	private int counter = 0;
	private final int maxRetries = 10;
	
	/**
	 * stopRunning() ends this instance's run loop; a later instance runs its own.
	 */
	private volatile boolean running = true;
	
	/**
	 * Shared by every instance and replaced by each constructor call, so openDevice, getDeviceName
	 * and the other accessors act on the newest controller.
	 */
	private static DeviceController device;
	
	public boolean openDevice(String device_id) {
		return device.setUsbCamGuid(device_id);
	}
	
	public String getDeviceName() {
		return device.getUsbCamGuid();
	}
	
	/**
	 * Runs the controller's serial detection rather than a plain getter; run also calls it before
	 * initialize.
	 */
	public String getDeviceVersion() {
		return device.detectDeviceSerial();
	}
	
	public String getSerialNumber() {
		return device.getDeviceSerial();
	}
	
	/**
	 * Handles only CARD_EVENT. It reads the stage but never sets it; instead it posts a
	 * CardControllerModel that run applies on its own thread.
	 */
	class CardEventListener implements SICIListener
	{
		private SICI.Event lastEvent = SICI.Event.NONE_EVENT;
		
		@Override
		public void onSICIEvent(CitizenInfoModel citizenInfo, SICI.Event evt)
		{
			logger.info("EVENT " + evt.toString());
			
			lastEvent = evt;
			CardControllerModel controller = null;
			
			switch (evt) {
			
			case CARD_EVENT:
				cardStatus = citizenInfo.getCardStatus();
				
				if (cardStatus == SICI.CardStatus.CARD_PRESENT) {
					cardPresent = true;
					
					// A new card starts MRZ reading only from idle; in any other stage the insert
					// just sets cardPresent.
					if(state == ControllerStatus.EKYC_PROCESSING_STEP_IDLE) {
						controller = new CardControllerModel();
						controller.setStatus(ControllerStatus.EKYC_PROCESSING_STEP_OPEN_MRZ_READER);
						modelMap.put("CardControllerModel", controller);
						logger.info("START MRZ READER");
					}
				}
				else if (cardStatus == SICI.CardStatus.CARD_NOT_PRESENT) {
					cardPresent = false;
					
					if(state == ControllerStatus.EKYC_PROCESSING_STEP_IDLE) // Dang o trang thai idle thi ko lam gi
						return;
					
					// Stops the MRZ reader and waits 200 ms; this branch posts no new stage.
					if(state == ControllerStatus.EKYC_PROCESSING_STEP_OPEN_MRZ_READER)
					{
						device.stopMrzReader();
						
					try {
						sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					}
					
					// Removing the card during face detection stops the detector, waits 200 ms,
					// then posts idle for run to apply on its next cycle.
					if(state == ControllerStatus.EKYC_PROCESSING_STEP_DETECT_FACE_AND_READING_NFC) {
						 device.stopFaceDetector();					 
					 
					 try {
							sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					 controller = new CardControllerModel();
					 controller.setStatus(ControllerStatus.EKYC_PROCESSING_STEP_IDLE);
					 modelMap.put("CardControllerModel", controller);
					 logger.info("SET DEVICE IDLE");
					}
				}
				
				break;
				
			default:
				break;
			}	
		}
	}
	
	/**
	 * Stops the detector and waits 500 ms whatever the stage. It returns false with nothing posted
	 * unless run is in the face stage; otherwise it posts idle and returns true.
	 */
	public  boolean stopFaceCapture()
	{
		device.stopFaceDetector();
		
		try {
			sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if(state != ControllerStatus.EKYC_PROCESSING_STEP_DETECT_FACE_AND_READING_NFC)
			return false;
		
		CardControllerModel controller = new CardControllerModel();
		controller.setStatus(ControllerStatus.EKYC_PROCESSING_STEP_IDLE);
		modelMap.put("CardControllerModel", controller);
		logger.info("STOP GET FACE PICTURE");
		return true;
		
	}//end stop face capture
	
	/**
	 * Returns false while a card is present. Outside idle it stops the MRZ reader, then the face
	 * detector, waiting 200 ms after each, before posting the open-MRZ stage.
	 */
	public boolean startMrzReader() {
		if(cardPresent)
			return false;
		
		CardControllerModel controller = null;
		
		if(state != ControllerStatus.EKYC_PROCESSING_STEP_IDLE) {
			//Stop camera to read MRZ
			device.stopMrzReader();
			
			try {
				sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			 device.stopFaceDetector();	
				try {
					sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		}
		
		controller = new CardControllerModel();
		controller.setStatus(ControllerStatus.EKYC_PROCESSING_STEP_OPEN_MRZ_READER);
		modelMap.put("CardControllerModel", controller);
		logger.info("START MRZ READER");
		return true;
	}
	
	public SICIListener getListener()
	{
		return listener;
	}
	
	/**
	 * The map is kept by reference and shared with the other side of the exchange. The controller
	 * starts with an empty GUID, which openDevice can set later.
	 */
	public CardReaderThread(ConcurrentHashMap modelMap)
	{
		this.modelMap = modelMap;
		logger.setLevel(SICI.LOG_LEVEL);
		device = new DeviceController("");
	}
	
	/**
	 * Reads pixels as B, G, R bytes and packs each into 0xRRGGBB for setRGB, stepping channels
	 * bytes per pixel, so bytes past the third are skipped. For example, with 4 channels pixel 1
	 * reads bytes 4 to 6, and b=0x10, g=0x20, r=0x30 gives 0x302010. If any dimension is zero, it
	 * returns a blank 1920x1080 image instead.
	 */
	private BufferedImage toBufferedImage(CidadImageData image)
	{
		int imageSize = image.width * image.height * image.channels;
		if (imageSize == 0)
		{
			return new BufferedImage(1920, 1080, BufferedImage.TYPE_3BYTE_BGR);
		}
		
		int width = image.width;
		int height = image.height;
		int channels = image.channels;
		byte[] pixels = image.data;
		
		BufferedImage bufImage = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
		
		int i = 0;
		for(int y = 0; y < height; y++)
		{
			for(int x = 0; x < width; x++) 
			{
				// B, G, R
				int b = pixels[i] & 0xFF; 
				int g = pixels[i+1] & 0xFF;
				int r = pixels[i+2] & 0xFF;
				int v = (r << 16) | (g << 8) | b;
				bufImage.setRGB(x, y, v);
				i += channels;
			}
		}
		
		return bufImage;
	}
	
	/**
	 * Only clears the flag. run finishes its current cycle and then stops the MRZ reader and the
	 * face detector.
	 */
	public void stopRunning()
	{
		running = false;
	}
	
	@Override
	public void run()
	{
		System.out.println("Start device handler task");
		device.detectDeviceSerial();
		device.initialize();
		
		DeviceSerialModel deviceSerialModel = new DeviceSerialModel();
		deviceSerialModel.setReady(false);
		deviceSerialModel.setSerialNumber(this.getSerialNumber());
		// Publishes the serial with ready set to false first. After the wait loop, a fresh model
		// with ready set to true replaces it under the same key.
		this.modelMap.put(deviceSerialModel.getType(), deviceSerialModel);
		
		// Polls every 10 ms with no limit until the controller reports ready.
		while(!deviceReady)
		{
			deviceReady = device.fetchDeviceStatus().isReady();
			System.out.println("Device ready status is " + deviceReady);
			
			try {
				sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		deviceSerialModel = new DeviceSerialModel();
		deviceSerialModel.setReady(true);
		deviceSerialModel.setSerialNumber(this.getSerialNumber());
		this.modelMap.put(deviceSerialModel.getType(), deviceSerialModel);
		
		//Start task
		this.state = ControllerStatus.EKYC_PROCESSING_STEP_OPEN_MRZ_READER;
		// Counts MRZ polls. Each cycle sleeps at least 10 ms, so more than 2000 polls is at least
		// about 20 s; after that it only logs and restarts the count.
		int mrzreadingTimeout = 0;
		
		this.mrzStored = false;
		
		while(running)
		{ 
			//Get status from SICILib
			CardControllerModel controller = (CardControllerModel)this.modelMap.get("CardControllerModel");
			
			// Removed after reading, so a posted stage is applied once and not reapplied on every
			// cycle.
			if(controller != null) {
				this.modelMap.remove(controller.getType());
				this.state = controller.getStatus();
			}
	 	
	 	CitizenPhotoModel citizenPhoto = (CitizenPhotoModel)this.modelMap.get("EvtFacePhoto");
	 	
	 	// A posted photo is removed and registered with the device once; a failed registration
	 	// only logs a warning.
	 	if(citizenPhoto != null)
	 	{
	 	this.modelMap.remove(citizenPhoto.getType());
	 	boolean ok = device.registerCitizenPhoto(citizenPhoto.getCitizenPhoto());
	 	
	 	if(!ok) {
	 		logger.warning("Can't register citizen Photo to facebank");
	 	}
	 	
	 	}
			
			switch(this.state) {
				case ControllerStatus.EKYC_PROCESSING_STEP_IDLE: //Do nothing
					break;
				
				case ControllerStatus.EKYC_PROCESSING_STEP_OPEN_MRZ_READER: //Mo thiet bi
					
					// Opening takes a single cycle: it starts the reader, marks mrzReaderOpen on
					// the ready model and republishes it, then moves to reading.
					this.mrzOpen = false;
					this.mrzStored = false;
					
					device.startMrzReader();			
					deviceSerialModel.setMrzReaderOpen(true);
					this.modelMap.put(deviceSerialModel.getType(), deviceSerialModel);

					
					this.state = ControllerStatus.EKYC_PROCESSING_STEP_READ_MRZ;
					break;
				
				case ControllerStatus.EKYC_PROCESSING_STEP_READ_MRZ: //Dang doc thong tin ma MRZ
					CidadMRZInfo mrzInfo = device.readMrzInfo();
					mrzreadingTimeout++;
					//mrz valid, end reading MRZ. Switch to detect face; bo qua loi khi mrz chua doc dung
					if(mrzInfo.isValid && cardPresent && !mrzInfo.documentNumber.equals("")) {
					 	// Copies the birth date, expiry date and document number into a model that
					 	// is held until the face stage publishes it.
					 	this.mrzInfo = new MRZInfoModel();
					 	this.mrzInfo.setBirthDate(mrzInfo.birthDate);
					 	this.mrzInfo.setExpireDate(mrzInfo.expireDate);
					 	this.mrzInfo.setDocumentNumber(mrzInfo.documentNumber);
					 	
					 	logger.info(this.mrzInfo.getDocumentNumber());
					 	
					 	// Clears faces and stops the MRZ reader before starting the face detector,
					 	// with a 500 ms pause after each switch.
					 	device.clearFaces();
					 	device.stopMrzReader();
					 	
					 	try {
								sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
					 	
					 	device.startFaceDetector();
					 	
					 	try {
							sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					 	
					 	this.state = ControllerStatus.EKYC_PROCESSING_STEP_DETECT_FACE_AND_READING_NFC;
					}
					else{
					 	// A timeout only logs and resets the counter; the stage stays on MRZ
					 	// reading.
					 	if(mrzreadingTimeout > 2000)
					 	{
					 	mrzreadingTimeout = 0;
					 	logger.info("MRZ reading timeout");
					 	}
					}

					break;
					
				case ControllerStatus.EKYC_PROCESSING_STEP_DETECT_FACE_AND_READING_NFC:
	       	
					//Luu thong tin MRZ neu da co MRZ valid
					if(cardPresent && this.mrzInfo != null 
					 	&& cardStatus != SICI.CardStatus.CARD_READING && this.mrzStored == false)
					 {
					 	// MRZ is published at most once per read, guarded by mrzStored, and an
					 	// existing MRZInfo entry is left in place.
					 	if(!this.modelMap.containsKey("MRZInfo"))
					 		this.modelMap.put("MRZInfo", this.mrzInfo);
						this.mrzStored = true;
					}
					
					
					//Detect face from face detection lib
					CidadFaceInfoArray faceInfo = device.detectFaceInfo();
		 			
					// One rectangle, built from the array's pos and score, is added, and the
					// result overwrites the previous FaceInfoModel on every cycle that finds a
					// face.
					if(faceInfo != null && faceInfo.size > 0)
					{
			 		FaceInfoModel faceInfoModel = new FaceInfoModel();
			 		faceInfoModel.setFaceImage(this.toBufferedImage(faceInfo.image));
			 		
			 		FaceRectModel faceRect = new FaceRectModel(faceInfo.pos.x, faceInfo.pos.y, faceInfo.pos.width, faceInfo.pos.height, true, faceInfo.score);
			 		faceInfoModel.addFace(faceRect);

					if(faceInfoModel != null) {
						this.modelMap.put(faceInfoModel.getType(), faceInfoModel);
					}	
					}
					
				 	break;
					
				 case ControllerStatus.EKYC_PROCESSING_STEP_CLOSE_FACE_DETECTOR: //Reset
				 	cycleCount = 0;
					this.state = ControllerStatus.EKYC_PROCESSING_STEP_IDLE;
					
					break;
			}
			
			// This 10 ms sleep sets the poll rate for every stage.
			try {
				sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	 }
	
	// Reached after stopRunning, and stops both camera uses whatever the last stage was.
	device.stopMrzReader();
	device.stopFaceDetector();
	}//end run
}
