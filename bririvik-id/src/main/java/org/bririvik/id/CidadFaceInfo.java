/*
 * Holds one detected face: its rectangle, score, liveness and quality flags, and a package-private
 * feature vector.
 */
package org.bririvik.id;

public class CidadFaceInfo {
    public CidadRect pos;
    public float score;
    public boolean liveness;
    public boolean quality;
    float[] feature;

    /**
     * The feature argument comes third, before the two flags, unlike the field order.
     */
    public CidadFaceInfo(CidadRect pos, float score, float[] feature, boolean liveness, boolean quality) {
        this.pos = pos;
        this.score = score;
        this.liveness = liveness;
        this.quality = quality;
        this.feature = feature;
    }
}
