/*
 * Binds notification records to RecyclerView rows. Each row gets a read or unread background, a
 * relative time, and an icon, circle colour and text chosen by the record's type string. The
 * sender's profile picture URL is read from the Realtime Database at Users/<sender
 * id>/profilePicUrl and cached in mapImageUrl under the record's node key. mapImageUrlDbRef
 * records that a read has already started, so rebinding the same row does not query again. Row
 * taps go to an optional onClickListener with the bound position.
 */
package com.dorrilor.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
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
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dorrilor.R;
import com.dorrilor.models.NotificationsModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.RowHolder> {

    private List<NotificationsModel> mList;
    private Context context;
    private onClickListener onClickListener;
    private Typeface fontBold;
    /**
     * Holds profile picture URLs already read from the database, keyed by notification node key
     * rather than by sender, so two notifications from one sender each trigger their own read.
     */
    private HashMap<String, String> mapImageUrl;
    /**
     * Holds one reference per node key whose read has started; having an entry here is what stops
     * a second query for that key.
     */
    private HashMap<String, DatabaseReference> mapImageUrlDbRef;

    public void setOnClickListener(NotificationsAdapter.onClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @SuppressLint("UseSparseArrays")
    public NotificationsAdapter(Context context, List<NotificationsModel> list) {
        this.context = context;
        this.mList = list;
        this.fontBold = Typeface.createFromAsset(context.getAssets(), "fonts/AvenirNextLTPro-Bold.otf");
        mapImageUrl = new HashMap<>();
        mapImageUrlDbRef = new HashMap<>();
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notifications, parent, false);
        return new RowHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override

    public void onBindViewHolder(@NonNull final RowHolder holder, @SuppressLint("RecyclerView") final int position) {
        final NotificationsModel model = mList.get(position);
        try {
            // The stored time is parsed as epoch milliseconds. A null or non-numeric value is
            // caught and printed, and the view keeps the reference time of the row it showed
            // before.
            holder.txtTime.setReferenceTime(Long.parseLong(model.getDateTimeUTC()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Read state is compared as a string: only exactly "false" counts as unread and gets the
        // flat colour. Any other value gets the selector drawable, and a null value throws.
        if (model.getIsRead().equals("false")) {
            holder.LayParent.setBackgroundColor(context.getResources().getColor(R.color.white_fafafa));
        } else {
            holder.LayParent.setBackgroundResource(R.drawable.selector_lay_back_grey_forent_white);
        }
        // A type not listed here matches no case, so the icon, circle and text keep what the
        // recycled holder last showed; a null type throws.
        switch (model.getType()) {
            case "FriendRequest":
                holder.setFriendRequestData(model);
                break;
            case "FriendRequestAccept":
                holder.setFriendRequestAcceptedData(model);
                break;
            case "PostAdded":
                holder.setAddedPostData(model);
                break;
            case "PostComment":
                holder.setCommentOnPostData(model);
                break;
            case "commentLike":
                holder.setCommentLikeData(model);
                break;
            case "ChatNotification":
                holder.setChatData(model);
                break;
            case "eventBook":
                holder.setEventBookedData(model);
                break;
            case "eventCancel":
                holder.setEventCancelledData(model);
                break;
            case "eventCreate":
                holder.setEventCreatedData(model);
                break;
            case "eventEdit":
                holder.setEventCreatedData(model);
                break;
            case "eventDelete":
                holder.setEventCreatedData(model);
                break;
        }

        // On a cache hit the picture loads at once. On a miss the placeholder is shown and at most
        // one database read starts for each node key.
        String imageUrl = mapImageUrl.get(model.getNodeKey());
        if (imageUrl != null) {
            holder.requestManager.load(imageUrl.trim()).into(holder.profile_image);
        } else {
            // Clearing first cancels any Glide load still pending from this holder's previous row,
            // so that load cannot replace the placeholder set next.
            holder.requestManager.clear(holder.profile_image);
            holder.profile_image.setImageResource(R.drawable.img_placeholder_profile);
            // If the read finds no value, the reference stays in the map and no URL is stored, so
            // this row keeps the placeholder from then on without querying again.
            if (mapImageUrlDbRef.get(model.getNodeKey()) == null) {
                mapImageUrlDbRef.put(model.getNodeKey(), FirebaseDatabase.getInstance().getReference().child("Users/" + model.getSendByUserId() + "/profilePicUrl"));
                // A single-value listener reads the value once and then detaches, so later changes
                // to the picture are not picked up by this adapter.
                mapImageUrlDbRef.get(model.getNodeKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.getValue() != null) {
                            // The value is cast to String, so a non-string value at that node
                            // throws ClassCastException inside this callback.
                            String imgUrl = (String) snapshot.getValue();
                            // The URL is cached before the check below, so even if the holder now
                            // shows another row, the next bind of this notification loads from the
                            // cache.
                            mapImageUrl.put(model.getNodeKey(), imgUrl);
                            // Loads into the captured holder only if it still shows this notification.
                            int pos = holder.getAdapterPosition();
                            // The model is compared by identity (==), so an entry replaced by an
                            // equal but new object also skips this load.
                            if (pos != RecyclerView.NO_POSITION && pos < mList.size() && mList.get(pos) == model)
                                holder.requestManager.load(imgUrl.trim()).into(holder.profile_image);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
            }
        }


        // Reports the position captured at this bind, so if the list shifts without a rebind it
        // reports the old index. With no listener set, taps do nothing.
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

    /**
     * Caches the row's views and a Glide RequestManager. Every setter below sets the icon, circle
     * colour, title visibility and description, so one type's styling does not carry over to
     * another on a recycled holder.
     */
    public class RowHolder extends RecyclerView.ViewHolder {
        CircleImageView profile_image;
        TextView mTxtTitle, mTxtDesc;
        RelativeTimeTextView txtTime;
        LinearLayout LayParent, LayNotifTypeCircle;
        ImageView IcNotifType;
        RequestManager requestManager;

        RowHolder(View itemView) {
            super(itemView);
            LayParent = (LinearLayout) itemView.findViewById(R.id.LayParent);
            LayNotifTypeCircle = (LinearLayout) itemView.findViewById(R.id.LayNotifTypeCircle);
            profile_image = (CircleImageView) itemView.findViewById(R.id.profile_image);
            mTxtTitle = (TextView) itemView.findViewById(R.id.mTxtTitle);
            mTxtDesc = (TextView) itemView.findViewById(R.id.mTxtDesc);
            IcNotifType = (ImageView) itemView.findViewById(R.id.IcNotifType);
            txtTime = (RelativeTimeTextView) itemView.findViewById(R.id.txtTime);
            // Each new holder loads the regular font from assets again, and only the time view
            // uses it.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/AvenirNextLTPro-Regular.otf");
            txtTime.setTypeface(typeface);

            // These defaults cache all versions on disk and show the profile placeholder while
            // loading; they apply to every later load made through this manager.
            requestManager = Glide.with(context)
                    .applyDefaultRequestOptions(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                    .applyDefaultRequestOptions(RequestOptions.placeholderOf(R.drawable.img_placeholder_profile));

            // Memory caching stays on, so a rebound row can show its picture without fetching it
            // again.
            requestManager.applyDefaultRequestOptions(RequestOptions.skipMemoryCacheOf(false));
        }

        void setFriendRequestData(NotificationsModel model) {

            IcNotifType.setImageResource(R.drawable.ic_notif_friend_request_white);
            LayNotifTypeCircle.setBackgroundResource(R.drawable.circle_red);
            mTxtTitle.setVisibility(View.GONE);
            mTxtDesc.setVisibility(View.VISIBLE);
            mTxtDesc.setText(model.getDescriptions());
        }

        void setChatData(NotificationsModel model) {

            IcNotifType.setImageResource(R.drawable.ic_notif_chat_white);
            LayNotifTypeCircle.setBackgroundResource(R.drawable.circle_pink);
            mTxtTitle.setVisibility(View.GONE);
            mTxtDesc.setVisibility(View.VISIBLE);
            // The description is wrapped in bold; the title and description are escaped, so
            // markup in them is shown literally.
            mTxtDesc.setText(Html.fromHtml(Html.escapeHtml(String.valueOf(model.getTitle())) + " <b>" + Html.escapeHtml(String.valueOf(model.getDescriptions())) + "</b>"));
        }

        void setAddedPostData(NotificationsModel model) {
            IcNotifType.setImageResource(R.drawable.ic_notif_post_topic_white);
            LayNotifTypeCircle.setBackgroundResource(R.drawable.circle_orange);
            mTxtTitle.setVisibility(View.GONE);
            mTxtDesc.setVisibility(View.VISIBLE);
            mTxtDesc.setText(model.getDescriptions());
        }

        void setCommentOnPostData(NotificationsModel model) {
            IcNotifType.setImageResource(R.drawable.ic_notif_comment_white);
            LayNotifTypeCircle.setBackgroundResource(R.drawable.circle_blue);
            mTxtTitle.setVisibility(View.GONE);
            mTxtDesc.setVisibility(View.VISIBLE);
            mTxtDesc.setText(model.getDescriptions());
        }

        /**
         * Uses the same icon as a friend request; only the green circle sets an accepted request
         * apart.
         */
        void setFriendRequestAcceptedData(NotificationsModel model) {
            IcNotifType.setImageResource(R.drawable.ic_notif_friend_request_white);
            LayNotifTypeCircle.setBackgroundResource(R.drawable.circle_green);
            mTxtTitle.setVisibility(View.GONE);
            mTxtDesc.setVisibility(View.VISIBLE);
            mTxtDesc.setText(model.getDescriptions());
        }

        void setCommentLikeData(NotificationsModel model) {
            IcNotifType.setImageResource(R.drawable.ic_notif_like_white);
            LayNotifTypeCircle.setBackgroundResource(R.drawable.circle_purple);
            mTxtTitle.setVisibility(View.GONE);
            mTxtDesc.setVisibility(View.VISIBLE);
            mTxtDesc.setText(model.getDescriptions());
        }

        void setEventBookedData(NotificationsModel model) {
            IcNotifType.setImageResource(R.drawable.ic_notif_event_booked_white);
            LayNotifTypeCircle.setBackgroundResource(R.drawable.circle_green);
            mTxtTitle.setVisibility(View.GONE);
            mTxtDesc.setVisibility(View.VISIBLE);
            mTxtDesc.setText(model.getDescriptions());
        }

        void setEventCancelledData(NotificationsModel model) {
            IcNotifType.setImageResource(R.drawable.ic_notif_event_cancel_white);
            LayNotifTypeCircle.setBackgroundResource(R.drawable.circle_red);
            mTxtTitle.setVisibility(View.GONE);
            mTxtDesc.setVisibility(View.VISIBLE);
            mTxtDesc.setText(model.getDescriptions());
        }

        /**
         * Also used for eventEdit and eventDelete, so those two types look the same as
         * eventCreate.
         */
        void setEventCreatedData(NotificationsModel model) {
            IcNotifType.setImageResource(R.drawable.ic_notif_event_create_white);
            LayNotifTypeCircle.setBackgroundResource(R.drawable.circle_red);
            mTxtTitle.setVisibility(View.GONE);
            mTxtDesc.setVisibility(View.VISIBLE);
            mTxtDesc.setText(model.getDescriptions());
        }
    }

    public interface onClickListener {
        /**
         * Receives the adapter position of the tapped row.
         */
        void setOnItemClickListener(int position);
    }
}
