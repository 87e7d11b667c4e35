/*
 * Shows pending friend requests in item_friends rows with the accept and cancel buttons visible.
 * Each bind sets a name, an image and the divider state, then wires three taps to two separate
 * listeners. Accept and cancel send the clicked row's current adapter position with true or false.
 * A tap on the row body sends the position captured at bind time.
 */
package com.dorrilor.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.dorrilor.models.FriendsModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class FriendRequestsListAdapter extends RecyclerView.Adapter<FriendRequestsListAdapter.RowHolder> {
    public interface onItemClickListener {
        public void setOnItemClickListener(int position);
    }

    /**
     * Receives the row position plus true for accept or false for cancel.
     */
    public interface onItemClickConfirmButtonListener {
        public void setOnItemClickConfirmButtonListener(int position, Boolean isConfirm);
    }

    private Context context;
    private List<FriendsModel> mList;

    public FriendRequestsListAdapter(Context context, List<FriendsModel> mList) {
        this.context = context;
        this.mList = mList;
    }

    private onItemClickListener onItemClickListener;
    public void setOnItemClickListener(onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private onItemClickConfirmButtonListener onItemClickConfirmButtonListener;
    public void setOnItemClickConfirmButtonListener(onItemClickConfirmButtonListener onItemClickConfirmButtonListener) {
        this.onItemClickConfirmButtonListener = onItemClickConfirmButtonListener;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friends, parent, false);
        return new RowHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final RowHolder holder, final int position) {
        FriendsModel friendsModel = mList.get(position);

        // The empty-string prefix turns a null name into the text "null" instead of passing null
        // to setText.
        holder.TxtTitle.setText(""+friendsModel.getName());

        // The last row hides its divider with INVISIBLE, which keeps its space; other rows show it
        // again, which matters when a holder is reused at a new position.
        if (position == mList.size()-1){
            holder.vDivider.setVisibility(View.INVISIBLE);
        }else{
            holder.vDivider.setVisibility(View.VISIBLE);
        }

        holder.requestManager.load(friendsModel.getImage()).into(holder.profile_image);
        // Both icons report the current adapter position. Nothing is sent when no confirm listener is
        // set.
        holder.IcAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so the index reflects inserts or removals above this row
                // even without a rebind; NO_POSITION is returned while the holder's item is being
                // removed or a layout is pending.
                int pos = holder.getAdapterPosition();
                if (onItemClickConfirmButtonListener != null && pos != RecyclerView.NO_POSITION){
                    onItemClickConfirmButtonListener.setOnItemClickConfirmButtonListener(pos, true);
                }
            }
        });
        holder.IcCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (onItemClickConfirmButtonListener != null && pos != RecyclerView.NO_POSITION){
                    onItemClickConfirmButtonListener.setOnItemClickConfirmButtonListener(pos, false);
                }
            }
        });

        // Unlike the two buttons, a body tap reports the position captured at bind time rather
        // than the current adapter position.
        holder.LayParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null){
                    onItemClickListener.setOnItemClickListener(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 when mList is null or empty, so a null list shows no rows instead of throwing
        // here.
        if (mList != null && mList.size() > 0){ return mList.size(); }
        else{ return 0; }
    }

    class RowHolder extends RecyclerView.ViewHolder {
        LinearLayout LayParent, LayAcceptButtons;
        View vDivider;
        TextView TxtTitle;
        ImageView IcAccept, IcCancel;
        CircleImageView profile_image;

        RequestManager requestManager;

        RowHolder(View itemView) {
            super(itemView);
            TxtTitle = itemView.findViewById(R.id.TxtTitle);
            LayParent = itemView.findViewById(R.id.LayParent);
            LayAcceptButtons = itemView.findViewById(R.id.LayAcceptButtons);
            // Same layout as the friend list, with the accept and cancel buttons made visible once
            // per holder.
            LayAcceptButtons.setVisibility(View.VISIBLE);
            vDivider = itemView.findViewById(R.id.vDivider);
            IcAccept = itemView.findViewById(R.id.IcAccept);
            IcCancel = itemView.findViewById(R.id.IcCancel);
            profile_image = itemView.findViewById(R.id.profile_image);

            // Per-holder Glide manager whose defaults cache all image data on disk, show the
            // profile placeholder while loading and leave memory caching on.
            requestManager =  Glide.with(context)
                    .applyDefaultRequestOptions(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                    .applyDefaultRequestOptions(RequestOptions.placeholderOf(R.drawable.img_placeholder_profile));
            requestManager.applyDefaultRequestOptions(RequestOptions.skipMemoryCacheOf(false));
        }
    }
}
