/*
 * Binds a list of event models to item_events rows, showing the poster's image and name, the
 * location name, the description, a joined address line, the dates, the weekdays and the times.
 * Binding happens in two passes. onBindViewHolder sets the text it can fill at once, records the
 * bound model on the holder and starts a ConvertionDateTime task. That task turns the start and
 * end dates into weekday names off the main thread, then fills the date, time and all-day labels
 * when it finishes. The holder's boundEvent field is the shared state that tells a late task
 * whether its row has since been rebound to another event.
 */
package com.dorrilor.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.dorrilor.R;
import com.dorrilor.models.EventsModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.RowHolder> {
    /**
     * Callback for row taps; it receives the position captured when the row was bound, not the
     * holder's current adapter position.
     */
    public interface onClickListener {
        public void setOnItemClickListener(int position);
    }
    private onClickListener onClickListener;
    public void setOnClickListener(onClickListener onClickListener) {
        this.onClickListener =  onClickListener;
    }

    /**
     * Used by each RowHolder to create its Glide request manager.
     */
    private Context context;
    private List<EventsModel> mList;

    public EventsAdapter(Context context, List<EventsModel> mList) {
        this.context = context;
        this.mList = mList;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_events, parent, false);
        return new RowHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, @SuppressLint("RecyclerView") final int position) {

        final EventsModel eventsModel = mList.get(position);
        // Set before the task starts so onPostExecute can compare against it; if the holder is
        // rebound before the task ends, the old task sees a different model and writes nothing.
        holder.boundEvent = eventsModel;
        if (eventsModel != null){

            holder.requestManager.load(eventsModel.getUserimage()).into(holder.profile_image);
            holder.TxtUserName.setText(eventsModel.getUsername());

            holder.TxtEventName.setText(eventsModel.getEventLocationName());

            holder.TxtDesc.setText(eventsModel.getBookingDescription());

            // A new task starts on every bind, so fast scrolling can leave several tasks in flight
            // for one holder; only the one whose model is still bound updates the labels.
            new ConvertionDateTime(eventsModel, holder).execute();

            // The location line starts from the address and appends city, state and country in
            // that order, each only when non-empty, with ", " only when text already precedes it;
            // for example address "", city "Oslo", state "", country "Norway" gives "Oslo,
            // Norway".
            holder.TxtLocation.setText(eventsModel.getAddress());
            if (eventsModel.getCity().length() > 0){
                holder.TxtLocation.setText(holder.TxtLocation.getText().length() > 0 ? holder.TxtLocation.getText()+", "+eventsModel.getCity() : ""+eventsModel.getCity());
            }
            if (eventsModel.getState().length() > 0){
                holder.TxtLocation.setText(holder.TxtLocation.getText().length() > 0 ? holder.TxtLocation.getText()+", "+eventsModel.getState() : ""+eventsModel.getState());
            }
            if (eventsModel.getCountry().length() > 0){
                holder.TxtLocation.setText(holder.TxtLocation.getText().length() > 0 ? holder.TxtLocation.getText()+", "+eventsModel.getCountry() : ""+eventsModel.getCountry());
            }
        }

        // Reports the position as it was at bind time.
        holder.LayParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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


    public class RowHolder extends RecyclerView.ViewHolder {
        LinearLayout LayParent;
        CircleImageView profile_image;
        TextView TxtUserName, TxtEventName, TxtDesc, TxtStartDay, TxtStartDate, TxtEndDay, TxtEndDate, TxtStartTime, TxtEndTime, TxtLocation;
        TextView TxtDateTo, TxtTimeTo, TxtAllDay;

        /**
         * Each holder builds its own Glide request manager from the adapter's context, with
         * defaults that cache all image data on disk, show the profile placeholder while loading
         * and keep the memory cache in use.
         */
        RequestManager requestManager;
        /**
         * The event last bound to this holder; the date task compares against it by identity.
         */
        EventsModel boundEvent;
        /**
         * The "to" text the layout gives TxtTimeTo, kept so it can be restored after a row with
         * equal times has blanked the label.
         */
        CharSequence timeToText;

        RowHolder(View itemView) {
            super(itemView);
            LayParent = itemView.findViewById(R.id.LayParent);
            profile_image = itemView.findViewById(R.id.profile_image);

            TxtUserName = itemView.findViewById(R.id.TxtUserName);
            TxtEventName = itemView.findViewById(R.id.TxtEventName);
            TxtDesc = itemView.findViewById(R.id.TxtDesc);
            TxtStartDay = itemView.findViewById(R.id.TxtStartDay);
            TxtStartDate = itemView.findViewById(R.id.TxtStartDate);
            TxtEndDay = itemView.findViewById(R.id.TxtEndDay);
            TxtEndDate = itemView.findViewById(R.id.TxtEndDate);
            TxtStartTime = itemView.findViewById(R.id.TxtStartTime);
            TxtEndTime = itemView.findViewById(R.id.TxtEndTime);
            TxtLocation = itemView.findViewById(R.id.TxtLocation);
            TxtDateTo = itemView.findViewById(R.id.TxtDateTo);
            TxtTimeTo = itemView.findViewById(R.id.TxtTimeTo);
            timeToText = TxtTimeTo.getText();
            TxtAllDay = itemView.findViewById(R.id.TxtAllDay);

            requestManager =  Glide.with(context)
                    .applyDefaultRequestOptions(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                    .applyDefaultRequestOptions(RequestOptions.placeholderOf(R.drawable.img_placeholder_profile));
            requestManager.applyDefaultRequestOptions(RequestOptions.skipMemoryCacheOf(false));
        }
    }

    /**
     * Computes the weekday names for one bind, then fills the date, time and all-day labels of the
     * holder it was given.
     */
    @SuppressLint("StaticFieldLeak")
    private class ConvertionDateTime extends AsyncTask<Void, Void, String[]> {

        /**
         * Only slots 0 and 1 are written, with the start and end weekday; this array is also the
         * task's result.
         */
        String[] dateTimeArr = new String[4];
        EventsModel eventsModel;
        RowHolder rowHolder;

        ConvertionDateTime(EventsModel eventsModel, RowHolder rowHolder){
            this.eventsModel = eventsModel;
            this.rowHolder = rowHolder;
        }

        @Override
        protected String[] doInBackground(Void... voids) {
            try {
                // Dates must be a two-digit day, an English three-letter month and a four-digit
                // year separated by slashes; the weekday is written as a full name in the device's
                // default locale, because the output formats are created without a locale.
                SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH);
                Date date1 = inputFormat.parse(eventsModel.getStartDate());
                SimpleDateFormat outputFormat = new SimpleDateFormat("EEEE");
                String day1 = outputFormat.format(date1);

                Date date2 = inputFormat.parse(eventsModel.getEndDate());
                SimpleDateFormat outputFormat2 = new SimpleDateFormat("EEEE");
                String day2 = outputFormat2.format(date2);

                // Both slots are written only after both dates parse, so a failure on either date
                // leaves both null.
                dateTimeArr[0] = day1;
                dateTimeArr[1] = day2;

            } catch (ParseException e) {
                e.printStackTrace();
            }
            return dateTimeArr;
        }

        @SuppressLint("SetTextI18n")
        protected void onPostExecute(String[] s) {
            super.onPostExecute(s);
            // Drops the result when the holder has been rebound to a different event since this
            // task started.
            if (rowHolder.boundEvent != eventsModel) {
                return;
            }

            try{
                // dateTimeArr is the same array returned as s. After a parse failure its entries
                // are null, length() throws, the catch below takes it, and the day labels are
                // cleared.
                String day1 = dateTimeArr[0];
                String day2 = dateTimeArr[1];
                // A non-empty weekday gets a trailing comma, so Friday is shown as "Friday,".
                if (day1.length() > 0){rowHolder.TxtStartDay.setText(day1+",");}
                if (day2.length() > 0){rowHolder.TxtEndDay.setText(day2+",");}
            }catch (Exception e){
                e.printStackTrace();
                rowHolder.TxtStartDay.setText("");
                rowHolder.TxtEndDay.setText("");
            }
            // Date
            if (eventsModel.getStartDate().length() > 0 && eventsModel.getEndDate().length() > 0){
                // Reached only when both dates are non-empty. A single-day event shows the start
                // date alone, hides the "to" separator and clears the end weekday that was set
                // just above.
                if (eventsModel.getStartDate().equals(eventsModel.getEndDate())){
                    rowHolder.TxtStartDate.setText(eventsModel.getStartDate());
                    rowHolder.TxtEndDate.setText("");

                    rowHolder.TxtDateTo.setVisibility(View.GONE);
                    rowHolder.TxtEndDay.setText("");
                }else{
                    rowHolder.TxtStartDate.setText(eventsModel.getStartDate());
                    rowHolder.TxtEndDate.setText(eventsModel.getEndDate());
                    rowHolder.TxtDateTo.setVisibility(View.VISIBLE);
                }
            }

            // Time
            if(eventsModel.getStartTime().equals(eventsModel.getEndTime())){
                // Equal times show only the start time with the "to" label blanked. Otherwise both
                // times show and the saved "to" text is put back, since an earlier bind may have
                // blanked this holder's label.
                rowHolder.TxtStartTime.setText(eventsModel.getStartTime());
                rowHolder.TxtEndTime.setText("");
                rowHolder.TxtTimeTo.setText("");
            }else{
                rowHolder.TxtStartTime.setText(eventsModel.getStartTime());
                rowHolder.TxtEndTime.setText(eventsModel.getEndTime());
                rowHolder.TxtTimeTo.setText(rowHolder.timeToText);
            }

            // All Day
            if (eventsModel.getStartDate().equals(eventsModel.getEndDate())){
                // TxtAllDay is shown exactly when the start and end date strings differ, including
                // when one is empty and the other is not.
                rowHolder.TxtAllDay.setVisibility(View.GONE);
            }else{
                rowHolder.TxtAllDay.setVisibility(View.VISIBLE);
            }
        }
    }
}
