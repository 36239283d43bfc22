/*
 * Output stream that discards every write; the shared INSTANCE serves as a sink wherever output
 * must go nowhere.
 */
package org.bririvik.io.buffer;

import java.io.OutputStream;

public class NullOutputStream extends OutputStream {

  public static final NullOutputStream INSTANCE = new NullOutputStream();

  @Override
  public void write(final byte[] b, final int off, final int len) {
    // do nothing
  }

  @Override
  public void write(final int b) {
    // do nothing
  }

  @Override
  public void write(final byte[] b) {
    // do nothing
  }

}
