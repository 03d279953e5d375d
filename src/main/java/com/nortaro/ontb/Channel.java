/*
 * Holds one TV channel's descriptive text, stream list and programme guide, and can be serialized
 * as a whole. The two constructors choose the logo source. The first stores a drawable resource id
 * and sets mIsDrawableResource; the second stores a local image filename and leaves Image and
 * Preview null. getImage reads that flag, so callers get an Integer or a String and must check
 * isImageDrawableResource before casting.
 */
package com.nortaro.ontb;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;

// класс данных канала ТВ
public class Channel implements Serializable {
    /**
     * Starts as an empty list, so getPrograms returns non-null until setPrograms replaces it;
     * serializing a channel also serializes this list and Streams, so their element types must be
     * serializable.
     */
    public ArrayList<TVGuideProgram> Programs = new ArrayList<>();
    public String Name;
    public String Link;
    public String Site;
    public String Description;
    public String Preview;
    public Integer Image;
    public boolean IsPrivate;
    public Stream[] Streams;
    public boolean DVR;

    public String mLocalImage;
    public boolean mIsDrawableResource = false;

    public Channel(@NonNull String name,
                   @NonNull String link,
                   @NonNull String site,
                   @NonNull String description,
                   @NonNull Stream[] streams,
                   @DrawableRes Integer image,
                   @NonNull String preview) {
        Name = name;
        Link = link;
        Site = site;
        Description = description;
        Streams = streams;
        Image = image;
        Preview = preview;

        mIsDrawableResource = true;
    }

    public Channel(@NonNull String name,
                   @NonNull String link,
                   @NonNull String site,
                   @NonNull String description,
                   @NonNull Stream[] streams,
                   String localImage) {
        Name = name;
        Link = link;
        Site = site;
        Description = description;
        Streams = streams;
        mLocalImage = localImage;

        mIsDrawableResource = false;
    }

    public String getFirstUrl() {
        // Requires at least one stream: an empty array throws ArrayIndexOutOfBoundsException and a
        // null one NullPointerException.
        return Streams[0].URL;
    }

    // получение изображения канала
    public Object getImage() {
        return (mIsDrawableResource ? Image : mLocalImage);
    }

    // получение ссылки
    public String getLink() {
        return Link;
    }

    // получение наименования канала
    public String getName() {
        return Name;
    }

    public TVGuideProgram getProgram(int number) {
        return Programs.get(number);
    }

    // получение программы
    public ArrayList<TVGuideProgram> getPrograms() {
        // Returns the live list, so changes made by the caller alter this channel's guide.
        return Programs;
    }

    // получение сайта канала
    public String getSite() {
        return Site;
    }

    // получение потока канала
    public Stream[] getStreams() {
        return Streams;
    }

    public String getThumbPreviewImage() {
        return Preview;
    }

    public void setThumbPreviewImage(String preview) {
        Preview = preview;
    }

    public boolean isImageDrawableResource() {
        return mIsDrawableResource;
    }

    public void setFirstUrl(String url) {
        // Changes the first Stream object in place, so every holder of the same array sees the new
        // URL.
        Streams[0].URL = url;
    }

    public void setImageFilename(String imageFilename) {
        mLocalImage = imageFilename;
    }

    // переустановка наименования канала
    public void setName(String name) {
        Name = name;
    }

    // назначение программы
    public void setPrograms(ArrayList<TVGuideProgram> programs) {
        Programs = programs;
    }

    // назначение потока
    public void setStreams(Stream[] streams) {
        Streams = streams;
    }
}
