package com.apptimize;

import java.util.ArrayList;

/**
 * The experiment groups that a config or state change affected.
 */
class ExperimentSet extends ArrayList<ExperimentGroup> {
}
