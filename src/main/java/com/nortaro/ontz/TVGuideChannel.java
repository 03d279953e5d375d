/*
 * Holds a guide channel's name and id, both defaulting to empty strings, and a program list that
 * starts empty.
 */
package com.nortaro.ontz;

import java.util.ArrayList;

public class TVGuideChannel {

    public String Name = "";
    public String Id = "";
    public ArrayList Programs;

    public TVGuideChannel(String name, String id) {
        Name = name;
        Id = id;
        Programs = new ArrayList();
    }
}
