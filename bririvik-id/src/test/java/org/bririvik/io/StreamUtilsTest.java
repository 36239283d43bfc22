/*
 * Checks that StreamUtils.toByteArray reads a whole stream, and that LimitedOutputStream reports
 * going past its limit once while still passing every byte on.
 */
package org.bririvik.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.bririvik.io.buffer.ByteArrayBuffer;
import org.bririvik.io.buffer.LimitedOutputStream;
import org.bririvik.io.util.StreamUtils;
import org.junit.jupiter.api.Test;

class StreamUtilsTest {

    @Test
    void toByteArrayReadsPastTheFirstChunk() throws Exception {
        // 5000 bytes, more than the first chunk, drawn from a fixed seed so every run reads the
        // same data.
        byte[] data = new byte[5000];
        new Random(7).nextBytes(data);
        assertArrayEquals(data, StreamUtils.toByteArray(new ByteArrayInputStream(data)));
        assertEquals(0, StreamUtils.toByteArray(new ByteArrayInputStream(new byte[0])).length);
    }

    @Test
    void limitedOutputStreamFiresOncePastItsLimit() throws Exception {
        AtomicInteger overflows = new AtomicInteger();
        ByteArrayBuffer sink = new ByteArrayBuffer(4);
        LimitedOutputStream out = new LimitedOutputStream(10, o -> overflows.incrementAndGet(), s -> sink);
        // Eight plus two bytes reach the limit of 10 exactly, which does not count as going over
        // it.
        out.write(new byte[8]);
        out.write(new byte[]{1, 2});
        assertEquals(0, overflows.get());
        // The eleventh byte crosses the limit. The two bytes written next (5 and 6, from offset 1)
        // raise no second call.
        out.write(3);
        out.write(new byte[]{4, 5, 6}, 1, 2);
        assertEquals(1, overflows.get());
        // All 8 + 2 + 1 + 2 = 13 bytes reach the sink despite the overflow.
        assertEquals(13, sink.toByteArray().length);

        // no action and no sink: the overflow passes and the bytes go to NullOutputStream
        LimitedOutputStream discarding = new LimitedOutputStream(1, null, null);
        assertDoesNotThrow(() -> discarding.write(new byte[3]));
    }
}
