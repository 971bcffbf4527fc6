/*
 * Builds the object by passing a two-entry map, the view's integer id and its content description,
 * to the JSONObject map constructor; a view without an id contributes View.NO_ID.
 */
package com.apptimize;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** Extra details of a view: its id and content description. */
class ViewDetailsJson extends JSONObject {
    ViewDetailsJson(ViewTracker tracker, View view) {
        super(details(view));
    }

    private static Map<String, Object> details(View view) {
        Map<String, Object> details = new HashMap<>();
        details.put("id", view.getId());
        details.put("description", view.getContentDescription());
        return details;
    }
}
