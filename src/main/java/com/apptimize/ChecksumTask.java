/*
 * Carries a name and two checksums for a service client. When run, it passes a ChecksumRunnable
 * built from this task to ThreadRunner.execute under the client's tag.
 */
package com.apptimize;

class ChecksumTask extends DebugFlags {
    final ServiceClient client;
    final long msgChecksum;
    final String name;
    final long myChecksum;

    ChecksumTask(ServiceClient serviceClient, String name, long msgChecksum, long myChecksum) {
        this.client = serviceClient;
        this.name = name;
        this.msgChecksum = msgChecksum;
        this.myChecksum = myChecksum;
    }

    @Override
    public void run() {
        ThreadRunner.execute(ServiceClient.TAG, new ChecksumRunnable(this));
    }
}
