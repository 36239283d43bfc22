package org.bririvik.id.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jmrtd.lds.DataGroup;

/**
 * Both content hooks are empty, so this object parses no fields from the stream.
 */
public class EFDG13Model extends DataGroup {
    public EFDG13Model(InputStream inputStream) throws IOException {
        super(0x6d, inputStream);
    }

    @Override
    protected void readContent(InputStream inputStream) {
    }

    @Override
    protected void writeContent(OutputStream outputStream) {
    }

}
