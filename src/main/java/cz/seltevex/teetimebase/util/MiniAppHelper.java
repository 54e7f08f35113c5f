/*
 * Reads the bundled raw resource initdata line by line as UTF-8, joins the lines and parses the
 * result into a JSONObject. Returns null on any read or parse failure, and the stream is closed in
 * every case.
 */
package cz.seltevex.teetimebase.util;

import android.content.Context;

import cz.seltevex.teetimebase.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class MiniAppHelper {
    public static JSONObject getConfigurationJSON(Context context) {
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().openRawResource(R.raw.initdata);

            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF8"));
            String str;
            String streamString = "";
            // readLine drops the line breaks, which is harmless for JSON because a newline may
            // appear only as whitespace between tokens.
            while ((str = in.readLine()) != null) {
                streamString += str;
            }
            return new JSONObject(streamString);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
