package com.apptimize;

class ChecksumTask extends DebugFlags {
    final ServiceClient client;
    final long msgChecksum;
    final String name;
    final long myChecksum;

    ChecksumTask(ServiceClient serviceClient, String str, long j, long j2) {
        this.client = serviceClient;
        this.name = str;
        this.msgChecksum = j;
        this.myChecksum = j2;
    }

    @Override
    public void run() {
        ThreadRunner.execute(ServiceClient.TAG, new ChecksumRunnable(this));
    }
}
