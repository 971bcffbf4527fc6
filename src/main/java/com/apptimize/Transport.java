/*
 * Single-method contract for a blocking exchange: one JSON message posted to a URL, with
 * IOException on failure.
 */
package com.apptimize;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Carries one message to the server and brings back the command it answers with, or null.
 */
interface Transport {
    JSONObject send(String url, JSONObject message) throws IOException;
}
