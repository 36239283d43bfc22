/*
 * Stores written bytes in a growing list of byte-array chunks, so earlier data is not copied when
 * capacity grows. count is the total number of bytes written, and chunkBase is the number held in
 * chunks before the current one, so count - chunkBase is the write position inside currentChunk.
 * Subclasses must call ensureCapacity before the first write, because both write helpers read
 * currentChunk. copyContents joins the chunks back into one array.
 */
package org.bririvik.io.buffer;

import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.bririvik.io.util.StreamUtils;

public abstract class SegmentedByteBuffer extends OutputStream {

    private final List chunks = new ArrayList();
    private int chunkIndex;
    private int chunkBase;
    private byte[] currentChunk;
    protected int count;
    private boolean open = true;

    protected void ensureCapacity(int minCapacity) {
        if ( chunkIndex < chunks.size() - 1 ) {
            chunkBase += currentChunk.length;
            chunkIndex++;
            currentChunk = (byte[]) chunks.get(chunkIndex);
        } else {
            int newSize;
            if ( currentChunk == null ) {
                newSize = minCapacity;
                chunkBase = 0;
            } else {
                // A new chunk doubles the previous length, or covers minCapacity minus chunkBase
                // if that is larger. For example, a full 1024-byte first chunk and a request for
                // total 3000 gives max(2048, 3000 - 0) = 3000, and chunkBase then becomes 1024.
                newSize = Math.max( currentChunk.length << 1, minCapacity - chunkBase);
                chunkBase += currentChunk.length;
            }
            chunkIndex++;
            currentChunk = StreamUtils.allocateBuffer( newSize );
            chunks.add(currentChunk);
        }
    }

    protected void writeArray( byte[] bytes, int off, int len ) {
        int newCount = count + len;
        int remaining = len;
        int pos = count - chunkBase;
        while (remaining > 0) {
            int min = Math.min(remaining, currentChunk.length - pos);
            // The source index moves past the bytes already copied, computed as off + len -
            // remaining.
            System.arraycopy(bytes, off + len - remaining, currentChunk, pos, min);
            remaining -= min;
            if (remaining > 0) {
                // Requests room up to the end of the whole write, and the new chunk is at least as
                // large as the doubling rule gives.
                ensureCapacity(newCount);
                pos = 0;
            }
        }
        count = newCount;
    }

    protected void writeByte(int value) {
        int pos = count - chunkBase;
        // The current chunk is full exactly when the position equals its length, which a
        // zero-length first chunk hits on the first byte.
        if (pos == currentChunk.length) {
            ensureCapacity( count + 1 );
            pos = 0;
        }
        currentChunk[pos] = (byte) value;
        count++;
    }

    @Override
    public void close() {
    }

    public abstract byte[] toByteArray();

    protected byte[] copyContents() {
        int remaining = count;
        if ( remaining == 0 ) {
            // Returns the shared empty array, so callers must not write into the result.
            return StreamUtils.EMPTY_BYTES;
        } else {
            byte[] newBuf = StreamUtils.allocateBuffer(remaining);
            int pos = 0;
            for ( byte[] buf : (List<byte[]>) chunks ) {
                // The last chunk is usually only partly filled, so at most remaining bytes are
                // taken from each chunk.
                int min = Math.min(buf.length, remaining);
                System.arraycopy(buf, 0, newBuf, pos, min);
                pos += min;
                remaining -= min;
                if ( remaining == 0 ) {
                    break;
                }
            }
            return newBuf;
        }
    }

    @Override
    public String toString() {
        // Decodes with the platform default charset, so the same bytes can give different text on
        // different systems.
        return new String(toByteArray(), Charset.defaultCharset());
    }
}
