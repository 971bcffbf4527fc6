/*
 * Holds a variant id. When run, it passes a VariantTask that holds this task to
 * TaskScheduler.runNow.
 */
package com.apptimize;

final class VariantRefreshTask extends DebugFlags {
    final Long variantId;

    VariantRefreshTask(Long variantId) {
        this.variantId = variantId;
    }

    @Override
    public void run() {
        TaskScheduler.runNow(new VariantTask(this));
    }
}
