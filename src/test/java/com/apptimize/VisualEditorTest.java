/*
 * Starts the SDK inside a Robolectric activity with both a metadata server and a dashboard server,
 * then checks what the view manager builds from the activity's views. Screen gives a fixed tree
 * covering the widget kinds the handlers treat apart: text, a supported and an unsupported
 * drawable, a list with an adapter, a scroll view and more. Tasks on the main looper are run by
 * hand with idleMainLooper, and each test stops the SDK and both servers afterwards.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.apptimize.stub.DashboardStub;
import com.apptimize.stub.MetadataServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VisualEditorTest {
    /**
     * Activity whose content is built in code; its fields keep the views the tests look up.
     */
    public static class Screen extends Activity {
        TextView text;
        ImageView color;
        ImageView gradient;
        ListView list;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout layout = new LinearLayout(this);
            text = new TextView(this);
            color = new ImageView(this);
            // A solid green ColorDrawable, 0xff00ff00, which reads as the signed int -16711936 in
            // the collected data.
            color.setBackground(new ColorDrawable(0xff00ff00));
            gradient = new ImageView(this);
            // GradientDrawable is the class that data collection leaves out.
            gradient.setBackground(new GradientDrawable());
            list = new ListView(this);
            // With two adapter items the list gets child rows, and the test looks one up as
            // getChildAt(0).
            list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
            ScrollView scroll = new ScrollView(this);
            scroll.addView(new Button(this));
            layout.addView(text);
            layout.addView(color);
            layout.addView(gradient);
            layout.addView(list);
            layout.addView(scroll);
            layout.addView(new AutoCompleteTextView(this));
            layout.addView(new ProgressBar(this));
            setContentView(layout);
        }
    }

    private final DashboardStub dashboard;
    private final MetadataServer metadata;

    /**
     * JUnit builds a new instance for each test, so each test gets its own ports and an empty
     * received list.
     */
    public VisualEditorTest() throws Exception {
        Path file = Files.createTempFile("metadata", ".json");
        // An empty metadata document, so the served metadata holds no experiments.
        Files.write(file, "{}".getBytes());
        dashboard = new DashboardStub();
        metadata = new MetadataServer(file);
    }

    @After
    public void stop() {
        Apptimize.disable();
        dashboard.stop();
        metadata.close();
    }

    private Screen start() throws Exception {
        // setup() takes the activity through create, start and resume, so the view tree exists
        // before the SDK starts.
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        Apptimize.setup(screen, "key", new ApptimizeOptions().setServerUrl(metadata.url())
                .setDashboardUrl(dashboard.url()), new Properties());
        // Runs the tasks the start posted to the main looper, so their effects are in place before
        // the asserts.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private void awaitReceived(String message) throws InterruptedException {
        // Same 5-second poll as SdkFixture.await, on the dashboard's list; the failure message
        // prints every message received.
        for (int i = 0; i < 500 && !dashboard.received.contains(message); i++) {
            Thread.sleep(10);
        }
        assertTrue(dashboard.received.toString(), dashboard.received.contains(message));
    }

    @Test
    public void describesTheActivityViewTreeAndAnswersTheDashboard() throws Exception {
        // Queued before the start so it answers the first message the SDK sends; the blank key
        // holds the type unknown.
        dashboard.command(new JSONObject().put("", "unknown"));
        Screen screen = start();
        JSONArray views = Apptimize.viewManager.describeActivityViews(screen);
        // every key the code names is blank: the root's description keeps only its properties under ""
        assertEquals(1, views.length());
        assertTrue(views.getJSONObject(0).get("") instanceof JSONArray);
        ViewTrackerFactory tracker = Apptimize.viewManager.viewTracker;
        // findWrapper gives a different wrapper for each view kind: a plain one for text, an
        // adapter one for the list and an indexed matcher for a row inside it.
        assertTrue(tracker.findWrapper(screen.text) instanceof PlainViewWrapper);
        assertTrue(tracker.findWrapper(screen.list) instanceof AdapterViewWrapper);
        assertTrue(tracker.findWrapper(screen.list.getChildAt(0)) instanceof IndexedViewMatcher);

        // the variable keys sent when the activity's variants activate reach the dashboard; its command, of a type
        // the code does not know, is answered by asking for the next command
        awaitReceived("{}");
        // The first message holds an empty list under the blank key; "{}" comes later, as the
        // request for the next command.
        assertEquals("{\"\":[]}", dashboard.received.get(0));
    }

    @Test
    public void aDrawableOfAnUnsupportedClassIsLeftOut() throws Exception {
        Screen screen = start();
        ViewHandlerRegistry registry = Apptimize.viewManager.viewTracker.getHandlerRegistry();
        JSONArray color = registry.collectData(screen.color);
        JSONArray gradient = registry.collectData(screen.gradient);
        // The gradient's data lacks exactly one entry, the background description that the color
        // view has.
        assertEquals(color.length() - 1, gradient.length());
        assertTrue(color.toString().contains("{\"color\":-16711936}"));
        // No empty object is written in place of the left-out drawable.
        assertFalse(gradient.toString().contains("{}"));
    }

    // A group whose one path segment names no field matches the decor view: its tracker holds the group's rule.
    // A stop pass that finds the rules applied last posts no layout task again.
    @Test
    public void aStopPassWithTheRulesAppliedLastPostsNothing() throws Exception {
        Screen screen = start();
        // The group's rule list holds one empty object; wrapped in a list under the blank key, it
        // is the whole bindings document.
        JSONObject group = new JSONObject().put("", new JSONArray().put(new JSONObject()));
        Apptimize.viewManager.applyBindings(screen, new JSONObject().put("", new JSONArray().put(group)));
        // applyBindings posts its work to the main looper, and idling runs it so the decor view's
        // tracker holds the rule.
        ShadowLooper.idleMainLooper();
        CallVerifier decor = Apptimize.viewManager.viewTracker.findWrapper(screen.getWindow().getDecorView());
        assertEquals(1, decor.getResult().getRules().size());
        decor.onStop();
        // isIdle checks the main looper's queue right after onStop without running it, so any task
        // posted by onStop would make it false.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }
}
