package com.apptimize;

/**
 * A tracked session handed to the handler of an enter/exit event pair.
 */
interface Session {
}
