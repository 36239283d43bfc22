/*
 * Holds a citizen face photo as raw bytes or as a Base64 string; the constructor used sets the
 * type tag, and getCitizenPhoto encodes the bytes on demand and keeps the text until reset.
 */
package org.bririvik.id.model;

import java.util.Base64;

public class CitizenPhotoModel extends ConcurrentModel {
    private String facePhoto = "";
    private byte[] photo;

    public CitizenPhotoModel(){
        type = CITIZEN_PHOTO;
    }

    public  void setFacePhoto(String facePhoto) {
        this.facePhoto = facePhoto;
    }

    public byte[] getPhoto() {
        return photo;
    }

    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }

    public  CitizenPhotoModel( byte[] photo){
        type = EVT_FACE_PHOTO;
        this.photo = photo;
    }
    public  CitizenPhotoModel(String facePhoto){
        type = CITIZEN_PHOTO;
        this.facePhoto = facePhoto;
    }

    /**
     * Encodes only while facePhoto is empty, so after reset the current bytes are encoded again,
     * while a null facePhoto is returned as is.
     */
    public String getCitizenPhoto(){
        if("".equals(this.facePhoto)){
            this.facePhoto =  java.util.Base64.getEncoder().encodeToString(this.photo);
        }
        return  this.facePhoto;
    }

    public void reset(){
        this.facePhoto = "";
    }
}
