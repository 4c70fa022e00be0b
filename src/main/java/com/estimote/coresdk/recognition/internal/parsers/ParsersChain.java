/*
 * Sends each scan record to every registered Parser in the order they were added. The
 * LinkedHashSet keeps that order and ignores a parser that is added twice.
 */
package com.estimote.coresdk.recognition.internal.parsers;

import java.util.LinkedHashSet;
import java.util.Set;

public class ParsersChain {

    private Set<Parser> parsers;

    public ParsersChain(final int initialCapacity) {
        parsers = new LinkedHashSet<>(initialCapacity);
    }

    public void addParser(final Parser parser) {
        parsers.add(parser);
    }

    /**
     * Every parser sees every packet, and process returns nothing, so parsers do not stop one
     * another.
     */
    public void process(final UnparsedScanRecord packet) {
        for (Parser parser : parsers) {
            parser.parse(packet);
        }
    }

    public boolean removeParser(final Parser parser) {
        return parsers.remove(parser);
    }

    public int size() {
        return parsers.size();
    }
}
