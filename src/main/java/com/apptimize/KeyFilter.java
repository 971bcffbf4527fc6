/*
 * Decides, for one key-value entry of a config, whether that entry is kept.
 */
package com.apptimize;

import java.util.Map;

/**
 * Selects config entries.
 */
interface KeyFilter {
    boolean accept(Map.Entry<String, Object> entry);
}
