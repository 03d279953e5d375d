/*
 * Adapter that turns a list of Channel objects into preview tiles, each showing the channel logo,
 * the name of the program on air now and a thumbnail downloaded by ImageDownloaderTask. getView
 * inflates a fresh gvpreviewitem view on every call and starts a new thumbnail download for it,
 * reading the current time again for each tile.
 */
package com.nortaro.ontz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortaro.tvhd.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PreviewCustomAdapter extends BaseAdapter
{
    private Date currentTime;
    private LayoutInflater inflater;
    private List channels;

    public PreviewCustomAdapter(Context c, List _channels, long _currentTimeMilis)
    {
        channels = _channels;
        inflater = LayoutInflater.from(c);
    }

    static class ViewHolder
    {
        ImageView logo;
        ImageView thumbImage;
        TextView currentProgram;
    }

    @Override
    public int getCount()
    {
        return channels.size();
    }

    @Override
    public Object getItem(int position)
    {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        convertView = inflater.inflate(R.layout.gvpreviewitem, null);

        ViewHolder holder = new ViewHolder();
        holder.logo = convertView.findViewById(R.id.logo);
        holder.currentProgram = convertView.findViewById(R.id.currentProgram);
        holder.thumbImage = convertView.findViewById(R.id.thumbImage);

        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        currentTime = c.getTime();

        final Channel chan = (Channel) channels.get(position);
        // The cast to Integer needs a channel built with a drawable resource id; a stream-based
        // channel returns a String here.
        holder.logo.setImageResource((Integer)chan.getImage());

        if (chan.getPrograms().size() != 0)
        {
            ArrayList progs = chan.getPrograms();
            for (TVGuideProgram p : (ArrayList<TVGuideProgram>) progs)
            {
                // Bounds are exclusive: for a program from 20:00 to 21:00, a tile built exactly at
                // 20:00 shows no current program, and when programs overlap the last match in the
                // list wins.
                if (currentTime != null && currentTime.after(p.StartDate) && currentTime.before(p.EndDate))
                    holder.currentProgram.setText(p.Name);
            }
        }
        if (holder.thumbImage != null)
        {
            // Each call starts its own download, so rebinding the same channel fetches the
            // thumbnail again.
            ImageDownloaderTask itask = new ImageDownloaderTask(holder.thumbImage);
            itask.execute(chan.getThumbPreviewImage());
        }

        return convertView;
    }

}
