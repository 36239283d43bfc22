package org.bririvik.io.util;

/**
 * Line terminators, each with its text.
 */
public enum LineEnding {
    LF("\n"),
    CRLF("\r\n");

    private final String string;

    LineEnding(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }
}
