/*
 * Same channel preview adapter as PreviewCustomAdapter, but it inflates the larger
 * gvpreviewitembig layout. Each getView builds a fresh tile: the channel logo from a drawable
 * resource id, the name of the program whose start and end dates enclose the current time, and a
 * thumbnail loaded by an ImageDownloaderTask. The position doubles as the item id.
 */
package com.nortaro.onto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PreviewCustomAdapterBig extends BaseAdapter {

    private List<Channel> channels;
    private LayoutInflater inflater;
    private Date currentTime;

    // Конструктор
    public PreviewCustomAdapterBig(Context context, List<Channel> channels, long dateInSec) {
        this.channels = channels;

        inflater = LayoutInflater.from(context);
    }

    // Количество элементов
    @Override
    public int getCount() {
        return channels.size();
    }

    // Элемент по позиции
    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    // Id по позиции
    @Override
    public long getItemId(int position) {
        return position;
    }

    // Пункт списка

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Используем созданные, ранее разметки
        View view = inflater.inflate(R.layout.gvpreviewitembig, null);

        // Holds views in the smaller adapter's ViewHolder, so the gvpreviewitembig layout must
        // provide the logo and currentProgram ids; thumbImage may be absent, as checked below.
        PreviewCustomAdapter.ViewHolder viewHolder = new PreviewCustomAdapter.ViewHolder();

        viewHolder.logoView = view.findViewById(R.id.logo);
        viewHolder.currentProgramView = view.findViewById(R.id.currentProgram);
        viewHolder.thumbView = view.findViewById(R.id.thumbImage);

        Date currentDate = new Date();
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(currentDate);

        currentTime = currentCalendar.getTime();

        Channel channel = (Channel) channels.get(position);

        // getImage is cast to int, so every channel shown here must carry a drawable resource id
        // rather than a file name.
        viewHolder.logoView.setImageResource((int) channel.getImage());

        if(channel.getPrograms().size() != 0){
            for (TVGuideProgram tvGuideProgram : channel.getPrograms()) {
                if(currentTime != null) {
                    // The comparison is strict before/after; with overlapping programs the last
                    // matching one in the list is shown.
                    if (currentTime.after(tvGuideProgram.StartDate) && currentTime.before(tvGuideProgram.EndDate)) {
                        viewHolder.currentProgramView.setText(tvGuideProgram.Name);
                    }
                }
            }

        }

        if (viewHolder.thumbView != null) {
            new ImageDownloaderTask(viewHolder.thumbView).execute(channel.getThumbPreviewImage());
        }

        return view;
    }

    static class ViewHolder {
    }
}
