package fenterix.android.common.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import fenterix.android.common.util.IOUtils;
import fenterix.android.common.util.Logger;
import fenterix.android.common.util.ProgressListener;

/**
 * Timeouts are in milliseconds. The copy buffer is 16384 bytes unless the caller gives one.
 */
public class HttpDownloader {
    private int connectTimeout;
    private int readTimeout;
    private int bufferSize;

    public HttpDownloader(int connectTimeout, int readTimeout) {
        this(connectTimeout, readTimeout, 16384);
    }

    public HttpDownloader(int connectTimeout, int readTimeout, int bufferSize) {
        super();
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.bufferSize = bufferSize;
    }


    /**
     * Download the url and save the result to the given destination file.
     * 
     * @param downloadUrl
     *            The url to download.
     * @param destinationFile
     *            The file to put the result in.
     * @param progressListener
     *            (optional) A progress listener.
     * @return The HTTP response code, -1 on failure, -2 if there is not enough space, or -3 if no destination
     *         file is given.
     */
    public int download(final String downloadUrl, final File destinationFile, final ProgressListener progressListener) {

        // Stays 0 only if no branch sets it. Negative values are the local failure codes listed
        // above.
        int responseCode = 0;
        InputStream in = null;
        FileOutputStream out = null;
        HttpURLConnection urlConnection = null;

        Logger.debug("HttpDownloader", "downloading asset from " + downloadUrl + " to " + destinationFile);

        // Checked before any network access, so -3 never opens a connection.
        if (destinationFile == null) {
            Logger.error("HttpDownloader", "storage not available!");
            return -3;
        }

        try {

            final URL url = new URL(downloadUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(connectTimeout);
            urlConnection.setReadTimeout(readTimeout);

            // This is -1 when the server sends no length. The space check then fails only if the
            // free-space figure is below -1.
            final long contentLength = urlConnection.getContentLength();
            Logger.debug("HttpDownloader", destinationFile + ": " + "downloading " + contentLength + " bytes");

            // is there enough space on the device?
            if (IOUtils.availableBytes(destinationFile.getParent()) < contentLength) {
                // Returned before the destination file is opened, so an existing file stays
                // untouched.
                return -2;
            }

            out = new FileOutputStream(destinationFile);
            in = urlConnection.getInputStream();

            IOUtils.copyStream(in, out, bufferSize, progressListener);

            // Read after the body has been fully copied.
            responseCode = urlConnection.getResponseCode();
            in.close();

        } catch (IOException e) {

            // -1 is kept when no connection exists or it cannot report a status, for example a
            // malformed URL.
            responseCode = -1;
            if (urlConnection != null) {
                try {
                    // try and get the valid HTTP response code
                    responseCode = urlConnection.getResponseCode();
                } catch (IOException e1) {
                    // keep -1
                }
            }
            Logger.error("HttpDownloader", destinationFile + ": " + "error during download: " + responseCode + ":"
                    + e.getMessage());

            // The partial file is removed on any I/O error. If the file was never created, the
            // delete fails and only a warning is logged.
            if (!destinationFile.delete()) {
                Logger.warn("HttpDownloader", destinationFile + " : could not delete failed download");
            }

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return responseCode;
    }
    
}
