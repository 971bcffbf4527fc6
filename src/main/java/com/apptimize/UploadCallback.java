/*
 * Relays request lifecycle callbacks to a SessionManager, and each of them ends with postUpdate.
 * The shared flag is set on success, start and end, but failure leaves it untouched.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Forwards the outcome of a request to its {@link SessionManager} and records whether it succeeded.
 */
class UploadCallback implements ResponseHandler<JSONObject> {
    final AtomicBoolean success;
    final SessionManager session;
    final String urlsHash;

    UploadCallback(SessionManager session, AtomicBoolean success, String urlsHash) {
        this.session = session;
        this.success = success;
        this.urlsHash = urlsHash;
    }

    @Override
    public void onSuccess(JSONObject json, HttpURLConnection connection) {
        success.set(true);
        // The hash given at construction is passed along with the response.
        session.handleResponse(json, connection, urlsHash);
        session.postUpdate();
    }

    @Override
    public void onFailure(HttpURLConnection http) {
        // Failure only logs the response, leaving the flag as it was.
        session.logResponse(http);
        session.postUpdate();
    }

    @Override
    public void onStart() {
        success.set(true);
        session.startSession();
        session.postUpdate();
    }

    @Override
    public void onEnd() {
        success.set(true);
        session.endSession();
        session.postUpdate();
    }
}
