/*
 * Same behaviour as PreviewCustomAdapter, but it inflates the gvpreviewitembig layout: a channel
 * logo, the program airing at an hour-shifted device time, and an asynchronously downloaded
 * thumbnail. Each getView call inflates a new view, recomputes the shifted time from offset, picks
 * the matching program and starts a download. The list is held by reference, so later changes to
 * it by the caller are shown on the next redraw.
 */
package com.nortaro.onth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PreviewCustomAdapterBig extends BaseAdapter {
    private List<Channel> listData;
    private LayoutInflater layoutInflater;
    /**
     * Same mapping as the smaller adapter: 2 means plus one hour, 4 to 11 mean minus offset-3
     * hours, and other values mean no shift.
     */
    private long offset;
    private Date currentMoscowDate;

    public PreviewCustomAdapterBig(Context context, List<Channel> listData, long offset) {
        this.listData = listData;
        layoutInflater = LayoutInflater.from(context);
        this.offset = offset;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as id, so ids are not stable across list changes.
        return position;
    }

    static class ViewHolder {
        ImageView logo;
        ImageView imageView;
        TextView currentProgramView;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Uses PreviewCustomAdapter's holder type, which has the same fields and can be reached
        // because both classes share a package.
        PreviewCustomAdapter.ViewHolder holder;

        // convertView is always replaced by a fresh inflation, so views are not recycled while
        // scrolling.
        convertView = layoutInflater.inflate(R.layout.gvpreviewitembig, null);

        holder = new PreviewCustomAdapter.ViewHolder();
        holder.logo = (ImageView) convertView.findViewById(R.id.logo);
        holder.currentProgramView = (TextView) convertView.findViewById(R.id.currentProgram);
        holder.imageView = (ImageView) convertView.findViewById(R.id.thumbImage);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        if (offset == 2) calendar.add(Calendar.HOUR_OF_DAY, +1);
        if (offset == 4) calendar.add(Calendar.HOUR_OF_DAY, -1);
        if (offset == 5) calendar.add(Calendar.HOUR_OF_DAY, -2);
        if (offset == 6) calendar.add(Calendar.HOUR_OF_DAY, -3);
        if (offset == 7) calendar.add(Calendar.HOUR_OF_DAY, -4);
        if (offset == 8) calendar.add(Calendar.HOUR_OF_DAY, -5);
        if (offset == 9) calendar.add(Calendar.HOUR_OF_DAY, -6);
        if (offset == 10) calendar.add(Calendar.HOUR_OF_DAY, -7);
        if (offset == 11) calendar.add(Calendar.HOUR_OF_DAY, -8);
        currentMoscowDate = calendar.getTime();

        Channel channel = (Channel) getItem(position);
        // Expects an Integer drawable id from getImage; other types fail the cast.
        holder.logo.setImageResource((Integer) channel.getImage());
        if (channel.getPrograms().size() != 0) {
            for (TVGuideProgram program : channel.getPrograms()) {
                // Start and end are exclusive; when programs overlap, the last match wins, and
                // with no match the layout's text stays.
                if (null != currentMoscowDate  && currentMoscowDate.after(program.StartDate) && currentMoscowDate.before(program.EndDate)) {
                    holder.currentProgramView.setText(program.Name);
                }
            }
        }

        // A download task starts for every built cell, so scrolling back refetches the thumbnail.
        if (holder.imageView != null) {
            ImageDownloaderTask downloader = new ImageDownloaderTask(holder.imageView);
            downloader.execute(channel.getThumbPreviewImage());
        }

        return convertView;
    }
}
