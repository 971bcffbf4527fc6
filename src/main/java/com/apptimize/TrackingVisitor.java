/*
 * Walks a condition tree and records results in collections owned by the caller. An Experiment
 * visit builds an EventRecord from any pending record for that id and stores it in events and
 * seenIds. A BuildFlags visit files a NamedFlag by key, together with the current experiment's id,
 * or adds a GroupFlag's group to items. Both visits do nothing unless the config flag is on, and
 * BuildFlags visits also need a current experiment, so setConfig and setSession must be called
 * before the walk.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * Records which experiments ran and which flag keys they defined, reporting keys that conflict.
 */
class TrackingVisitor extends DefaultVisitor {
    /**
     * Filled by trackExperiment with the id of each experiment tracked.
     */
    private final Set<Long> seenIds;
    /**
     * Groups from GroupFlag nodes in visit order; duplicates are not checked.
     */
    private final List<ExperimentGroup> items;

    /**
     * Holds the latest NamedFlag for each key; a second flag with the same key replaces the first
     * after the conflict is logged.
     */
    private final Map<String, NamedFlag> keyedItems;
    /**
     * trackFlag writes this map and keyedItems together, so the warning branch for a key found
     * only here concerns entries the maps already held when passed in.
     */
    private final Map<String, Long> keyIds;
    /**
     * Output map from each visited experiment id to the EventRecord built for it.
     */
    private final Map<Long, EventRecord> events;
    /**
     * Read by id only; a record found here is merged with the experiment instead of a new one
     * being created.
     */
    private final Map<Long, EventRecord> pendingEvents;
    /**
     * Gates all tracking; set through setConfig. Both visits dereference it, so it must be set
     * first.
     */
    private BooleanFlag config;
    /**
     * Supplies the current experiment that BuildFlags nodes are attributed to; set through
     * setSession.
     */
    private SessionHolder session;
    /**
     * Used only to track the CONFLICT event.
     */
    private final SessionController context;
    /**
     * Six message parts at indexes 0 to 5, joined with flag display names in trackFlag's debug and
     * warning logs.
     */
    private static final String[] strings;

