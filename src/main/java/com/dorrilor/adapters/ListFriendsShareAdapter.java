/*
 * Shows friends in a share picker, drawing each row's check box from Friend.isSelected. The
 * adapter only reports taps: the click listener gets the position, and nothing here changes
 * isSelected or refreshes a row. Flipping the flag and notifying the adapter is left to that
 * listener, and isAnyItemSelected reads the same flags from the list the rows come from.
 */
package com.dorrilor.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dorrilor.R;
import com.dorrilor.firebaseModels.Friend;
import com.dorrilor.firebaseModels.ListFriend;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Friends to share an image with: picture, name and a check mark that follows Friend.isSelected.
 * The screen toggles the selection through the click listener.
 */
public class ListFriendsShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity context;
    /**
     * The list the rows index into and that isAnyItemSelected scans.
     */
    private ListFriend dataListFriend;
    private onItemClickListener onItemClickListener;
    /**
     * Built once with disk caching of all image data and the profile placeholder, shared by every
     * bind.
     */
    private RequestManager requestManager;

    public ListFriendsShareAdapter(Activity context, ListFriend dataListFriend, ListFriend dataListFriendClone) {
        this.context = context;
        this.dataListFriend = dataListFriend;
        requestManager = Glide.with(context)
                .applyDefaultRequestOptions(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                .applyDefaultRequestOptions(RequestOptions.placeholderOf(R.drawable.img_placeholder_profile));
    }

    public void setOnItemClickListener(onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Stops at the first selected friend; an empty list gives false.
     */
    public boolean isAnyItemSelected() {
        for (Friend friend : dataListFriend.getListFriend()) {
            if (friend.isSelected) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_friend_share, parent, false);
        return new ItemFriendShareHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ItemFriendShareHolder holder = (ItemFriendShareHolder) viewHolder;
        // position is also the index passed to the click listener.
        Friend friend = dataListFriend.getListFriend().get(position);
        holder.TxtName.setText(friend.name);
        // Set on every bind from the model, so a recycled row never keeps another friend's check
        // mark.
        holder.ImgCheck.setImageResource(friend.isSelected ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_unchecked);
        requestManager.load(friend.avata).into(holder.ImgProfile);
        // With no listener set, a tap does nothing.
        holder.LayParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.setOnItemClickListener(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataListFriend.getListFriend().size();
    }

    /**
     * Holds the views of rc_item_friend_share, looked up once per inflated row.
     */
    class ItemFriendShareHolder extends RecyclerView.ViewHolder {
        LinearLayout LayParent;
        CircleImageView ImgProfile;
        TextView TxtName;
        ImageView ImgCheck;

        ItemFriendShareHolder(View itemView) {
            super(itemView);
            LayParent = itemView.findViewById(R.id.LayParent);
            ImgProfile = itemView.findViewById(R.id.ImgProfile);
            TxtName = itemView.findViewById(R.id.TxtName);
            ImgCheck = itemView.findViewById(R.id.ImgCheck);
        }
    }

    /**
     * Receives the position of the tapped friend.
     */
    public interface onItemClickListener {
        /**
         * Receives the index of the tapped row in the adapter's list.
         */
        void setOnItemClickListener(int position);
    }
}
