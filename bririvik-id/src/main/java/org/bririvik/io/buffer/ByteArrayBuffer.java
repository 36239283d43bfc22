/*
 * Concrete SegmentedByteBuffer exposing the OutputStream writes and toByteArray, with a first
 * chunk of initialSize bytes, 1024 by default.
 */
package org.bririvik.io.buffer;

public final class ByteArrayBuffer extends SegmentedByteBuffer {

    public ByteArrayBuffer() {
        this(1024);
    }

    public ByteArrayBuffer(int initialSize) {
        if (initialSize < 0) {
            throw new IllegalArgumentException("Negative initial size: " + initialSize);
        }
        // A size of 0 is allowed; it gives an empty first chunk that grows on the first write.
        ensureCapacity(initialSize);
    }

    @Override
    public void write(byte[] b, int off, int len) {
        // The off + len < 0 test catches int overflow: off 1 with len Integer.MAX_VALUE wraps to a
        // negative sum and is rejected.
        if (off < 0 || off > b.length || len < 0 || off + len > b.length || off + len < 0) {
            throw new IndexOutOfBoundsException(String.format("offset=%,d, length=%,d", off, len));
        } else if (len == 0) {
            return;
        }
        writeArray( b, off, len );
    }

    @Override
    public void write(int b) {
        writeByte(b);
    }

    @Override
    public byte[] toByteArray() {
        return copyContents();
    }

}
