/*
 * Implements the agent by wiring three worker tasks to one shared ConcurrentHashMap. The device
 * thread and the card task put models into the map, and the event dispatcher gets the same map
 * along with the listener list. Face, citizen and certificate queries go to the dispatcher, device
 * and camera calls go to the device thread, and card status and authentication go to the card
 * task.
 */
package org.bririvik.id;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.bririvik.id.model.CitizenInfoModel;

public class SICIImpl implements SICI {

    private CardTask                    cardHandleTask;
    private CardReaderThread            deviceHandleTask;
    private EventDispatcher             eventHandleTask;

    private EmptyPlaceholder            httpServerTask;
    /**
     * Passed to the dispatcher by reference, so it sees listeners added later. The device thread's
     * listener is added first, in the constructor.
     */
    private ArrayList                   listeners = new ArrayList();
    ConcurrentHashMap                   map = new ConcurrentHashMap();
    @Override
    public void addEventListener(SICIListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeEventListener(SICIListener listener) {
        listeners.remove(listener);
    }

    @Override
    public String scanDevice() {
            return deviceHandleTask.getDeviceVersion();
    }

    @Override
    public BufferedImage getFaceImage() {
       return eventHandleTask.getFaceImage();
    }

    @Override
    public ArrayList getFaceRectList(){
        return eventHandleTask.getFaceRects();
    }

    /**
     * The device thread's listener goes into the list before the dispatcher is built; clients add
     * theirs afterwards.
     */
    public SICIImpl() {
        deviceHandleTask = new CardReaderThread(map);

        listeners.add(deviceHandleTask.getListener());

        cardHandleTask = new CardTask(map);
        eventHandleTask = new EventDispatcher(listeners,map);
    }

    @Override
    public String readSerial() {
       return deviceHandleTask.getSerialNumber();
    }

    @Override
    public CardStatus readDeviceStatus() {
        return cardHandleTask.getCardStatus();
    }

    @Override
    public void startAgent() {
        // Starts each task here. CardTask is a Thread, so a second startAgent on the same instance
        // throws IllegalThreadStateException.
        deviceHandleTask.start();
        cardHandleTask.start();
        eventHandleTask.start();
    }

    @Override
    public void stopAgent() {
         deviceHandleTask.stopRunning();
         // requestStop only clears CardTask's running flag; it does not wait for that thread to
         // end.
         cardHandleTask.requestStop();
         eventHandleTask.stopDispatcher();
    }

    @Override
    public CitizenInfoModel getCitizenInformation() {
        return eventHandleTask.getCitizenInfo();
    }

    @Override
    public boolean setCameraFaceName(String name) {
        return deviceHandleTask.openDevice(name);
    }

    @Override
    public String getCameraFaceName() {
        return deviceHandleTask.getDeviceName();
    }

    @Override
    public String getDeviceId() {
        return deviceHandleTask.getSerialNumber();
    }


    @Override
    public void stopFaceCamera(){
        deviceHandleTask.stopFaceCapture();
    }

    @Override
    public void startMRZReader(){
        deviceHandleTask.startMrzReader();
    }

    @Override
    public String getFaceInformation() {
        // Returns null until the dispatcher holds citizen information.
        CitizenInfoModel model = eventHandleTask.getCitizenInfo();
        if(model != null)
            return model.getFacePhoto();
        else
            return null;
    }

    @Override
    public String getCertificate() {
        CitizenInfoModel model = eventHandleTask.getCitizenInfo();
        if(model != null)
            return model.getDsCert();
        else
            return null;
    }

    @Override
    public boolean cardAuthenticate(){

        return cardHandleTask.authenticateCard();
    }
}
