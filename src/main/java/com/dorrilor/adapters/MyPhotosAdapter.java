/*
 * Shows a grid or list of photos in which each row's height comes from its model, and reports taps
 * by position to an optional listener. Each holder creates its own Glide request manager with disk
 * caching and a placeholder, and binding loads the model's image URL through it. The list is held
 * by reference, so the adapter must be notified after it changes.
 */
package com.dorrilor.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dorrilor.R;
import com.dorrilor.models.MyPhotosModel;

import java.util.List;

public class MyPhotosAdapter extends RecyclerView.Adapter<MyPhotosAdapter.RowHolder> {

    private List<MyPhotosModel> mList;
    private Context context;
    private onClickListener onClickListener;

    public MyPhotosAdapter(Context context, List<MyPhotosModel> mList){
        this.context = context;
        this.mList = mList;
    }

    public void setOnClickListener(onClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_photos, parent, false);
        return new RowHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, final int position) {
        MyPhotosModel model = mList.get(position);
        // The height is reset on every bind, so a recycled row never keeps the previous photo's
        // height. The value is in pixels, as LayoutParams heights are; for example, a model height
        // of 300 makes the row 300 px tall.
        ViewGroup.LayoutParams lp = holder.LayParent.getLayoutParams();
        lp.height = model.getHeight();
        holder.LayParent.setLayoutParams(lp);
        // Loading through the holder's request manager applies its default placeholder and caching
        // to each photo.
        holder.requestManager.load(model.getImgUrl()).into(holder.mImageView);

        holder.LayParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until setOnClickListener has supplied a listener. The position
                // is the one from this bind.
                if (onClickListener != null){
                    onClickListener.setOnItemClickListener(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class RowHolder extends RecyclerView.ViewHolder{
        LinearLayout LayParent;
        RequestManager requestManager;
        ImageView mImageView;
        RowHolder(View itemView) {
            super(itemView);
            LayParent = itemView.findViewById(R.id.LayParent);
            mImageView = itemView.findViewById(R.id.mImageView);
            // Default options cache all image variants on disk and show img_placeholder while
            // loading. The last call keeps the memory cache enabled.
            requestManager = Glide.with(context)
                    .applyDefaultRequestOptions(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                    .applyDefaultRequestOptions(RequestOptions.placeholderOf(R.drawable.img_placeholder));
            requestManager.applyDefaultRequestOptions(RequestOptions.skipMemoryCacheOf(false));
        }
    }

    public interface onClickListener {
        void setOnItemClickListener(int position);
    }
}
