/*
 * A serializable TV channel record with a name, a stream link, a site, a description, a preview
 * and an optional extra URL, plus its programme guide as a list of TVGuideProgram entries. Both
 * constructors set mIsDrawableResource to true, so getImage returns the Integer Image unless other
 * code clears the flag and fills mLocalImage.
 */
package com.nortaro.tvhd;

import java.io.Serializable;
import java.util.ArrayList;

public class Channel implements Serializable {
	public String Name;
	public String Link;
	public String Site;
	public String Description;
	public Integer Image;
	public String Preview;
	public String ValvoroURL;
	public boolean mIsDrawableResource;
    public boolean IsPrivate;
    public boolean  DVR; 
	public String mLocalImage;
    /**
     * Starts empty, so callers that check size() never see null unless setPrograms is passed null.
     */
    public ArrayList Programs= new ArrayList();

	public Channel(String name, String url, String site, String description,Integer image, String preview) {
        Name = name;
        Link = url;
        Site = site;
        Description = description;
        Image = image;
        Preview = preview;
        mIsDrawableResource = true;
		}
    public Channel(String name, String url, String site, String description,Integer image, String preview,String ValvoroUrl) {
        Name = name;
        Link = url;
        Site = site;
        Description = description;
        Image = image;
        Preview = preview;
        mIsDrawableResource = true;
        ValvoroURL = ValvoroUrl;
       }
	
	public String getLink() {
		return Link;
		}
	
	public String getName() {
		return Name;
	    }

	/**
	 * The return value is an Integer resource id or a String path, depending on the flag, so
	 * callers must cast by isImageDrawableResource.
	 */
	public Object getImage() {
		if (mIsDrawableResource) {
			return Image;
			}
		return mLocalImage;
		}

	public boolean isImageDrawableResource() {
		return mIsDrawableResource;
		}
	
	public ArrayList getPrograms() {
		return Programs;
		}

	public TVGuideProgram getProgram(int i) {
			      
		// Throws ClassCastException if the list holds anything other than TVGuideProgram, and
		// IndexOutOfBoundsException for a bad index.
		return (TVGuideProgram) Programs.get(i);
	  	}

	public void setPrograms(ArrayList programs) {
		 // Stores the given list itself, so later changes the caller makes to that list show up
		 // here.
		 Programs = programs;
		}
}
