/*
 * A ViewTracker whose locator is chosen by the view's runtime class, a fixed type string and an
 * index that this class holds itself. The constructor and setIndex both store the new index and
 * then call onStop.
 */
package com.apptimize;

import android.view.View;

public class IndexedViewMatcher extends ViewTracker {

    /**
     * Boxed and possibly null; it is passed unchanged into the locator lookup.
     */
    private Integer index;

    private static final String locatorType = decode("");

    // Strings are stored XOR-masked with a five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 41;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public IndexedViewMatcher(View view, Trackable trackable, Integer index, ViewTrackerFactory factory) {
        // The superclass gets null for its own index; this class keeps the index separately and
        // uses it only in createLocator.
        super(view, trackable, null, factory);

        this.index = index;
        onStop();
    }

    public void setIndex(Integer index) {
        this.index = index;
        onStop();
    }

    @Override
    protected Variant createLocator(View view) {
        // The key uses the view's runtime class rather than its declared type, so subclasses of
        // one view type get separate locators for the same index.
        return ClassKeyedCache.getOrCreate(view.getClass(), locatorType, index);
    }
}
