/*
 * Lists channels with an icon and name, and narrows them with a case-insensitive name search. The
 * constructor snapshots the full list into mChannelsCopy. filter rebuilds the visible list from
 * that snapshot in place and tells the attached view to redraw. getView draws each channel's icon
 * from a drawable resource or from a file under the app's files/icons folder, depending on the
 * channel.
 */
package com.nortaro.onth;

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

    private LayoutInflater mInflater;
    /**
     * The same list object the caller passed in, so filter changes the caller's list as well.
     */
    public ArrayList<Channel> mChannels;
    /**
     * Full set as of construction; channels the caller adds to its list later are never searched
     * or restored.
     */
    private ArrayList<Channel> mChannelsCopy;
    private Context mContext;

    public SearchChannelAdapter(Context context, ArrayList<Channel> channels){
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mChannels = channels;

        mChannelsCopy = new ArrayList<Channel>();
        mChannelsCopy.addAll(mChannels);
    }

    static class ViewHolder {
        ImageView mImage;
        TextView mText;
        int position;
    }

    /**
     * Example: text "ne" keeps "News" and "ONE", since both name and query are lower-cased; null
     * or empty text restores every channel from the snapshot.
     */
    public void filter(CharSequence text) {
        ArrayList<Channel> searchResult = new ArrayList<Channel>();
        if(!TextUtils.isEmpty(text)) {
            // search the full list, not the previously filtered result
            for (Channel channel : mChannelsCopy) {
                // Lower-casing uses the default locale, which decides matching for letters whose
                // case mapping depends on locale.
                if (channel.getName().toLowerCase().contains(text.toString().toLowerCase())) {
                    searchResult.add(channel);
                }
            }
        } else {
            searchResult.addAll(mChannelsCopy);
        }
        // Cleared and refilled rather than replaced, so references from getChannels or the caller
        // stay valid.
        mChannels.clear();
        mChannels.addAll(searchResult);
        notifyDataSetChanged();
        // Only the temporary list is emptied; mChannels already holds its own copies of the
        // references.
        searchResult.clear();
    }

    public ArrayList<Channel> getChannels(){
        return mChannels;
    }

    @Override
    public int getCount() {
        return mChannels.size();
    }

    @Override
    public Object getItem(int i) {
        return mChannels.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean isEnabled(int i) {
        return true;
    }

    public void notifyChanged(){
        // Signals that the data is invalid, rather than changed, to observers such as the owning
        // list view.
        notifyDataSetInvalidated();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        // A new view is inflated on every call, ignoring the recycled one passed in.
        view = mInflater.inflate(R.layout.search_item,null);
        holder = new ViewHolder();

        holder.mImage = (ImageView)view.findViewById(R.id.image);
        holder.mText = (TextView)view.findViewById(R.id.text);

        Channel channel = (Channel)getItem(i);
        if (null != channel.getImage()) {
            // An empty image value shows only the name and leaves the image view as the layout
            // defines it.
            if (channel.getImage().equals("")){
                holder.mText.setText(((Channel)getItem(i)).getName());
            } else {
                try {
                    // The channel reports whether its image is a resource id (Integer) or an icon
                    // file name (String).
                    if (channel.isImageDrawableResource()){
                        holder.mImage.setImageResource((Integer)channel.getImage());
                        holder.mText.setText(((Channel)getItem(i)).getName());
                    } else {
                        File imagePath = new File(mContext.getFilesDir(), "icons");
                        File imageFile = new File(imagePath, (String)channel.getImage());

                        // The name is set before the file is opened, so a missing icon file, whose
                        // FileNotFoundException is caught below, still shows the name.
                        holder.mText.setText(((Channel)getItem(i)).getName());
                        FileInputStream stream = new FileInputStream(imageFile);
                        try {
                            holder.mImage.setImageDrawable(Drawable.createFromStream(stream, null));
                        } finally {
                            // Closing in finally releases the file even if decoding throws.
                            stream.close();
                        }
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            // A null image also shows the name only.
            holder.mText.setText(((Channel)getItem(i)).getName());
        }
        return view;
    }
}
