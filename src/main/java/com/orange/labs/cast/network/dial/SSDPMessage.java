package com.orange.labs.cast.network.dial;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * An SSDP datagram: a start line followed by "NAME: value" header lines. Header names are
 * matched without regard to case.
 */
public class SSDPMessage {
    private static final String NEW_LINE = "\r\n";

    private final String mStartLine;
    private final Map<String, String> mHeaders = new LinkedHashMap<>();

    private SSDPMessage(String startLine) {
        mStartLine = startLine;
    }

    /**
     * Builds the M-SEARCH request sent to the SSDP multicast group for the given search target.
     */
    public static SSDPMessage createMSearchMessage(String searchTarget) {
        SSDPMessage message = new SSDPMessage("M-SEARCH * HTTP/1.1");
        message.setHeader("HOST", "239.255.255.250:1900");
        message.setHeader("MAN", "\"ssdp:discover\"");
        message.setHeader("MX", "3");
        message.setHeader("ST", searchTarget);
        return message;
    }

    /**
     * Parses a received datagram. Returns null when the text does not start with an HTTP-like
     * start line. Lines without a colon are skipped.
     */
    public static SSDPMessage fromText(String text) {
        if (text == null) {
            return null;
        }
        String[] lines = text.split("\r?\n");
        if (lines.length == 0 || !lines[0].trim().contains("HTTP/1.")) {
            return null;
        }
        SSDPMessage message = new SSDPMessage(lines[0].trim());
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                message.setHeader(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
            }
        }
        return message;
    }

    public String getHeader(String name) {
        return mHeaders.get(name.toUpperCase(Locale.US));
    }

    private void setHeader(String name, String value) {
        mHeaders.put(name.toUpperCase(Locale.US), value);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(mStartLine).append(NEW_LINE);
        for (Map.Entry<String, String> header : mHeaders.entrySet()) {
            builder.append(header.getKey()).append(": ").append(header.getValue()).append(NEW_LINE);
        }
        return builder.append(NEW_LINE).toString();
    }
}
