/*
 * Fronts an experiment engine for the app. It runs A/B test code by reflection, resolves typed
 * variables against stored settings, forwards metric, event, attribute and listener calls to an
 * ExperimentManager, and reads configuration out of a Properties object. Test runs flow from
 * runTest or runNamedTest into invokeTest, which finds the variant method by name, checks it,
 * enrolls and invokes it. invokeTest falls back to the test's baseline() when the method can't be
 * found, declares a checked exception or can't be accessed. Static helpers validate and interpret
 * properties using a string table and lookup maps built once in the static initializer. A global
 * debug flag on SessionController changes several branches.
 */
package com.apptimize;

import android.content.Context;
import android.os.Messenger;
import android.os.StrictMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Instances hold the engine and collaborators passed in, while the static members do property
 * parsing and store setup that need no instance.
 */
public class ApptimizeManager
{
    /**
     * The unqualified class name, used as the tag by every log call below.
     */
    private static final String logTag = ApptimizeManager.class.getSimpleName();

    /**
     * Public and non-final, so any code can replace it after the static initializer sets it.
     */
    public static String label;

    /**
     * Property names that validateProperties accepts; any other name makes it throw.
     */
    static final Set<String> knownKeys;

    /**
     * Translates an accepted raw property value into the value getEnvironment returns, through
     * lookupMapped; a value that is not a key here is rejected with an exception.
     */
    static final Map<String, String> environments;

    /**
     * Same role as environments, for getPlatform.
     */
    static final Map<String, String> platforms;

    /**
     * Same role as environments, for getRegion.
     */
    static final Map<String, String> regions;

    /**
     * Message fragments and property names, addressed by fixed index throughout the class, so the
     * order of entries in the initializer decides what each index means.
     */
    private static final String[] strings;

    /**
     * Receives almost every delegated call: variable lookups, enrollment, metrics, attributes,
     * listeners and user identity.
     */
    private final ExperimentManager engine;

    private final EventSender eventSender;

    /**
     * Supplies the config provider, the event tracker that records type mismatches, and the inputs
     * for stored-file processing and the messenger.
     */
    private final SessionController config;

    private final Context context;

    private final String apiKey;
    private final StorageFactory primaryStore;
    private final StorageFactory secondaryStore;
    private final ApptimizeOptions options;
    private final Properties properties;
    /**
     * Stored as given and only reported by isEnabled.
     */
    private final boolean enabled;
    /**
     * Created lazily by getMessenger under the instance lock; package-private, so code in the
     * package can also read or set it.
     */
    MessengerBroadcaster broadcaster;

    static
    {
        // Each entry is built by prepareChars and then decode. The other methods rely on
        // positions, e.g. strings[36] is the default test method name and strings[48] the text
        // traced for a null user id.
        strings = new String[] {
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars(""))
        };
        label = decode(prepareChars(""));

        // Built in a mutable set and then wrapped, so later code sees a read-only view; a repeated
        // name would collapse into one entry.
        Set<String> keys = new HashSet<>();
        keys.add(decode(prepareChars("")));
        keys.add(decode(prepareChars("")));
        keys.add(decode(prepareChars("")));
        keys.add(decode(prepareChars("")));
        keys.add(decode(prepareChars("")));
        keys.add(decode(prepareChars("")));
        keys.add(decode(prepareChars("")));
        keys.add(decode(prepareChars("")));
        keys.add(decode(prepareChars("")));
        keys.add(decode(prepareChars("")));
        knownKeys = Collections.unmodifiableSet(keys);

        // The three lookup maps use the same build-then-wrap pattern; a repeated key would keep
        // only the later value.
        Map<String, String> environmentMap = new HashMap<>();
        environmentMap.put(decode(prepareChars("")), decode(prepareChars("")));
        environmentMap.put(decode(prepareChars("")), decode(prepareChars("")));
        environments = Collections.unmodifiableMap(environmentMap);

        Map<String, String> platformMap = new HashMap<>();
        platformMap.put(decode(prepareChars("")), decode(prepareChars("")));
        platformMap.put(decode(prepareChars("")), decode(prepareChars("")));
        platforms = Collections.unmodifiableMap(platformMap);

