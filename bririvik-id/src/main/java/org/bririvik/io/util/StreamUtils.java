package org.bririvik.io.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

import org.bririvik.io.buffer.ByteArrayBuffer;
import org.bririvik.io.buffer.LimitedOutputStream;

public class StreamUtils {

    public static final char FILE_SEPARATOR = File.separatorChar;
    /**
     * Shared zero-length array. It has no elements to change, so every empty result can return
     * this one instance.
     */
    public static final byte[] EMPTY_BYTES = {};
    public static final String LINE_SEPARATOR = System.lineSeparator();
    public static final String LF_STRING = LineEnding.LF.getString();
    public static final String CRLF_STRING = LineEnding.CRLF.getString();
    /**
     * One 8192-byte buffer per thread, created on the first get() from that thread.
     */
    private static final ThreadLocal<byte[]> THREAD_BYTE_BUFFER = ThreadLocal.withInitial(StreamUtils::allocateDefaultBuffer);
    private static final ThreadLocal<char[]> THREAD_CHAR_BUFFER = ThreadLocal.withInitial(StreamUtils::allocateDefaultCharBuffer);

    /**
     * Allocates a byte buffer of the default size (8192).
     *
     * @return a byte type buffer
     */
    public static byte[] allocateDefaultBuffer() {
        // 8192 bytes is also the size used by the copy methods that take no buffer size.
        return allocateBuffer(8192);
    }

    /**
     * Allocates the given size of byte storage
     *
     * @param size the size
     * @return a byte type storage
     */
    public static byte[] allocateBuffer(int size) {
        // size must not be negative; a negative value makes array creation throw
        // NegativeArraySizeException.
        return new byte[size];
    }

    /**
     * Allocates a char buffer of the default size (8192).
     *
     * @return a default char storage
     */
    private static char[] allocateDefaultCharBuffer() {
        return allocateCharBuffer(8192);
    }

    /**
     * Allocates the given size of char storage
     *
     * @param size the buffer size
     * @return a char type storage
     */
    private static char[] allocateCharBuffer(int size) {
        return new char[size];
    }

    /**
     * Copies bytes data from an InputStream to an OutputStream.
     * <p>
     * This method buffers the input internally, so there is no need to 
     * use a BufferedInputStream.
     * </p>
     * <p>
     * Large streams (over 2GB) will return a bytes copied value of
     * -1 after the copy has completed since the correct
     * number of bytes cannot be returned as an int. For large streams
     * use the copyLarge(InputStream, OutputStream) method.
     * </p>
     *
     * @param inputStream  the InputStream to read from
     * @param outputStream the OutputStream to write to
     * @return the number of bytes copied, or -1 if > Integer.MAX_VALUE
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    public static int copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        long count = copyLarge(inputStream, outputStream);
        // The whole stream has already been copied at this point; only the count is lost when it
        // does not fit in an int.
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    /**
     * Copies bytes from an InputStream to an OutputStream using a buffer of the given size.
     * <p>
     * This method buffers the input internally, so there is no need to 
     * use a BufferedInputStream.
     * </p>
     *
     * @param inputStream  the InputStream to read from
     * @param outputStream the OutputStream to write to
     * @param bufferSize   the buffer size of the copy manipulation
     * @return the number of bytes copied
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    public static long copyWithBufferSize(final InputStream inputStream, final OutputStream outputStream, int bufferSize) throws IOException {
        // A fresh buffer is made for each call, so concurrent copies do not share storage.
        return copyWithBuffer(inputStream, outputStream, allocateBuffer(bufferSize));
    }

    /**
     * Copies bytes from an InputStream to an OutputStream using an internal buffer.
     * <p>
     * This method buffers the input internally, so there is no need to 
     * use a BufferedInputStream.
     * </p>
     * <p>
     * The buffer size is 8192 bytes.
     * </p>
     *
     * @param inputStream  the InputStream to read from
     * @param outputStream the OutputStream to write to
     * @return the number of bytes copied
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    public static long copyLarge(final InputStream inputStream, final OutputStream outputStream) throws IOException {
        return copyWithBufferSize(inputStream, outputStream, 8192);
    }

    /**
     * Copies bytes from an InputStream to an OutputStream using the
     * given byte[] buffer.
     *
     * @param inputStream  the InputStream to read from
     * @param outputStream the OutputStream to write to
     * @param bytesBuffer  the buffer to use for the copy
     * @return the number of bytes copied
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    public static long copyWithBuffer(InputStream inputStream, OutputStream outputStream, byte[] bytesBuffer) throws IOException {
        // Neither stream is closed or flushed here; the caller keeps ownership of both.
        Objects.requireNonNull(inputStream, "inputStream");
        Objects.requireNonNull(outputStream, "outputStream");
        long count = 0L;
        int length;
        // bytesBuffer must have a non-zero length. read on an empty array returns 0, never -1, so
        // the loop would not end.
        while (-1 != (length = inputStream.read(bytesBuffer))) {
            outputStream.write(bytesBuffer, 0, length);
            // count is a long, so totals beyond 2 GB do not wrap.
            count += length;
        }
        return count;
    }

    /**
     * Reads the whole stream into a byte array; fails once more than
     * Integer.MAX_VALUE bytes would be stored.
     */
    public static byte[] toByteArray(InputStream inputStream) throws IOException {
        // The overflow action throws before any write that would pass Integer.MAX_VALUE bytes, so
        // copy's -1 result is never seen here. The sink factory returns the same buffer on every
        // call.
        try ( ByteArrayBuffer buffer = new ByteArrayBuffer();
             LimitedOutputStream limited = new LimitedOutputStream(
                     Integer.MAX_VALUE,
                     overflow -> { throw new IllegalArgumentException(String.format("Cannot read more than %,d into a byte array", Integer.MAX_VALUE)); },
                     sink -> buffer)
        ) {
            copy(inputStream, limited);
            // The array is taken before the resources close. Closing the limited stream then
            // flushes and closes the buffer, which does nothing.
            return buffer.toByteArray();
        }
    }

}
