/*
 * Feeds an expandable list in which each group is a Channel from the channels list and each child
 * is one of that channel's programs. A parallel list of Boolean flags, one per channel and all
 * false at first, decides whether a channel lists every program or only up to three that have not
 * ended. getChildrenCount and getChild must apply the same filter so that child positions line up.
 * Group rows show either a logo or the channel name, plus a DVR marker. Child rows show the start
 * time and name, a colour and icon state worked out from the current time, and a progress bar for
 * the program now running.
 */
package com.nortaro.tvhd;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TVGuideAdapter extends BaseExpandableListAdapter {
    /**
     * Formats start times as 24-hour hours and minutes, for example 19:05.
     */
    public final DateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.UK);
    public List channels;
    public Context context;
    /**
     * Holds one Boolean per channel at the same index as channels, where true means the channel
     * lists all its programs; it must stay the same length as channels, which notifyDataSetChanged
     * restores.
     */
    public List showAllPrograms;
    public long offset;

    public TVGuideAdapter(Context context, List channels, long offset) {
        this.context = context;
        this.channels = channels;
        this.offset = offset;
        showAllPrograms = new ArrayList();

        //make items hidden for all items

        for (int i = 0; i < channels.size(); i++) {
            this.showAllPrograms.add(false);
        }
    }

    /**
     * When a channel is collapsed, childPosition counts only programs whose end is not before now,
     * so position 0 is the first program still running or upcoming. For example, with programs
     * ending 18:00, 19:00 and 20:00 and the time now 18:30, position 0 returns the one ending at
     * 19:00. When all programs are shown, or no unfinished program sits at that position, the
     * position indexes the full program list directly.
     */
    @Override
    public TVGuideProgram getChild(int groupPosition, int childPosition) {
        //when the channel is collapsed, only programs that haven't ended yet are counted
        if (!(Boolean) this.showAllPrograms.get(groupPosition)) {
            int count = 0;
            //define current time
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            Date curDate = cal.getTime();
            for (TVGuideProgram program : (ArrayList<TVGuideProgram>) ((Channel) this.channels.get(groupPosition)).getPrograms()) {
                // A program ending exactly now still counts, matching the test in
                // getChildrenCount.
                if (!program.getEndDate().before(curDate)) {
                    if (count == childPosition) {
                        return program;
                    }
                    count++;
                }
            }
        }
        return (TVGuideProgram) ((Channel) this.channels.get(groupPosition)).getPrograms().get(childPosition);
    }

    /**
     * Every child and group id is 0, consistent with hasStableIds returning false.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is inflated only when no recycled view is passed in; the later steps set
            // text colour, icon visibility, icon image and progress visibility on every path, so a
            // reused row picks up this program's state.
            convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_program, null);
        }
        final TVGuideProgram program = getChild(groupPosition, childPosition);
        final Channel group = (Channel) this.channels.get(groupPosition);

        Calendar cal = Calendar.getInstance();
        cal.setTime(program.StartDate);
        Date date = cal.getTime();

        TextView timeView = (TextView) convertView.findViewById(R.id.title_textView);
        TextView itemView = (TextView) convertView.findViewById(R.id.content_textView);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.thumbnail_imageView);
        RoundCornerProgressBar progressView = (RoundCornerProgressBar) convertView.findViewById(R.id.progressBar);

        timeView.setText(this.dateFormat.format(date));
        itemView.setText(program.getName());

        //define current time
        Calendar curTime = Calendar.getInstance();
        curTime.setTime(new Date());
        Date curDate = curTime.getTime();

//check for yesterday
        curTime.add(Calendar.HOUR_OF_DAY, -24);
        // curDate was taken before the calendar moved back 24 hours, so curDate stays at now and
        // prevDay is exactly one day earlier.
        Date prevDay = curTime.getTime();

        // On channels without DVR, programs that have ended are greyed out and their icon is
        // hidden. On DVR channels the cut-off is instead whether the program started within the
        // last 24 hours, so programs from the past day stay white and keep a visible icon.
        if (!group.DVR) {
            if (program.getEndDate().before(curDate)) {
                itemView.setTextColor(Color.GRAY);
            } else {
                itemView.setTextColor(Color.WHITE);
            }
        } else {
            // DVR set correct color
            if (program.getStartDate().after(prevDay)) {
                itemView.setTextColor(Color.WHITE);
            } else {
                itemView.setTextColor(Color.GRAY);
            }
        }

        if (!group.DVR) {
            // NON DVR
            if (program.getEndDate().before(curDate)) {
                // hide icon for channels w/o archive
                imageView.setVisibility(View.INVISIBLE);
            }
            else {
                imageView.setVisibility(View.VISIBLE);
            }
        }
        else {
            //set correct icon
            if (program.getStartDate().after(prevDay)) {
                imageView.setVisibility(View.VISIBLE);
            }
            else {
                imageView.setVisibility(View.INVISIBLE);
            }
        }


        // highlight running program
        if (program.getEndDate().after(curDate) && program.getStartDate().before(curDate)) {
            progressView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.circle_half_full);

            //progress variables
            progressView.setProgressBackgroundColor(Color.parseColor("#808080"));
            long duration=program.getEndDate().getTime()-program.getStartDate().getTime();
            // определяем процент завершенности передачи
            long currentTime=curDate.getTime()-program.getStartDate().getTime();
            // Converts elapsed milliseconds to a whole percentage; for example, a 20:00 to 21:00
            // program at 20:45 gives 2,700,000 * 100 / 3,600,000 = 75.
            currentTime=currentTime*100/duration;
            if (currentTime <= 100 && currentTime >= 0) {

                // Percentages 0 to 29 take the first colour, 30 to 69 the second, and 70 to 100
                // the third; the bar is then set to that percentage.
                if (currentTime >= 0 && currentTime< 30) {
                    progressView.setProgressColor(Color.parseColor("#00cc00"));
                } else if (currentTime>=30 && currentTime< 70 ) {
                    progressView.setProgressColor(Color.parseColor("#ffd11a"));
                } else {
                    progressView.setProgressColor(Color.parseColor("#ff0000"));
                }

                progressView.setProgress(currentTime);
            }

        } else {
            progressView.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.circle);
        }
        // This runs after the running-program branch, so on DVR channels it decides the icon. A
        // half-full circle marks any program that started within the past 24 hours, whether
        // running or finished, and a plain circle marks future or older programs.
        if (group.DVR) {

            // Check for program archive availability
            //if at least minute of this program goes to archive add circle icon
            if (program.getStartDate().before(curDate) && program.getStartDate().after(prevDay)) {
                imageView.setImageResource(R.drawable.circle_half_full);
            } else {
                imageView.setImageResource(R.drawable.circle);
            }
        }
        return convertView;
    }

    /**
     * The collapsed count is capped at 3 over programs that have not ended yet, matching getChild.
     */
    public int getChildrenCount(int groupPosition) {
        // A null channel list, or a channel whose program list is null, yields no children.
        if (this.channels == null || ((Channel) this.channels.get(groupPosition)).getPrograms() == null) {
            return 0;
        }
        if (((Boolean) this.showAllPrograms.get(groupPosition)).booleanValue()) {
            return ((Channel) this.channels.get(groupPosition)).getPrograms().size();
        }
        // E.g. 10 programs with 8 already ended: this returns 2, the unfinished ones getChild finds.
        Date curDate = new Date();
        int count = 0;
        for (TVGuideProgram program : (ArrayList<TVGuideProgram>) ((Channel) this.channels.get(groupPosition)).getPrograms()) {
            if (!program.getEndDate().before(curDate)) {
                count++;
            }
        }
        return Math.min(3, count);
    }

    public Channel getGroup(int groupPosition) {
        return (Channel) this.channels.get(groupPosition);
    }

    public int getGroupCount() {
        if (this.channels == null) {
            return 0;
        }
        return this.channels.size();
    }

    public long getGroupId(int groupPosition) {
        return 0;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Header views are recycled; the name, DVR marker and logo-versus-name visibility are
            // set again on every call.
            convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_header, null);
        }
        TextView channelView = (TextView) convertView.findViewById(R.id.channelTitle);
        ImageView channelIcon = (ImageView) convertView.findViewById(R.id.channelIcon);
        ImageView dvrView = (ImageView) convertView.findViewById(R.id.dvrAvailable);


        channelView.setText(((Channel) getGroup(groupPosition)).getName());

        // Устанавливаем логотипы каналов, если не предусмотрено отображение текста вместо него
        if (((Channel) getGroup(groupPosition)).Image!=null) {
            channelIcon.setImageResource(((Channel) getGroup(groupPosition)).Image);
        }


        // The DVR marker is shown only for DVR channels and is removed from the layout otherwise.
        if (((Channel) getGroup(groupPosition)).DVR) {
            dvrView.setVisibility(View.VISIBLE);
        }
        else {
            dvrView.setVisibility(View.GONE);
        }

        //отображаем логотип или его текстовое представление
        if (!((Channel) getGroup(groupPosition)).IsPrivate) {
            channelView.setVisibility(View.GONE);
            channelIcon.setVisibility(View.VISIBLE);
        } else {
            channelView.setVisibility(View.VISIBLE);
            channelIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Rebuilds the flags when the channel count has changed, which resets every channel to
     * collapsed. If the count is unchanged, the existing flags are kept even when the channels
     * themselves were replaced. This runs before the base notification so that getChildrenCount
     * never reads a flag list shorter than channels.
     */
    public void notifyDataSetChanged() {
        if (this.showAllPrograms.size() != this.channels.size()) {
            this.showAllPrograms.clear();
            for (int i = 0; i < this.channels.size(); i++) {
                this.showAllPrograms.add(false);
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * Switches one channel between listing all its programs and listing up to three unfinished
     * ones; the next calls to getChildrenCount and getChild for that group reflect the change.
     */
    public void toggleProgramVisibility(int position) {
        this.showAllPrograms.set(position, Boolean.valueOf(!((Boolean) this.showAllPrograms.get(position)).booleanValue()));
    }
}
