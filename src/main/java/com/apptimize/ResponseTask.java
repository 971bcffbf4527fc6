/*
 * Handles one JSON server response for a SessionManager. If a state cache exists, the response's
 * versions are applied to it first, and a disabled cache shuts the session down without saving
 * anything. Otherwise the response is parsed into a ResponseParser and saved to the session's
 * config. The save also receives the URL hash, one response header and a ResponseCallback wrapping
 * this task. JSON and SDK failures are logged, not thrown.
 */
package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class ResponseTask extends DebugFlags {
    final JSONObject response;
    final String urlsHash;
    final SessionManager session;
    final HttpURLConnection connection;
    private static final String[] strings;

    static {
        // Decode the string constants with a five-value rolling XOR key
        String[] encoded = {"", "", ""};
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int i = 0;
            // The key repeats every five characters, so index 4 uses 10 and index 5 returns to 97.
            while (i < chars.length) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 97;
                        break;
                    case 1:
                        key = 42;
                        break;
                    case 2:
                        key = 29;
                        break;
                    case 3:
                        key = 57;
                        break;
                    default:
                        key = 10;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            }
            strings[n] = new String(chars).intern();
        }
    }

    ResponseTask(SessionManager session, JSONObject response, HttpURLConnection connection, String urlsHash) {
        this.session = session;
        this.response = response;
        this.connection = connection;
        this.urlsHash = urlsHash;
    }

    @Override
    public void run() {
        try {
            if (this.session.stateCache != null) {
                this.session.stateCache.updateVersions(this.response);
                // Checked only after updateVersions has applied this response, so the shutdown
                // decision sees the updated cache.
                if (this.session.stateCache.isDisabled()) {
                    SessionManager.shutdown(false);
                    return;
                }
            }
            ResponseParser responseParser = ResponseParser.fromJson(this.response, this.session.componentFactory);
            // strings[0] names the header. getHeaderField returns null when the connection lacks
            // that header, and the null is then passed on to save.
            String headerField = this.connection.getHeaderField(strings[0]);
            this.session.config.save(responseParser, this.urlsHash, headerField, new ResponseCallback(this));
        } catch (JSONException e) {
            Logger.error(SessionManager.TAG, strings[2], e);
        } catch (SdkException e) {
            Logger.error(SessionManager.TAG, strings[1], e);
        }
    }
}
