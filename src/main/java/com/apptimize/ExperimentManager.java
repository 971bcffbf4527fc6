/*
 * Serves the experiment API on top of ConfigManager's flags, records, variables and attributes.
 * Lookups read the flags map, filtered by an optional selected variant. Enrolment counts a run in
 * the experiment's record, uploads all records, and then calls the listeners outside the lock.
 * Metrics keep running totals before upload, and attribute changes merge into a scope and schedule
 * a save.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The experiment engine behind ApptimizeManager: variable lookup and enrolment, events and metrics,
 * attribute scopes, the user id and the listeners.
 */
class ExperimentManager extends ConfigManager {
    private final String deviceId;
    private final Map<String, Double> metrics = new HashMap<>();
    /**
     * While this is non-null, getVariable hides the values of any other variant. select sets it
     * and notifies the experiment listeners.
     */
    private Long selectedVariant;
    SettingsStore settingsStore;
    private Apptimize.OnExperimentRunListener experimentRunListener;
    private Apptimize.OnTestRunListener testRunListener;
    private Apptimize.OnTestEnrollmentChangedListener enrollmentListener;

    ExperimentManager(Pausable eventLogger, Pausable networkClient, EventUploader uploader, String deviceId) {
        super(eventLogger, networkClient, uploader);
        this.deviceId = deviceId;
    }

    /** The value of a variable or test, from the flags that the tracking visitor keyed; while a variant is selected, only its values. */
    synchronized SettingValue getVariable(String name) {
        NamedFlag flag = flags.get(name);
        SettingValue value = flag == null ? null : flag.getValue();
        // For example, with variant 7 selected, a value of variant 7 is returned and a value of
        // variant 9 gives null. With nothing selected, every value found is returned.
        return value == null || selectedVariant == null || selectedVariant.equals(value.variantId) ? value : null;
    }

    synchronized void select(Long variantId) {
        selectedVariant = variantId;
        experimentNotifier.notifyListeners();
    }

    /** A test or variable of an experiment ran: its record counts the run, and the results are uploaded. */
    void enrollInTest(String name) {
        SettingValue value;
        EventRecord record;
        // Lookup, record replacement and upload share one lock, so two runs at the same time each
        // add one to the count.
        synchronized (this) {
            value = getVariable(name);
            // A value with no experiment id, or whose experiment has no record, stops here with no
            // upload and no callbacks.
            record = value == null || value.experimentId == null ? null : records.get(value.experimentId);
            if (record == null) {
                return;
            }
            records.put(value.experimentId, record.ran());
            uploader.sendResults(syncs, experimentIds, new ArrayList<>(records.values()));
        }
        // record is the copy from before this run, so hasRun is false only on the first counted
        // run, and the enrolment listener fires only then.
        if (!record.hasRun() && enrollmentListener != null) {
            enrollmentListener.onEnrolledInTest(value);
        }
        // The test-run listener hears only TestSetting values. The experiment-run listener hears
        // every counted run.
        if (value instanceof TestSetting && testRunListener != null) {
            testRunListener.onTestRun(value);
        }
        if (experimentRunListener != null) {
            experimentRunListener.onExperimentRun(value);
        }
    }

    void flush() {
        flushEvents();
    }

    void trackCount(String name) {
        uploader.sendCustomEvent(name, Collections.<String, Object>emptyMap());
    }

    /**
     * For example, a stored total of 2.5 plus 1.0 tracks 3.5. With no earlier total, the increment
     * itself is tracked.
     */
    void incrementMetric(String name, double value) {
        Double total;
        synchronized (this) {
            total = metrics.get(name);
        }
        trackMetric(name, total == null ? value : total + value);
    }

    /**
     * Stores the value as the new total for later increments, then uploads it as a custom event
     * carrying that one name and value.
     */
    void trackMetric(String name, double value) {
        synchronized (this) {
            metrics.put(name, value);
        }
        uploader.sendCustomEvent(name, new SingleEntryMap(this, name, value));
    }

    void logEvent(String name, FeatureType type, HashMap<String, Object> attributes) {
        uploader.sendEvent(name, type, attributes);
    }

    void updateAttributes(Map<String, Object> values) {
        updateSettings(AttributeScope.DEFAULT, values);
    }

    void setSetting(AttributeScope scope, String name, Object value) {
        updateSettings(scope, new SingleEntryMap(this, name, value));
    }

    /**
     * Merges the values into the scope's qualified part of the attributes, then schedules a save.
     * updateAttributes and setSetting both route here. settingsStore must be set before any of
     * these calls run.
     */
    void updateSettings(AttributeScope scope, Map<String, Object> values) {
        attributes.merge(scope.qualifier, values);
        settingsStore.scheduleDefaultSave();
    }

    void removeSettings(AttributeScope scope) {
        attributes.removeQualified(scope.qualifier);
        settingsStore.scheduleDefaultSave();
    }

    Map<String, Object> getSettingsForScope(AttributeScope scope) {
        return attributes.getUnqualified(scope.qualifier);
    }

    Object getSetting(AttributeScope scope, String name) {
        return attributes.get(scope.qualifier, name);
    }

    /** The tests and variables of the experiments that ran, by name. */
    synchronized Map<String, ApptimizeTestInfo> getTestInfos() {
        Map<String, ApptimizeTestInfo> infos = new HashMap<>();
        for (NamedFlag flag : flags.values()) {
            if (records.get(flag.getValue().experimentId).hasRun()) {
                infos.put(flag.getKey(), flag.getValue());
            }
        }
        return infos;
    }

    /** The values that apply without a test. */
    Map<String, ApptimizeInstantUpdateOrWinnerInfo> getInstantUpdateInfos() {
        Map<String, ApptimizeInstantUpdateOrWinnerInfo> infos = new HashMap<>();
        for (Map.Entry<String, Object> entry : variables.getView().entrySet()) {
            if (((SettingValue) entry.getValue()).experimentId == null) {
                infos.put(entry.getKey(), (SettingValue) entry.getValue());
            }
        }
        return infos;
    }

    /** The variant of each test and variable of each experiment enrolled in, by experiment id. */
    Map<Long, Map<String, Object>> getTestData() {
        // The map is built from getTestInfos, so only experiments that ran appear. For example,
        // tests a and b of experiment 5 in variants 11 and 12 give 5 mapped to {a: 11, b: 12}.
        Map<Long, Map<String, Object>> data = new HashMap<>();
        for (Map.Entry<String, ApptimizeTestInfo> info : getTestInfos().entrySet()) {
            SettingValue value = (SettingValue) info.getValue();
            if (!data.containsKey(value.experimentId)) {
                data.put(value.experimentId, new HashMap<String, Object>());
            }
            data.get(value.experimentId).put(info.getKey(), value.variantId);
        }
        return data;
    }

    void setUserId(String userId) {
        // The user id is a static field, so every manager in the process shares it. The uploader
        // is then flushed with the new id.
        UserIdProvider.userId = userId;
        uploader.flush(userId);
    }

    String getUserId() {
        return UserIdProvider.userId;
    }

    String getDeviceId() {
        return deviceId;
    }

    void setExperimentRunListener(Apptimize.OnExperimentRunListener listener) {
        experimentRunListener = listener;
    }

    void setTestRunListener(Apptimize.OnTestRunListener listener) {
        testRunListener = listener;
    }

    void setEnrollmentListener(Apptimize.OnTestEnrollmentChangedListener listener) {
        enrollmentListener = listener;
    }

    synchronized void addExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        processedListeners.add(listener);
    }

    synchronized void removeExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        processedListeners.remove(listener);
    }
}
