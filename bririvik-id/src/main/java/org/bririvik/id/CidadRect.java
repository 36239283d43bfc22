package org.bririvik.id;

/**
 * Rectangle in image pixels, created by the native camera library.
 */
public class CidadRect {
    public int x;
    public int y;
    public int width;
    public int height;

    public CidadRect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
