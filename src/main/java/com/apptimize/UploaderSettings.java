/*
 * Holder of the single upload endpoint URL, fixed at construction.
 */
package com.apptimize;

import java.net.URL;

/** Where the uploader sends its entries. */
class UploaderSettings {
    final URL url;

    UploaderSettings(URL url) {
        this.url = url;
    }
}
