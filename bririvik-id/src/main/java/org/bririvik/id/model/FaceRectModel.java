package org.bririvik.id.model;

/**
 * One face found in a camera frame, with its detection score.
 */
public class FaceRectModel {
    public int x;
    public int y;
    public int width;
    public int height;
    public float score;
    public boolean liveness;

    public FaceRectModel(int x, int y, int width, int height, boolean liveness, float score) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.liveness = liveness;
        this.score = score;
    }
}
