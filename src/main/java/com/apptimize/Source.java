/*
 * The service-side view of an entity: a long value selected by name and arguments, and a Sync to
 * complete after handling.
 */
package com.apptimize;

/**
 * A named entity as the service process sees it: the values it selected, and the sync a handled report completes.
 */
interface Source {
    long getSelectedValue(String name, Object[] args);

    Sync getSync();

    /** Released once a report on the entity has been handled. */
    interface Sync {
        void complete();
    }
}
