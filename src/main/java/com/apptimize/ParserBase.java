/*
 * Base for parsers that turn an InputStream into a T, holding a SettingsManager and four public
 * strings that start as null for subclasses to fill in.
 */
package com.apptimize;

import java.io.InputStream;

abstract class ParserBase<T> {
    public String key;
    public String tag;
    public String path;
    public String label;
    final SettingsManager settingsManager;

    private ParserBase(SettingsManager settingsManager) {
        this.settingsManager = settingsManager;
        this.key = null;
        this.tag = null;
        this.path = null;
        this.label = null;
    }

    public abstract T parse(InputStream inputstream);

    ParserBase(SettingsManager settingsManager, AccessMarker marker) {
        this(settingsManager);
    }
}
