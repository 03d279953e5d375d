/*
 * Backs a channel search list. It keeps a snapshot of every channel taken at construction. Each
 * filter call rewrites the caller's list in place with the channels whose lowercased name contains
 * the query. getView builds each row from that filtered list, loading the channel icon either from
 * a file under the app's icons directory or from a drawable resource id, as each channel dictates.
 */
package com.nortaro.ontz;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortaro.tvhd.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SearchChannelAdapter  extends BaseAdapter  {
    private Context context;
    /**
     * This is the list passed to the constructor, not a copy, so filter's clear and refill changes
     * the caller's list too.
     */
    public ArrayList mChannels;
    /**
     * This is a fixed snapshot of the channels present at construction, and every filter result is
     * drawn only from it.
     */
    private ArrayList allChannels;
    private LayoutInflater inflater;

    public SearchChannelAdapter(Context context, ArrayList list){
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        mChannels = list;

        allChannels = new ArrayList();
        allChannels.addAll(mChannels);
    }

    public void filter(CharSequence charText)
    {
        ArrayList newList = new ArrayList();
        // A null or empty query restores every channel. Names and the query are lowercased before
        // matching.
        if (!TextUtils.isEmpty(charText)) {
            for(Channel ch: (ArrayList<Channel>)allChannels)
            {
                // Matching is a plain substring test, so after lowercasing the query "ne" matches
                // a channel named "News".
                String name = ch.getName().toLowerCase();
                if (name.contains(charText.toString().toLowerCase()))
                    newList.add(ch);
            }
        }
        else{
            newList.addAll(allChannels);
        }

        mChannels.clear();
        mChannels.addAll(newList);
        this.notifyDataSetChanged();
        // Clearing newList leaves mChannels intact, since addAll already copied the references
        // into it.
        newList.clear();
    }

    public ArrayList getChannels(){
        return mChannels;
    }

    @Override
    public int getCount() {
        return mChannels.size();
    }

    @Override
    public Object getItem(int position) {
        return mChannels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are row positions, so an id changes whenever filter drops or shifts channels.
        return position;
    }

    /**
     * This calls notifyDataSetInvalidated, not notifyDataSetChanged, which tells observers the
     * data is no longer available.
     */
    public void notifyChanged() {
        super.notifyDataSetInvalidated();
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        View rowView;

        // A fresh row and holder are built on every call, and the view argument is not reused.
        rowView = inflater.inflate(R.layout.search_item, null);
        holder = new ViewHolder();
        holder.icon = (ImageView)rowView.findViewById(R.id.image);
        holder.name = (TextView) rowView.findViewById(R.id.text);

        Channel item = (Channel)getItem(i);
        // A null or empty image leaves the icon as the layout defines it and shows only the name.
        if (item.getImage() != null && !item.getImage().equals("") ){
            try {
                // The image is either a file name resolved under filesDir/icons or a boxed
                // drawable resource id, and isImageDrawableResource decides which cast applies.
                if (!item.isImageDrawableResource()){
                    File ff = new File(context.getFilesDir(), "icons");
                    File iconFile = new File(ff, (String) item.getImage());
                    // The name is set before the file is opened, so a missing icon file still
                    // leaves a row that shows the name. The missing file throws
                    // FileNotFoundException, which is caught below.
                    holder.name.setText(((Channel)getItem(i)).getName());

                    FileInputStream in = new FileInputStream(iconFile);
                    try {
                        holder.icon.setImageDrawable(Drawable.createFromStream(in, null));
                    } finally {
                        in.close();
                    }
                }
                else{
                    holder.icon.setImageResource((Integer) item.getImage());
                    holder.name.setText(((Channel)getItem(i)).getName());

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            holder.name.setText(((Channel)getItem(i)).getName());
        }
        return rowView;
    }
}
