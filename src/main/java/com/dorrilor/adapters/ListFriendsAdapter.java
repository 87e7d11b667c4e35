/*
 * Binds conversation rows from a ListFriend model and keeps each row's online dot current.
 * onBindViewHolder fills a row, formats the last-message time and calls listenOnline. listenOnline
 * registers one Firebase child listener per friend id in the two static maps. That listener
 * rewrites Friend.status.isOnline in the shown list and refreshes the matching rows. filter
 * rebuilds the shown list from the clone, and removeItem drops a friend from both lists.
 */
package com.dorrilor.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.dorrilor.R;
import com.dorrilor.activities.drawerActivities.ChatActivity;
import com.dorrilor.firebaseModels.Friend;
import com.dorrilor.firebaseModels.ListFriend;
import com.dorrilor.fragment.MessagesFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Conversation rows: friend's picture, name, last message and its time, and a dot while the friend
 * is online. A tap opens the chat, a long press asks to delete the conversation. dataListFriend is
 * what is shown; dataListFriendClone holds every friend, for the search filter.
 */
public class ListFriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Online listeners on Users/<id>/Status, one per friend id, shared by the conversation screens.
     */
    public static HashMap<String, Query> mapQueryOnline = new HashMap<>();
    /**
     * Holds the listener attached to the query stored under the same id in mapQueryOnline, so the
     * pair can be found together later.
     */
    public static HashMap<String, ChildEventListener> mapChildListenerOnline = new HashMap<>();

    /**
     * Must be an Activity, because the row tap calls startActivityForResult on it.
     */
    private Activity context;
    /**
     * The rows index into this object's list. filter clears and refills that list in place, so any
     * other holder of this ListFriend sees the filtered contents.
     */
    private ListFriend dataListFriend;
    /**
     * The full set that filter copies from. removeItem removes from it too, so a later filter
     * cannot bring back a deleted friend.
     */
    private ListFriend dataListFriendClone;
    private onItemDeleteListener onItemDeleteListener;
    /**
     * Built once with disk caching of all image data and the profile placeholder, so every bind
     * reuses these defaults.
     */
    private RequestManager requestManager;

    public ListFriendsAdapter(Activity context, ListFriend dataListFriend, ListFriend dataListFriendClone) {
        this.context = context;
        this.dataListFriend = dataListFriend;
        this.dataListFriendClone = dataListFriendClone;
        requestManager = Glide.with(context)
                .applyDefaultRequestOptions(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                .applyDefaultRequestOptions(RequestOptions.placeholderOf(R.drawable.img_placeholder_profile));
    }

    public void setOnItemDeleteListener(onItemDeleteListener onItemDeleteListener) {
        this.onItemDeleteListener = onItemDeleteListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_friend_chat, parent, false);
        return new ItemFriendViewHolder(view);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ItemFriendViewHolder holder = (ItemFriendViewHolder) viewHolder;
        // position indexes the shown, possibly filtered, list and not the clone.
        final Friend friend = dataListFriend.getListFriend().get(position);

        holder.TxtName.setText(friend.name);
        holder.TxtMessage.setText(friend.message.text);
        // Cleared first so that a recycled row does not keep the previous friend's time when
        // parsing below fails.
        holder.TxtTime.setText("");
        try {
            // Same rule as the chat rows: a clock time for today, a date otherwise.
            Date date = new Date(Long.parseLong(friend.message.timeStamp));
            // Today is detected by comparing formatted weekday, day, month and year strings, not
            // by calendar arithmetic. A null or non-numeric timeStamp throws before any text is
            // set.
            String day = new SimpleDateFormat("EEE, d MMM yyyy").format(date);
            String today = new SimpleDateFormat("EEE, d MMM yyyy").format(new Date());
            holder.TxtTime.setText(new SimpleDateFormat(day.equals(today) ? "hh:mm aa" : "dd/MMM/yyyy").format(date));
        } catch (Exception e) {
            // an empty room has no time
        }
        // Only the exact string "true" shows the dot. Any other value, null included, hides it.
        holder.ImgOnline.setVisibility("true".equals(friend.status.isOnline) ? View.VISIBLE : View.GONE);
        requestManager.load(friend.avata).into(holder.ImgProfile);
        // Runs on every bind. After the first registration for an id the map check turns later
        // calls into no-ops.
        listenOnline(friend.id);

        holder.LayParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ChatActivity takes the friend ids as a list, even for a single friend.
                ArrayList<CharSequence> idFriend = new ArrayList<>();
                idFriend.add(friend.id);
                Bundle bundle = new Bundle();
                bundle.putCharSequenceArrayList(ChatActivity.INTENT_KEY_FRIEND_ID, idFriend);
                bundle.putString(ChatActivity.INTENT_KEY_ROOM_ID, friend.idRoom);
                bundle.putString(ChatActivity.INTENT_KEY_FRIEND_NAME, friend.name);
                bundle.putString(ChatActivity.INTENT_KEY_IMAGE, friend.avata);
                bundle.putInt(ChatActivity.INTENT_ITEM_POSITION, position);
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("bundle", bundle);
                // HomeActivity hands this request code on to MessagesFragment.
                context.startActivityForResult(intent, MessagesFragment.REQUEST_CODE_CHAT_ACTIVITY);
            }
        });
        // Returning true consumes the long press, so no click is delivered after it.
        holder.LayParent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemDeleteListener != null) {
                    onItemDeleteListener.setOnItemDeleteListener(position);
                }
                return true;
            }
        });
    }

    /**
     * Attaches one listener per friend id on Users/<id>/Status; it keeps isOnline of every row of
     * that friend current.
     */
    private void listenOnline(final String id) {
        // Null ids never get a listener. Because the maps are static, only the first adapter
        // instance to see an id registers it, and that listener updates only that instance's rows.
        if (id == null || mapQueryOnline.containsKey(id)) {
            return;
        }
        Query query = FirebaseDatabase.getInstance().getReference().child("Users/" + id + "/Status");
        // addChildEventListener returns the listener it was given, which is kept so it can be
        // matched to its query.
        ChildEventListener listener = query.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                // Firebase calls onChildAdded for each existing child when the listener attaches,
                // so the current value is applied right away, not only on later changes.
                updateOnline(snapshot);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                updateOnline(snapshot);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }

            private void updateOnline(DataSnapshot snapshot) {
                // Status may have other children; only the isOnline key is applied.
                if ("isOnline".equals(snapshot.getKey())) {
                    for (int i = 0; i < dataListFriend.getListFriend().size(); i++) {
                        Friend friend = dataListFriend.getListFriend().get(i);
                        // Every row of this friend is checked, and only rows whose stored value
                        // differs get refreshed. A null snapshot value becomes the string "null",
                        // which hides the dot.
                        if (id.equals(friend.id) && !String.valueOf(snapshot.getValue()).equals(friend.status.isOnline)) {
                            friend.status.isOnline = String.valueOf(snapshot.getValue());
                            notifyItemChanged(i);
                        }
                    }
                }
            }
        });
        mapQueryOnline.put(id, query);
        mapChildListenerOnline.put(id, listener);
    }

    /**
     * Shows only the friends whose name contains the text, ignoring case; an empty text shows all.
     */
    public void filter(String text) {
        // text must not be null. Example: "  Ann " becomes "ann", which matches a friend named
        // "Joanna".
        String query = text.toLowerCase().trim();
        dataListFriend.getListFriend().clear();
        for (Friend friend : dataListFriendClone.getListFriend()) {
            // A friend with no name shows only when the query is empty.
            if (query.length() == 0 || (friend.name != null && friend.name.toLowerCase().contains(query))) {
                dataListFriend.getListFriend().add(friend);
            }
        }
        dataListFriend.sortList();
        // A full refresh, since the whole list was rebuilt.
        notifyDataSetChanged();
    }

    /**
     * Takes the row's friend out of both lists; false when there is no such row.
     */
    public boolean removeItem(int position) {
        // An index outside the shown list returns false and changes nothing.
        if (position < 0 || position >= dataListFriend.getListFriend().size()) {
            return false;
        }
        Friend friend = dataListFriend.getListFriend().remove(position);
        // Removes the first element of the clone equal to this Friend. Nothing here notifies the
        // RecyclerView; the caller has to.
        dataListFriendClone.getListFriend().remove(friend);
        return true;
    }

    @Override
    public int getItemCount() {
        return dataListFriend.getListFriend().size();
    }

    /**
     * Holds the views of rc_item_friend_chat, looked up once per inflated row.
     */
    class ItemFriendViewHolder extends RecyclerView.ViewHolder {
        LinearLayout LayParent;
        CircleImageView ImgProfile;
        ImageView ImgOnline;
        TextView TxtName, TxtMessage, TxtTime;

        ItemFriendViewHolder(View itemView) {
            super(itemView);
            LayParent = itemView.findViewById(R.id.LayParent);
            ImgProfile = itemView.findViewById(R.id.ImgProfile);
            ImgOnline = itemView.findViewById(R.id.ImgOnline);
            TxtName = itemView.findViewById(R.id.TxtName);
            TxtMessage = itemView.findViewById(R.id.TxtMessage);
            TxtTime = itemView.findViewById(R.id.TxtTime);
        }
    }

    /**
     * Receives the position of the row long-pressed for deletion.
     */
    public interface onItemDeleteListener {
        void setOnItemDeleteListener(int position);
    }
}
