/*
 * Holds one guide entry: name, start and end instants, description and the id of its channel. The
 * fields are public and are also exposed through getters and setters. The overlay reads StartDate
 * and EndDate directly and the name through getName.
 */
package com.nortaro.ontz;

import java.util.Date;

public class TVGuideProgram
{
    public String Name;
    public Date StartDate;
    public Date EndDate;
    public String Description;
    public String RelatedTVGuideChannelId;

    public TVGuideProgram(String name, Date startDate, Date endDate, String description, String relatedTVGuideChannelId)
    {
        Name = name;
        StartDate = startDate;
        EndDate = endDate;
        Description = description;
        RelatedTVGuideChannelId = relatedTVGuideChannelId;
    }

    public Date getEndDate() {
        return EndDate;
    }

    public String getName() {
        return Name;
    }

    public Date getStartDate() {
        return StartDate;
    }

    public void setEndDate(Date endDate) {
        EndDate = endDate;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setStartDate(Date startDate) {
        StartDate = startDate;
    }
}
