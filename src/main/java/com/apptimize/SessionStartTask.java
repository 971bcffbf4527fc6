/*
 * At start-up, tries each key in order, asking the network client for that key's variants
 * metadata, and stops at the first success. The successful response is left with SessionManager as
 * pending, for the session to take up later. requestVariants runs synchronously and calls back
 * into this object, which is how received is set before the loop checks it. If no key yields a
 * body, SessionManager is shut down.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

/**
 * Downloads the metadata at start-up, before the session exists, and leaves it pending for the session.
 */
class SessionStartTask extends DebugFlags implements ResponseHandler<JSONObject> {
    private final List<String> keys;
    private final SettingsManager networkClient;
    private final String compositeKey;
    private boolean received;

    SessionStartTask(List<String> keys, SettingsManager networkClient, String compositeKey) {
        this.keys = keys;
        this.networkClient = networkClient;
        this.compositeKey = compositeKey;
    }

    @Override
    public void run() {
        for (String key : keys) {
            // A null tag means no tag header is sent with the request.
            networkClient.requestVariants(key, null, this);
            if (received) {
                return;
            }
        }
        // Reached only when every key ended in failure or in a response other than 200.
        SessionManager.shutdown(false);
    }

    @Override
    public void onSuccess(JSONObject body, HttpURLConnection connection) {
        received = true;
        SessionManager.setPendingResponse(body, connection, compositeKey);
    }

    @Override
    public void onFailure(HttpURLConnection connection) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onEnd() {
    }
}
