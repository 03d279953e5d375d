/*
 * Shows a playlist as rows with title, poster and optional duration, and reports row taps to a
 * Callback. swapData replaces the adapter's own list and redraws everything; each bind reads the
 * item at that position from that list. Taps are forwarded only while a callback is set and
 * setClickable has not turned them off.
 */
package ru.welsavia.channelone.tv1player.videoPanel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.entities.PlayListItem;

public class VideoPanelAdapter extends RecyclerView.Adapter<VideoPanelAdapter.ViewHolder> {
    /**
     * Formats durations as minutes and seconds of an elapsed span; UTC keeps the local offset from
     * shifting the value.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");

    {
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private List<PlayListItem> playList = new ArrayList<>();
    private Context context;
    private Callback callback;
    private boolean clickable = true;

    public interface Callback {
        void onVideoClicked(List<PlayListItem> playList, int selectedIndex);
    }

    public VideoPanelAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return playList == null ? 0 : playList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.titleText.setText(playList.get(position).getTitle());

        if (playList.get(position).getDuration() > 0) {
            long durationSeconds = (long) playList.get(position).getDuration();
            // mm:ss wraps every hour, so whole hours are prepended separately: 3725 seconds gives
            // "1:" plus "02:05", i.e. "1:02:05".
            String hours = durationSeconds >= 3600 ? durationSeconds / 3600 + ":" : "";
            holder.durationText.setText(hours + timeFormat.format(playList.get(position).getDuration() * 1000));
            holder.durationText.setVisibility(View.VISIBLE);
        } else {
            // Zero or negative duration hides the label; hiding is needed because recycled views
            // may still show an earlier item's duration.
            holder.durationText.setVisibility(View.GONE);
        }

        Glide
                .with(context)
                .load(playList.get(position).getPoster())
                .into(holder.previewImage);

        // position is captured at bind time, and the list instance held by the adapter is passed,
        // not a copy.
        holder.rootView.setOnClickListener(view -> {
            if (callback != null && clickable) {
                callback.onVideoClicked(playList, position);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_panel, parent, false);
        return new ViewHolder(itemView);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void swapData(List<PlayListItem> playList) {
        // The incoming list is copied into the adapter's own list, so later changes to the
        // caller's list don't reach the adapter; passing back the list received in onVideoClicked,
        // which is this same instance, would empty it since it is cleared before copying.
        this.playList.clear();
        this.playList.addAll(playList);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout rootView;
        private ImageView previewImage;
        private TextView titleText;
        private TextView durationText;

        public ViewHolder(View itemView) {
            super(itemView);

            rootView = itemView.findViewById(R.id.itemRootView);
            previewImage = itemView.findViewById(R.id.previewImage);
            titleText = itemView.findViewById(R.id.titleText);
            durationText = itemView.findViewById(R.id.durationText);
        }
    }
}
