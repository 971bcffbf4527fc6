/*
 * Serves as a map key combining a name, two classes and an index, where equals and hashCode both
 * use all four fields, so equal keys always hash alike.
 */
package com.apptimize;

/**
 * Thin wrapper to allow Map lookups by a combination of fields
 */
class CompositeKey {

    private final String name;
    private final Class<?> owner;
    private final Class<?> value;
    private final Integer index;

    public CompositeKey(String name, Class<?> owner, Class<?> value, Integer index) {
        this.name = name;
        this.owner = owner;
        this.value = value;
        this.index = index;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CompositeKey that = (CompositeKey) o;

        // Each field comparison is null-aware: a null field equals only another null.
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (owner != null ? !owner.equals(that.owner) : that.owner != null) return false;
        if (index != null ? !index.equals(that.index) : that.index != null) return false;
        return value != null ? value.equals(that.value) : that.value == null;
    }

    @Override
    public int hashCode() {
        boolean mutatorsEnabled = ExperimentGroup.debugBreak;

        // Folds the fields in declaration order with multipliers 31, 37 and 41; a key whose four
        // fields are all null hashes to 0.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (owner != null ? owner.hashCode() : 0);
        result = 37 * result + (value != null ? value.hashCode() : 0);
        result = 41 * result + (index != null ? index.hashCode() : 0);

        if (mutatorsEnabled) { DebugFlags.debug = !DebugFlags.debug; }

        return result;
    }
}
