/*
 * Answers every bind with the binder of the Messenger that MessengerHolder gives for this service,
 * or with null when it gives none.
 */
package com.apptimize;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

/**
 * The service that client processes bind to; it hands them the broadcaster's Messenger.
 */
public class ApptimizeService extends Service {
    static final String TAG = ApptimizeService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        Messenger messenger = new MessengerHolder(this).getValue();
        return messenger == null ? null : messenger.getBinder();
    }
}
