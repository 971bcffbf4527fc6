/*
 * Carries experiment groups through a view tree. create puts every group at the first segment of
 * its locator path, and each evaluate call tests one locator, advances the matching groups by one
 * segment and drops the rest. A group whose last segment matches contributes its rules, ordered by
 * SpecificityComparator. Every instance, including the shared empty one, gets a fresh id from a
 * static counter, which ApplyExperimentsCallback uses to tell whether the settings were replaced.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The experiment rules that apply at one place of a view tree, and the groups whose locator path
 * is matched so far, so that a child's set is narrowed from its parent's.
 */
class ChangeSet {
    private static final AtomicInteger lastId = new AtomicInteger();
    private static final ChangeSet EMPTY = new ChangeSet(new HashMap<ExperimentGroup, Integer>(),
            new ArrayList<ExperimentRule>());
    private final Map<ExperimentGroup, Integer> pending;
    private final List<ExperimentRule> rules;
    private final Integer id = lastId.incrementAndGet();

    private ChangeSet(Map<ExperimentGroup, Integer> pending, List<ExperimentRule> rules) {
        this.pending = pending;
        this.rules = rules;
    }

    static ChangeSet create() {
        return create(new ArrayList<ExperimentGroup>());
    }

    static ChangeSet create(List<ExperimentGroup> experiments) {
        Map<ExperimentGroup, Integer> pending = new HashMap<>();
        for (ExperimentGroup group : experiments) {
            pending.put(group, 0);
        }
        return new ChangeSet(pending, new ArrayList<ExperimentRule>());
    }

    static ChangeSet empty() {
        return EMPTY;
    }

    boolean isEmpty() {
        return pending.isEmpty() && rules.isEmpty();
    }

    Collection<ExperimentRule> getRules() {
        return rules;
    }

    List<ActionEntry> getActions() {
        return new ArrayList<>();
    }

    Integer getHash() {
        return Objects.hash(pending, rules);
    }

    Integer getId() {
        return id;
    }

    ChangeSet evaluate(Variant locator, ViewContext context) {
        Map<ExperimentGroup, Integer> next = new HashMap<>();
        Map<ExperimentRule, Integer> specificities = new HashMap<>();
        List<ExperimentRule> matched = new ArrayList<>();
        for (Map.Entry<ExperimentGroup, Integer> entry : pending.entrySet()) {
            List<Variant> path = entry.getKey().variants;
            int index = entry.getValue();
            // A group is dropped when its path is used up or its next segment does not match. For
            // example, a group at index 0 of path [A, B] moves to index 1 at a locator matching A
            // and is gone at a locator that does not.
            if (index >= path.size() || !matches(path.get(index), locator)) {
                continue;
            }
            if (index + 1 < path.size()) {
                next.put(entry.getKey(), index + 1);
            } else {
                for (ExperimentRule rule : entry.getKey().rules) {
                    matched.add(rule);
                    // A rule's specificity is the number of fields its final segment names. A rule
                    // in two completing groups is listed twice and keeps the count of whichever
                    // group was iterated last.
                    specificities.put(rule, path.get(index).descriptor.length());
                }
            }
        }
        Collections.sort(matched, new SpecificityComparator(this, specificities));
        return new ChangeSet(next, matched);
    }

    // A path segment matches a locator when every field it names has the locator's value.
    private static boolean matches(Variant segment, Variant locator) {
        for (Iterator<String> keys = segment.descriptor.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Both sides go through String.valueOf, so values are compared as text; a segment that
            // names no fields matches every locator.
            if (!String.valueOf(segment.descriptor.opt(key)).equals(String.valueOf(locator.descriptor.opt(key)))) {
                return false;
            }
        }
        return true;
    }
}
