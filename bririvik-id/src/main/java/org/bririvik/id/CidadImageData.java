package org.bririvik.id;

/**
 * Camera frame created by the native camera library: channels bytes per pixel, B, G, R first,
 * row after row.
 */
public class CidadImageData {
    public int width;
    public int height;
    public int channels;
    public byte[] data;

    public CidadImageData(int width, int height, int channels, byte[] data) {
        this.width = width;
        this.height = height;
        this.channels = channels;
        this.data = data;
    }
}
