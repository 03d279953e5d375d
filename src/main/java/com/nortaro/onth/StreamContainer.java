/*
 * Pairs a link string with a list of Stream entries that starts empty.
 */
package com.nortaro.onth;

import com.nortaro.ontz.Stream;

import java.util.ArrayList;

public class StreamContainer {
    public StreamContainer (String link) {
        Link = link;
    }

    public String Link;
    public ArrayList<Stream> Streams = new ArrayList<>();
}
