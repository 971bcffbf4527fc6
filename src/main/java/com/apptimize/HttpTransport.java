/*
 * Sends each message as a UTF-8 JSON request body and parses the answer as the next command. A
 * blank answer means there is no command.
 */
package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts each message as JSON to the dashboard's URL; a non-empty answer is the dashboard's next command.
 */
class HttpTransport implements Transport {
    @Override
    public JSONObject send(String url, JSONObject message) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // With output enabled, HttpURLConnection sends the request as a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(message.toString().getBytes(StandardCharsets.UTF_8));
            }
            String answer = new String(EncodingUtils.readStream(connection.getInputStream()), StandardCharsets.UTF_8);
            return answer.trim().isEmpty() ? null : new JSONObject(answer);
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            // The connection is disconnected on every path, including errors.
            connection.disconnect();
        }
    }
}
