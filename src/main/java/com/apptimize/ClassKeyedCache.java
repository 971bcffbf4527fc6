/*
 * Hands out one Variant per class, type and index key, building it on first request and keeping it
 * in a static cache constructed with a bound of 10000. It also copies one entry of a string map,
 * escaped, under another key. The keys and error messages come from a string table decoded during
 * class initialization, so both static blocks have run before either method can be called from
 * outside.
 */
package com.apptimize;

import java.util.Map;

/**
 * Caches variants by class, type and index.
 */
public class ClassKeyedCache {

    static {
        stringTable = new String[] { decode(""), decode(""), decode(""), decode("") };
    }

    private static final String[] stringTable;

    private static final BoundedCache<CacheKey, Variant> cache;

    /**
     * Class and type must be non-null or an IllegalArgumentException is thrown before any lookup;
     * index is not checked and may be null, becoming part of the key as it is.
     */
    public static Variant getOrCreate(Class klass, String type, Integer index)
    {
        if (klass == null)
            throw new IllegalArgumentException(stringTable[2]);
        if (type == null)
            throw new IllegalArgumentException(stringTable[3]);

        CacheKey cacheKey = new CacheKey(klass, type, index);

        // On a miss the new Variant is stored under this key, so a later call with the same key
        // can get that instance back from the cache instead of building another.
        Variant variant = cache.get(cacheKey);
        if (variant == null) {
            variant = new Variant(new VariantDescriptor(klass, index, type));
            cache.put(cacheKey, variant);
        }

        return variant;
    }

    /**
     * Only a String value is escaped and copied; an absent or non-String value leaves the map
     * untouched.
     */
    static void normalizeStrings(Map<String, Object> serverStrings) {
        Object value = serverStrings.get(stringTable[0]);
        if (value instanceof String) {
            String escapedValue = StringUtils.escape((String) value);
            serverStrings.put(stringTable[1], escapedValue);
        }
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String encoded) {
        // XOR with the same key undoes itself, and each position i takes the key chosen by i % 5;
        // position 7, for instance, gives 7 % 5 = 2 and is XORed with 127.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    static {
        cache = new BoundedCache<>(10000);
    }
}
