/*
 * Sends HTTP GET and POST calls to web-service URLs and returns the response bodies as strings or
 * as parsed org.json values. Each request URL first passes through transformURLStatic, which swaps
 * the base URL for the course-app base when the settings enable it. The GET and entity-POST paths
 * build a new client for each call, with optional credentials and a TLS context from
 * getSslContext, and close it afterwards. postDataJson uses HttpURLConnection instead.
 */
package cz.seltevex.teetimebase.ws;

import android.content.Context;
import android.util.Log;

import cz.seltevex.teetimebase.AppController;
import cz.seltevex.teetimebase.TeeTimeApplication;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.auth.AuthScope;
import cz.msebera.android.httpclient.auth.UsernamePasswordCredentials;
import cz.msebera.android.httpclient.client.CredentialsProvider;
import cz.msebera.android.httpclient.client.HttpResponseException;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.conn.ssl.SSLConnectionSocketFactory;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.BasicCredentialsProvider;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestClient {
    private static String TAG = RestClient.class.getCanonicalName();

    private String transformURL(String urlPath) {
       return transformURLStatic(urlPath);
    }

    /**
     * Only the first occurrence of WS_BASE_URL is replaced, and only when an application context
     * exists and the course-app setting is on. Otherwise the path comes back unchanged.
     */
    private static String transformURLStatic(String urlPath) {
        Context context = TeeTimeApplication.getContext();

        if (context != null && new SettingManager(context).isCourseApp())
            urlPath = urlPath.replaceFirst(AppController.WS_BASE_URL, AppController.COURSE_APPS_WS_BASE_URL);

        Log.d(TAG, urlPath);
        return urlPath;
    }

    public JSONArray getJsonArray(String pUrl) throws JSONException, IOException {
        return getJsonArray(pUrl, null);
    }

    public JSONArray getJsonArray(String pUrl, CredentialsProvider credentialsProvider) throws JSONException, IOException {
        String sJson = getJson(pUrl, credentialsProvider);

        // An empty body gives null instead of a JSONException, so callers must handle a null
        // array.
        return sJson != null && !sJson.isEmpty() ? new JSONArray(sJson) : null;
    }

    public JSONObject getJsonObject(String pUrl) throws JSONException, IOException {
        return getJsonObject(pUrl, null);
    }

    public JSONObject getJsonObject(String pUrl, CredentialsProvider credentialsProvider) throws JSONException, IOException {
        String sJson = getJson(pUrl, credentialsProvider);

        return sJson != null && !sJson.isEmpty() ? new JSONObject(sJson) : null;
    }
    public String getJson(String pUrl) throws IOException {
        return getJson(pUrl, null);
    }

    public String getJson(String pUrl, CredentialsProvider credentialsProvider) throws IOException {
        pUrl = transformURL(pUrl);
        // A fresh client is built for every call and closed in the finally block, so no connection
        // is reused between requests.
        CloseableHttpClient httpClient = HttpClientBuilder.create()
                .setDefaultCredentialsProvider(credentialsProvider)
                .setSSLSocketFactory(
                        new SSLConnectionSocketFactory(getSslContext()))
                .build();

        try {
        HttpGet httpGet = new HttpGet(pUrl);

        HttpResponse httpResponse = httpClient.execute(httpGet);
        int statusCode = httpResponse.getStatusLine().getStatusCode();

        // Any status outside 200–299 throws HttpResponseException, which is an IOException,
        // carrying the code and reason phrase. For example, 404 throws, while 201 goes on to read
        // the body.
        if (statusCode < 200 || statusCode>=300) {
            throw new HttpResponseException(statusCode, httpResponse.getStatusLine().getReasonPhrase());
        }
        String json = null;
        json = convertResponseToString(httpResponse);
        String lTAG = "WS";
        Log.d(lTAG, json);
        return json;
        } finally {
            httpClient.close();
        }
    }

    public String postData(String url,HttpEntity postEntity) throws IOException {
        return postData(url, postEntity, null);
    }

    /**
     * Unlike the other POST methods, this one sends no credentials and reports a non-2xx status
     * with an unchecked RuntimeException instead of an IOException.
     */
    public String postDataJson(String urlPath, JSONObject jsonData) throws IOException {
        URL url = new URL(transformURL(urlPath));
        String lTAG = "WS";

        Log.d(lTAG, jsonData.toString());

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();


        // setDoOutput must come before getOutputStream. The body is written and the stream closed
        // before the response code is read.
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json");

        OutputStream os = conn.getOutputStream();
        os.write(jsonData.toString().getBytes("UTF-8"));
        os.flush();
        os.close();

        String returned = "";
        BufferedReader br = null;
        try {
        if (conn.getResponseCode() < 200 || conn.getResponseCode() >= 300) {
            throw new RuntimeException("Failed : HTTP error code : "
                    + conn.getResponseCode());
        }

        // InputStreamReader is built without a charset here, so the response is decoded with the
        // default charset.
        br = new BufferedReader(new InputStreamReader(
                (conn.getInputStream())));

        // Lines are joined with no separator, so a body of "a" and "b" on two lines returns "ab".
        String output = br.readLine();

        while (output != null) {
            returned += output;
            output = br.readLine();
        }

        } finally {
            if (br != null) {
                br.close();
            }
            conn.disconnect();
        }

        Log.d(lTAG, returned);

        return returned;
    }

    /**
     * Puts "\n" between lines but not after the last one, and always closes the stream. A read
     * error is logged and the text read so far is returned.
     */
    public String streamToString(InputStream in) {
        InputStreamReader is = new InputStreamReader(in);
        BufferedReader bufferreader = new BufferedReader(is);
        String read;
        StringBuilder sb = new StringBuilder();
        try {
            while ((read = bufferreader.readLine()) != null) {
                if (sb.length() > 0){
                    sb.append("\n");
                }
                sb.append(read);
            }
        } catch (IOException e) {
            Log.e("RESTService.streamToString", e.getMessage());
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                Log.e("RESTService.streamToString", e.getMessage());
            }
        }

        return sb.toString();
    }

    /**
     * The context is initialised with no client key managers and a new SecureRandom, and the same
     * setup is built afresh on every call.
     */
    public SSLContext getSslContext() {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        try {
            // null trust managers select the platform's default certificate validation
            sslContext.init(null, null, new SecureRandom());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return sslContext;
    }

    public String postData(String pUrl, HttpEntity httpEntity, CredentialsProvider credentialsProvider) throws IOException {
        pUrl = transformURL(pUrl);
        CloseableHttpClient httpClient = HttpClientBuilder.create()
                .setDefaultCredentialsProvider(credentialsProvider)
                .setSSLSocketFactory(
                        new SSLConnectionSocketFactory(getSslContext()))
                .build();
        // Unlike getJson, this path does not check the status code, so the body of any response is
        // returned, error responses included.
        try {
        HttpResponse response;
        HttpPost postReq = new HttpPost(pUrl);
        postReq.setEntity(httpEntity);
        response = httpClient.execute(postReq);
        String json = null;
        json = convertResponseToString(response);
        String lTAG = "WS";
        Log.d(lTAG, json);
        return json;
        } finally {
            httpClient.close();
        }
    }


    public String postData(String pUrl, String sJson) throws IOException {
        return postData(pUrl, sJson, null);
    }

    public String postData(String pUrl, String sJson, CredentialsProvider credentialsProvider) throws IOException {

        // The text is encoded as UTF-8 and then handed to the HttpEntity overload, which applies
        // the URL transform and the credentials.
        StringEntity entity = new StringEntity(sJson, "UTF-8");

        return postData(pUrl, entity, credentialsProvider);
    }


    /**
     * AuthScope.ANY lets these credentials answer an authentication challenge from any host, port
     * or realm.
     */
    public CredentialsProvider getBasicCredentialsProvider(String login, String password) {
        CredentialsProvider credsProvider = new BasicCredentialsProvider();
        credsProvider.setCredentials(
                AuthScope.ANY,
                new UsernamePasswordCredentials(login, password));
        return credsProvider;
    }

    private String convertResponseToString(HttpResponse response) throws IOException {
        // The char value 8 widens to an int, giving the reader a buffer of 8 characters.
        char BUFFER_LEN = 8;
        String res = "";

        InputStream inputStream = response.getEntity().getContent();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), BUFFER_LEN);
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            // A newline is added after every line, so a one-line body "[1]" becomes "[1]\n", which
            // the JSON parsers still accept.
            sb.append(line + "\n");
        }
        inputStream.close();
        res = sb.toString();

        return res;
    }

    public Boolean getBoolean(Integer i) {
        // Only exactly 1 maps to true, so 0, 2 or -1 all give false. A null argument throws when
        // it is unboxed.
        return i == 1 ? true : false;
    }
}
