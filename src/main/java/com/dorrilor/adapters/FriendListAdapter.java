/*
 * Shows a list of friends, one row per model with a name and a round profile image, using the
 * item_friends layout with its accept and cancel buttons hidden. A row tap goes to the listener
 * registered with setOnItemClickListener, if one is set, together with the row's position.
 */
package com.dorrilor.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.dorrilor.models.FriendsModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class FriendListAdapter extends RecyclerView.Adapter<FriendListAdapter.RowHolder> {
    /**
     * Receives the position captured when the tapped row was bound, not the holder's current
     * adapter position.
     */
    public interface onItemClickListener {
        public void setOnItemClickListener(int position);
    }

    private Context context;
    private List<FriendsModel> mList;

    public FriendListAdapter(Context context, List<FriendsModel> mList) {
        this.context = context;
        this.mList = mList;
    }

    private onItemClickListener onItemClickListener;

    public void setOnItemClickListener(onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friends, parent, false);
        return new RowHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        FriendsModel friendsModel = mList.get(position);

        holder.TxtTitle.setText(friendsModel.getName());

        // The last row's divider is INVISIBLE rather than GONE, so it keeps its space; the else
        // branch restores it when a recycled holder moves to another position.
        if (position == mList.size()-1){
            holder.vDivider.setVisibility(View.INVISIBLE);
        }else{
            holder.vDivider.setVisibility(View.VISIBLE);
        }

        // Loading into a reused holder's image view replaces that view's earlier request, so a
        // late image for the previous friend does not land in this row.
        holder.requestManager.load(friendsModel.getImage()).into(holder.profile_image);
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
        return mList.size();
    }

    public class RowHolder extends RecyclerView.ViewHolder {
        LinearLayout LayParent, LayAcceptButtons;
        View vDivider;
        TextView TxtTitle;
        CircleImageView profile_image;

        RequestManager requestManager;

        RowHolder(View itemView) {
            super(itemView);

            LayParent = itemView.findViewById(R.id.LayParent);
            LayAcceptButtons = itemView.findViewById(R.id.LayAcceptButtons);
            // item_friends is shared with the request list, so this adapter hides the accept and
            // cancel buttons once per holder.
            LayAcceptButtons.setVisibility(View.GONE);
            vDivider = itemView.findViewById(R.id.vDivider);
            TxtTitle = itemView.findViewById(R.id.TxtTitle);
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
