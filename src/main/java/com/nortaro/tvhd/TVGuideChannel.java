/*
 * Holds a channel's name, id and program list, which default to empty strings and an empty list.
 */
package com.nortaro.tvhd;

import java.util.ArrayList;

public class TVGuideChannel {
    public String Name = "";
    public String Id = "";
    public ArrayList Programs = new ArrayList();

    public TVGuideChannel(String name, String id) {
        Name = name;
        Id = id;
    }
}
