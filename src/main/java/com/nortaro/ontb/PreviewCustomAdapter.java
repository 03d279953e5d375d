/*
 * Feeds channel previews to a grid or list. Each row shows the channel logo, the name of the
 * programme airing now and a thumbnail handed to DownloadImageTask. getView inflates a fresh
 * gvpreviewitem view, reads the current time and then scans the channel's guide.
 */
package com.nortaro.ontb;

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

// класс работы адаптера предварительного просмотра каналов ТВ
public class PreviewCustomAdapter extends BaseAdapter {
    private List<Channel> channels;
    private LayoutInflater inflater;
    private Date currentDate;

    public PreviewCustomAdapter(Context context, List<Channel> channels, long currentTime) {
        this.channels = channels;
        this.inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return channels.size();
    }

    public Object getItem(int i) {
        return channels.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        // The recycled view passed in is not reused, so every call inflates a new row and starts a
        // new thumbnail task.
        view = inflater.inflate(R.layout.gvpreviewitem, null);
        ViewHolder holder = new ViewHolder();
        holder.logo = view.findViewById(R.id.logo);
        holder.currentProgram = view.findViewById(R.id.currentProgram);
        holder.thumbImage = view.findViewById(R.id.thumbImage);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        currentDate = calendar.getTime();

        Channel channel = channels.get(i);
        // The cast needs a channel built with the drawable-resource constructor; for a local-image
        // channel getImage returns a String and the cast throws ClassCastException.
        holder.logo.setImageResource((Integer) channel.getImage());

        if (channel.getPrograms().size() != 0)
            for (TVGuideProgram program : channel.getPrograms())
                if (currentDate != null && currentDate.after(program.StartDate) && currentDate.before(program.EndDate)) {
                    holder.currentProgram.setText(program.Name);
                }

        if (holder.thumbImage != null)
            new DownloadImageTask(holder.thumbImage).execute(channel.getThumbPreviewImage());

        return view;
    }

    static class ViewHolder {
        ImageView logo;
        TextView currentProgram;
        ImageView thumbImage;
    }
}
