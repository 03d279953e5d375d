/*
 * Works like PreviewCustomAdapter but inflates the larger gvpreviewitembig layout and reuses
 * PreviewCustomAdapter.ViewHolder. Each getView call builds a new row that shows the logo, the
 * name of the programme whose interval contains the current time, and a thumbnail requested
 * through DownloadImageTask.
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

// класс работы адаптера расширенного предварительного просмотра каналов ТВ
public class PreviewCustomAdapterBig extends BaseAdapter {
    private List<Channel> channels;
    private LayoutInflater inflater;
    private Date currentDate;

    public PreviewCustomAdapterBig(Context context, List<Channel> channels, long currentTime) {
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
        view = inflater.inflate(R.layout.gvpreviewitembig, null);
        PreviewCustomAdapter.ViewHolder holder = new PreviewCustomAdapter.ViewHolder();
        holder.logo = view.findViewById(R.id.logo);
        holder.currentProgram = view.findViewById(R.id.currentProgram);
        holder.thumbImage = view.findViewById(R.id.thumbImage);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        currentDate = calendar.getTime();

        Channel channel = channels.get(i);
        // Throws ClassCastException for channels built with the local-image constructor, since
        // getImage then returns a String.
        holder.logo.setImageResource((Integer) channel.getImage());

        if (channel.getPrograms().size() != 0)
            for (TVGuideProgram program : channel.getPrograms())
                if (currentDate != null && currentDate.after(program.StartDate) && currentDate.before(program.EndDate)) {
                    holder.currentProgram.setText(program.Name);
                }

        // If the layout lacks thumbImage, no download is started.
        if (holder.thumbImage != null)
            new DownloadImageTask(holder.thumbImage).execute(channel.getThumbPreviewImage());

        return view;
    }
}
