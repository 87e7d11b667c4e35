/*
 * Shows the profile pictures of users booked for an event, one row per UserInfo in the list passed
 * in. Each holder loads its picture through its own Glide request manager. A tap on a row passes
 * the row's position to an optional listener.
 */
package com.dorrilor.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dorrilor.R;
import com.dorrilor.models.UserInfo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class EventBookedUsersListAdapter extends RecyclerView.Adapter<EventBookedUsersListAdapter.RowHolder>{
    private Context context;
    /**
     * Held as given. getItemCount reads its size on every call.
     */
    private List<UserInfo> mList ;
    private onClickListener onClickListener;


    public EventBookedUsersListAdapter(Context context, List<UserInfo> mList ) {
        this.context = context;
        this.mList = mList;
    }

    public void setOnClickListener(EventBookedUsersListAdapter.onClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_booked_user, parent, false);
        return new EventBookedUsersListAdapter.RowHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final RowHolder holder, final int position) {
        // While the picture loads, the holder's request manager shows the profile placeholder
        // drawable.
        holder.requestManager.load(mList.get(position).getProfilePic()).into(holder.profile_image);

        holder.LayParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is looked up at tap time and receives the position this row was
                // bound with.
                if (onClickListener != null)
                onClickListener.setOnItemClickListener(position);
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
        RequestManager requestManager;

        RowHolder(View itemView) {
            super(itemView);
            LayParent = itemView.findViewById(R.id.LayParent);
            profile_image = itemView.findViewById(R.id.profile_image);

            // The same caching setup as the chat rows: all variants cached on disk, memory cache
            // on, with a profile-specific placeholder.
            requestManager = Glide.with(context)
                    .applyDefaultRequestOptions(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                    .applyDefaultRequestOptions(RequestOptions.placeholderOf(R.drawable.img_placeholder_profile));

            requestManager.applyDefaultRequestOptions(RequestOptions.skipMemoryCacheOf(false));
        }
    }

    /**
     * Receives the list index of the tapped user.
     */
    public interface onClickListener {
        void setOnItemClickListener(int position);
    }
}
