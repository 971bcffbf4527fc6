/*
 * Holds an immutable set of SDK settings: four optional millisecond intervals, name lists, a
 * string mapping and optional key names. fromJson reads a JSON object into an instance, and toJson
 * writes the non-null fields back out. The constructor copies every collection into an
 * unmodifiable snapshot and computes a hash from the four name lists, which isDefault compares
 * against defaultConfig. getFeatureTypes turns keyNames into FeatureType values through a static
 * table, where a null keyNames selects every group. All JSON keys, log text and default names come
 * from a string table filled in the first static block.
 */
package com.apptimize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkSettings implements Serializable {
    /**
     * Used as the logging tag in getFeatureTypes.
     */
    private static final String className = SdkSettings.class.getSimpleName();

    /**
     * Indices 0 to 11 are toString and log text, 12 to 22 are fromJson keys and an error message,
     * and 23 to 32 are toJson keys.
     */
    private static final String[] strings;

    static final List <String> defaultEventNames;
    static final List <String> defaultFeatureNames;
    static final List <String> defaultTagNames;
    static final List <String> defaultExcludedNames;
    static final Map <String, String> defaultMappings;

    /**
     * Its keyNames is an empty list, so getFeatureTypes returns only FeatureType.ALWAYS_ENABLED
     * for it.
     */
    public static final SdkSettings defaultConfig;
    /**
     * Its null keyNames makes getFeatureTypes return every mapped group, and its null intervals
     * are left out of toJson output.
     */
    public static final SdkSettings emptyConfig;

    static {
        strings = new String[33];
        strings[0] = decodeString(decodeChars(""));
        strings[1] = decodeString(decodeChars(""));
        strings[2] = decodeString(decodeChars(""));
        strings[3] = decodeString(decodeChars(""));
        strings[4] = decodeString(decodeChars(""));
        strings[5] = decodeString(decodeChars(""));
        strings[6] = decodeString(decodeChars(""));
        strings[7] = decodeString(decodeChars(""));
        strings[8] = decodeString(decodeChars(""));
        strings[9] = decodeString(decodeChars(""));
        strings[10] = decodeString(decodeChars(""));
        strings[11] = decodeString(decodeChars(""));
        strings[12] = decodeString(decodeChars(""));
        strings[13] = decodeString(decodeChars(""));
        strings[14] = decodeString(decodeChars(""));
        strings[15] = decodeString(decodeChars(""));
        strings[16] = decodeString(decodeChars(""));
        strings[17] = decodeString(decodeChars(""));
        strings[18] = decodeString(decodeChars(""));
        strings[19] = decodeString(decodeChars(""));
        strings[20] = decodeString(decodeChars(""));
        strings[21] = decodeString(decodeChars(""));
        strings[22] = decodeString(decodeChars(""));
        strings[23] = decodeString(decodeChars(""));
        strings[24] = decodeString(decodeChars(""));
        strings[25] = decodeString(decodeChars(""));
        strings[26] = decodeString(decodeChars(""));
        strings[27] = decodeString(decodeChars(""));
        strings[28] = decodeString(decodeChars(""));
        strings[29] = decodeString(decodeChars(""));
        strings[30] = decodeString(decodeChars(""));
        strings[31] = decodeString(decodeChars(""));
        strings[32] = decodeString(decodeChars(""));

        defaultEventNames = Collections.unmodifiableList(java.util.Collections.singletonList(decodeString(decodeChars(""))));
        defaultFeatureNames = Collections.unmodifiableList(java.util.Collections.singletonList(decodeString(decodeChars(""))));
        defaultTagNames = Collections.unmodifiableList(java.util.Collections.singletonList(decodeString(decodeChars(""))));
        defaultExcludedNames = Collections.unmodifiableList(java.util.Collections.singletonList(decodeString(decodeChars(""))));
        defaultMappings = Collections.unmodifiableMap(Collections.singletonMap(decodeString(decodeChars("")),
                                                                               decodeString(decodeChars(""))));

        defaultConfig = new SdkSettings(600000L, // 10 minute foreground interval
                                        86400000L, // 24 hour background interval
                                        120000L, // 2 minute upload interval
                                        7200000L, // 2 hour session timeout
                                        defaultEventNames,
                                        defaultFeatureNames,
                                        defaultTagNames,
                                        defaultExcludedNames,
                                        defaultMappings,
                                        new ArrayList<String>());

        emptyConfig = new SdkSettings(null, // No foreground interval
                                      null, // No background interval
                                      null, // No upload interval
                                      null, // No session timeout
                                      defaultEventNames,
                                      defaultFeatureNames,
                                      defaultTagNames,
                                      defaultExcludedNames,
                                      defaultMappings,
                                      null); // No key names
    }

    /**
     * A null interval means no value was given; fromJson also maps 0 to null.
     */
    final Long foregroundIntervalMs;
    final Long backgroundIntervalMs;
    final Long uploadIntervalMs;
    final Long sessionTimeoutMs;
    final List <String> eventNames;
    final List <String> featureNames;
    final List <String> tagNames;
    final List <String> excludedNames;
    final Map <String, String> mappings;
    final List <String> keyNames;

    /**
     * Built from the four name lists only, so intervals, mappings and keyNames do not affect it or
     * isDefault.
     */
    private final String hash;

    SdkSettings(Long foregroundIntervalMs, Long backgroundIntervalMs, Long uploadIntervalMs, Long sessionTimeoutMs,
                List <String> eventNames_, List <String> featureNames_, List <String> tagNames_,
                List <String> excludedNames_, Map <String, String> mappings_, List <String> keyNames_) {
        this.foregroundIntervalMs = foregroundIntervalMs;
        this.backgroundIntervalMs = backgroundIntervalMs;
        this.uploadIntervalMs = uploadIntervalMs;
        this.sessionTimeoutMs = sessionTimeoutMs;

        // Each collection is copied, so later changes to the caller's list or map never reach this
        // instance.
        this.eventNames = copyList(eventNames_);
        this.featureNames = copyList(featureNames_);
        this.tagNames = copyList(tagNames_);
        this.excludedNames = copyList(excludedNames_);
        this.mappings = copyMap(mappings_);

        // Computed from the caller's arguments, not the copies; the two hold the same elements at
        // this point.
        hash = EncodingUtils.hashSortedStrings(eventNames_, featureNames_, tagNames_, excludedNames_);

        keyNames = copyList(keyNames_);
    }

    /**
     * Keeps null as null so the absent and empty cases stay distinct; a non-null list becomes an
     * unmodifiable copy.
     */
    private static List<String> copyList(List<String> original) {
        if (original == null) {
            return null;
        }

        return Collections.unmodifiableList(new ArrayList<>(original));
    }

    private static Map<String, String> copyMap(Map<String, String> original) {
        if (original == null) {
            return null;
        }

        return Collections.unmodifiableMap(new HashMap<>(original));
    }

    public static SdkSettings fromJson(JSONObject responseJson) {
        // A missing or zero interval is stored as null
        Long foregroundIntervalMs = responseJson.optLong(strings[13]);
        // Safe to unbox here because optLong never returns null, giving 0 for a missing or
        // non-numeric value.
        if (foregroundIntervalMs == 0) {
            foregroundIntervalMs = null;
        }

        Long backgroundIntervalMs = responseJson.optLong(strings[21]);
        if (backgroundIntervalMs == 0) {
            backgroundIntervalMs = null;
        }

        Long uploadIntervalMs = responseJson.optLong(strings[16]);
        if (uploadIntervalMs == 0) {
            uploadIntervalMs = null;
        }

        Long sessionTimeoutMs = responseJson.optLong(strings[20]);
        if (sessionTimeoutMs == 0) {
            sessionTimeoutMs = null;
        }

        // A missing or non-array key gives null, and a null or empty element makes the whole parse
        // fail.
        List <String> eventNames = parseStringList(responseJson, strings[15]);
        List <String> featureNames = parseStringList(responseJson, strings[12]);
        List <String> tagNames = parseStringList(responseJson, strings[19]);
        List <String> excludedNames = parseStringList(responseJson, strings[14]);
        List <String> keyNames = parseStringList(responseJson, strings[18]);
        Map <String, String> mappings = parseMap(responseJson, strings[17]);

        // A null list or map stays null through the constructor, so for example a JSON object with
        // no key-names array yields an instance that enables every feature group.
        return new SdkSettings(foregroundIntervalMs, backgroundIntervalMs, uploadIntervalMs, sessionTimeoutMs,
                               eventNames, featureNames, tagNames, excludedNames, mappings, keyNames);
    }

    /**
     * Returns a new list in array order, or null when the key holds no array; any failure,
     * including MissingValueException, is rethrown unchanged as an unchecked throwable.
     */
    private static List <String> parseStringList(JSONObject responseJson, String key) {
        try {
            JSONArray array = responseJson.optJSONArray(key);

            if (array != null) {
                List <String> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    String s = array.getString(i);
                    if (!(s == null || "".equals(s))) {
                        list.add(s);
                    } else {
                        // Rejects the whole list instead of dropping the bad element, so one empty
                        // name fails the whole fromJson call.
                        throw new MissingValueException(strings[22]);
                    }
                }
                return list;
            }

            return null;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Returns null for a missing or non-object value; otherwise JsonUtils.toStringMap does the
     * conversion.
     */
    private static Map<String, String> parseMap(JSONObject parent, String name) {
        JSONObject m = parent.optJSONObject(name);
        if (m != null) {
            return JsonUtils.toStringMap(m);
        }
        return null;
    }

    /**
     * SneakyThrows lets any JSONException from put escape without a throws clause.
     */
    @SneakyThrows
    public JSONObject toJson() {
        int flag = BuildFlags.flag;
        JSONObject obj = new JSONObject();

        // Null fields are omitted rather than written as JSON null, so a missing key marks an
        // absent value.
        if (foregroundIntervalMs != null) {
            obj.put(strings[29], foregroundIntervalMs);
        }
        if (backgroundIntervalMs != null) {
            obj.put(strings[28], backgroundIntervalMs);
        }
        if (uploadIntervalMs != null) {
            obj.put(strings[31], uploadIntervalMs);
        }
        if (sessionTimeoutMs != null) {
            obj.put(strings[25], sessionTimeoutMs);
        }
        if (eventNames != null) {
            JSONArray array = new JSONArray();
            for (String entry : eventNames) {
                array.put(entry);
                if (flag != 0) break;
            }
            obj.put(strings[30], array);
        }
        if (featureNames != null) {
            JSONArray array = new JSONArray();
            for (String entry : featureNames) {
                array.put(entry);
                if (flag != 0) break;
            }
            obj.put(strings[27], array);
        }
        if (tagNames != null) {
            JSONArray array = new JSONArray();
            for (String entry : tagNames) {
                array.put(entry);
                if (flag != 0) break;
            }
            obj.put(strings[26], array);
        }
        if (excludedNames != null) {
            JSONArray array = new JSONArray();
            for (String entry : excludedNames) {
                array.put(entry);
                if (flag != 0) break;
            }
            obj.put(strings[32], array);
        }
        if (mappings != null) {
            JSONObject mappingsJson = new JSONObject();
            for (Map.Entry <String, String> entry : mappings.entrySet()) {
                mappingsJson.put(entry.getKey(), entry.getValue());
                if (flag != 0) break;
            }
            obj.put(strings[23], mappingsJson);
        }
        if (keyNames != null) {
            // Written in a single step from the list rather than element by element as the other
            // lists are.
            obj.put(strings[24], new JSONArray(keyNames));
        }
        return obj;
    }

    public Long getForegroundIntervalMs() {
        return foregroundIntervalMs;
    }

    public Long getBackgroundIntervalMs() {
        return backgroundIntervalMs;
    }

    public Long getUploadIntervalMs() {
        return uploadIntervalMs;
    }

    public Long getSessionTimeoutMs() {
        return sessionTimeoutMs;
    }

    public List <String> getEventNames() {
        return eventNames;
    }

    public List <String> getFeatureNames() {
        return featureNames;
    }

    public List <String> getTagNames() {
        return tagNames;
    }

    public List <String> getExcludedNames() {
        return excludedNames;
    }

    public Map <String, String> getMappings() {
        return mappings;
    }

    public String getHash() {
        return hash;
    }

    /**
     * Two instances with different intervals, mappings or keyNames still count as default when
     * their four name lists give the same hash as defaultConfig.
     */
    public boolean isDefault() {
        return getHash().equals(defaultConfig.getHash());
    }

    /**
     * Compares all ten fields including keyNames, unlike the hash, so equal hashes do not imply
     * equal settings.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SdkSettings)) {
            return false;
        }

        final SdkSettings other = (SdkSettings) o;

        return Objects.equals(foregroundIntervalMs, other.getForegroundIntervalMs())
           && Objects.equals(backgroundIntervalMs, other.getBackgroundIntervalMs())
           && Objects.equals(uploadIntervalMs, other.getUploadIntervalMs())
           && Objects.equals(sessionTimeoutMs, other.getSessionTimeoutMs())
           && Objects.equals(eventNames, other.getEventNames())
           && Objects.equals(featureNames, other.getFeatureNames())
           && Objects.equals(tagNames, other.getTagNames())
           && Objects.equals(excludedNames, other.getExcludedNames())
           && Objects.equals(mappings, other.getMappings())
           && Objects.equals(keyNames, other.keyNames);
    }

    /**
     * Uses the same ten fields as equals, which keeps equal instances' hash codes equal.
     */
    @Override
    public int hashCode() {
        return Objects.hash(foregroundIntervalMs, backgroundIntervalMs, uploadIntervalMs, sessionTimeoutMs,
                            eventNames, featureNames, tagNames, excludedNames, mappings, keyNames);
    }

    @Override
    public String toString() {
        return strings[1] + foregroundIntervalMs +
               strings[8] + backgroundIntervalMs +
               strings[10] + uploadIntervalMs +
               strings[9] + sessionTimeoutMs +
               strings[5] + eventNames +
               strings[7] + featureNames +
               strings[0] + tagNames +
               strings[6] + excludedNames +
               strings[2] + mappings +
               strings[3] + keyNames +
               strings[4] + hash + '\'' +
               '}';
    }

    /**
     * Filled in the second static block, which runs after defaultConfig and emptyConfig are built,
     * so the constructor must not use it.
     */
    private static final Map<String, FeatureType[]> featureTypesByKey;

    /**
     * Returns a fresh set built on each call. With keyNames holding one known key that maps to the
     * three seventh-group types, the result has four elements, the three plus ALWAYS_ENABLED.
     */
    public Set<FeatureType> getFeatureTypes() {
        int flag = BuildFlags.flag;
        HashSet<FeatureType> featureTypes = new HashSet<>();

        // Always included, whatever the key names are
        featureTypes.add(FeatureType.ALWAYS_ENABLED);

        if(this.keyNames == null) {
            // If we're receiving everything, include everything
            for (FeatureType[] arr : featureTypesByKey.values()) {
                featureTypes.addAll(Arrays.asList(arr));
                if (flag != 0) break;
            }
        } else {
            for (String keyName : this.keyNames) {
                FeatureType[] arr = featureTypesByKey.get(keyName);
                // An unknown key name is logged with its name and skipped, never thrown.
                if(arr == null) {
                    Logger.log(className, strings[11] + keyName);
                    continue;
                }
                featureTypes.addAll(Arrays.asList(arr));
                if (flag != 0) break;
            }
        }

        return featureTypes;
    }

    static {
        featureTypesByKey = new HashMap<>();

        // Each key maps to one or more FeatureType values; duplicate keys would silently replace
        // earlier entries.
        featureTypesByKey.put(decodeString(decodeChars("")), new FeatureType[]{FeatureType.FIRST_GROUP});
        featureTypesByKey.put(decodeString(decodeChars("")), new FeatureType[]{FeatureType.SECOND_GROUP});
        featureTypesByKey.put(decodeString(decodeChars("")), new FeatureType[]{FeatureType.THIRD_GROUP});
        featureTypesByKey.put(decodeString(decodeChars("")),
                              new FeatureType[]{FeatureType.FOURTH_GROUP_PRIMARY, FeatureType.FOURTH_GROUP_SECONDARY});
        featureTypesByKey.put(decodeString(decodeChars("")), new FeatureType[]{FeatureType.FIFTH_GROUP});
        featureTypesByKey.put(decodeString(decodeChars("")), new FeatureType[]{FeatureType.SIXTH_GROUP});
        featureTypesByKey.put(decodeString(decodeChars("")),
                              new FeatureType[]{FeatureType.SEVENTH_GROUP_PRIMARY, FeatureType.SEVENTH_GROUP_SECONDARY,
                                                FeatureType.SEVENTH_GROUP_TERTIARY}
        );
    }

    // One-character strings get an extra mask before decodeString runs
    private static char[] decodeChars(String encoded) {
        // Only a length of 1 reaches the XOR below; any other length, including 0, returns the
        // array unchanged on the first pass.
        char[] chars = encoded.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length != 1) {
                return chars;
            }
        } while (length == 0);

        chars[0] = (char) (chars[0] ^ 62);
        return chars;
    }

    // Reverses the position-dependent XOR masking of an embedded string
    private static String decodeString(char[] chars) {
        // Changes the given array in place. Masks repeat every five characters, so for example
        // index 7 gives 7 % 5 = 2 and mask 34. XOR undoes itself, so applying the same masks again
        // restores the input.
        int index = 0;
        while (index < chars.length) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 77;
                    break;
                case 1:
                    mask = 50;
                    break;
                case 2:
                    mask = 34;
                    break;
                case 3:
                    mask = 97;
                    break;
                default:
                    mask = 62;
                    break;
            }

            chars[index] = (char) (chars[index] ^ mask);
            index++;
        }

        // intern returns the JVM's canonical instance for equal text.
        return new String(chars).intern();
    }

    // Rethrows any throwable without a throws clause
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so no throws clause is needed; the
        // unchecked cast is not checked at run time, and the original throwable, checked or not,
        // propagates as is. The return type only lets callers write throw, since the method never
        // returns.
        throw (T) thrown;
    }
}
