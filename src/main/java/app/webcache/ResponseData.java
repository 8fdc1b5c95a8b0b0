/*
 * Plain holder pairing a text with an input stream; both stay null until their setters run.
 */
package app.webcache;

import java.io.InputStream;

public class ResponseData {
    private String text;
    private InputStream stream;

    public void setStream(InputStream stream) {
        this.stream = stream;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public InputStream getStream() {
        return stream;
    }
}
