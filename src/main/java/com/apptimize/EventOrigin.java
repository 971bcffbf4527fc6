package com.apptimize;

/**
 * Where a request for an evaluation came from.
 */
enum EventOrigin {
    COMMAND
}
