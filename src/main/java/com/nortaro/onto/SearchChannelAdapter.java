/*
 * Backs a searchable channel list. The constructor takes a full snapshot of the channels, and
 * filter rebuilds the visible list from it by case-insensitive substring match on the name, then
 * notifies the attached view. getView inflates a search_item row for each position, always shows
 * the channel name and, when there is one, an icon taken either from a drawable resource id or
 * from a file under the app's files/icons directory. getChannels returns the visible list itself,
 * not a copy.
 */
package com.nortaro.onto;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SearchChannelAdapter extends BaseAdapter {

    /**
     * Unfiltered snapshot copied once in the constructor; later changes to the caller's list are
     * not reflected in filtering.
     */
    private ArrayList<Channel> allChannels;
    /**
     * The very list passed to the constructor, so filter clears and refills the caller's list in
     * place.
     */
    public ArrayList<Channel> mChannels;
    private LayoutInflater inflater;
    private Context context;

    /**
     * The channel name and the query are lower-cased before matching. An empty or null query shows
     * every channel again.
     */
    public void filter(CharSequence charSequence) {
        ArrayList<Channel> filteredList = new ArrayList<>();

        if (!TextUtils.isEmpty(charSequence)) {
            for (Channel channel : allChannels) {
                // Example: the query "NEWS" against the name "World News" becomes "news" in "world
                // news" and matches.
                if (channel.getName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                    filteredList.add(channel);
                }
            }
        } else {
            filteredList.addAll(allChannels);
        }

        mChannels.clear();
        mChannels.addAll(filteredList);

        notifyDataSetChanged();

        // Clearing the temporary list does not affect mChannels, because addAll already copied its
        // references there.
        filteredList.clear();
    }

    public ArrayList<Channel> getChannels() {
        return mChannels;
    }

    // Конструктор
    public SearchChannelAdapter(Context context, ArrayList<Channel> channels) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        mChannels = channels;
        allChannels = new ArrayList<>();
        allChannels.addAll(mChannels);
    }

    // Количество элементов
    @Override
    public int getCount() {
        return mChannels.size();
    }

    // Элемент по позиции
    @Override
    public Object getItem(int position) {
        return mChannels.get(position);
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
        View view = inflater.inflate(R.layout.search_item, null);

            // Для хранения будем использовать встроенный в класс ViewHolder
            ViewHolder viewHolder = new ViewHolder();

            // Находим и запоминаем все view из разметки
            viewHolder.imageView = view.findViewById(R.id.image);
            viewHolder.textView = view.findViewById(R.id.text);

        Channel channel = (Channel) getItem(position);

        // A null image or an empty string leaves only the name shown; anything else is either an
        // int resource id or an icon file name, told apart by isImageDrawableResource.
        if(channel.getImage() != null) {

            if(channel.getImage().equals("")) {
                viewHolder.textView.setText(((Channel) getItem(position)).getName());
            } else {
                try {

                    if(channel.isImageDrawableResource()) {

                        viewHolder.imageView.setImageResource((int) channel.getImage());
                        viewHolder.textView.setText(((Channel) getItem(position)).getName());

                    } else {

                        String iconName = (String) channel.getImage();

                        File myDirIcons = new File(context.getFilesDir(), "icons");

                        File file = new File(myDirIcons, iconName);

                        // The name is set before the file is opened, so a missing or unreadable
                        // icon still leaves the row labelled; the IOException is only logged.
                        viewHolder.textView.setText(((Channel) getItem(position)).getName());
                        try (FileInputStream stream = new FileInputStream(file)) {
                            viewHolder.imageView.setImageDrawable(Drawable.createFromStream(stream, null));
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            viewHolder.textView.setText(((Channel) getItem(position)).getName());
        }
        return view;
    }

    // Класс "обертка"для всех View, которые находятся в пункте списка
    static class ViewHolder {
        ImageView imageView;
        TextView textView;
    }

    // Включена ли кнопка
    public boolean isEnabled(int position) {
        return true;
    }

    // Нужно уведомить об изменении данных
    public void notifyChanged() {
            // Unlike the notifyDataSetChanged used by filter, this marks the data invalid, so the
            // attached view treats it as no longer available.
            notifyDataSetInvalidated();
    }
}
