package com.orange.labs.cast;

/**
 * Style of the text tracks of a MediaInfo. No style attribute is sent to the receiver.
 */
public class TextTrackStyle {
}
