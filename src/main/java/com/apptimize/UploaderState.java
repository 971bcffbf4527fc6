/*
 * Contract for the upload pipeline: start and stop it, flush entries for one user or for all,
 * filter feature types, dispatch built entries and post entries over a connection.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/** The state EventUploader hands its calls to (EntryManager by default). */
interface UploaderState {
    void flush(String user);

    void flush();

    void reset();

    void start();

    void stop();

    void setFilters(Set<FeatureType> types);

    void upload(List<JSONObject> entries, HttpURLConnection connection);

    void dispatch(EntryBuilder<?, ?> entry, EntryFlusher flusher);

    boolean isClosed();
}
