/*
 * A KeyFilter that keeps every entry, so filtering with it changes nothing.
 */
package com.apptimize;

import java.util.Map;

/**
 * A KeyFilter that accepts every entry.
 */
class PassThroughFilter implements KeyFilter {
    @Override
    public boolean accept(Map.Entry<String, Object> entry) {
        return true;
    }
}
