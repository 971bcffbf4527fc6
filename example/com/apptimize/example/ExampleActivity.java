/*
 * Starts the SDK in onCreate with the server and dashboard addresses taken from the launching
 * intent. Every onResume then uses the manager in a fixed order and logs each result under TAG: it
 * reads the stored user id and attributes, runs the checkout test, reads two variables, tracks a
 * count and a metric, sets a user id and an attribute, and sends an event. The reads at the start
 * of onResume come before setUserId and setAttribute, so they show what an earlier run stored.
 */
package com.apptimize.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeManager;
import com.apptimize.ApptimizeOptions;
import com.apptimize.ApptimizeTest;
import com.apptimize.ApptimizeVar;
import com.apptimize.AttributeScope;
import com.apptimize.FeatureType;

import java.net.MalformedURLException;
import java.util.Collections;
import java.util.Properties;

/** The example app: starts the SDK against the server named in its intent, then logs what each call gives. */
public class ExampleActivity extends Activity {
    static final String TAG = "Example";

    /** A code-block test with two variants. */
    public static class Checkout extends ApptimizeTest {
        /**
         * Stays null until baseline or one of the variant methods runs on this instance; onResume
         * logs it right after runTest.
         */
        String shown;

        @Override
        public void baseline() {
            shown = "one-page checkout (baseline)";
        }

        public void variant1() {
            shown = "two-step checkout (variant1)";
        }

        public void variant2() {
            shown = "express checkout (variant2)";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // When an extra is missing, getStringExtra returns null, and that null goes into the
            // options unchanged.
            Apptimize.setup(this, "example-app-key", new ApptimizeOptions().setServerUrl(getIntent().getStringExtra("serverUrl"))
                    .setDashboardUrl(getIntent().getStringExtra("dashboardUrl")), new Properties());
        } catch (MalformedURLException e) {
            // The checked exception is wrapped because onCreate cannot declare it, so a bad
            // address makes onCreate fail with an unchecked exception.
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApptimizeManager sdk = Apptimize.getInstance();
        Log.i(TAG, "read back at the start: user id = " + sdk.getUserId() + " (from the preferences' blank key \"\", which the device id"
                + " and the state cache's versions share), attributes = " + sdk.getAttributes(AttributeScope.DEFAULT));
        Checkout checkout = new Checkout();
        sdk.runTest("checkout", checkout);
        Log.i(TAG, "test checkout ran: " + checkout.shown);
        // The last argument is the default: "Welcome" for the String variable and 10 for the
        // Integer one below; both pass a null subtype.
        Log.i(TAG, "string variable welcomeText = " + sdk.getVariable(new ApptimizeVar<>("welcomeText", String.class, null, "Welcome")));
        Log.i(TAG, "integer variable maxItems = " + sdk.getVariable(new ApptimizeVar<>("maxItems", Integer.class, null, 10)));
        sdk.trackCount("checkoutOpened");
        Log.i(TAG, "tracked event checkoutOpened");
        sdk.trackMetric("cartValue", 42.5);
        Log.i(TAG, "tracked metric cartValue = 42.5");
        sdk.setUserId("user-17");
        Log.i(TAG, "user id = " + sdk.getUserId());
        sdk.setAttribute(AttributeScope.DEFAULT, "plan", "gold");
        Log.i(TAG, "attribute plan = " + sdk.getAttribute("plan") + ", attributes = " + sdk.getAttributes(AttributeScope.DEFAULT));
        // The event's properties are a one-entry immutable map holding the text that the test run
        // produced.
        sdk.trackEvent("checkoutShown", FeatureType.ALWAYS_ENABLED, Collections.<String, Object>singletonMap("shown", checkout.shown));
        Log.i(TAG, "tracked event checkoutShown; the stand-in prints the upload");
        Log.i(TAG, "enrolments = " + sdk.getEnrollments());
        Log.i(TAG, "view tree = " + Apptimize.getViewManager().describeActivityViews(this));
    }
}
