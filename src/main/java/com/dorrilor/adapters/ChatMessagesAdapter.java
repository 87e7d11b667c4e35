/*
 * Renders a one-to-one chat as a list of message rows, using one layout for messages from the
 * friend and another for the signed-in user's own messages. The row type comes from comparing each
 * message's sender id with the user id saved in preferences. Binding a row chooses a text bubble
 * or an image bubble. For the user's own messages that are not uploaded yet, binding also starts a
 * background upload and removes the local placeholder message once the upload succeeds. Long
 * presses on a row go to an optional listener with the row's current position and a flag that
 * marks friend rows.
 */
package com.dorrilor.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.christophesmet.android.views.maskableframelayout.MaskableFrameLayout;
import com.google.firebase.database.DatabaseReference;
import com.dorrilor.R;
import com.dorrilor.activities.drawerActivities.ChatActivity;
import com.dorrilor.activities.drawerActivities.ChatImagePreviewActivity;
import com.dorrilor.backgroundThreads.UploadChatImage;
import com.dorrilor.database.PrefData;
import com.dorrilor.firebaseModels.Consersation;
import com.dorrilor.firebaseModels.Message;
import com.dorrilor.models.UserInfo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import pl.droidsonroids.gif.GifImageView;

public class ChatMessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Loaded once in the constructor, so every later getItemViewType call compares senders against
     * the id saved at that moment.
     */
    private UserInfo userInfo = null;

    /**
     * Holds the message list that backs every row. Binding writes to it directly: it flips
     * imageUploadStatus and removes placeholder messages after an upload.
     */
    private Consersation consersation;
    /**
     * Passed unchanged to every UploadChatImage started from this adapter.
     */
    private ArrayList<CharSequence> idFriend;
    private HashMap<String, Bitmap> bitmapAvata;
    private HashMap<String, DatabaseReference> bitmapAvataDB;
    private HashMap<Integer, Uri> mHashAttachedFiles;
    /**
     * Shown as the avatar on the user's own rows, but only when it is non-null.
     */
    private Bitmap bitmapAvataUser;
    /**
     * May stay unset. Every place that fires it checks for null first.
     */
    private onDeleteItemClickListener onDeleteItemClickListener;

    /**
     * Reads the saved user info from preferences here, so the adapter should be built after that
     * data has been stored.
     */
    public ChatMessagesAdapter(Context context, Consersation consersation,  HashMap<String, Bitmap> bitmapAvata, Bitmap bitmapAvataUser, ArrayList<CharSequence> idFriend) {
        this.context = context;
        this.consersation = consersation;
        this.bitmapAvata = bitmapAvata;
        this.bitmapAvataUser = bitmapAvataUser;
        this.bitmapAvataDB = new HashMap<String, DatabaseReference>();
        this.mHashAttachedFiles = new HashMap<Integer, Uri>();
        this.idFriend = idFriend;
        this.userInfo = PrefData.getSaveUserInfoPref(context);

    }

    /**
     * Can be called after rows are bound, because each handler reads this field when the press
     * happens.
     */
    public void setOnDeleteItemClickListener(onDeleteItemClickListener onDeleteItemClickListener) {
        this.onDeleteItemClickListener = onDeleteItemClickListener;
    }


    /**
     * The view type comes from getItemViewType and picks the friend or user layout. Any other type
     * returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == ChatActivity.VIEW_TYPE_FRIEND_MESSAGE) {
            View view = LayoutInflater.from(context).inflate(R.layout.rc_item_message_friend, parent, false);
            return new ChatMessagesAdapter.ItemMessageFriendHolder(view);
        } else {
            if (viewType == ChatActivity.VIEW_TYPE_USER_MESSAGE) {
                View view = LayoutInflater.from(context).inflate(R.layout.rc_item_message_user, parent, false);
                return new ChatMessagesAdapter.ItemMessageUserHolder(view);
            }
        }

        return null;
    }

    /**
     * Each branch sets the visibility of every view it controls. Holders are recycled, so a row
     * that last showed an image must be switched back to text, and the reverse.
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ChatMessagesAdapter.ItemMessageFriendHolder) {
            final ChatMessagesAdapter.ItemMessageFriendHolder itemMessageFriendHolder = (ChatMessagesAdapter.ItemMessageFriendHolder) holder;
            // A null or empty image URL means a plain text message. Any other value, with
            // surrounding whitespace trimmed, is loaded as an image.
            String url = consersation.getListMessageData().get(position).image;
            if (url == null  || url.length() <= 0 ) {
                itemMessageFriendHolder.txtContent.setVisibility(View.VISIBLE);
                itemMessageFriendHolder.mMaskableFrameLayout.setVisibility(View.GONE);
                itemMessageFriendHolder.mImageViewHolder.setVisibility(View.GONE);
                itemMessageFriendHolder.txtContent.setText(consersation.getListMessageData().get(position).text);
            } else {
                itemMessageFriendHolder.txtContent.setVisibility(View.GONE);
                itemMessageFriendHolder.mMaskableFrameLayout.setVisibility(View.VISIBLE);
                itemMessageFriendHolder.mImageViewHolder.setVisibility(View.VISIBLE);
                itemMessageFriendHolder.requestManager.load(url.trim())
                        .into( itemMessageFriendHolder.mImageViewHolder);
            }

            //Time
            try {
                // Both dates use the same day-level pattern, so they are equal only when the
                // message was sent on today's calendar day. Today's messages show a 12-hour time
                // such as "09:05 PM", and older ones show two-digit day, short month name and
                // four-digit year.
                String currentDay = new SimpleDateFormat("EEE, d MMM yyyy").format(new Date(Long.parseLong(consersation.getListMessageData().get(position).timeStamp)));
                String currentDate = new SimpleDateFormat("EEE, d MMM yyyy").format(new Date(System.currentTimeMillis()));

                if (currentDate.equals(currentDay)) {
                    itemMessageFriendHolder.TxtTime.setText(new SimpleDateFormat("hh:mm aa").format(new Date(Long.parseLong(consersation.getListMessageData().get(position).timeStamp))));
                } else {
                    itemMessageFriendHolder.TxtTime.setText(new SimpleDateFormat("dd/MMM/yyyy").format(new Date(Long.parseLong(consersation.getListMessageData().get(position).timeStamp))));
                }
            } catch (Exception e) {
                // A timestamp that is not a number fails in parseLong and lands here. The time
                // text is then left as it was.
                e.printStackTrace();
            }

            // These listeners read the message at the row's current adapter position.
            itemMessageFriendHolder.mImageViewHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int currentPosition = itemMessageFriendHolder.getAdapterPosition();
                    if (currentPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    String imageUrl  = consersation.getListMessageData().get(currentPosition).image;
                     Intent  intent = new Intent(context, ChatImagePreviewActivity.class);
                     intent.putExtra("path", imageUrl);
                     intent.putExtra("isDownloadUrl", true);
                     context.startActivity(intent);
                }
            });
            itemMessageFriendHolder.mImageViewHolder.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int currentPosition = itemMessageFriendHolder.getAdapterPosition();
                    if (currentPosition == RecyclerView.NO_POSITION) {
                        return true;
                    }
                    String url = consersation.getListMessageData().get(currentPosition).image;
                    // Only an image that has a real URL reports a delete. Pressing an image whose
                    // message is marked NOTSET does nothing. The flag true marks this as a friend
                    // message.
                    if (url != null && !url.equals("NOTSET") ) {
                        if (onDeleteItemClickListener != null) {
                            onDeleteItemClickListener.setOnDeleteItemClickListener(currentPosition, true);
                        }
                    }
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return  true;
                }
            });
            // A long press on the bubble area reports without checking the message content.
            itemMessageFriendHolder.contentHolder.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int currentPosition = itemMessageFriendHolder.getAdapterPosition();
                    if (currentPosition != RecyclerView.NO_POSITION && onDeleteItemClickListener != null) {
                        onDeleteItemClickListener.setOnDeleteItemClickListener(currentPosition, true);
                    }
                    return  true;
                }
            });
        } else if (holder instanceof ChatMessagesAdapter.ItemMessageUserHolder) {
            final ChatMessagesAdapter.ItemMessageUserHolder itemMessageUserHolder = (ChatMessagesAdapter.ItemMessageUserHolder) holder;


            // Three cases: a real URL shows the uploaded image; the NOTSET marker means a local
            // image still being uploaded; anything else, including null or empty, shows the text.
            String url = consersation.getListMessageData().get(position).image;
             if (url != null  && url.length() > 0 && !url.equals("NOTSET") ) {
                itemMessageUserHolder.txtContent.setVisibility(View.GONE);
                itemMessageUserHolder.mMaskableFrameLayout.setVisibility(View.VISIBLE);
                itemMessageUserHolder.mImageViewHolder1.setVisibility(View.VISIBLE);
                itemMessageUserHolder.LayProgressBar.setVisibility(View.GONE);
                itemMessageUserHolder.LayErrorView.setVisibility(View.GONE);
                itemMessageUserHolder.requestManager.load(url.trim())
                        .into( itemMessageUserHolder.mImageViewHolder1);
            }  else if (url != null  && url.equals("NOTSET") ) {
                // The local file path is used as the preview until the upload completes.
                String status = consersation.getListMessageData().get(position).imageUploadStatus;
                final String imagePath = consersation.getListMessageData().get(position).imagePath;
                itemMessageUserHolder.txtContent.setVisibility(View.GONE);
                itemMessageUserHolder.mMaskableFrameLayout.setVisibility(View.VISIBLE);
                itemMessageUserHolder.mImageViewHolder1.setVisibility(View.VISIBLE);
                if (imagePath != null) {
                    itemMessageUserHolder.requestManager.load(imagePath)
                            .into( itemMessageUserHolder.mImageViewHolder1);
                }
                // Only "pending" starts an upload. Switching it to "started" first means a rebind
                // of the same row, for example after scrolling, does not launch a second upload
                // for the same message.
                if (status != null && status.equals("pending")) {
                    consersation.getListMessageData().get(position).imageUploadStatus = "started";
                    itemMessageUserHolder.LayProgressBar.setVisibility(View.VISIBLE);

                    // The Message object itself is kept so that it can be found again after other
                    // rows shift its index.
                    final Message message = consersation.getListMessageData().get(position);
                    // Receives the holder and this bind-time position, and runs on a plain Thread
                    // below.
                    final UploadChatImage uploadChatImage = new UploadChatImage(context, imagePath, itemMessageUserHolder, position, idFriend);
                    uploadChatImage.setOnUploadedImageListener(new UploadChatImage.onUploadedImageListener() {
                        @Override
                        public void setOnSuccessListener(String url, ItemMessageUserHolder temp_holder, int position) {
                            itemMessageUserHolder.LayProgressBar.setVisibility(View.GONE);
                            // The local placeholder message is removed at its current index in
                            // the list.
                            int index = consersation.getListMessageData().indexOf(message);
                            // indexOf returns -1 when the message is no longer in the list, so
                            // nothing is removed.
                            if (index >= 0) {
                                consersation.getListMessageData().remove(index);
                                notifyItemRemoved(index);
                            }
                        }

                        @Override
                        public void setOnErrorListener(final String url, final ItemMessageUserHolder temp_holder, int position) {
                            itemMessageUserHolder.LayProgressBar.setVisibility(View.GONE);
                            itemMessageUserHolder.LayErrorView.setVisibility(View.VISIBLE);

                            // Tapping the error view retries the same upload
                            itemMessageUserHolder.LayErrorView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    itemMessageUserHolder.LayProgressBar.setVisibility(View.VISIBLE);
                                    itemMessageUserHolder.LayErrorView.setVisibility(View.GONE);
                                    // A retry runs the same UploadChatImage instance again on a
                                    // new Thread.
                                    new Thread(uploadChatImage).start();
                                }
                            });
                        }
                    });
                    new Thread(uploadChatImage).start();
                }

            } else {
                // Also hides the progress and error views so that a recycled upload row does not
                // keep showing them.
                itemMessageUserHolder.txtContent.setVisibility(View.VISIBLE);
                itemMessageUserHolder.mMaskableFrameLayout.setVisibility(View.GONE);
                itemMessageUserHolder.mImageViewHolder1.setVisibility(View.GONE);
                itemMessageUserHolder.LayProgressBar.setVisibility(View.GONE);
                itemMessageUserHolder.LayErrorView.setVisibility(View.GONE);
                itemMessageUserHolder.txtContent.setText(consersation.getListMessageData().get(position).text);
            }
            //Time
            try {
                // Same day check as on friend rows: a time of day for today's messages, a date for
                // older ones.
                String currentDay = new SimpleDateFormat("EEE, d MMM yyyy").format(new Date(Long.parseLong(consersation.getListMessageData().get(position).timeStamp)));
                String currentDate = new SimpleDateFormat("EEE, d MMM yyyy").format(new Date(System.currentTimeMillis()));
                if (currentDate.equals(currentDay)) {
                    itemMessageUserHolder.TxtTime.setText(new SimpleDateFormat("hh:mm aa").format(new Date(Long.parseLong(consersation.getListMessageData().get(position).timeStamp))));
                } else {
                    itemMessageUserHolder.TxtTime.setText(new SimpleDateFormat("dd/MMM/yyyy").format(new Date(Long.parseLong(consersation.getListMessageData().get(position).timeStamp))));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (bitmapAvataUser != null) {
                itemMessageUserHolder.avatar.setImageBitmap(bitmapAvataUser);
            }

            itemMessageUserHolder.mImageViewHolder1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int currentPosition = itemMessageUserHolder.getAdapterPosition();
                    if (currentPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    String imageUrl  = consersation.getListMessageData().get(currentPosition).image;
                    // Images that are still uploading do not open the preview.
                    if (!imageUrl.equals("NOTSET")) {
                        Intent  intent = new Intent(context, ChatImagePreviewActivity.class);
                        intent.putExtra("path",imageUrl);
                        intent.putExtra("isDownloadUrl", true);
                        context.startActivity(intent);
                    }

                }
            });
            itemMessageUserHolder.mImageViewHolder1.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int currentPosition = itemMessageUserHolder.getAdapterPosition();
                    if (currentPosition == RecyclerView.NO_POSITION) {
                        return true;
                    }
                    String dd  = consersation.getListMessageData().get(currentPosition).image;
                    // The flag false marks the user's own message. Images that are still uploading
                    // cannot be reported from the image itself.
                    if (dd != null && !dd.equals("NOTSET") ) {
                        if (onDeleteItemClickListener != null) {
                            onDeleteItemClickListener.setOnDeleteItemClickListener(currentPosition, false);
                        }
                    }
                    return  true;
                }
            });
            itemMessageUserHolder.contentHolder.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int currentPosition = itemMessageUserHolder.getAdapterPosition();
                    // The bubble area reports a long press for any message, including one that is
                    // still uploading.
                    if (currentPosition != RecyclerView.NO_POSITION && onDeleteItemClickListener != null) {
                        onDeleteItemClickListener.setOnDeleteItemClickListener(currentPosition, false);
                    }
                    return  true;
                }
            });



    }
    }

    @Override
    public int getItemViewType(int position) {
        // Every message whose senderID differs from the saved user id counts as a friend message,
        // and only an exact match counts as the user's own.
        if (!consersation.getListMessageData().get(position).senderID.equals(userInfo.getUserId())) {
            return ChatActivity.VIEW_TYPE_FRIEND_MESSAGE;
        } else {
            return ChatActivity.VIEW_TYPE_USER_MESSAGE;
        }
    }

    @Override
    public int getItemCount() {
        // Reads the live list size, so changes made to the list, such as the removal after an
        // upload, show up once the adapter is notified.
        return consersation.getListMessageData().size();
    }

    /**
     * Row for the user's own messages. It adds a progress view and an error view for uploads, and
     * its fields are left package-visible so that UploadChatImage can receive the holder.
     */
    public class ItemMessageUserHolder extends RecyclerView.ViewHolder {

        TextView txtContent;
        TextView TxtTime;
        CircleImageView avatar;
        MaskableFrameLayout mMaskableFrameLayout;
        LinearLayout LayProgressBar;
        LinearLayout LayErrorView;
        RelativeLayout contentHolder;
        ImageView mImageViewHolder1;
        RequestManager requestManager;

        ItemMessageUserHolder(View itemView) {
            super(itemView);

            contentHolder = itemView.findViewById(R.id.contentHolder);

            txtContent = (TextView) itemView.findViewById(R.id.textContentUser);
            TxtTime = (TextView) itemView.findViewById(R.id.TxtTime);
            avatar = (CircleImageView) itemView.findViewById(R.id.imageView2);
            mMaskableFrameLayout = (MaskableFrameLayout) itemView.findViewById(R.id.mMaskableFrameLayout);
            mImageViewHolder1 = (ImageView) itemView.findViewById(R.id.mImageViewHolder1);
            LayProgressBar = (LinearLayout) itemView.findViewById(R.id.LayProgressBar);
            LayErrorView = (LinearLayout) itemView.findViewById(R.id.LayErrorView);


            // Each holder builds its own Glide request manager from the adapter context. It caches
            // every variant on disk, keeps the memory cache on, and shows img_placeholder while an
            // image loads.
            requestManager = Glide.with(context)
                    .applyDefaultRequestOptions(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                    .applyDefaultRequestOptions(RequestOptions.placeholderOf(R.drawable.img_placeholder));

            requestManager.applyDefaultRequestOptions(RequestOptions.skipMemoryCacheOf(false));
        }
    }

    /**
     * Row for friend messages. The image goes into a GifImageView, and this row has no upload
     * progress or error views.
     */
    class ItemMessageFriendHolder extends RecyclerView.ViewHolder {

        TextView txtContent;
        TextView TxtTime;
        CircleImageView avatar;
        MaskableFrameLayout mMaskableFrameLayout;
        GifImageView mImageViewHolder;
        RelativeLayout contentHolder;
        RequestManager requestManager;

        ItemMessageFriendHolder(View itemView) {
            super(itemView);

            contentHolder = itemView.findViewById(R.id.contentHolder);

            txtContent = (TextView) itemView.findViewById(R.id.textContentFriend);
            TxtTime = (TextView) itemView.findViewById(R.id.TxtTime);
            avatar = (CircleImageView) itemView.findViewById(R.id.imageView3);
            mMaskableFrameLayout = (MaskableFrameLayout) itemView.findViewById(R.id.mMaskableFrameLayout);
            mImageViewHolder = (GifImageView) itemView.findViewById(R.id.mImageViewHolder);

            requestManager = Glide.with(context)
                    .applyDefaultRequestOptions(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                    .applyDefaultRequestOptions(RequestOptions.placeholderOf(R.drawable.img_placeholder));

            requestManager.applyDefaultRequestOptions(RequestOptions.skipMemoryCacheOf(false));
        }
    }
    /**
     * Receives the adapter position of the pressed row, together with true for friend rows or
     * false for the user's own rows.
     */
    public interface onDeleteItemClickListener {
        void setOnDeleteItemClickListener(int position, Boolean bool);
    }
}
