package fenterix.android.common.net;

import android.util.Base64;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import fenterix.android.common.util.IOUtils;
import fenterix.android.common.util.Logger;

public class NetUtils {

    /**
     * Get the basic authorization value for the given user and password.
     * 
     * @param user
     *            The user name.
     * @param password
     *            The password.
     * @return The authorization header value ("Basic " followed by the base64 encoded credentials).
     */
    public static String basicAuth(String user, String password) {
        return "Basic " + encodeCredentials(user, password);
    }

    /**
     * Joins the credentials as "user:password", using the platform default charset. NO_WRAP keeps
     * the result on one line, in the standard alphabet that Basic auth takes. Example: "a" and
     * "b" give "YTpi", so basicAuth returns "Basic YTpi". A null user or password becomes the text
     * "null".
     */
    public static String encodeCredentials(String user, String password) {
        final String credentials = user + ":" + password;
        return Base64Encoder.encodeBase64(credentials.getBytes(), Base64.NO_WRAP);
    }

    public static String fetchPublicIp(int connectTimeout, int readTimeout) {
        final HttpResult result = readFromUrl("http://queryip.net/ip/", connectTimeout, readTimeout);
        // Null when the request failed and no error body could be read.
        return result == null ? null : result.body;
    }

    /**
     * Read all contents from an URL into an HttpResult.
     * 
     * @param url
     *            The url to read.
     * @param connectTimeoutMs
     *            The connection timeout, in milliseconds. Use -1 for the default system setting.
     * @param readTimeoutMs
     *            The read timeout, in milliseconds. Use -1 for the default system setting.
     * @return The http result (may be null in case of an error).
     */
    public static HttpResult readFromUrl(final String url, int connectTimeoutMs, int readTimeoutMs) {

        final StringBuilder sb = new StringBuilder();
        // Stays null unless either the normal body or the error body was read in full.
        HttpResult result = null;

        InputStream in = null;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            // -1 keeps the system default timeout.
            if (connectTimeoutMs != -1) {
                urlConnection.setConnectTimeout(connectTimeoutMs);
            }
            if (readTimeoutMs != -1) {
                urlConnection.setReadTimeout(readTimeoutMs);
            }

            urlConnection.connect();
            in = urlConnection.getInputStream();
            IOUtils.readAllInto(in, sb);

            result = new HttpResult(urlConnection.getResponseCode(), urlConnection.getResponseMessage(), sb.toString());
        } catch (IOException e) {
            Logger.verbose("NetUtils", "readFromURL: ", e);
            // HttpURLConnection throws on 4xx and 5xx statuses. The error stream then holds the
            // server's body, which is returned as a normal result.
            if (urlConnection != null) {
                // read the server's error response instead, closing a normal stream that failed
                if (in != null) {
                    try {
                        in.close();
                    } catch (final IOException e2) {
                        // ignore
                    }
                }
                in = urlConnection.getErrorStream();
                if (in != null) {
                    try {
                        IOUtils.readAllInto(in, sb);
                        result = new HttpResult(urlConnection.getResponseCode(), urlConnection.getResponseMessage(), sb.toString());
                    } catch (final IOException e1) {
                        Logger.verbose("NetUtils", "readFromURL: error reading from errorstream", e1);
                    }
                }
            }
        } finally {
            // Closes whichever stream was opened last, either the normal or the error stream.
            if (in != null) {
                try {
                    in.close();
                } catch (final IOException e1) {
                    // ignore
                }
            }
        }

        return result;
    }

}
