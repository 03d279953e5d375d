/*
 * Holds a channel's name and id, set from the constructor, together with a program list that
 * starts empty; all fields are public.
 */
package com.nortaro.onth;

import android.support.annotation.NonNull;

import java.util.ArrayList;

public class TVGuideChannel {
    public String Name;
    public String Id;
    public ArrayList<TVGuideProgram> Programs;

    public TVGuideChannel(@NonNull String Name, @NonNull String Id) {
        this.Name = "";
        this.Id = "";
        this.Programs = new ArrayList<TVGuideProgram>();

        this.Name = Name;
        this.Id = Id;
    }
}
