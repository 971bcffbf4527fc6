package com.apptimize;

final class VariantRefreshTask extends DebugFlags {
    final Long variantId;

    VariantRefreshTask(Long l) {
        this.variantId = l;
    }

    @Override
    public void run() {
        TaskScheduler.runNow(new VariantTask(this));
    }
}
