/*
 * Shows channel groups as one flat RecyclerView list. setGroups places each Group followed by its
 * channels, and getItemViewType tells them apart: 1 for a Group header, 2 for a channel.
 * onCreateViewHolder picks one of four layouts from the view type and useGridLayout. bindItem
 * fills either the header text or the channel logo, falling back to the channel name. addChannel
 * and removeChannel edit the flat list in place, find a group by equals and send item
 * notifications. setGroups must run before they do, because items is null until then.
 */
package com.nortaro.ontz;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.nortaro.tvhd.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

class MainActivity$NewAdapter extends RecyclerView.Adapter<MainActivity$NewAdapter$Holder> {

    final MainActivity mainActivity;
    /**
     * Mixed Group and Channel objects in display order. getItemCount reports 0 while this is still
     * null.
     */
    private List items;
    private boolean useGridLayout;

    public MainActivity$NewAdapter(MainActivity mainActivity, boolean useGridLayout) {
        this.mainActivity = mainActivity;
        this.useGridLayout = useGridLayout;
    }

    /**
     * The insert position is the header index plus one plus the group's current channel count. For
     * example, a header at 4 with 3 channels puts the new channel at 8, directly after its last
     * channel.
     */
    public void addChannel(Group group, Channel channel) {
        for (int i = 0; i < items.size(); i++) {
            if (getItemViewType(i) == 1 && items.get(i).equals(group)) {
                items.add(i + 1 + group.getChannelsCount(), channel);
                notifyItemInserted(i + 1 + group.getChannelsCount());
            }
        }
    }

    /**
     * A channel with an image shows only the image view. A channel without one, or whose file
     * cannot be read, shows only its name.
     */
    public void bindItem(MainActivity$NewAdapter$Holder holder, int position) {
        if (getItemViewType(position) == 2) {
            Channel channel = (Channel) items.get(position);
            if (channel.getImage() != null) {
                holder.nameText.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);

                try {
                    // getImage holds a resource ID in this case; otherwise it holds a file name
                    // inside the files/icons directory.
                    if (channel.isImageDrawableResource()) {
                        holder.imageView.setImageResource((int)channel.getImage());
                    } else {
                        File dir = new File(mainActivity.getFilesDir(), "icons");
                        File logo = new File(dir, (String) channel.getImage());
                        // try-with-resources closes the stream. A missing file throws
                        // FileNotFoundException, which the IOException catch below turns into the
                        // name fallback.
                        try (InputStream ims = new FileInputStream(logo)) {
                            Drawable d = Drawable.createFromStream(ims, null);
                            holder.imageView.setImageDrawable(d);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    holder.imageView.setVisibility(View.GONE);
                    holder.nameText.setVisibility(View.VISIBLE);
                    holder.nameText.setText(channel.getName());
                }

            } else {
                holder.imageView.setVisibility(View.GONE);
                holder.nameText.setVisibility(View.VISIBLE);
                holder.nameText.setText(channel.getName());
            }
        } else {
            // Any non-channel position is a Group header.
            Group group = (Group) items.get(position);
            holder.headerText.setText(group.getGroupName());
        }
    }

    /**
     * viewType 2 takes a channel tile and any other value takes a group header. useGridLayout
     * picks between the grid and vertical variant of each.
     */
    public MainActivity$NewAdapter$Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView;
        if (viewType == 2)
        {
            if (useGridLayout)
            {
                rootView = LayoutInflater.from(mainActivity).inflate(R.layout.grid_item, parent, false);
            }
            else
            {
                rootView = LayoutInflater.from(mainActivity).inflate(R.layout.grid_item_vertical, parent, false);
            }
        } else {
            if (useGridLayout)
            {
                rootView = LayoutInflater.from(mainActivity).inflate(R.layout.expandable_grid_header, parent, false);
            }
            else
            {
                rootView = LayoutInflater.from(mainActivity).inflate(R.layout.expandable_grid_header_vertical, parent, false);
            }
        }
        return new MainActivity$NewAdapter$Holder(this, rootView);
    }

    /**
     * Removes the index-th channel under the first header equal to group. For example, with that
     * header at 2, index 1 removes position 4. Reaching the next header first returns without
     * removing anything.
     */
    public void removeChannel(Group group, int index) {
        int i = 0;
        while (i < items.size()) {
            if (getItemViewType(i) == 1 && items.get(i).equals(group)) {
                int counter = 0;
                for (int j = i + 1; j < items.size(); j++) {
                    if (getItemViewType(j) == 1) {
                        return;
                    }
                    if (counter == index) {
                        items.remove(j);
                        notifyItemRemoved(j);
                        return;
                    }
                    counter++;
                }
            }
            i++;
        }
    }

    /**
     * Replaces the list without sending any change notification to the RecyclerView.
     */
    public void setGroups(List groups) {
        this.items = new ArrayList<>();
        for (Group group : (List<Group>) groups) {
            items.add(group);
            items.addAll(group.getChannels());
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof Group) {
            return 1;
        }
        return 2;
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public int getItemCount()
    {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(MainActivity$NewAdapter$Holder holder, int position) {
        bindItem(holder, position);
    }
}
