/*
 * Declares conversion between Drawable objects and URIs, caching of an image and access to
 * Resources; toUri may throw URISyntaxException.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

public interface DrawableUriResolver {

    void cache(Drawable image);

    URI toUri(Drawable drawable) throws URISyntaxException;

    Drawable fromUri(URI uri);

    Resources getResources();
}
