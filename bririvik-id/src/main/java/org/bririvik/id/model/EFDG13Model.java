package org.bririvik.id.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.bririvik.io.util.StreamUtils;
import org.jmrtd.lds.DataGroup;

/**
 * Keeps the DG13 content as read, unparsed, so that getEncoded() gives the file back.
 */
public class EFDG13Model extends DataGroup {
    private byte[] content;

    public EFDG13Model(InputStream inputStream) throws IOException {
        super(EF_DG13_TAG, inputStream);
    }

    @Override
    protected void readContent(InputStream inputStream) throws IOException {
        content = StreamUtils.toByteArray(inputStream);
    }

    @Override
    protected void writeContent(OutputStream outputStream) throws IOException {
        outputStream.write(content);
    }

}
