/*
 * Same tile logic as PreviewCustomAdapter, but inflating the larger gvpreviewitembig layout. That
 * layout must hold a logo view, while a missing thumbImage just skips the download. The empty
 * ViewHolder here goes unused because getView fills PreviewCustomAdapter.ViewHolder instead.
 */
package com.nortaro.ontz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nortaro.tvhd.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PreviewCustomAdapterBig extends BaseAdapter
{
    private Date currentTime;
    private List channels;
    private LayoutInflater inflater;

    public PreviewCustomAdapterBig(Context c, List _channels, long _currentTimeMilis)
    {
        channels = _channels;
        inflater = LayoutInflater.from(c);
    }
    static class ViewHolder
    {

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
        convertView = inflater.inflate(R.layout.gvpreviewitembig, null);

        final PreviewCustomAdapter.ViewHolder holder = new PreviewCustomAdapter.ViewHolder();

        holder.logo = convertView.findViewById(R.id.logo);
        holder.currentProgram = convertView.findViewById(R.id.currentProgram);
        holder.thumbImage = convertView.findViewById(R.id.thumbImage);


        // A Calendar set to a fresh Date gives back that same instant, so currentTime is simply
        // now, taken again for each tile.
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        currentTime = c.getTime();

        final Channel chan = (Channel) channels.get(position);
        // Assumes a drawable-based Channel, since getImage returns a resource id only in that
        // case.
        holder.logo.setImageResource((Integer)chan.getImage());

        if (chan.getPrograms().size() != 0)
        {
            ArrayList progs = chan.getPrograms();
            for (TVGuideProgram p : (ArrayList<TVGuideProgram>) progs)
            {
                // Only a program that started strictly before and ends strictly after the current
                // moment sets the text; with no match the text keeps the layout's default.
                if (currentTime != null && currentTime.after(p.StartDate) && currentTime.before(p.EndDate))
                    holder.currentProgram.setText(p.Name);

            }
        }
        if (holder.thumbImage != null)
        {
            ImageDownloaderTask itask = new ImageDownloaderTask(holder.thumbImage);
            itask.execute(chan.getThumbPreviewImage());
        }

        return convertView;
    }

}
