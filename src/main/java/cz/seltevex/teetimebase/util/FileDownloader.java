/*
 * Blocking HTTP download that streams a URL's body into the given File, which is opened directly
 * as the output file. URI and checked I/O errors are printed and swallowed, so the caller cannot
 * tell whether the file was written.
 */
package cz.seltevex.teetimebase.util;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class FileDownloader {
    private static final int  MEGABYTE = 1024 * 1024;

    /**
     * Runs network I/O on the calling thread, so on Android it must not be called from the main
     * thread.
     */
    public static void downloadFile(String fileUrl, File directory){
        try {
            URI uri = null;
            try {
                // The string is parsed as a URI first; toASCIIString then percent-encodes
                // non-ASCII characters before it becomes a URL.
                uri = new URI(fileUrl);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } // escape request
            if (uri == null) {
                return;
            }

            Log.e("TEST",uri.toASCIIString());
            URL url = new URL(uri.toASCIIString());
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            try {
                urlConnection.connect();
                // For an HTTP error status getInputStream throws, commonly FileNotFoundException
                // for 404, which is caught below.
                InputStream inputStream = urlConnection.getInputStream();
                try {
                    // The File is the output itself and is overwritten; if it names a directory,
                    // FileNotFoundException is thrown.
                    FileOutputStream fileOutputStream = new FileOutputStream(directory);
                    try {
                        urlConnection.getContentLength();
                        // The body is copied in 1 MiB chunks until read reports end of stream.
                        byte[] buffer = new byte[MEGABYTE];
                        int bufferLength = 0;
                        while ((bufferLength = inputStream.read(buffer)) > 0 ) {
                            fileOutputStream.write(buffer, 0, bufferLength);
                        }
                    } finally {
                        // The nested finally blocks close the file, then the input, then
                        // disconnect, in reverse order of opening, even when the copy fails.
                        fileOutputStream.close();
                    }
                } finally {
                    inputStream.close();
                }
            } finally {
                urlConnection.disconnect();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
