/*
 * Shows a swipeable gallery of photos, with one page for each MyPhotosModel in the given list.
 * instantiateItem inflates a page, attaches a pinch-to-zoom touch handler and loads the model's
 * image URL with Glide. It then adds the page to the container and returns the page view itself as
 * its key. isViewFromObject matches that key by identity, and destroyItem removes it.
 */
package com.dorrilor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dorrilor.R;
import com.dorrilor.models.MyPhotosModel;

import java.util.Arrays;
import java.util.List;

public class MyPhotosViewPagerAdapter extends PagerAdapter {
    /**
     * The list is kept by reference, and getCount reads its size each time, so callers that change
     * it must call notifyDataSetChanged.
     */
    private List<MyPhotosModel> mList;
    private LayoutInflater mLayoutInflater;
    private Context context;

    public MyPhotosViewPagerAdapter(Context context, List<MyPhotosModel> list) {
        this.context = context;
        this.mList = list;
        mLayoutInflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }


    @Override
    public int getItemPosition(@NonNull Object object) {
        if (Arrays.asList(mList).contains(object)) {
            return Arrays.asList(mList).indexOf(object);
        } else {
            // Returning POSITION_NONE makes ViewPager destroy this page and build it again on the
            // next notifyDataSetChanged.
            return POSITION_NONE;
        }
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {

        // attachToRoot is false because the PagerAdapter contract has the adapter add the page
        // itself, which happens below with addView.
        final View itemView = mLayoutInflater.inflate(R.layout.item_my_photo_viewer, container, false);

        ImageView imgPhoto = null;
        if (itemView != null) {
            imgPhoto = itemView.findViewById(R.id.imageView);

            // pinch-to-zoom on the photo
            imgPhoto.setOnTouchListener(new ImageMatrixTouchHandler(context));
        }

        if (imgPhoto != null) {
            MyPhotosModel myPhotoViewModel = mList.get(position);

            String imgUrl = myPhotoViewModel.getImgUrl();

            // The placeholder and the error image are the same drawable, so a failed load looks
            // the same as one still in progress.
            RequestOptions options = new RequestOptions().error(R.drawable.img_placeholder)
                    .placeholder(R.drawable.img_placeholder);

            Glide.with(context).load(imgUrl)
                    .apply(options.diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(imgPhoto);
        }

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast needs the root of item_my_photo_viewer to be a FrameLayout; any other root type
        // throws ClassCastException here.
        container.removeView((FrameLayout) object);
    }


}
