/*
 * Contract of a host screen context: it supplies Resources and a drawable URI resolver, accepts
 * the data session, and applies experiment groups with a callback.
 */
package com.apptimize;

import android.content.res.Resources;

import java.util.List;

/**
 * The host's screen context: resources, drawable resolution, the data session and loading of experiments.
 */
interface ScreenManager {
    Resources getResources();

    DrawableUriResolver getTarget();

    void setDataSession(DataSession dataSession);

    void applyExperiments(List<ExperimentGroup> experiments, ApplyExperimentsCallback callback);
}
