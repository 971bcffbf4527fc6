/*
 * Receives one fetch's outcome: either the fetched URI with the set already processed, or an error
 * message.
 */
package com.apptimize;

import java.util.Set;

/**
 * Callback of a single content fetch.
 */
interface FetchListener {
    void onSuccess(String uri, Set<String> alreadyProcessed);

    void onFailure(String error);
}
