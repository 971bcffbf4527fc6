package com.apptimize;

/**
 * The owner of a RequestThreadLocal.
 */
class RequestScope {
}
