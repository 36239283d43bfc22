package org.bririvik.io.buffer;

import java.io.IOException;
import java.io.OutputStream;

import org.bririvik.io.util.fn.Action;
import org.bririvik.io.util.fn.Transform;

/**
 * LimitedOutputStream extends OutputStream, forwards all writes to a sink
 * obtained from a function and performs an action (eg. throwing an exception)
 * once, when the stream is about to go over a limit.
 * <p>
 * The call to {@link #close()} flushes and closes the current sink.
 */
public class LimitedOutputStream extends OutputStream {

  /**
   * Used when no sink factory is given; all bytes written are then discarded.
   */
  private static final Transform EMPTY_SINK = sink -> NullOutputStream.INSTANCE;

  private final int limit;
  private final Action overflowAction;
  private final Transform sinkFactory;

  private long written;
  private boolean overflowed;

  public LimitedOutputStream(int maxSize, final Action onOverflow, final Transform sink) {
    this.limit = maxSize;
    this.overflowAction = onOverflow == null ? Action.noop() : onOverflow;
    this.sinkFactory = sink == null ? EMPTY_SINK : sink;
  }

  protected void checkLimit(int size) {
    // Fires once, before the write that would pass the limit. That write still happens unless the
    // action throws. Example: with limit 10 and 8 written, writing 3 gives 11 > 10 and fires;
    // reaching exactly 10 does not fire.
    if (!this.overflowed && (this.written + size) > this.limit) {
      this.overflowed = true;
      this.onOverflow();
    }
  }

  @Override
  public void close() throws IOException {
    // A failing flush is ignored so that the sink is still closed.
    try {
      flush();
    } catch (final IOException ignored) {
      // ignore
    }
    currentSink().close();
  }

  @Override
  public void flush() throws IOException {
    currentSink().flush();
  }

  protected OutputStream currentSink() {
    // The factory runs on every call with this stream as its argument, so each write may go to a
    // different sink.
    return (OutputStream) this.sinkFactory.apply(this);
  }

  protected void onOverflow() {
    overflowAction.accept(this);
  }

  @Override
  public void write(byte[] b) throws IOException {
    this.checkLimit(b.length);
    currentSink().write(b);
    this.written += b.length;
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    this.checkLimit(len);
    currentSink().write(b, off, len);
    this.written += len;
  }

  @Override
  public void write(int b) throws IOException {
    this.checkLimit(1);
    currentSink().write(b);
    this.written++;
  }

}
