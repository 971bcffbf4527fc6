package com.apptimize;

/** Empty tag type of a synthetic accessor constructor; always passed as null. */
final class rs {
}
