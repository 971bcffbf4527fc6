package com.apptimize;

import java.util.Map;

/**
 * Holds values for application properties.
 */
public interface PropertyProvider {
    /**
     * Provides all property values.
     * @return All properties stored in this provider.
     */
    public Map<String,Object> getAll();
    /**
     * Returns the value of a specific property.
     * @param key The name of the property to retrieve a value for.
     * @return The value of the property
     */
    public Object get(String key);
    /**
     * Checks to see if the given property exists.
     * @param key The name of the property to retrieve a value for.
     * @return true if the given property exists.
     */
    public boolean containsKey(String key);

    public boolean hasFlag(String key);
}
