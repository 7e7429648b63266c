/*
 * Shows a list of video events, one row per event, with a local date-time label. When the event
 * has playable media, the row also has a play button that opens EventVideoActivity with the event
 * type text, the formatted time and the media URI as extras. setData replaces the whole list and
 * the shared type text, then redraws every row. onCreateViewHolder inflates a row and binds its
 * views through ButterKnife, and onBindViewHolder fills the row from the event at that position.
 */
package com.milafen.encompassvideo.Adapters;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milafen.encompassvideo.Data.Entity.VideoEvent;
import com.milafen.encompassvideo.EventVideoActivity;
import com.milafen.encompassvideo.R;
import com.milafen.encompassvideo.Utility.Constants;
import com.milafen.encompassvideo.Utility.DateTimeUtilities;
import com.milafen.encompassvideo.Utility.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class EventDetailsListAdapter extends RecyclerView.Adapter<EventDetailsListAdapter.EventDetailViewHolder> {
    private static final String LOGGER_TAG = "[EventDetailAdapter]";

    /**
     * Holds the adapter's own copy of the events, so later changes to the caller's list do not
     * show until setData is called again.
     */
    private List<VideoEvent> _eventsList = new ArrayList<>();
    /**
     * One label shared by every row; it is not shown in the row but passed to the video screen and
     * to the log.
     */
    private String _eventTypeText;

    /**
     * Create a new ViewHolder
     *
     * @param parent the parent ViewGroup
     * @param viewType unused
     * @return the EventDetailViewHolder
     */
    @NonNull
    @Override
    public EventDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.event_details_recycler_view_item, parent, false);
        return new EventDetailViewHolder(view);
    }

    /**
     * Bind the ViewHolder to a video event item
     *
     * @param holder the ViewHolder
     * @param position the item position
     */
    @Override
    public void onBindViewHolder(@NonNull EventDetailViewHolder holder, int position) {
        final VideoEvent event = _eventsList.get(position);

        // The stored UTC time is converted before formatting, and the same text is both shown in
        // the row and sent to the video screen.
        DateTime eventDateTimeLocal = DateTimeUtilities.utcDateTimeToLocalDateTime(event.eventDateTimeUtc);
        final String eventTimeText = Constants.ShortDateTimeFormatter.print(eventDateTimeLocal);
        holder.eventDateTime.setText(eventTimeText);

        // Play button only for remote URIs or existing local files that are not images
        final String eventVideoUri = event.eventVideoUri;
        // A URI starting with http in any letter case counts as video with no file check. A local
        // path such as /sdcard/a.mp4 must exist on disk. A path ending in .JPG, .png or .gif is
        // rejected even if the file exists. A null or empty URI never shows the button.
        final boolean isEventWithVideo = (!TextUtils.isEmpty(eventVideoUri) && (eventVideoUri.toLowerCase().startsWith("http") || (!eventVideoUri.toLowerCase().endsWith(".jpg") && !eventVideoUri.toLowerCase().endsWith(".png") && !eventVideoUri.toLowerCase().endsWith(".gif") && new File(eventVideoUri).exists())));
        if (isEventWithVideo) {
            holder.btnEventPlayVideo.setVisibility(View.VISIBLE);
            // The listener captures this row's values, so rebinding a recycled holder replaces it
            // with a listener for the new event.
            holder.btnEventPlayVideo.setOnClickListener(v -> {
                Log.d(LOGGER_TAG, String.format("Showing event video fragment for: [%s] at: [%s] video: [%s]", _eventTypeText, eventTimeText, eventVideoUri));
                final Intent intent = new Intent(holder.itemView.getContext(), EventVideoActivity.class);
                intent.putExtra("eventTypeText", _eventTypeText);
                intent.putExtra("eventTimeLocal", eventTimeText);
                intent.putExtra("videoUri", eventVideoUri);
                holder.itemView.getContext().startActivity(intent);
            });
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the row layout; the old
            // listener stays attached, but an invisible button receives no taps.
            holder.btnEventPlayVideo.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return _eventsList.size();
    }

    /**
     * Set data for the adapter
     *
     * @param eventTypeText type of video event
     * @param videoEvents list of video events
     */
    public void setData(String eventTypeText, List<VideoEvent> videoEvents) {
        // A null list is ignored, and both the old rows and the old event type text are kept.
        if (videoEvents != null) {
            this._eventTypeText = eventTypeText;
            _eventsList.clear();
            _eventsList.addAll(videoEvents);
            notifyDataSetChanged();
        }
    }

    /**
     * ViewHolder for video event list items
     */
    class EventDetailViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.pnlEvent)
        LinearLayout pnlEvent;
        @BindView(R.id.tvEventDateTime)
        TextView eventDateTime;
        @BindView(R.id.btnEventPlayVideo)
        ImageButton btnEventPlayVideo;

        public EventDetailViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
