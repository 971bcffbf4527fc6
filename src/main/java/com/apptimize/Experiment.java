package com.apptimize;

/**
 * One experiment of the parsed config tree, known by its id.
 */
public class Experiment {
    private Long id;

    public Long getId() {
        return id;
    }
}
