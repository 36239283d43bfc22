/*
 * Face-detection result from DeviceController.detectFaceInfo: the faces, plus an image, rectangle
 * and package-private score.
 */
package org.bririvik.id;

public class CidadFaceInfoArray {
    public CidadFaceInfo[] data;
    public int size;
    public CidadImageData image;
    public CidadRect pos;
    float score;

    public CidadFaceInfoArray(CidadFaceInfo[] data, int size, CidadImageData image, CidadRect pos, float score) {
        this.data = data;
        // The count is stored as given and is not checked against data.length.
        this.size = size;
        this.image = image;
        this.pos = pos;
        this.score = score;
    }
}
