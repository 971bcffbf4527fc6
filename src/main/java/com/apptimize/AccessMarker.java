package com.apptimize;

/**
 * Marker parameter type of a package constructor that stands for a private one (as ParserBase's); always passed as null.
 */
final class AccessMarker {
}
