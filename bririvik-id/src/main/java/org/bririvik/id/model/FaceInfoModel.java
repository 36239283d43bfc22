/*
 * Face detection result tagged FACE_INFO: a growing list of face rectangles filled by addFace, a
 * separate single rectangle, and the frame image.
 */
package org.bririvik.id.model;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class FaceInfoModel extends ConcurrentModel {

    /**
     * Raw list that nothing here removes from; getFaceRect returns this same list, so callers can
     * modify it.
     */
    private ArrayList faceRectModelArrayList  = new ArrayList();
    private FaceRectModel faceRectModel;
    public BufferedImage faceImage = null;

    public FaceRectModel getFaceRectModel() {
        return faceRectModel;
    }

    public void setFaceRectModel(FaceRectModel faceRectModel) {
        this.faceRectModel = faceRectModel;
    }

    public void addFace(FaceRectModel faceRectModel){
        this.faceRectModelArrayList.add(faceRectModel);
    }

    public ArrayList getFaceRect(){
        return faceRectModelArrayList;
    }

    public BufferedImage getFaceImage() {
        return faceImage;
    }

    public void setFaceImage(BufferedImage faceImage) {
        this.faceImage = faceImage;
    }

    public FaceInfoModel(){
        type = FACE_INFO;
    }
}
