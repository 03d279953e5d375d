/*
 * Feeds an expandable TV guide list where each group is a channel and its children are that
 * channel's programs. Each group has a flag in showAllPrograms. When the flag is off, the group
 * shows at most three programs that have not ended, and getChild maps positions by skipping ended
 * ones. When it is on, every program is shown by raw index. Child rows get a colour, a bell or
 * play icon and a progress bar based on the current time and the channel's DVR flag.
 * notifyDataSetChanged keeps the flag list sized to the channels.
 */
package com.nortaro.ontz;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.nortaro.tvhd.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TVGuideAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Holds Channel objects, which are cast on each read.
     */
    private List channels;
    /**
     * Holds one Boolean per channel at the same index. getChild and getChildrenCount read it, so
     * it must be at least as long as channels.
     */
    public List showAllPrograms;
    private final DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.UK);

    public TVGuideAdapter(Context c, List channels, long offset){
        super();
        context = c;
        this.channels = channels;
        showAllPrograms = new ArrayList();
        for (int i=0; i < channels.size(); i++){
            showAllPrograms.add(false);
        }
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public TVGuideProgram getChild(int groupPosition, int childPosition){

        // In the short view, programs are walked in list order, and currentIndex counts only those
        // whose end is not before now. With programs ended, ended, A, B, childPosition 0 gives A
        // and 1 gives B.
        if (!(boolean)showAllPrograms.get(groupPosition)){
            Date now = Calendar.getInstance().getTime();
            Calendar calendarNow = Calendar.getInstance();
            calendarNow.setTime(now);
            now = calendarNow.getTime();
            int currentIndex = -1;
            for (Object oo: ((Channel)channels.get(groupPosition)).getPrograms()){
                TVGuideProgram program = (TVGuideProgram) oo;
                if (program.getEndDate().before(now)) continue;
                currentIndex++;
                if (currentIndex == childPosition){
                    return program;
                }
            }
        }

        // Reached in the full view, where the raw index is used.
        return (TVGuideProgram)(((Channel)channels.get(groupPosition)).getPrograms()).get(childPosition);

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child and group id is 0, consistent with hasStableIds returning false.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View rowView = convertView;

        // A recycled row is reused, so each view state below is set in both branches of every
        // check.
        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            rowView = inflater.inflate(R.layout.tvguidelist_item_child, null);
        }

        TVGuideProgram child = getChild(groupPosition, childPosition);
        Channel chan = (Channel)channels.get(groupPosition);
        final Calendar cal = Calendar.getInstance();
        cal.setTime(child.StartDate);
        Date d1 = cal.getTime();

        TextView programTime = (TextView) rowView.findViewById(R.id.childItemProgramTime);
        TextView programName = (TextView) rowView.findViewById(R.id.childItemProgramName);
        ImageView bell = (ImageView) rowView.findViewById(R.id.bell);
        RoundCornerProgressBar progress1 = (RoundCornerProgressBar)rowView.findViewById(R.id.progress_1);

        // The start time is shown in 24-hour HH:mm form, for example 21:05.
        programTime.setText(timeFormat.format(d1));
        programName.setText(child.getName());

        final Calendar currentTime = Calendar.getInstance();
        currentTime.setTime(new Date());
        Date currentTime1 = currentTime.getTime();

        // dTimeLine is 24 hours before now, the window used for DVR channels.
        final Calendar timeLine = Calendar.getInstance();
        timeLine.setTime(new Date());
        timeLine.add(Calendar.HOUR_OF_DAY,-24);
        Date dTimeLine = timeLine.getTime();


        // Non-DVR channels grey out programs that have ended. DVR channels grey out programs that
        // started 24 hours or more ago, so programs from within the last day stay white.
        if (!chan.DVR) {
            if (child.getEndDate().before(currentTime1)) {
                programName.setTextColor(Color.GRAY);
            } else {
                programName.setTextColor(Color.WHITE);
            }
        }
        else
        {
            if (child.getStartDate().after(dTimeLine)){
                programName.setTextColor(Color.WHITE);
            } else {
                programName.setTextColor(Color.GRAY);
            }
        }

        // The bell follows the same rule as the text colour: it is hidden exactly when the name is
        // grey.
        if (!chan.DVR) {
            if (child.getEndDate().before(currentTime1)) {
                bell.setVisibility(View.INVISIBLE);
            } else {
                bell.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (child.getStartDate().after(dTimeLine)){
                bell.setVisibility(View.VISIBLE);
            } else {
                bell.setVisibility(View.INVISIBLE);
            }
        }

        // This branch runs only for a program in progress, so start is before now and now is
        // before end. That makes delta positive and puts progress in 0..99. For a 20:00 to 21:00
        // program at 20:15, 900000 * 100 / 3600000 = 25, drawn green. Values 30 to 69 are yellow,
        // and 70 and above are red.
        if (child.getEndDate().after(currentTime1) && child.getStartDate().before(currentTime1)) {
            progress1.setVisibility(View.VISIBLE);
            bell.setImageResource(R.drawable.play);
            progress1.setProgressBackgroundColor(Color.parseColor("#808080"));
            long delta = child.getEndDate().getTime() - child.getStartDate().getTime();
            long deltaNow = currentTime1.getTime() - child.getStartDate().getTime();
            long progress = deltaNow * 100 / delta;
            if (progress <= 100 && progress >=0)
            {
                if (progress >= 0 && progress < 30) {
                    progress1.setProgressColor(Color.parseColor("#00cc00"));
                }
                else if (progress >= 30 && progress < 70 ) {
                    progress1.setProgressColor(Color.parseColor("#ffd11a"));
                }
                else {
                    progress1.setProgressColor(Color.parseColor("#ff0000"));
                }

                progress1.setProgress((float)progress);
            }
        } else {
            // Otherwise the bar is removed from the layout and the icon is reset to the bell,
            // undoing any play state left on a reused row.
            progress1.setVisibility(View.GONE);
            bell.setImageResource(R.drawable.bell);
        }

        // This check runs after the in-progress check and overrides its icon for DVR channels. Any
        // program started within the last 24 hours gets the play icon, and others get the bell.
        if (chan.DVR) {
            if (child.getStartDate().before(currentTime1) && child.getStartDate().after(dTimeLine)) {
                bell.setImageResource(R.drawable.play);
            } else {
                bell.setImageResource(R.drawable.bell);
            }
        }

        return rowView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // A group whose program list is null has no children.
        if (channels != null && ((Channel)channels.get(groupPosition)).getPrograms() != null){
            if (((boolean)showAllPrograms.get(groupPosition))) {
                return ((Channel)channels.get(groupPosition)).getPrograms().size();
            } else {
                // The short view shows at most three children.
                return Math.min(3, countUnendedPrograms(groupPosition));
            }
        }
        else
            return 0;
    }

    /**
     * Uses the same test as getChild, end not before now, so a program ending exactly now still
     * counts. This keeps each short-view position below the count resolvable by getChild.
     */
    private int countUnendedPrograms(int groupPosition) {
        Date now = Calendar.getInstance().getTime();
        int count = 0;
        for (Object oo : ((Channel)channels.get(groupPosition)).getPrograms()) {
            if (!((TVGuideProgram) oo).getEndDate().before(now)) count++;
        }
        return count;
    }

    @Override
    public Channel getGroup(int groupPosition) {
        return (Channel)channels.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // A null channel list shows no groups.
        if (channels == null) return 0;
        return channels.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View rowView = convertView;

        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            rowView = inflater.inflate(R.layout.tvguidelist_item_group, null);
        }


        TextView nameView = (TextView)rowView.findViewById(R.id.name);
        ImageView logoView = (ImageView)rowView.findViewById(R.id.logo);
        ImageView dvrIcon = (ImageView)rowView.findViewById(R.id.a);

        nameView.setText(getGroup(groupPosition).getName());
        // Image is a boxed resource id. Null clears the logo view.
        if (getGroup(groupPosition).Image != null){
            logoView.setImageResource(getGroup(groupPosition).Image);
        } else {
            logoView.setImageDrawable(null);
        }

        if (getGroup(groupPosition).DVR){
            dvrIcon.setVisibility(View.VISIBLE);
        }
        else {
            dvrIcon.setVisibility(View.GONE);
        }

        // Exactly one of name and logo is visible: non-private channels show the logo, and private
        // ones show the name.
        if (getGroup(groupPosition).IsPrivate == false)
        {
            nameView.setVisibility(View.GONE);
            logoView.setVisibility(View.VISIBLE);
        }
        else
        {
            nameView.setVisibility(View.VISIBLE);
            logoView.setVisibility(View.GONE);
        }

        return rowView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void toggleProgramVisibility(int groupPosition){
        // Only flips the flag and does not notify observers itself.
        showAllPrograms.set(groupPosition, !(boolean)showAllPrograms.get(groupPosition));
    }

    @Override
    public void notifyDataSetChanged() {
        // The flags are rebuilt, all false, only when the channel count changes. A same-size
        // update keeps each flag at its index even if a different channel now sits there.
        if (showAllPrograms.size() != channels.size()){
            showAllPrograms.clear();
            for (int i=0; i < channels.size(); i++) {
                showAllPrograms.add(false);
            }
        }
        super.notifyDataSetChanged();
    }

}