    static {
        // Six passes: step -1 fills index 0, steps 0 to 3 fill indexes 1 to 4, and step 4 fills
        // index 5 and publishes the array. Unlike the other classes, an array of length 0 or 1
        // starts in the transform state, and the transform runs only while pos is below end.
        String[] decoded = new String[6];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int step = -1;
        outer: while (true) {
            int currentStep = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int end = length;
            char[] buffer = chars;
            int state;
            if (length <= 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0 && pos < end) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char c = work[at];
                        int key;
                        // Each char is XORed with one of five fixed values chosen by position
                        // modulo 5.
                        switch (pos % 5) {
                            case 0:
                                key = 86;
                                break;
                            case 1:
                                key = 94;
                                break;
                            case 2:
                                key = 26;
                                break;
                            case 3:
                                key = 91;
                                break;
                            default:
                                key = 38;
                                break;
                        }
                        work[at] = (char) (c ^ key);
                        pos++;
                        if ((end = end) != 0) {
                            break;
                        }
                        work = buffer;
                        at = end;
                    }
                    state = 1;
                    continue;
                }
                if ((end = end) <= pos) {
                    String value = new String(buffer).intern();
                    int remaining = end;
                    switch (currentStep) {
                        case 0:
                            target[index] = value;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue outer;
                        case 1:
                            target[index] = value;
                            target = decoded;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue outer;
                        case 2:
                            target[index] = value;
                            target = decoded;
                            index = 4;
                            encoded = "";
                            step = 3;
                            continue outer;
                        case 3:
                            target[index] = value;
                            target = decoded;
                            index = 5;
                            encoded = "";
                            step = 4;
                            continue outer;
                        case 4:
                            target[index] = value;
                            strings = decoded;
                            break outer;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue outer;
                    }
                }
                state = 0;
            }
        }
    }

    /*
     * Takes the collections to fill while visiting the tree:
     * 
     * seenIds: ids of the experiments visited
     * keyedItems: the named flags seen, by key
     * items: list of flag groups seen
     */
    public TrackingVisitor(Map<Long, EventRecord> pendingEvents, Map<Long, EventRecord> events, Set<Long> seenIds,
            Map<String, NamedFlag> keyedItems, Map<String, Long> keyIds, List<ExperimentGroup> items, SessionController context) {
        this.pendingEvents = pendingEvents;
        this.events = events;
        this.seenIds = seenIds;
        this.keyedItems = keyedItems;
        this.keyIds = keyIds;
        this.items = items;
        this.context = context;
    }

    private void trackExperiment(Experiment experiment) {
        // A pending record for this id is merged with the experiment, so its earlier data carries
        // into the stored record.
        EventRecord prevRecord = pendingEvents.get(experiment.getId());
        EventRecord newRecord = (prevRecord != null)
                ? EventRecord.merge(experiment, prevRecord)
                : EventRecord.create(experiment);
        // put overwrites any record already stored for this id, so repeated visits leave the last
        // record built from pendingEvents.
        events.put(experiment.getId(), newRecord);
        seenIds.add(experiment.getId());
    }

    @Override
    public boolean visit(final Experiment experiment) {
        // When the flag is off, nothing is recorded, but the visit still returns true.
        if (config.get()) {
            trackExperiment(experiment);
        }
        return true; // Keep descending.
    }

    private void trackFlag(Experiment experiment, BuildFlags flags) {
        // NamedFlag is checked first and returns early, so an object that is both a NamedFlag and
        // a GroupFlag is only filed by key.
        if (flags instanceof NamedFlag) {
            NamedFlag named = (NamedFlag) flags;
            String key = named.getKey();
            // Example: if two experiments both define key k, the second visit finds k here, logs
            // at debug level and tracks a CONFLICT event, then the puts below point k to the
            // second flag and experiment id.
            if (keyedItems.containsKey(key)) {
                // ScopedFlag changes only which message is logged; both branches otherwise act the
                // same.
                if (named instanceof ScopedFlag) {
                    Logger.debug(LogCategory.TRACKING, strings[1] + BuildFlags.displayName(key));
                } else {
                    Logger.debug(LogCategory.TRACKING, strings[5] + BuildFlags.displayName(key));
                }
                context.getEventTracker().track(EventType.CONFLICT);
            } else if (keyIds.containsKey(key)) {
                if (named instanceof ScopedFlag) {
                    Logger.warn(LogCategory.TRACKING, strings[4] + BuildFlags.displayName(key) + strings[0]);
                } else {
                    Logger.warn(LogCategory.TRACKING, strings[2] + BuildFlags.displayName(key) + strings[3]);
                }
            }
            // Runs on every path through the named branch, so the most recent definition of a key
            // wins.
            keyedItems.put(key, named);
            keyIds.put(key, experiment.getId());
            return;
        }
        // Flags that are neither NamedFlag nor GroupFlag are ignored.
        if (flags instanceof GroupFlag) {
            items.add(((GroupFlag) flags).getGroup());
        }
    }

    @Override
    public boolean visit(final BuildFlags flags) {
        // Flags outside any experiment are not tracked; session and config are both dereferenced
        // here, so they must be set before any visit.
        if (session.getExperiment() != null && config.get()) {
            trackFlag(session.getExperiment(), flags);
        }
        // Returns DefaultVisitor's result, true, whether or not anything was tracked.
        return super.visit(flags);
    }

    /**
     * Stores the session on the given visitor and returns the same session unchanged.
     */
    static SessionHolder setSession(TrackingVisitor visitor, SessionHolder session) {
        visitor.session = session;
        return session;
    }

    /**
     * Stores the config flag on the given visitor and returns the same flag unchanged.
     */
    static BooleanFlag setConfig(TrackingVisitor visitor, BooleanFlag config) {
        visitor.config = config;
        return config;
    }

}
