/*
 * Connects a ServiceClient to a bound Android service. On connect it wraps the service binder in a
 * Messenger, stores it on the client and sends registration. On disconnect it logs the component
 * name and resets the client. A static initializer builds the log prefix once, before any callback
 * can use it.
 */
package com.apptimize;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

class MessengerServiceConnection implements ServiceConnection {

    /**
     * Prepended to the component name in the disconnect log message.
     */
    private static final String logPrefix;
    final ServiceClient client;

    static {
        // Builds logPrefix by XORing each char of the literal with one of five fixed values chosen
        // by position modulo 5, then interning the result.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int pos = 0;
        int end = length;
        char[] buffer = chars;
        int state;
        if (length == 1) {
            state = 0;
        } else {
            state = 1;
        }
        while (true) {
            if (state == 0) {
                char[] work = buffer;
                int at = pos;
                while (true) {
                    char c = work[at];
                    int key;
                    switch (pos % 5) {
                        case 0:
                            key = 127;
                            break;
                        case 1:
                            key = 119;
                            break;
                        case 2:
                            key = 13;
                            break;
                        case 3:
                            key = 89;
                            break;
                        default:
                            key = 52;
                            break;
                    }
                    work[at] = (char) (c ^ key);
                    pos++;
                    if ((end = end) != 0) {
                        break;
                    }
                    work = buffer;
                    at = end;
                }
                state = 1;
                continue;
            }
            // The field is assigned exactly once, when pos has reached end, which also ends the
            // loop.
            if ((end = end) <= pos) {
                String value = new String(buffer).intern();
                int remaining = end;
                logPrefix = value;
                break;
            }
            state = 0;
        }
    }

    MessengerServiceConnection(ServiceClient client) {
        this.client = client;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The Messenger is stored before sendRegistration runs, so the client already holds it
        // when registration is sent.
        client.serviceMessenger = new Messenger(service);
        client.sendRegistration();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.info(ServiceClient.TAG, logPrefix + name);
        client.reset();
    }

}
