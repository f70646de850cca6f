/*
 * Sends a GET to the URL through MIDP's Connector and returns the whole reply body decoded as
 * UTF-8 text, or null for any status other than 200. The finally block closes the stream and the
 * connection on every path, including the early null return and a thrown IOException, which
 * reaches the caller.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * HTTP 请求
 */
public final class HttpHelper {

    /**
     * An HTTP GET of url; returns the reply body, or null when the server does not answer 200.
     */
    public final String request(String url) throws IOException {
        HttpConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpConnection) Connector.open(url);
            connection.setRequestMethod(HttpConnection.GET);
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                return null;
            }
            in = connection.openInputStream();
            // The body is copied byte by byte into a growing buffer, so its length need not be
            // known beforehand.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                body.write(b);
            }
            return new String(body.toByteArray(), "UTF-8");
        } finally {
            if (in != null) {
                in.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }
}
