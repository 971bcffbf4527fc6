package com.apptimize;

/**
 * One experiment of the parsed config tree, known by its id.
 */
public class Experiment {
    private final Long id;

    Experiment(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