        Map<String, String> regionMap = new HashMap<>();
        regionMap.put(decode(prepareChars("")), decode(prepareChars("")));
        regionMap.put(decode(prepareChars("")), decode(prepareChars("")));
        regions = Collections.unmodifiableMap(regionMap);
    }

    /**
     * Stores the collaborators without checks; initialize() must be called separately to open the
     * stores and start the singletons.
     */
    public ApptimizeManager(ExperimentManager engine, EventSender eventSender, SessionController config, Context context, String apiKey, StorageFactory primaryStore, StorageFactory secondaryStore, ApptimizeOptions options, Properties properties, boolean enabled) {
        this.engine = engine;
        this.eventSender = eventSender;
        this.config = config;
        this.context = context;
        this.apiKey = apiKey;
        this.primaryStore = primaryStore;
        this.secondaryStore = secondaryStore;
        this.options = options;
        this.properties = properties;
        this.enabled = enabled;

        // Each construction while the debug flag is set flips the shared RuntimeFlags.toggled, so
        // two such constructions leave it as it was.
        if (SessionController.flag) {
            RuntimeFlags.toggled = !RuntimeFlags.toggled;
        }
    }

    /**
     * Returns a RuntimeException instead of throwing it, so the caller chooses whether to rethrow;
     * null means the variant or the baseline ran without one. Static, so runTest and runNamedTest
     * both pass their engine in.
     */
    public static RuntimeException invokeTest(final ApptimizeTest test, TestSetting testSetting, final String testName, final ExperimentManager engine)
    {
        boolean debugFlag = SessionController.flag;
        // Without a TestSetting, the method named by strings[36] is used and no enrollment or
        // verbose log happens.
        String methodName = strings[36];
        try {
            if (testSetting != null) {
                methodName = testSetting.getMethodName();
            }
            Method method;
            try {
                // getMethod only finds public no-argument methods, including inherited ones.
                method = test.getClass().getMethod(methodName, new Class[]{});
            } catch (NoSuchMethodException ex) {
                String altMethodName = null;
                method = null;
                String rawMethodName = methodName;
                // Fallback name: if the name contains strings[24], occurrences of strings[43] are
                // replaced by strings[34]. Otherwise, if it contains strings[18], strings[26] is
                // replaced by strings[28], and only in that case does the warning show the
                // rewritten name.
                if (methodName.contains(strings[24])) {
                    altMethodName = methodName.replace(strings[43], strings[34]);
                }
                else if (methodName.contains(strings[18])) {
                    altMethodName = methodName.replace(strings[26], strings[28]);
                    rawMethodName = altMethodName;
                }
                if (altMethodName != null) {
                    try {
                        method = test.getClass().getMethod(altMethodName, new Class[]{});
                        methodName = altMethodName;
                    }
                    catch (NoSuchMethodException ignored) {}
                }
                // Neither name resolved, so baseline() runs instead; a RuntimeException from
                // baseline() is caught by the outer handler and returned.
                if (method == null) {
                    Logger.warn(logTag, strings[35] + rawMethodName + strings[46] + testName + strings[16]);
                    methodName = strings[23];
                    test.baseline();
                    return null;
                }
            }
            if (testSetting != null) {
                Logger.verbose(logTag, strings[40] + testName + strings[41] + methodName + strings[21]);
            }
            // A declared checked exception sends the run to baseline() before anything is invoked.
            // For example, a method declaring IOException fails the isAssignableFrom test, while
            // one declaring only IllegalStateException passes.
            Class<?>[] exceptionTypes = method.getExceptionTypes();
            for (Class<?> exceptionType : exceptionTypes) {
                if (!RuntimeException.class.isAssignableFrom(exceptionType)) {
                    Logger.warn(logTag, strings[15] + methodName + strings[22] + testName + strings[45]);
                    methodName = strings[25];
                    test.baseline();
                    return null;
                }
                // With the debug flag set, the loop stops after the first declared type, so later
                // types go unchecked.
                if (debugFlag) {
                    break;
                }
            }
            // Enrollment is recorded before the variant runs, so it stands even if the method then
            // throws.
            if (testSetting != null && engine != null) {
                String exposureName = BuildFlags.buildKey(strings[29], null, testName);
                engine.enrollInTest(exposureName);
            }
            try {
                method.invoke(test);
                return null;
            } catch (IllegalAccessException ex) {
                Logger.error(logTag, strings[19] + methodName + strings[32] + testName + strings[17], ex);
                methodName = strings[38];
                test.baseline();
                return null;
            } catch (InvocationTargetException ex) {
                // A runtime exception thrown inside the variant is unwrapped and handed back. Any
                // other cause, such as an Error, is logged and the result is null.
                if (ex.getCause() instanceof RuntimeException) {
                    Logger.error(logTag, strings[27] + methodName + strings[20] + testName + strings[44], ex);
                    return (RuntimeException) ex.getCause();
                }
                Logger.error(logTag, strings[33] + methodName + strings[30] + testName + strings[39], ex);
                return null;
            }
        } catch (RuntimeException e) {
            Logger.error(logTag, strings[37] + methodName + strings[42] + testName + strings[31], e);
            return e;
        }
    }

    /**
     * Resolves the test's setting from the engine, then delegates to invokeTest. With no usable
     * TestSetting, the default method runs without enrollment.
     */
    public RuntimeException runTest(String testName, ApptimizeTest testCase)
    {
        TestSetting settings = null;
        try {
            // The lookup key joins a fixed prefix and the test name through BuildFlags.buildKey.
            String name = BuildFlags.buildKey(strings[14], null, testName);

            SettingValue setting = engine.getVariable(name);
            if (setting == null) {
                Logger.info(logTag, strings[13] + testName + strings[12]);
            }
            // a missing setting only goes on to the type check when the debug flag is set
            if (setting != null || SessionController.flag) {
                // A setting of another SettingValue type is logged and ignored, leaving settings
                // null.
                if (setting instanceof TestSetting) {
                    settings = (TestSetting) setting;
                } else {
                    Logger.verbose(logTag, strings[10] + testName + strings[11]);
                }
            }
        } catch (Exception ex) {
            Logger.warn(logTag, strings[9], ex);
            try {
                testCase.baseline();
                return null;
            } catch (RuntimeException e) {
                return e;
            }
        }
        return invokeTest(testCase, settings, testName, engine);
    }

    public ExperimentManager getStore() {
        return engine;
    }

    public EventSender getEventSender() {
        return eventSender;
    }

    /**
     * Read from the session controller on each call rather than stored here.
     */
    public ConfigProvider getConfig() {
        return config.getProvider();
    }

    public void trackCount(String eventName) {
        engine.trackCount(eventName);
    }

    public void incrementMetric(String metricName, double value) {
        engine.incrementMetric(metricName, value);
    }

    public void trackMetric(String metricName, double value) {
        engine.trackMetric(metricName, value);
    }

    public void trackEvent(String eventName, FeatureType eventType, Map<String, Object> eventMetaData) {
        // The metadata is copied into a fresh HashMap, so later edits by the caller do not reach
        // the engine; a null map throws NullPointerException here.
        engine.logEvent(eventName, eventType, new HashMap<>(eventMetaData));
    }

    /**
     * Returns the variable's default unless a stored setting exists and its type matches, along
     * with the subtype when the variable declares one. Only then is the user enrolled.
     */
    public <T> T getVariable(ApptimizeVar<T> var) {
        Object value = VariableUtil.getDefaultValue(var);
        String variableName = VariableUtil.getName(var);
        SettingValue sv = engine.getVariable(variableName);

        if (sv == null) {
            Logger.info(logTag, strings[70] + BuildFlags.displayName(variableName) + strings[73]);
            return (T) value;
        }

        // A failure in this check or either subtype check below returns the default, logs a
        // warning and records TYPE_MISMATCH, and none of them enrolls.
        if (!sv.getType().equals(VariableUtil.getType(var))) {
            Logger.warn(logTag, strings[69] + BuildFlags.displayName(variableName) + strings[72] + sv.getType() + strings[67]);
            config.getEventTracker().track(EventType.TYPE_MISMATCH);
            return (T) value;
        }
        String varType = VariableUtil.getSubtype(var);
        // A declared subtype requires the stored value to be a StringSettingValue before its
        // subtype can be compared.
        if ((varType != null) && (!(sv instanceof StringSettingValue))) {
            Logger.warn(logTag, strings[62] + BuildFlags.displayName(variableName) + strings[66]);
            config.getEventTracker().track(EventType.TYPE_MISMATCH);
            return (T) value;
        }
        if (varType != null) {
            StringSettingValue stringSettingValue = (StringSettingValue)sv;
            String stringType = stringSettingValue.getSubtype();
            if (!varType.equals(stringType)) {
                Logger.warn(logTag, strings[64] + BuildFlags.displayName(variableName) + strings[68] + stringType + strings[63]);
                config.getEventTracker().track(EventType.TYPE_MISMATCH);
                return (T) value;
            }
        }

        // Enrollment happens even when usesDefault() then selects the default value.
        engine.enrollInTest(variableName);

        Object result;
        // the default value is used unless the debug flag forces the stored one
        if (sv.usesDefault() && !SessionController.flag) {
            result = value;
        } else {
            result = sv.getValue();
        }

        Logger.verbose(logTag, strings[71] + BuildFlags.displayName(variableName) + strings[65] + result + "");

        // The cast is unchecked, so a mismatch between T and the stored value surfaces only where
        // the caller uses the result.
        return (T) result;
    }

    /**
     * Each of the four attribute-changing methods updates the engine first, then asks the event
     * sender, when there is one, to send variable keys, so the send follows the new values.
     */
    public void applyAttributes(Map<String, Object> attributes) {
        engine.updateAttributes(attributes);
        EventSender eventSender = getEventSender();
        if (eventSender != null) {
            eventSender.sendVariableKeys();
        }
    }

    public void setAttribute(AttributeScope scope, String settingName, Object settingValue) {
        engine.setSetting(scope, settingName, settingValue);
        EventSender eventSender = getEventSender();
        if (eventSender != null) {
            eventSender.sendVariableKeys();
        }
    }

    public void setAttributes(AttributeScope scope, Map<String, Object> values) {
        engine.updateSettings(scope, values);
        EventSender eventSender = getEventSender();
        if (eventSender != null) {
            eventSender.sendVariableKeys();
        }
    }

    public void removeAttribute(AttributeScope scope) {
        engine.removeSettings(scope);
        EventSender eventSender = getEventSender();
        if (eventSender != null) {
            eventSender.sendVariableKeys();
        }
    }

    public Map<String, Object> getAttributes(AttributeScope scope) {
        return engine.getSettingsForScope(scope);
    }

    /**
     * Shorthand for reading from the DEFAULT scope.
     */
    public Object getAttribute(String name) {
        return readAttribute(AttributeScope.DEFAULT, name);
    }

    public Object readAttribute(AttributeScope scope, String name) {
        return engine.getSetting(scope, name);
    }

    public Map<String, ApptimizeTestInfo> getTestInfos() {
        return engine.getTestInfos();
    }

    public Map<String, ApptimizeInstantUpdateOrWinnerInfo> getInstantUpdateInfos() {
        return engine.getInstantUpdateInfos();
    }

    public Map<Long, Map<String, Object>> getEnrollments() {
        return engine.getTestData();
    }

    /**
     * The id, or the strings[48] text when it is null, is traced. It is written to the context's
     * stored string before the engine is updated, so the stored copy exists even if the engine
     * call then fails.
     */
    public void setUserId(String userIdentifier) {
        TraceHook.trace(strings[47] + (userIdentifier == null ? strings[48] : userIdentifier));

        AppInfoHelper.writeStoredString(context, userIdentifier);

        engine.setUserId(userIdentifier);
    }

    public String getUserId() {
        return engine.getUserId();
    }

    public String getDeviceId() {
        return engine.getDeviceId();
    }

    /**
     * This and the next two forward to setter methods on the engine, whereas processed listeners
     * go through add and remove calls.
     */
    public void addExperimentRunListener(Apptimize.OnExperimentRunListener listener) {
        engine.setExperimentRunListener(listener);
    }

    public void addTestRunListener(Apptimize.OnTestRunListener listener) {
        engine.setTestRunListener(listener);
    }

    public void addEnrollmentListener(Apptimize.OnTestEnrollmentChangedListener listener) {
        engine.setEnrollmentListener(listener);
    }

    public void addProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        engine.addExperimentsProcessedListener(listener);
    }

    public void removeProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        engine.removeExperimentsProcessedListener(listener);
    }

    /**
     * Each property name must be in knownKeys and have a String value, or InvalidPropertyException
     * names the key. Accepted values are trimmed in place, e.g. " 5000 " becomes "5000". With the
     * debug flag set, only the first enumerated property is checked.
     */
    public static void validateProperties(Properties properties)
    {
        for (Enumeration e = properties.propertyNames(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            String value = properties.getProperty(key);
            if ((value == null) || (!knownKeys.contains(key))) {
                throw new InvalidPropertyException(strings[8] + key);
            }
            properties.setProperty(key, value.trim());
            if (SessionController.flag) {
                break;
            }
        }
    }

    public static String getEnvironment(Properties properties)
    {
        // An entry under strings[1] takes precedence, and the value under strings[0] is returned
        // unmapped. Otherwise the value under strings[2] is translated through environments, or
        // null comes back when it is absent.
        if (properties.containsKey(strings[1])) {
            return properties.getProperty(strings[0]);
        }
        return lookupMapped(properties, strings[2], environments);
    }

    public static String getPlatform(Properties properties)
    {
        // Same precedence as getEnvironment: checks strings[50] and returns strings[51] unmapped,
        // else maps strings[49] through platforms.
        if (properties.containsKey(strings[50])) {
            return properties.getProperty(strings[51]);
        }
        return lookupMapped(properties, strings[49], platforms);
    }

    public static String getRegion(Properties properties)
    {
        // Same precedence again: checks strings[54] and returns strings[56] unmapped, else maps
        // strings[55] through regions.
        if (properties.containsKey(strings[54])) {
            return properties.getProperty(strings[56]);
        }
        return lookupMapped(properties, strings[55], regions);
    }

    /**
     * Returns null when name is absent. A present value must be a key of mapping, so an unknown
     * value throws instead of passing through.
     */
    private static String lookupMapped(Properties properties, String name, Map<String, String> mapping)
    {
        if (properties.containsKey(name)) {
            String value = properties.getProperty(name);
            if (!mapping.containsKey(value)) {
                throw new InvalidPropertyException(strings[60] + name + strings[61] + value);
            }
            return mapping.get(value);
        }
        return null;
    }

    public static Long getSyncInterval(Properties properties)
    {
        // Without a resolvable platform no interval is returned, and getPlatform may itself throw
        // here for an unmapped platform value.
        if ((getPlatform(properties) == null)) {
            return null;
        }
        String intervalString = properties.getProperty(strings[3]);
        if (intervalString != null) {
            try {
                // Values are raised to a floor of 3000: "1500" gives 3000 and a debug log, "-1"
                // also gives 3000, and "60000" stays 60000. Text such as "1m" or "" throws
                // InvalidPropertyException.
                Long interval = Long.parseLong(intervalString);
                if (interval == null) {
                    return null;
                }
                if (interval < 3000L) {
                    interval = 3000L;
                    Logger.debug(logTag, strings[4]);
                }
                return interval;
            }
            catch (NumberFormatException e) {
                throw new InvalidPropertyException(strings[5]);
            }
        }
        return null;
    }

    public static Long getBackgroundSyncInterval(Properties properties)
    {
        // Same rules as getSyncInterval, read from a different property and with its own messages.
        if ((getPlatform(properties) == null)) {
            return null;
        }
        String intervalString = properties.getProperty(strings[58]);
        if (intervalString != null) {
            try {
                Long interval = Long.parseLong(intervalString);
                if (interval == null) {
                    return null;
                }
                if (interval < 3000L) {
                    interval = 3000L;
                    Logger.debug(logTag, strings[57]);
                }
                return interval;
            }
            catch (NumberFormatException e) {
                throw new InvalidPropertyException(strings[59]);
            }
        }
        return null;
    }

    public static Boolean getOptionalFlag(Properties properties)
    {
        // Three outcomes: null when the property is absent, true for "true" in any letter case,
        // and false for any other text.
        String flag = properties.getProperty(strings[6]);
        if (flag != null) {
            return Boolean.valueOf(flag);
        }
        return null;
    }

    public static String getRawValue(Properties properties)
    {
        return properties.getProperty(strings[7]);
    }

    public static boolean isDebugEnabled(Properties properties)
    {
        // Absent means false; otherwise Boolean.valueOf rules apply, so "yes" gives false.
        String flag = properties.getProperty(strings[52]);
        if (flag != null) {
            return Boolean.valueOf(flag);
        }
        return false;
    }

    public static boolean isOfflineEnabled(Properties properties)
    {
        // Parsed the same way as isDebugEnabled, under another property name.
        String flag = properties.getProperty(strings[53]);
        if (flag != null) {
            return Boolean.valueOf(flag);
        }
        return false;
    }

    /**
     * Opens the stores and starts the singletons with this instance's own collaborators.
     */
    public void initialize() {
        startServices(primaryStore, secondaryStore, context, config);
    }

    /**
     * Runs in a fixed order: both stores are opened, then preferences are initialized, then stored
     * files are processed. The user id provider gets the application context rather than the
     * context passed in.
     */
    public static void startServices(StorageFactory primaryStore, StorageFactory secondaryStore, Context context, SessionController config) {
        initStores(primaryStore, secondaryStore);
        PreferenceStore.getInstance().init(context);
        StateCache.processStoredFiles(context, config);
        UserIdProvider.initialize(ContextUtils.applicationContext(context));
    }

    public static void initStores(StorageFactory primaryStore, StorageFactory secondaryStore) {
        // Disk writes are permitted on the calling thread only for store setup, and the finally
        // block restores the previous policy even when opening throws. If the primary store fails,
        // the secondary is never opened.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            primaryStore.open().initialize();
            secondaryStore.open().initialize();
        }
        finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    public Context getContext() {
        return context;
    }

    public String getApiKey() {
        return apiKey;
    }

    public ApptimizeOptions getOptions() {
        return options;
    }

    public Properties getProperties() {
        return properties;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** The messenger of the service side, which relays messages between the app's processes. */
    public synchronized Messenger getMessenger() {
        // synchronized makes the null check and the creation atomic, so concurrent callers share
        // one broadcaster.
        if (broadcaster == null) {
            broadcaster = new MessengerBroadcaster(config.getProvider(), context, config.getEventTracker());
        }
        return broadcaster.getMessenger();
    }

    /**
     * Wraps the name and value in a new TestSetting, so invokeTest takes its method name from that
     * setting and enrolls through engine.
     */
    public RuntimeException runNamedTest(ApptimizeTest testCase, String testCaseName, String value) {
        return invokeTest(testCase, new TestSetting(testCaseName, value, false, null, null), testCaseName, engine);
    }

    /**
     * Arrays of any length other than one come back unchanged. A one-character array is XORed with
     * 0x41 first, and decode then XORs index 0 with 28 on top of that.
     */
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length != 1) {
                return chars;
            }
        } while (length == 0);
        // a single character gets an extra mask before decoding
        chars[0] ^= 0x41;
        return chars;
    }

    /**
     * Each character is XORed in place with a key picked by its index modulo 5, cycling 28, 115,
     * 94, 47, 65; index 7, for example, gives 7 % 5 = 2 and key 94. The array passed in is
     * modified, and the result is interned, so equal strings share one instance.
     */
    private static String decode(char[] chars) {
        int length = chars.length;
        int index = 0;
        while (index < length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }
}
