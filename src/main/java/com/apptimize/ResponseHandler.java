/*
 * Four callbacks of a request: start, end, success with the parsed body and its connection, and
 * failure with the connection alone.
 */
package com.apptimize;

import java.net.HttpURLConnection;

/**
 * Outcome callbacks of a metadata request: a new body, a failure, or no new content.
 */
interface ResponseHandler<T> {
    void onSuccess(T body, HttpURLConnection connection);

    void onFailure(HttpURLConnection connection);

    void onStart();

    void onEnd();
}
