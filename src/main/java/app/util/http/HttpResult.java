/*
 * Holds one reply's status code and body; code stays 0 when the request fails.
 */
package app.util.http;

import java.net.HttpURLConnection;

public class HttpResult {
    public final static int ERROR = -1;
    public final static int HTTP_OK = HttpURLConnection.HTTP_OK;

    public int code;
    public String body;
}
