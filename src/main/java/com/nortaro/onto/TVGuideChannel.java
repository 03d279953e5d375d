/*
 * Holds a channel's display name, its id and a mutable list of its programs that starts empty.
 */
package com.nortaro.onto;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class TVGuideChannel {
    public String Name = "";
    public String Id = "";
    public ArrayList<TVGuideProgram> Programs = new ArrayList<TVGuideProgram>();

    public TVGuideChannel(@NonNull String name, @NonNull String id) {
        Name = name;
        Id = id;
    }
}
