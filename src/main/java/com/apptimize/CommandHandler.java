/*
 * Callback contract taking separate JSON payloads for user, session, config, experiment, event and
 * error data, plus a completion callback.
 */
package com.apptimize;

import org.json.JSONObject;

public interface CommandHandler
{
    void onUserData(JSONObject data);
    void onSessionData(JSONObject data);
    void onConfigData(JSONObject data);
    void onExperimentData(JSONObject data);
    void onEventData(JSONObject data);
    void onErrorData(JSONObject data);
    void onComplete();
}
