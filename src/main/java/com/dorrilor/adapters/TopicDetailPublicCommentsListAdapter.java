/*
 * Shows a list of PublicChatModel comments as RecyclerView rows. Each row has a profile image, a
 * title, the description rendered as HTML, a like count and like icon, an optional delete icon and
 * a relative timestamp. Taps on the like area, the row, the delete icon and the profile picture go
 * to optional callbacks that the owner sets, with the position that was bound. During a like
 * request, the owner passes the holder it got from the like callback to setVisibleProgressbar and
 * later to setHideProgressbar. That call restores the like area and changes the shown count and
 * icon in place, without touching the model list.
 */
package com.dorrilor.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.dorrilor.R;
import com.dorrilor.models.PublicChatModel;
import com.dorrilor.utils.Utilities;

import java.util.List;

public class TopicDetailPublicCommentsListAdapter extends RecyclerView.Adapter<TopicDetailPublicCommentsListAdapter.RowHolder> {

    /**
     * The list is held by reference, and binding and getItemCount read it directly, so an owner
     * that changes it must notify the adapter.
     */
    private List<PublicChatModel> mList;
    /**
     * Used by the non-static RowHolder for the font asset and Glide, and by binding for color
     * resources.
     */
    private Context context;
    /**
     * This and the three listeners below stay null until their setters are called. Each click
     * handler checks for null, so an unset listener makes that tap do nothing.
     */
    private TopicDetailPublicCommentsListAdapter.onClickListener onClickListener;
    private TopicDetailPublicCommentsListAdapter.onClickLikeListener clickLikeListener;
    private TopicDetailPublicCommentsListAdapter.onClickDeleteListener deleteClickListener;
    private TopicDetailPublicCommentsListAdapter.onClickProfilePicListener onClickProfilePicListener;

    /**
     * Inner rather than static so its constructor can reach the adapter's context.
     */
    public class RowHolder extends RecyclerView.ViewHolder {

        LinearLayout LayParent, LayLike;
        ImageView ProfilePic, IcThumb, IcDelete;
        TextView TxtTitle, TxtComment, TxtLikeCount;
        RelativeTimeTextView TxtTime;
        RequestManager requestManager;
        ProgressBar progressBar;

        RowHolder(View view) {
            super(view);
            LayParent = (LinearLayout) view.findViewById(R.id.LayParent);
            LayLike = (LinearLayout) view.findViewById(R.id.LayLike);
            ProfilePic = (ImageView) view.findViewById(R.id.ProfilePic);
            IcThumb = (ImageView) view.findViewById(R.id.IcThumb);
            IcDelete = (ImageView) view.findViewById(R.id.IcDelete);
            TxtTitle = (TextView) view.findViewById(R.id.TxtTitle);
            TxtComment = (TextView) view.findViewById(R.id.TxtComment);
            TxtLikeCount = (TextView) view.findViewById(R.id.TxtLikeCount);
            TxtTime = (RelativeTimeTextView) view.findViewById(R.id.TxtTime);
            progressBar = view.findViewById(R.id.progressBar);

            // The typeface is loaded once per created row view, not on every bind, and only the
            // time view uses it.
            Typeface typeface =  Typeface.createFromAsset(context.getAssets(), "fonts/AvenirNextLTPro-Regular.otf");
            TxtTime.setTypeface(typeface);

            // Each holder gets its own Glide manager whose defaults cache all data on disk and
            // show the profile placeholder while an image loads.
            requestManager = Glide.with(context)
                    .applyDefaultRequestOptions(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                    .applyDefaultRequestOptions(RequestOptions.placeholderOf(R.drawable.img_placeholder_profile));

            // A further call on the same manager merges memory caching into the defaults set
            // above.
            requestManager.applyDefaultRequestOptions(RequestOptions.skipMemoryCacheOf(false));
        }
    }

    public interface onClickListener {
        void setOnItemClickListener(int position);
    }

