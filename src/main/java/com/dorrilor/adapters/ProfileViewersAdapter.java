/*
 * Binds a list of FriendsModel entries to rows showing each viewer's profile picture and username.
 * Row taps go by position to a listener typed as MembersAdapter.onClickListener. Each holder owns
 * a Glide RequestManager whose defaults are disk caching and a profile placeholder.
 */
package com.dorrilor.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ProfileViewersAdapter extends RecyclerView.Adapter<ProfileViewersAdapter.RowHolder> {

    private List<FriendsModel> mList;
    private Context context;
    /**
     * Typed as MembersAdapter's interface, so setOnClickListener takes that type, not this class's
     * own onClickListener.
     */
    private MembersAdapter.onClickListener onClickListener;

    public void setOnClickListener(MembersAdapter.onClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public ProfileViewersAdapter(Context context, List<FriendsModel> list) {
        this.context = context;
        this.mList = list;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_profile_viewers, parent, false);
        return new RowHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, final int position) {
        final FriendsModel model = mList.get(position);
        // A null entry skips loading, so the recycled row keeps the previous picture and name; the
        // click listener is still set.
        if (model != null) {

            // The holder's manager defaults show the profile placeholder until the image arrives.
            holder.requestManager.load(model.getImage()).into(holder.profile_image);
            holder.TxtName.setText(model.getUsername());

        }

        // Passes the position captured at this bind; with no listener set, taps do nothing.
        holder.LayParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null)
                    onClickListener.setOnItemClickListener(position);
            }
        });

    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    public interface onClickListener {
        void setOnItemClickListener(int position);
    }

    public class RowHolder extends RecyclerView.ViewHolder {

        CircleImageView profile_image;
        TextView TxtName;
        RelativeTimeTextView TxtTime;
        LinearLayout LayParent;
        RequestManager requestManager;

        RowHolder(View itemView) {
            super(itemView);
            LayParent = (LinearLayout) itemView.findViewById(R.id.LayParent);
            profile_image = (CircleImageView) itemView.findViewById(R.id.profile_image);
            TxtName = (TextView) itemView.findViewById(R.id.TxtName);
            TxtTime = (RelativeTimeTextView) itemView.findViewById(R.id.TxtTime);

            // Only the time view gets the regular font, and it is loaded from assets again for
            // each new holder.
            Typeface fontRegular = Typeface.createFromAsset(context.getAssets(), "fonts/AvenirNextLTPro-Regular.otf");
            TxtTime.setTypeface(fontRegular);

            // The default disk caching and placeholder apply to all later loads through this
            // manager, and the line below leaves memory caching on.
            requestManager = Glide.with(context)
                    .applyDefaultRequestOptions(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                    .applyDefaultRequestOptions(RequestOptions.placeholderOf(R.drawable.img_placeholder_profile));

            requestManager.applyDefaultRequestOptions(RequestOptions.skipMemoryCacheOf(false));

        }
    }
}
