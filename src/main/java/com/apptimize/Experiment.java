/*
 * Holds an experiment's id, fixed at construction, and a mutable list of child nodes that parsing
 * fills in.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * One experiment of the parsed config tree, known by its id, with the flag and condition nodes it holds.
 */
public class Experiment {
    private final Long id;
    final List<Object> nodes = new ArrayList<>();

    Experiment(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