    public void setOnClickListener(TopicDetailPublicCommentsListAdapter.onClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * The holder is passed along so the owner can hand it back to setVisibleProgressbar and
     * setHideProgressbar for the row that was tapped.
     */
    public interface onClickLikeListener {
        void setOnItemClickLikeListener(TopicDetailPublicCommentsListAdapter.RowHolder holder, int position);
    }

    public void setClickLikeListener(TopicDetailPublicCommentsListAdapter.onClickLikeListener clickLikeListener) {
        this.clickLikeListener = clickLikeListener;
    }

    public interface onClickDeleteListener {
        void setOnDeleteItemClickListener(View v, int position);
    }

    public void setOnClickDeleteListener(TopicDetailPublicCommentsListAdapter.onClickDeleteListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    public interface onClickProfilePicListener {
        void setOnProfilePicItemClickListener(View v, int position);
    }

    public void setOnClickProfilePicListener(TopicDetailPublicCommentsListAdapter.onClickProfilePicListener onClickProfilePicListener) {
        this.onClickProfilePicListener = onClickProfilePicListener;
    }

    public TopicDetailPublicCommentsListAdapter(Context context, List<PublicChatModel> mList) {
        this.context = context;
        this.mList = mList;
    }

    @NonNull
    @Override
    public TopicDetailPublicCommentsListAdapter.RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row view itself.
        return new TopicDetailPublicCommentsListAdapter.RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic_detail_public_comment, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull TopicDetailPublicCommentsListAdapter.RowHolder holder, int position) {

        // A null entry skips every view update, yet the click listeners below are still attached.
        PublicChatModel model = mList.get(position);

        if (model != null) {

            holder.requestManager.load(model.getImage()).into(holder.ProfilePic);
            holder.TxtTitle.setText(model.getTitle());
            holder.TxtComment.setText(Html.fromHtml(model.getDescription()));
            // Concatenation turns the number into text, and setHideProgressbar later parses that
            // text back into an int.
            holder.TxtLikeCount.setText(""+model.getLikeCount());

            // Even positions (0, 2, 4…) get color_f3f3f3 and odd ones get white, which stripes the
            // rows.
            if (position % 2 == 0) {
                holder.LayParent.setBackgroundColor(context.getResources().getColor(R.color.color_f3f3f3));
            } else {
                holder.LayParent.setBackgroundColor(context.getResources().getColor(R.color.white));
            }

            // Only a likeStatus of 1 shows the pink thumb. Any other value shows the black one.
            if (model.getLikeStatus() == 1){
                holder.IcThumb.setImageResource(R.drawable.ic_thumb_up_pink);
            }else{
                holder.IcThumb.setImageResource(R.drawable.ic_thumb_up_black);
            }

            //Load Delete Button
            if (model.getCommentStatus() == 1){
                // The icon is shown only when commentStatus is 1. GONE removes it from the layout
                // rather than leaving an empty space.
                holder.IcDelete.setVisibility(View.VISIBLE);
            }else{
                holder.IcDelete.setVisibility(View.GONE);
            }

            // The parsed date becomes the reference time that the RelativeTimeTextView counts
            // from.
            holder.TxtTime.setReferenceTime(Utilities.parseMemberActiveTime(model.getDate()));
        }

        //Like Click Listener
        holder.LayLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickLikeListener != null) {
                    // The position is the one captured at bind time. If items move without a
                    // rebind, it can differ from the row's current index.
                    clickLikeListener.setOnItemClickLikeListener(holder, position);
                }
            }
        });

        //Item Click Listener
        holder.LayParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    onClickListener.setOnItemClickListener(position);
                }
            }
        });

        //Delete Click Listener
        holder.IcDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteClickListener != null) {
                    deleteClickListener.setOnDeleteItemClickListener(view, position);
                }
            }
        });

        //Profile Pic Click Listener
        holder.ProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickProfilePicListener != null) {
                    onClickProfilePicListener.setOnProfilePicItemClickListener(view, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // mList must not be null, or this throws and the RecyclerView cannot lay out.
        return mList.size();
    }

    //Show Progressbar
    public void setVisibleProgressbar(TopicDetailPublicCommentsListAdapter.RowHolder holder) throws Exception {

        // Replaces the like area with the spinner. Hiding LayLike also blocks further like taps
        // until setHideProgressbar runs.
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.LayLike.setVisibility(View.GONE);
    }


    //Hide Progressbar
    @SuppressLint("SetTextI18n")
    public void setHideProgressbar(TopicDetailPublicCommentsListAdapter.RowHolder holder, int showLike, int likeAction) throws Exception {

        holder.progressBar.setVisibility(View.GONE);

        // Only showLike 1 brings the like area back. Any other value leaves it GONE.
        if (showLike == 1){
            holder.LayLike.setVisibility(View.VISIBLE);
        }

        //Update Like Count
        if (likeAction == 1){
            // parseInt throws NumberFormatException when the text is not a plain integer, which is
            // one reason the method declares Exception.
            int likeCount = Integer.parseInt(holder.TxtLikeCount.getText().toString());
            likeCount++;
            holder.TxtLikeCount.setText(""+likeCount);
            holder.IcThumb.setImageResource(R.drawable.ic_thumb_up_pink);

        }else if (likeAction == 2){
            int likeCount = Integer.parseInt(holder.TxtLikeCount.getText().toString());
            if (likeCount>0){
                likeCount--;
                holder.TxtLikeCount.setText(""+likeCount);
                holder.IcThumb.setImageResource(R.drawable.ic_thumb_up_black);
            }
        }
    }

    /**
     * Parses the date string with parseStartEndMeetingTime off the main thread. onPostExecute then
     * sets the holder's reference time back on the main thread.
     */
    private class ConvertStringToTimestamp extends AsyncTask<Void, Void, Long> {

        TopicDetailPublicCommentsListAdapter.RowHolder rowHolder;
        String dateTime;

        public ConvertStringToTimestamp(String dateTime, TopicDetailPublicCommentsListAdapter.RowHolder rowHolder) {
            this.dateTime = dateTime;
            this.rowHolder = rowHolder;
        }

        @Override
        protected Long doInBackground(Void... voids) {
            return Utilities.parseStartEndMeetingTime(dateTime);
        }

        @Override
        protected void onPostExecute(Long dateTime) {
            super.onPostExecute(dateTime);
            if (rowHolder != null) {
                rowHolder.TxtTime.setReferenceTime(dateTime);
            }
        }
    }
}
