/*
 * Makes one blocking HTTP GET per call for the variants metadata of a key and reports the result
 * to a ResponseHandler. A 200 goes to onSuccess with the parsed body, a 304 Not Modified to
 * onStart, and anything else to onFailure. The request URL is the server address, a fixed path
 * part and the key, joined as strings. Pausing and resuming do nothing.
 */
package com.apptimize;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The network client: downloads the variant metadata of a key and reports the outcome to a handler.
 */
class SettingsManager implements ConfigManager.Pausable {
    static int controlFlag;
    static String tag = SettingsManager.class.getSimpleName();
    // base address and tag header name, hidden like the other string constants
    private static final String[] strings = {"", ""};
    private final String serverUrl;

    SettingsManager(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    void requestVariants(String key, String tagValue, ResponseHandler<JSONObject> handler) {
        // Declared outside the try so the catch can pass it to onFailure; it is still null if
        // building the URL or opening the connection failed.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(serverUrl + strings[0] + key).openConnection();
            if (tagValue != null) {
                // The header is set only when a tag is given.
                connection.setRequestProperty(strings[1], tagValue);
            }
            // getResponseCode performs the request, so network errors surface here as IOException
            // and go to onFailure.
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                // The whole body is read as bytes and decoded as UTF-8 before parsing; a body that
                // is not a JSON object ends in onFailure through the JSONException catch.
                handler.onSuccess(new JSONObject(new String(EncodingUtils.readStream(connection.getInputStream()), StandardCharsets.UTF_8)), connection);
            } else if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                // A 304 reaches onStart rather than onSuccess, so the handler gets no body.
                handler.onStart();
            } else {
                // Any other status, such as 404 or 500, counts as a failure.
                handler.onFailure(connection);
            }
        } catch (IOException | JSONException e) {
            handler.onFailure(connection);
        }
    }

    // Each request is made on demand, so there is nothing to hold while paused.
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
