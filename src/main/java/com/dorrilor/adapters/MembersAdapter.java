/*
 * Lists members with a profile picture, a name and a relative "last active" time, and reports taps
 * by position to an optional listener. Each holder builds its own Glide request manager with disk
 * caching and a profile placeholder, and loads the time view's font from assets. During binding,
 * Utilities.parseMemberActiveTime turns the model's login status into epoch milliseconds, and 0 is
 * shown as "Not Updated". The AsyncTask follows the same 0 rule for a timestamp it parses off the
 * main thread.
 */
package com.dorrilor.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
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
import com.dorrilor.models.FriendsModel;
import com.dorrilor.utils.Utilities;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class MembersAdapter extends RecyclerView.Adapter<MembersAdapter.RowHolder> {

    private List<FriendsModel> mList;
    private Context context;
    private onClickListener onClickListener;

    public MembersAdapter(Context context, List<FriendsModel> mList){
        this.context = context;
        this.mList = mList;
    }

    public void setOnClickListener(onClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @NonNull
    @Override
    public MembersAdapter.RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_members, parent, false);
        return new MembersAdapter.RowHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, final int position) {
        final FriendsModel model = mList.get(position);
        // A null model skips all content binding, so the row keeps a recycled holder's image, name
        // and time. The click listener is still attached.
        if (model != null) {
            holder.requestManager.load(model.getImage()).into(holder.profile_image);
            holder.TxtName.setText(model.getName());
            long parseTime = Utilities.parseMemberActiveTime(model.getLoginStatus());
            // 0 is the value that means no usable time. Any other value becomes the reference
            // time, and RelativeTimeTextView shows it relative to now.
            if (parseTime == 0){
                holder.TxtTime.setText("Not Updated");
            } else {
                holder.TxtTime.setReferenceTime(parseTime);
            }
        }

        holder.LayParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until setOnClickListener has supplied a listener.
                if (onClickListener != null){
                    onClickListener.setOnItemClickListener(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Parses a date string off the main thread and writes the result into the given holder's time
     * view in onPostExecute, on the main thread.
     */
    private class ConvertStringToTimestamp extends AsyncTask<Void, Void, Long> {
        String dateTime = null;
        RowHolder rowHolder = null;
        public ConvertStringToTimestamp(String dateTime, RowHolder rowHolder) {
            this.dateTime = dateTime;
            this.rowHolder = rowHolder;
        }

        @Override
        protected Long doInBackground(Void... voids) {
            Date date = null;
            try {
                String dateString = "yyyy-MM-dd HH:mm:ss";
                SimpleDateFormat sfd = new SimpleDateFormat(dateString, Locale.ENGLISH);
                sfd.setTimeZone(TimeZone.getTimeZone("UTC"));
                // The input is read as UTC. It is then formatted in the device time zone and
                // parsed back with the device zone. This round trip yields the same instant as the
                // first parse, except for local times that fall into a daylight-saving gap or
                // overlap.
                Date correctDate = sfd.parse(dateTime);
                sfd.setTimeZone(TimeZone.getDefault());
                String date2 = sfd.format(correctDate);
                date = new SimpleDateFormat(dateString, Locale.ENGLISH).parse(date2);
                long mTimestamp = date.getTime();
                System.out.println("TimeStamp is "+mTimestamp);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A ParseException leaves date null, and the method returns 0, the same "no time"
            // value used in binding.
            if (date != null){
                return date.getTime();
            } else
                return Long.valueOf("0");
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);
            // A 0 result shows "Not Updated", matching onBindViewHolder. Any other value is used
            // as epoch milliseconds for the relative time.
            if (rowHolder != null) {
                if(aLong == 0){
                    rowHolder.TxtTime.setText("Not Updated");
                } else {
                    rowHolder.TxtTime.setReferenceTime(aLong);
                }
            }
        }
    }

    public class RowHolder extends RecyclerView.ViewHolder{
        LinearLayout LayParent;
        CircleImageView profile_image;
        TextView TxtName;
        RelativeTimeTextView TxtTime;
        RequestManager requestManager;
        RowHolder(View itemView) {
            super(itemView);
            LayParent = itemView.findViewById(R.id.LayParent);
            profile_image = itemView.findViewById(R.id.profile_image);
            TxtName = itemView.findViewById(R.id.TxtName);
            TxtTime = itemView.findViewById(R.id.TxtTime);

            // The font file is read from assets once per holder, not once per bind.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/AvenirNextLTPro-Regular.otf");
            TxtTime.setTypeface(typeface);
            // Default options cache all image variants on disk and show the profile placeholder
            // while loading. The last call keeps the memory cache enabled.
            requestManager = Glide.with(context)
                    .applyDefaultRequestOptions(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                    .applyDefaultRequestOptions(RequestOptions.placeholderOf(R.drawable.img_placeholder_profile));
            requestManager.applyDefaultRequestOptions(RequestOptions.skipMemoryCacheOf(false));
        }
    }

    public interface onClickListener {
        void setOnItemClickListener(int position);
    }
}
