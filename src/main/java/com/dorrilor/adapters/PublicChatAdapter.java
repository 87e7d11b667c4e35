/*
 * Binds public chat topics to rows. Each row shows the poster's picture, the title, a relative
 * time from Utilities.parseMemberActiveTime, an HTML description whose images come through
 * HtmlHttpImageGetter, and a singular or plural comment count. Taps on the row and on the
 * description both send the row position to the optional OnItemClickListeners.
 * ConvertStringToTimestamp is an AsyncTask that parses a date string off the main thread and then
 * sets a holder's time view on the main thread.
 */
package com.dorrilor.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.dorrilor.R;
import com.dorrilor.models.PublicChatModel;
import com.dorrilor.utils.Utilities;
import com.dorrilor.widgets.htmltextview.HtmlHttpImageGetter;
import com.dorrilor.widgets.htmltextview.HtmlTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PublicChatAdapter extends RecyclerView.Adapter<PublicChatAdapter.RowHolder> {

    private List<PublicChatModel> mList;
    private Context context;
    private OnItemClickListeners onItemClickListeners;

    public void setOnItemClickListeners(OnItemClickListeners onItemClickListeners) {
        this.onItemClickListeners = onItemClickListeners;
    }

    public PublicChatAdapter(Context context, List<PublicChatModel> list) {
        this.context = context;
        this.mList = list;

    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_public_chat, parent, false);
        return new RowHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, final int position) {
        final PublicChatModel model = mList.get(position);
        // A null entry leaves the recycled row's picture, title, time, description and count as
        // they were, though the click listeners are still set.
        if (model != null) {
            holder.requestManager.load(model.getImage()).into(holder.profile_image);
            holder.TxtTopicName.setText(model.getTitle());

            // The parsed value becomes the reference time from which RelativeTimeTextView shows
            // how long ago the post was.
            holder.TxtTime.setReferenceTime(Utilities.parseMemberActiveTime(model.getDate()));
            // The image getter is bound to this view so that images inside the HTML are drawn into
            // it.
            holder.TxtDesc.setHtml(model.getDescription(), new HtmlHttpImageGetter(holder.TxtDesc));

            // Counts other than 1 take the plural: 3 gives "3 Comments", 1 gives "1 Comment".
            if (model.getCommentCount() != 1) holder.TxtCommentCount.setText((model.getCommentCount() + " Comments"));
            else holder.TxtCommentCount.setText((model.getCommentCount() + " Comment"));

        }

        holder.LayParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListeners != null)
                    onItemClickListeners.setOnItemClickListeners(position);
            }
        });

        // Taps on the description report the same position as taps on the row, so the whole row
        // acts as one target.
        holder.TxtDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListeners != null)
                    onItemClickListeners.setOnItemClickListeners(position);
            }
        });

    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class RowHolder extends RecyclerView.ViewHolder {

        CircleImageView profile_image;
        TextView TxtTopicName, TxtCommentCount;
        RelativeTimeTextView TxtTime;
        LinearLayout LayParent;
        RequestManager requestManager;
        HtmlTextView TxtDesc;

        RowHolder(View itemView) {
            super(itemView);
            LayParent = (LinearLayout) itemView.findViewById(R.id.LayParent);
            profile_image = (CircleImageView) itemView.findViewById(R.id.profile_image);
            TxtTopicName = (TextView) itemView.findViewById(R.id.TxtTopicName);
            TxtTime = (RelativeTimeTextView) itemView.findViewById(R.id.TxtTime);
            TxtDesc = (HtmlTextView) itemView.findViewById(R.id.TxtDesc);
            TxtCommentCount = (TextView) itemView.findViewById(R.id.TxtCommentCount);

            Typeface fontRegular = Typeface.createFromAsset(context.getAssets(), "fonts/AvenirNextLTPro-Regular.otf");
            TxtTime.setTypeface(fontRegular);

            requestManager = Glide.with(context)
                    .applyDefaultRequestOptions(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                    .applyDefaultRequestOptions(RequestOptions.placeholderOf(R.drawable.img_placeholder_profile));

            requestManager.applyDefaultRequestOptions(RequestOptions.skipMemoryCacheOf(false));

        }
    }


    /**
     * Parses dateTime off the main thread with Utilities.parseStartEndMeetingTime. onPostExecute,
     * which runs on the main thread, then applies the result to rowHolder's time view.
     */
    private class ConvertStringToTimestamp extends AsyncTask<Void, Void, Long> {

        RowHolder rowHolder;
        String dateTime;

        public ConvertStringToTimestamp(String dateTime, RowHolder rowHolder) {
            this.dateTime = dateTime;
            this.rowHolder = rowHolder;
        }

        @Override
        protected Long doInBackground(Void... params) {
            return Utilities.parseStartEndMeetingTime(dateTime);
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);
            // If there is no holder, the parsed result is dropped.
            if (rowHolder != null) {

                try {
                    // Both instants are formatted as weekday, day, month and year in the default
                    // locale and time zone. Equal strings mean the timestamp falls on today's
                    // calendar day.
                    SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy");
                    String stringDate = sdf.format(new Date(aLong));

                    SimpleDateFormat sdf1 = new SimpleDateFormat("EEE, d MMM yyyy");

                    // same day as today: log the time, otherwise log the date
                    if (sdf1.format(new Date(System.currentTimeMillis())).equals(stringDate)) {// today
                        // Only the log output depends on this branch; the view below gets the raw
                        // timestamp either way.
                        SimpleDateFormat date = new SimpleDateFormat("HH:mm aa");
                        Log.e("time1 ", date.format(new Date(aLong)) + "");
                    } else {
                        SimpleDateFormat date = new SimpleDateFormat("dd/MMM/yyyy");
                        Log.e("time1 ", date.format(new Date(aLong)) + "");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


                // This sits outside the try, so the time view is still updated when the formatting
                // above fails.
                rowHolder.TxtTime.setReferenceTime(aLong);
            }
        }
    }

    public interface OnItemClickListeners {
        /**
         * Receives the adapter position captured when the row was bound.
         */
        void setOnItemClickListeners(int pos);
    }
}
