/*
 * Holds one program's name, start and end dates, description and channel id as public fields. The
 * constructor stores each value as given, and getters and setters cover only the name and the
 * dates.
 */
package com.nortaro.onth;

import android.support.annotation.NonNull;

import java.util.Date;

public class TVGuideProgram {
    /**
     * Compared with a shifted current time to decide whether a program is running, upcoming or
     * ended.
     */
    public Date StartDate, EndDate;
    public String Name, Description, RelatedTVGuideChannelId;

    public TVGuideProgram(@NonNull String Name,
                          @NonNull Date StartDate,
                          @NonNull Date EndDate,
                          @NonNull String Description,
                          @NonNull String RelatedTVGuideChannelId) {
        this.Name = Name;
        this.StartDate = StartDate;
        this.EndDate = EndDate;
        this.Description = Description;
        this.RelatedTVGuideChannelId = RelatedTVGuideChannelId;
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

    public void setEndDate(Date EndDate) {
        this.EndDate = EndDate;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public void setStartDate(Date StartDate) {
        this.StartDate = StartDate;
    }
}
