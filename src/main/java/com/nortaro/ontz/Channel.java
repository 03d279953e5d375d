/*
 * Holds one TV channel's display data, its program guide and, for stream-based channels, its
 * stream list; it is Serializable so it can be passed whole. Drawable-based channels keep an image
 * resource id, stream-based ones keep a local image file name, and getImage picks between them by
 * mIsDrawableResource.
 */
package com.nortaro.ontz;

import java.io.Serializable;
import java.util.ArrayList;

public class Channel implements Serializable
{
    public String Name;
    public String Site;
    public String Link;
    public String ValvoroURL;
    public ArrayList Programs = new ArrayList();
    public boolean IsPrivate;
    public String Description;
    public String mLocalImage;
    public Integer Image;
    public boolean mIsDrawableResource;
    public String Preview;
    public boolean DVR;
    public Stream[] Streams;

    /**
     * The two constructors with a drawable mark the image as a drawable resource, so getImage returns Image unless
     * mIsDrawableResource is cleared.
     */
    public Channel(String name, String link, String site, String description, Integer image, String preview)
    {
        this.Name = name;
        this.Link = link;
        this.Site = site;
        this.Description = description;
        this.Image = image;
        this.Preview = preview;
        this.mIsDrawableResource = true;
    }

    public Channel(String name, String link, String site, String description, Integer image, String preview, String valvoroURL)
    {
        this.Name = name;
        this.Link = link;
        this.Site = site;
        this.Description = description;
        this.Image = image;
        this.Preview = preview;
        this.mIsDrawableResource = true;
        this.ValvoroURL = valvoroURL;
    }

    /**
     * Leaves mIsDrawableResource false and Image null, so getImage returns the local image name.
     */
    public Channel(String name, String link, String site, String description, Stream[] streams, String localImage)
    {
        this.Name = name;
        this.Link = link;
        this.Site = site;
        this.Description = description;
        this.Streams = streams;
        this.mLocalImage = localImage;
    }

    /**
     * Needs a non-empty Streams array; the drawable constructors leave Streams null.
     */
    public String getFirstUrl() {
        return Streams[0].URL;
    }

    /**
     * Changes the URL on the first Stream object itself rather than replacing the array entry.
     */
    public void setFirstUrl(String url) {
        Streams[0].URL = url;
    }

    public String getName()
    {
        return Name;
    }

    public String getLink()
    {
        return Link;
    }

    /**
     * Returns an Integer resource id or a String file name, e.g. a stream channel built with
     * "logo.png" yields that String, so callers check isImageDrawableResource before casting.
     */
    public Object getImage() {
        return mIsDrawableResource ? Image : mLocalImage;
    }

    public void setName(String name) { Name = name; }


    public void setImageFilename(String s) {
        mLocalImage = s;
    }

    public String getSite()
    {
        return Site;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up here; getProgram casts
     * its elements to TVGuideProgram.
     */
    public void setPrograms(ArrayList programs)
    {
        Programs = programs;
    }

    public ArrayList getPrograms()
    {
        return Programs;
    }

    public TVGuideProgram getProgram(int i)
    {
        return (TVGuideProgram)Programs.get(i);
    }

    public void setThumbPreviewImage(String thumbPreviewImage) {
        Preview = thumbPreviewImage;
    }

    public String getThumbPreviewImage() {
        return Preview;
    }

    public boolean isImageDrawableResource() {
        return mIsDrawableResource;
    }

}
