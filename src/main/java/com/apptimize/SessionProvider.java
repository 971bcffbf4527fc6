package com.apptimize;

public interface SessionProvider {
    VariantSet getVariants();

    EventWriter getSettings();

    void refresh();
}
