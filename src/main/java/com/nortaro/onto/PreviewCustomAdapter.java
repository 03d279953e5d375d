/*
 * Feeds a grid or list of channel preview tiles from a list of Channel objects. getView inflates a
 * gvpreviewitem layout for each call and shows the channel's logo resource. It writes the name of
 * the program airing at this moment into the text view and starts an ImageDownloaderTask that
 * fills the thumbnail asynchronously. Item ids are simply positions, so they change whenever the
 * list order changes.
 */
package com.nortaro.onto;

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

public class PreviewCustomAdapter extends BaseAdapter {

    private List<Channel> channels;
    private LayoutInflater inflater;
    /**
     * Overwritten with the current clock on each getView call; it carries nothing from one row to
     * the next.
     */
    private Date currentTime;

    // Конструктор
    public PreviewCustomAdapter(Context context, List<Channel> channels, long dateInSec) {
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
        View view = inflater.inflate(R.layout.gvpreviewitem, null);

        PreviewCustomAdapter.ViewHolder viewHolder = new PreviewCustomAdapter.ViewHolder();

        viewHolder.logoView = view.findViewById(R.id.logo);
        viewHolder.currentProgramView = view.findViewById(R.id.currentProgram);
        viewHolder.thumbView = view.findViewById(R.id.thumbImage);

        Date currentDate = new Date();
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(currentDate);

        // Going through Calendar yields the same instant as new Date(); this is the reference time
        // for the program match below.
        currentTime = currentCalendar.getTime();

        Channel channel = (Channel) channels.get(position);

            viewHolder.logoView.setImageResource((int) channel.getImage());

            if(channel.getPrograms().size() != 0){
            for (TVGuideProgram tvGuideProgram : channel.getPrograms()) {
                if(currentTime != null) {
                    // Both bounds are strict, so a program that started at exactly this
                    // millisecond is not matched. When several programs match, the last in list
                    // order wins; when none match, the text keeps whatever the layout sets.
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

    // Класс "обертка"для всех View, которые находятся в пункте списка
    static class ViewHolder {
        ImageView logoView;
        TextView currentProgramView;
        ImageView thumbView;
    }
}
