/*
 * Feeds an expandable list in which each group row is a channel and each child row is one of its
 * programs, with a per-channel flag choosing between a compact view and the full schedule. While a
 * channel's flag in showAllPrograms is false, getChildrenCount reports at most three programs that
 * have not ended, and getChild skips ended programs so its positions line up with that count.
 * getChildView colours each row, picks a bell or play icon and draws a progress bar for the
 * program airing now. DVR channels are judged by a 24-hour look-back instead of by end time.
 * toggleProgramVisibility flips a flag, and notifyDataSetChanged keeps the flag list the same
 * length as the channel list.
 */
package com.nortaro.onto;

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

    private Context context;
    private List<Channel> channels;
    /**
     * One flag per channel, indexed by group position: false means compact mode and true means
     * every program is listed. Its length must match channels, or the index lookups in the child
     * methods fail.
     */
    public List<Boolean> showAllPrograms;
    /**
     * Fixed 24-hour hours:minutes pattern with the UK locale, so 9:05 pm shows as 21:05 whatever
     * the device settings.
     */
    private final DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.UK);

    /**
     * channels must be non-null here because its size sets the length of the flag list, and every
     * channel starts in compact mode.
     */
    public TVGuideAdapter(Context context, List<Channel> channels, long time) {
        this.context = context;
        this.channels = channels;
        showAllPrograms = new ArrayList<>();
        for (int i=0; i< channels.size(); i++) {
            showAllPrograms.add(false);
        }
    }

    @Override
    public TVGuideProgram getChild(int groupPosition, int childPosition) {
        // In compact mode, positions count only programs whose end is not before now, so position
        // 0 is the first unfinished program. If the loop finds no match, control falls through to
        // a plain lookup in the full list.
        if(!showAllPrograms.get(groupPosition)) {
            int i = 0;
            Calendar cal = Calendar.getInstance();
            cal.setTime(new java.util.Date());
            Date currentTime = cal.getTime();
            for (TVGuideProgram currentProgram : channels.get(groupPosition).getPrograms()) {
                if (currentProgram.getEndDate().before(currentTime)) continue;
                if (i == childPosition) {
                    return currentProgram;
                }
                i++;
            }
        }
            // In full mode the position maps directly onto the channel's program list.
            return channels.get(groupPosition).getPrograms().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child and group id is 0, and hasStableIds returns false, so the list does not rely
        // on ids.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // A recycled row is reused when one is passed in, and a new layout is inflated only when
        // convertView is null.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.tvguidelist_item_child, null);
        }
        TVGuideProgram childTVGuideProgram = getChild(groupPosition, childPosition);
        Channel parentChannel = channels.get(groupPosition);
        Calendar cal = Calendar.getInstance();
        cal.setTime(childTVGuideProgram.StartDate);
        Date datePublication = cal.getTime();

        TextView textPublication = (TextView) convertView.findViewById(R.id.childItemProgramTime);
        TextView textTitle = (TextView) convertView.findViewById(R.id.childItemProgramName);
        ImageView bellImageView = (ImageView) convertView.findViewById(R.id.bell);
        RoundCornerProgressBar progress1 = (RoundCornerProgressBar) convertView.findViewById(R.id.progress_1);

        textPublication.setText(timeFormat.format(datePublication));
        textTitle.setText(childTVGuideProgram.getName());

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(new java.util.Date());
        Date currentTime = cal2.getTime();
        // cal2 already holds now, so stepping back 24 hours gives the DVR cut-off while
        // currentTime keeps the unshifted instant.
        cal2.add(Calendar.HOUR_OF_DAY, -24);
        Date oneDayAgo = cal2.getTime();

        // Non-DVR channels grey out programs that have ended. DVR channels keep white any program
        // that started within the last 24 hours or starts later, and grey the older ones.
        if(!parentChannel.DVR) {
            if(childTVGuideProgram.getEndDate().before(currentTime)) {
                textTitle.setTextColor(Color.GRAY);
            } else {
                textTitle.setTextColor(Color.WHITE);
            }
        } else {
            if(childTVGuideProgram.getStartDate().after(oneDayAgo)) {
                textTitle.setTextColor(Color.WHITE);
            } else {
                textTitle.setTextColor(Color.GRAY);
            }
        }

        // Bell visibility follows the same rule as the title colour, so a greyed row never shows
        // the icon.
        if(!parentChannel.DVR) {
            if(childTVGuideProgram.getEndDate().before(currentTime)) {
                bellImageView.setVisibility(View.INVISIBLE);
            } else {
                bellImageView.setVisibility(View.VISIBLE);
            }
        } else {
            if(childTVGuideProgram.getStartDate().after(oneDayAgo)) {
                bellImageView.setVisibility(View.VISIBLE);
            } else {
                bellImageView.setVisibility(View.INVISIBLE);
            }
        }

        // The test is strict on both ends, so inside this branch the duration is positive and the
        // division cannot be by zero. Example: a 20:00–21:00 program at 20:45 gives (45 min × 100)
        // / 60 min = 75, which falls in the top colour band.
        if(childTVGuideProgram.getEndDate().after(currentTime) && childTVGuideProgram.getStartDate().before(currentTime)) {
            //Ongoing program: show its progress.
            progress1.setVisibility(View.VISIBLE);
            bellImageView.setImageResource(R.drawable.play);
            progress1.setProgressBackgroundColor(Color.parseColor("#808080"));
            long progressBarPercentage;
            long ProgramDuration = childTVGuideProgram.getEndDate().getTime() - childTVGuideProgram.getStartDate().getTime();
            progressBarPercentage = ((currentTime.getTime() - childTVGuideProgram.getStartDate().getTime()) * 100) / ProgramDuration;

            if(progressBarPercentage > 100 || progressBarPercentage < 0) {
                //Out-of-range progress is not shown.
            } else {
                // Below 30 percent uses the first colour, 30 up to but not including 70 uses the
                // second, and 70 or more uses the third.
                if(progressBarPercentage >= 0 && progressBarPercentage < 30) {
                    progress1.setProgressColor(Color.parseColor("#00cc00"));
                } else if(progressBarPercentage >= 30 && progressBarPercentage < 70) {
                    progress1.setProgressColor(Color.parseColor("#ffd11a"));
                } else {
                    progress1.setProgressColor(Color.parseColor("#ff0000"));
                }
                progress1.setProgress(progressBarPercentage);
            }
        } else {
            // Rows not airing now hide the bar completely and go back to the bell, because a
            // recycled view may still carry the play state from another row.
            progress1.setVisibility(View.GONE);
            bellImageView.setImageResource(R.drawable.bell);
        }

        // This runs after the ongoing-program block and overrides its icon for DVR channels. Play
        // shows only when the start lies within the past 24 hours, so a program that started
        // earlier than that shows the bell even while it is still airing.
        if(parentChannel.DVR) {
            if(childTVGuideProgram.getStartDate().before(currentTime) && childTVGuideProgram.getStartDate().after(oneDayAgo)) {
                bellImageView.setImageResource(R.drawable.play);
            } else {
                bellImageView.setImageResource(R.drawable.bell);
            }
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A missing channel list, or a channel with no program list, gives zero rows.
        if(channels == null || channels.get(groupPosition).getPrograms() == null) return 0;
        if(showAllPrograms.get(groupPosition)) {
            return channels.get(groupPosition).getPrograms().size();
        }
        // Compact mode reports up to three rows, counting only programs that have not ended.
        Date currentTime = new Date();
        int count = 0;
        for (TVGuideProgram currentProgram : channels.get(groupPosition).getPrograms()) {
            if (!currentProgram.getEndDate().before(currentTime)) count++;
        }
        // Example: five programs with two already ended leave three unfinished, so three rows;
        // with only one unfinished, one row.
        return Math.min(count, 3);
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
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.tvguidelist_item_group, null);
        }

        TextView channelName = (TextView) convertView.findViewById(com.nortaro.tvhd.R.id.name);
        ImageView channelImage = (ImageView) convertView.findViewById(R.id.logo);
        ImageView dvr = (ImageView) convertView.findViewById(R.id.a);

        channelName.setText(getGroup(groupPosition).getName());
        // The logo is set only when Image is non-null, so for a channel without one, a recycled
        // row keeps whatever logo it showed last.
        if(getGroup(groupPosition).Image != null) {
            channelImage.setImageResource(getGroup(groupPosition).Image);
        }
        // The view with id a is shown only for DVR channels.
        if(getGroup(groupPosition).DVR) {
            dvr.setVisibility(View.VISIBLE);
        } else {
            dvr.setVisibility(View.GONE);
        }

        // Non-private channels show their logo and hide the name, and private ones do the reverse.
        if(!getGroup(groupPosition).IsPrivate) {
            channelName.setVisibility(View.GONE);
            channelImage.setVisibility(View.VISIBLE);
        } else {
            channelName.setVisibility(View.VISIBLE);
            channelImage.setVisibility(View.GONE);
        }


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
        // The flags are rebuilt only when the channel count has changed, which resets every
        // channel to compact mode. This runs before the superclass call so the list never re-reads
        // child counts against a flag list of the wrong length.
        if(showAllPrograms.size() != channels.size()) {
            showAllPrograms.clear();
            for (int i = 0; i < channels.size(); i++) {
                showAllPrograms.add(false);
            }
        }
        super.notifyDataSetChanged();
    }

    private static class GroupHolder {
    }

    private static class ChildHolder {
    }


    /**
     * Flips one channel between compact and full mode. It does not notify the list itself, so the
     * caller must call notifyDataSetChanged before the new child count appears.
     */
    public void toggleProgramVisibility(int groupPosition) {
        Boolean b = showAllPrograms.get(groupPosition);
        showAllPrograms.set(groupPosition, !b);
    }
}
