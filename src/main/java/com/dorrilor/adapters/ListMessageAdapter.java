/*
 * Shows the messages of one conversation in a RecyclerView, using one row layout for messages the
 * saved user sent and another for messages from anyone else. getItemViewType compares each
 * message's sender with the user ID read from preferences, onCreateViewHolder inflates the
 * matching holder, and onBindViewHolder fills it with either text or an image plus a formatted
 * time. Image rows open a full-screen preview when tapped. Long-pressing one of the user's own
 * messages asks for confirmation and then hands the position to the delete listener. The
 * attached-URI map is shared between image loading and the preview tap, so both resolve the same
 * source for a position.
 */
package com.dorrilor.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.christophesmet.android.views.maskableframelayout.MaskableFrameLayout;
import com.google.firebase.database.DatabaseReference;
import com.dorrilor.R;
import com.dorrilor.activities.drawerActivities.ChatActivity;
import com.dorrilor.activities.drawerActivities.ChatImagePreviewActivity;
import com.dorrilor.database.PrefData;
import com.dorrilor.firebaseModels.Consersation;
import com.dorrilor.models.UserInfo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import pl.droidsonroids.gif.GifImageView;

public class ListMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read from preferences in the constructor and compared against each message's sender in
     * getItemViewType.
     */
    private UserInfo userInfo = null;
    private onDeleteItemClickListener onDeleteItemClickListener;
    private Consersation consersation;
    private Context context;
    /**
     * Keyed by adapter position. When a position has a URI here, it is used instead of the
     * message's image field for both the thumbnail and the preview. The map starts empty.
     */
    private HashMap<Integer, Uri> mHashAttachedFiles;
    private HashMap<String, Bitmap> bitmapAvata;
    /**
     * Applied to the avatar of every user row when it is not null.
     */
    private Bitmap bitmapAvataUser;
    private HashMap<String, DatabaseReference> bitmapAvataDB;

    public ListMessageAdapter(Context context, Consersation consersation, HashMap<String, Bitmap> bitmapAvata, Bitmap bitmapAvataUser) {
        this.context = context;
        this.consersation = consersation;
        this.bitmapAvata = bitmapAvata;
        this.bitmapAvataUser = bitmapAvataUser;
        bitmapAvataDB = new HashMap<>();
        mHashAttachedFiles = new HashMap<>();
        // Read only here, so the sender comparison uses whatever user was saved when the adapter
        // was built.
        userInfo = PrefData.getSaveUserInfoPref(context);
    }

    public void setOnDeleteItemClickListener(ListMessageAdapter.onDeleteItemClickListener onDeleteItemClickListener) {
        this.onDeleteItemClickListener = onDeleteItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == ChatActivity.VIEW_TYPE_FRIEND_MESSAGE) {
            view = LayoutInflater.from(context).inflate(R.layout.rc_item_message_friend, parent, false);
            return new ItemMessageFriendHolder(view);
        } else if (viewType == ChatActivity.VIEW_TYPE_USER_MESSAGE) {
            view = LayoutInflater.from(context).inflate(R.layout.rc_item_message_user, parent, false);
            return new ItemMessageUserHolder(view);
        }
        return null;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The friend and user branches follow the same steps. Only the user branch also sets the
        // avatar bitmap and the long-press delete.
        if (holder instanceof ItemMessageFriendHolder) {
            ItemMessageFriendHolder itemMessageFriendHolder = (ItemMessageFriendHolder) holder;
            // A non-null, non-empty image field marks an image message. A null or "" field falls
            // through to the text branch.
            String type = consersation.getListMessageData().get(position).image;
            if (type != null && type.length() > 0) {
                // Every visibility is set on each bind because holders are recycled. Without this,
                // a text row reused for an image message would keep its old layout.
                itemMessageFriendHolder.txtContent.setVisibility(View.GONE);
                itemMessageFriendHolder.mMaskableFrameLayout.setVisibility(View.VISIBLE);
                itemMessageFriendHolder.mImageViewHolder.setVisibility(View.VISIBLE);
                // With no attached URI for this position, the message's own image field is loaded.
                if (mHashAttachedFiles.get(position) != null) {
                    Uri uri = mHashAttachedFiles.get(position);
                    RequestOptions options = new RequestOptions()
                            .error(R.drawable.img_placeholder)
                            .placeholder(R.drawable.img_placeholder)
                            .diskCacheStrategy(DiskCacheStrategy.ALL);
                    Glide.with(context)
                            .load(uri)
                            .apply(options)
                            .into(itemMessageFriendHolder.mImageViewHolder);
                } else {
                    Glide.with(context).load(type).into(itemMessageFriendHolder.mImageViewHolder);
                }
            } else {
                itemMessageFriendHolder.txtContent.setVisibility(View.VISIBLE);
                itemMessageFriendHolder.mMaskableFrameLayout.setVisibility(View.GONE);
                itemMessageFriendHolder.mImageViewHolder.setVisibility(View.GONE);
                itemMessageFriendHolder.txtContent.setText(consersation.getListMessageData().get(position).text);
            }
            // The stored timestamp is a string of epoch milliseconds. Both it and the current time
            // are formatted as weekday, day, month and year in the default locale and time zone,
            // so equal strings mean the same local calendar day.
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy");
                Date convertedDate = new Date(Long.parseLong(consersation.getListMessageData().get(position).timeStamp));
                String dateReceived = dateFormat.format(convertedDate);
                dateFormat = new SimpleDateFormat("EEE, d MMM yyyy");
                Date currentDate = new Date(System.currentTimeMillis());
                String currentDateString = dateFormat.format(currentDate);
                // A message from today shows only the 12-hour time with a marker, for example
                // 03:05 PM. An older message shows the day, abbreviated month and year separated
                // by slashes.
                if (currentDateString.equals(dateReceived)) {
                    dateFormat = new SimpleDateFormat("hh:mm aa");
                    convertedDate = new Date(Long.parseLong(consersation.getListMessageData().get(position).timeStamp));
                    String dateString = dateFormat.format(convertedDate);
                    itemMessageFriendHolder.TxtTime.setText(dateString);
                } else {
                    dateFormat = new SimpleDateFormat("dd/MMM/yyyy");
                    convertedDate = new Date(Long.parseLong(consersation.getListMessageData().get(position).timeStamp));
                    String dateString = dateFormat.format(convertedDate);
                    itemMessageFriendHolder.TxtTime.setText(dateString);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The listener captures the position at bind time, so the list must be rebound after
            // changes for it to read the right message.
            itemMessageFriendHolder.mImageViewHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = mHashAttachedFiles.get(position);
                    String item = consersation.getListMessageData().get(position).image;
                    // Without an attached URI, the preview gets the message's image field with
                    // isDownloadUrl false. Otherwise it gets the URI string with isDownloadUrl
                    // true.
                    if (uri == null) {
                        Intent intent = new Intent(context, ChatImagePreviewActivity.class);
                        intent.putExtra("path", item);
                        intent.putExtra("isDownloadUrl", false);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, ChatImagePreviewActivity.class);
                        intent.putExtra("path", uri.toString());
                        intent.putExtra("isDownloadUrl", true);
                        context.startActivity(intent);
                    }
                }
            });
        } else if (holder instanceof ItemMessageUserHolder) {
            ItemMessageUserHolder itemMessageUserHolder = (ItemMessageUserHolder) holder;
            String type = consersation.getListMessageData().get(position).image;
            if (type != null && type.length() > 0) {
                itemMessageUserHolder.txtContent.setVisibility(View.GONE);
                itemMessageUserHolder.mMaskableFrameLayout.setVisibility(View.VISIBLE);
                itemMessageUserHolder.mImageViewHolder1.setVisibility(View.VISIBLE);
                if (mHashAttachedFiles.get(position) != null) {
                    Uri uri = mHashAttachedFiles.get(position);
                    RequestOptions options = new RequestOptions()
                            .error(R.drawable.img_placeholder)
                            .placeholder(R.drawable.img_placeholder)
                            .diskCacheStrategy(DiskCacheStrategy.ALL);
                    Glide.with(context)
                            .load(uri)
                            .apply(options)
                            .into(itemMessageUserHolder.mImageViewHolder1);
                } else {
                    Glide.with(context).load(type).into(itemMessageUserHolder.mImageViewHolder1);
                }
            } else {
                itemMessageUserHolder.txtContent.setVisibility(View.VISIBLE);
                itemMessageUserHolder.mMaskableFrameLayout.setVisibility(View.GONE);
                itemMessageUserHolder.mImageViewHolder1.setVisibility(View.GONE);
                itemMessageUserHolder.txtContent.setText(consersation.getListMessageData().get(position).text);
            }
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy");
                Date convertedDate = new Date(Long.parseLong(consersation.getListMessageData().get(position).timeStamp));
                String dateReceived = dateFormat.format(convertedDate);
                dateFormat = new SimpleDateFormat("EEE, d MMM yyyy");
                Date currentDate = new Date(System.currentTimeMillis());
                String currentDateString = dateFormat.format(currentDate);
                if (currentDateString.equals(dateReceived)) {
                    dateFormat = new SimpleDateFormat("hh:mm aa");
                    convertedDate = new Date(Long.parseLong(consersation.getListMessageData().get(position).timeStamp));
                    String dateString = dateFormat.format(convertedDate);
                    itemMessageUserHolder.TxtTime.setText(dateString);
                } else {
                    dateFormat = new SimpleDateFormat("dd/MMM/yyyy");
                    convertedDate = new Date(Long.parseLong(consersation.getListMessageData().get(position).timeStamp));
                    String dateString = dateFormat.format(convertedDate);
                    itemMessageUserHolder.TxtTime.setText(dateString);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When no user bitmap was supplied, the avatar keeps the layout's default or a
            // recycled row's image.
            if (bitmapAvataUser != null) {
                itemMessageUserHolder.avata.setImageBitmap(bitmapAvataUser);
            }
            itemMessageUserHolder.mImageViewHolder1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = mHashAttachedFiles.get(position);
                    String item = consersation.getListMessageData().get(position).image;
                    if (uri == null) {
                        Intent intent = new Intent(context, ChatImagePreviewActivity.class);
                        intent.putExtra("path", item);
                        intent.putExtra("isDownloadUrl", false);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, ChatImagePreviewActivity.class);
                        intent.putExtra("path", uri.toString());
                        intent.putExtra("isDownloadUrl", true);
                        context.startActivity(intent);
                    }
                }
            });
            // Only the user's own messages get a delete gesture. Returning false leaves the long
            // click unconsumed.
            itemMessageUserHolder.contentHolder.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    deleteAlertDialog(position);
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The message's senderID must be non-null, because equals is called on it. userInfo must
        // also have been loaded in the constructor.
        if (consersation.getListMessageData().get(position).senderID.equals(userInfo.getUserId())) {
            return ChatActivity.VIEW_TYPE_USER_MESSAGE;
        } else {
            return ChatActivity.VIEW_TYPE_FRIEND_MESSAGE;
        }
    }

    @Override
    public int getItemCount() {
        // The count reads the conversation's list on every call, so the caller must notify the
        // adapter after adding or removing messages.
        return consersation.getListMessageData().size();
    }

    /**
     * Holder for the user's own messages. contentHolder is the long-press target, and
     * mImageViewHolder1 shows images.
     */
    class ItemMessageUserHolder extends RecyclerView.ViewHolder {
        CircleImageView avata;
        TextView txtContent, TxtTime;
        RelativeLayout contentHolder;
        ImageView mImageViewHolder1;
        MaskableFrameLayout mMaskableFrameLayout;

        ItemMessageUserHolder(View itemView) {
            super(itemView);
            contentHolder = itemView.findViewById(R.id.contentHolder);
            txtContent = itemView.findViewById(R.id.textContentUser);
            TxtTime = itemView.findViewById(R.id.TxtTime);
            avata = itemView.findViewById(R.id.imageView2);
            mMaskableFrameLayout = itemView.findViewById(R.id.mMaskableFrameLayout);
            mImageViewHolder1 = itemView.findViewById(R.id.mImageViewHolder1);
        }
    }

    /**
     * Holder for other senders' messages. It uses a GifImageView for images and has no long-press
     * target.
     */
    class ItemMessageFriendHolder extends RecyclerView.ViewHolder {
        CircleImageView avata;
        TextView txtContent, TxtTime;
        GifImageView mImageViewHolder;
        MaskableFrameLayout mMaskableFrameLayout;

        ItemMessageFriendHolder(View itemView) {
            super(itemView);
            txtContent = itemView.findViewById(R.id.textContentFriend);
            TxtTime = itemView.findViewById(R.id.TxtTime);
            avata = itemView.findViewById(R.id.imageView3);
            mMaskableFrameLayout = itemView.findViewById(R.id.mMaskableFrameLayout);
            mImageViewHolder = itemView.findViewById(R.id.mImageViewHolder);
        }
    }

    /**
     * Asks for confirmation before any deletion. The position is fixed when the dialog is built.
     */
    private void deleteAlertDialog(final int pos) {
        new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.delete_message))
                .setMessage(context.getResources().getString(R.string.delete_message_content))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The adapter removes nothing itself. Deleting the message and notifying
                        // the adapter are left to the listener, and with no listener set, Yes does
                        // nothing.
                        if (onDeleteItemClickListener != null) {
                            onDeleteItemClickListener.setOnDeleteItemClickListener(pos);
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    // The No button needs no action, because the dialog closes itself when a
                    // button is pressed.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Called with the adapter position the user confirmed for deletion.
     */
    public interface onDeleteItemClickListener {
        void setOnDeleteItemClickListener(int position);
    }

}
