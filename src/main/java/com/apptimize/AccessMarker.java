package com.apptimize;

/**
 * Marker parameter type of the constructor through which subclasses reach ParserBase's private one.
 */
final class AccessMarker {
}
