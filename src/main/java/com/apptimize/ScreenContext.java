/*
 * Adapts an Android Context to ScreenManager and also serves as its own DrawableUriResolver, which
 * is why getTarget returns this same object. A drawable is named by a URI of the form drawable:
 * followed by its identity hash. It is kept in a concurrent map, so fromUri can return the very
 * same object later. The map holds strong references, so cached drawables stay reachable.
 * applyExperiments only schedules the callback on the main thread.
 */
package com.apptimize;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's screen context: its resources, the drawables the editor names by URI, and the experiments made ready.
 */
class ScreenContext implements ScreenManager, DrawableUriResolver {
    private final Context context;
    private final Map<URI, Drawable> drawables = new ConcurrentHashMap<>();

    ScreenContext(Context context) {
        this.context = context;
    }

    @Override
    public Resources getResources() {
        return context.getResources();
    }

    @Override
    public DrawableUriResolver getTarget() {
        return this;
    }

    @Override
    public void setDataSession(DataSession dataSession) {
    }

    @Override
    public void applyExperiments(List<ExperimentGroup> experiments, ApplyExperimentsCallback callback) {
        // Posting instead of calling directly makes the callback run on the main thread and after
        // this call returns, even when called from the main thread.
        new Handler(Looper.getMainLooper()).post(callback);
    }

    @Override
    public void cache(Drawable image) {
        drawables.put(URI.create("drawable:" + System.identityHashCode(image)), image);
    }

    @Override
    public URI toUri(Drawable drawable) throws URISyntaxException {
        // Caching first makes every URI returned here resolvable by fromUri, since cache builds
        // the same identity-hash string.
        cache(drawable);
        return new URI("drawable:" + System.identityHashCode(drawable));
    }

    @Override
    public Drawable fromUri(URI uri) {
        // A URI that neither cache nor toUri produced gives null.
        return drawables.get(uri);
    }
}
