/*
 * Serializable holder of a stream's name, URL and type strings, set by the constructor and left
 * publicly writable.
 */
package com.nortaro.ontz;

import java.io.Serializable;

public class Stream implements Serializable {
    public Stream(String name, String url, String type) {
        Name = name;
        URL = url;
        Type = type;
    }

    public String Name;
    public String URL;
    public String Type;
}
