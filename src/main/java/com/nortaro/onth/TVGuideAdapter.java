/*
 * Feeds an expandable list in which each group is a channel and each child is one of that
 * channel's programs. A per-group flag in showAllPrograms chooses what a group lists: every
 * program, or a collapsed view of at most three programs that have not ended at a reference time.
 * That reference time is the device clock shifted by whole hours chosen by offset.
 * getChildrenCount and getChild apply the same filter so that child positions agree. Callers flip
 * a flag with toggleProgramVisibility and then call notifyDataSetChanged, which also resizes the
 * flags when the channel count changes.
 */
package com.nortaro.onth;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TVGuideAdapter extends BaseExpandableListAdapter {

    private static class ChildHolder {

        private TextView view;

        ChildHolder(View view) {
            this.view = (TextView) view;
        }
    }

    private static class GroupHolder {

        private TextView view;

        GroupHolder(View view) {
            this.view = (TextView) view;
        }
    }

    /**
     * Holds one flag per channel, indexed by group position: true shows every program and false
     * shows the collapsed view. Its size must match the channel list, or the get calls throw.
     */
    public List<Boolean> showAllPrograms;
    /**
     * Short time format of the default locale, used for the start time in each child row.
     */
    private final DateFormat dateFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
    private Context context;
    private List<Channel> channels;
    /**
     * Chooses an hour shift. A value of 2 moves the reference time forward one hour, 4 to 11 move
     * it back by offset minus 3 hours, and any other value leaves it unchanged. Displayed start
     * times move the opposite way.
     */
    private long offset;

    public TVGuideAdapter(Context context, List<Channel> channels, long offset) {
        this.context = context;
        this.channels = channels;
        this.offset = offset;

        // Every group starts collapsed.
        showAllPrograms = new ArrayList<>();
        for (int i = 0; i < channels.size(); i++) {
            showAllPrograms.add(false);
        }
    }

    @Override
    public TVGuideProgram getChild(int groupPosition, int childPosition) {
        // In a collapsed group, returns the childPosition-th program whose end is not before the
        // reference time. With programs ending at 10:00, 12:00 and 14:00 and a reference of 11:00,
        // child 0 is the one ending at 12:00.
        if (!showAllPrograms.get(groupPosition)) {
            Date now = referenceTime();
            int validCount = 0;

            // If fewer programs qualify than childPosition plus one, the loop ends and the raw
            // index below is used.
            for(TVGuideProgram p : channels.get(groupPosition).getPrograms()) {
                if (!p.getEndDate().before(now)) {
                    if (validCount == childPosition) {
                        return p;
                    }
                    ++validCount;
                }
            }
        }

        // Used when the group shows all programs. It returns the program at the raw index.
        return channels.get(groupPosition).getPrograms().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child gets id 0; hasStableIds returns false, so the list does not depend on these
        // ids.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // Custom View for Programmes
        if (convertView == null) {
            // Rows are inflated without a parent and reused through convertView, and the views are
            // looked up again on each bind.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.tvguidelist_item_child, null);
        }

        TVGuideProgram program = getChild(groupPosition, childPosition);
        // The displayed start is the program start shifted opposite to the reference time. For
        // example, offset 6 adds 3 hours, so a 20:00 start shows as 23:00.
        Calendar c = Calendar.getInstance();
        c.setTime(program.StartDate);
        if (offset == 2) {
            c.add(Calendar.HOUR_OF_DAY, -1);
        } else if (offset == 4) {
            c.add(Calendar.HOUR_OF_DAY, 1);
        } else if (offset == 5) {
            c.add(Calendar.HOUR_OF_DAY, 2);
        } else if (offset == 6) {
            c.add(Calendar.HOUR_OF_DAY, 3);
        } else if (offset == 7) {
            c.add(Calendar.HOUR_OF_DAY, 4);
        } else if (offset == 8) {
            c.add(Calendar.HOUR_OF_DAY, 5);
        } else if (offset == 9) {
            c.add(Calendar.HOUR_OF_DAY, 6);
        } else if (offset == 10) {
            c.add(Calendar.HOUR_OF_DAY, 7);
        } else if (offset == 11) {
            c.add(Calendar.HOUR_OF_DAY, 8);
        }
        Date startTime = c.getTime();
        TextView programTitle = (TextView) convertView.findViewById(R.id.childItemProgramTime);
        TextView programName = (TextView) convertView.findViewById(R.id.childItemProgramName);
        final ImageView bell = (ImageView) convertView.findViewById(R.id.bell);

        programTitle.setText(dateFormat.format(startTime));

        programName.setText(program.getName());

        // Builds the same instant as referenceTime(): the current clock shifted by offset, so
        // offset 2 adds one hour.
        Calendar ca = Calendar.getInstance();
        ca.setTime(new Date());
        if (offset == 2) {
            ca.add(Calendar.HOUR_OF_DAY, 1);
        } else if (offset == 4) {
            ca.add(Calendar.HOUR_OF_DAY, -1);
        } else if (offset == 5) {
            ca.add(Calendar.HOUR_OF_DAY, -2);
        } else if (offset == 6) {
            ca.add(Calendar.HOUR_OF_DAY, -3);
        } else if (offset == 7) {
            ca.add(Calendar.HOUR_OF_DAY, -4);
        } else if (offset == 8) {
            ca.add(Calendar.HOUR_OF_DAY, -5);
        } else if (offset == 9) {
            ca.add(Calendar.HOUR_OF_DAY, -6);
        } else if (offset == 10) {
            ca.add(Calendar.HOUR_OF_DAY, -7);
        } else if (offset == 11) {
            ca.add(Calendar.HOUR_OF_DAY, -8);
        }
        Date moscowNow = ca.getTime();

        // A program that ended before the reference time is greyed; one ending exactly at that
        // time stays white.
        if (program.getEndDate().before(moscowNow)) {
            programName.setTextColor(Color.GRAY);
        } else {
            programName.setTextColor(Color.WHITE);
        }

        // The bell shows only in an expanded group and only for a program whose start is not
        // before the reference time; collapsed groups never show it.
        if (!showAllPrograms.get(groupPosition)) {
            bell.setVisibility(View.INVISIBLE);
        } else {
            if (program.getStartDate().before(moscowNow)) {
                bell.setVisibility(View.INVISIBLE);
            } else {
                bell.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null channel list, or a channel with no program list, gives zero children.
        if(channels != null && channels.get(groupPosition).getPrograms() != null) {
            if(showAllPrograms.get(groupPosition)) {
                return channels.get(groupPosition).getPrograms().size();
            }
            // A collapsed group shows up to three: 10 unended programs give 3, 2 give 2. The
            // count uses only the unended programs, as getChild does.
            Date now = referenceTime();
            int unended = 0;
            for (TVGuideProgram p : channels.get(groupPosition).getPrograms()) {
                if (!p.getEndDate().before(now)) {
                    ++unended;
                }
            }
            return Math.min(3, unended);
        }
        return 0;
    }

    /**
     * Current device time shifted by offset: 2 adds one hour and 4 to 11 subtract offset minus 3,
     * so offset 7 subtracts 4 hours. Any other value returns the time unchanged.
     */
    private Date referenceTime() {
        Calendar c = Calendar.getInstance();
        if (offset == 2) {
            c.add(Calendar.HOUR_OF_DAY, 1);
        } else if (offset >= 4 && offset <= 11) {
            c.add(Calendar.HOUR_OF_DAY, -(int) (offset - 3));
        }
        return c.getTime();
    }

    @Override
    public Channel getGroup(int groupPosition) {
        return channels.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return channels == null ? 0 : channels.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Group rows cache their TextView in a GroupHolder tag, so reused rows skip the
            // lookup.
            convertView = LayoutInflater.from(context).inflate(R.layout.tvguidelist_item_group, parent, false);
            convertView.setTag(new GroupHolder(convertView));
        }

        GroupHolder holder = (GroupHolder) convertView.getTag();
        holder.view.setText(getGroup(groupPosition).getName());

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void notifyDataSetChanged() {
        // Flags are rebuilt, all false, only when the channel count has changed. Equal counts keep
        // each group's state even if the channels themselves differ.
        if (showAllPrograms.size() != channels.size()) {
            showAllPrograms.clear();
            for (int i = 0; i < channels.size(); i++) {
                showAllPrograms.add(false);
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * Flips one group's flag without notifying the list, so the list reflects it only after
     * notifyDataSetChanged. An out-of-range pos throws.
     */
    public void toggleProgramVisibility(int pos) {
        showAllPrograms.set(pos, !showAllPrograms.get(pos));
    }
}
