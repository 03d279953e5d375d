/*
 * Data record for one scheduled program: its name, start and end times, a description and the id
 * of its channel. Fields are public, with getters and setters only for the name and the times. The
 * constructor's NonNull marks are annotations only and do not check arguments at runtime.
 */
package com.nortaro.onto;

import androidx.annotation.NonNull;

import java.util.Date;

public class TVGuideProgram {
    public String Name;

    public Date StartDate;

    public Date EndDate;
    public String Description;
    public String RelatedTVGuideChannelId;

    public Date getEndDate() {
        return EndDate;
    }

    public String getName() {
        return Name;
    }

    public Date getStartDate() {
        return StartDate;
    }

    public void setEndDate(Date EndDate) {
        this.EndDate = EndDate;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public void setStartDate(Date StartDate) {
        this.StartDate = StartDate;
    }

    public TVGuideProgram(@NonNull String name, @NonNull Date startDate, @NonNull Date endDate, @NonNull String description, @NonNull String channelId) {
        Name = name;
        StartDate = startDate;
        EndDate = endDate;
        Description = description;
        RelatedTVGuideChannelId = channelId;
    }
}
