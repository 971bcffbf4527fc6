/*
 * Supplies an EventContext to callers through its single getConfig method.
 */
package com.apptimize;

public interface ConfigSource
{
    EventContext getConfig();
}
