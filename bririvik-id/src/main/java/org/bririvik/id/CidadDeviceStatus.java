/*
 * Mutable holder for three device flags: overall readiness, and whether the MRZ reader and the
 * face detector are open. DeviceController.fetchDeviceStatus returns one from its native
 * getDeviceStatus call.
 */
package org.bririvik.id;

public class CidadDeviceStatus {

  private boolean ready;
  private boolean mrzReaderOpen;
  private boolean faceDetectorOpen;

  public boolean isReady() {
    return ready;
  }

  public void setReady(boolean ready) {
    this.ready = ready;
  }

  public boolean isMrzReaderOpen() {
    return mrzReaderOpen;
  }

  public void setMrzReaderOpen(boolean mrzReaderOpen) {
    this.mrzReaderOpen = mrzReaderOpen;
  }

  public boolean isFaceDetectorOpen() {
    return faceDetectorOpen;
  }

  public void setFaceDetectorOpen(boolean faceDetectorOpen) {
    this.faceDetectorOpen = faceDetectorOpen;
  }

  /**
   * The arguments follow field order, so positional callers must keep the ready, MRZ reader, face
   * detector sequence.
   */
  public CidadDeviceStatus(boolean ready, boolean mrzReaderOpen, boolean faceDetectorOpen) {
    this.ready = ready;
    this.mrzReaderOpen = mrzReaderOpen;
    this.faceDetectorOpen = faceDetectorOpen;
  }
}
