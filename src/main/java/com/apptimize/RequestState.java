package com.apptimize;

/**
 * The state of a request on one thread.
 */
class RequestState {
}
