/*
 * Shows a full-screen popup listing members in a RecyclerView, with a placeholder text when the
 * list is empty. The caller supplies both the adapter and the list. The list is read only for its
 * size, so the two must describe the same data for the placeholder to match what the adapter
 * shows. Opening plays a pop-up on the card and a delayed backdrop fade-in; closing by IcClose or
 * back plays a fade-out and dismisses the dialog when it ends.
 */
package com.dorrilor.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrilor.R;
import com.dorrilor.adapters.MemberInfoAdapter;
import com.dorrilor.models.MemberInfoModel;

import hk.ids.gws.android.sclick.SClick;

import java.util.List;

public class DialogMembers
{
    private Context mContext;
    public DialogMembers(Context Context) {
        mContext = Context;
    }

    /**
     * memberList must be non-null. Its size is read once here, so later changes to it do not
     * toggle the placeholder.
     */
    public void showDialogProfileDetail(MemberInfoAdapter memberInfoAdapter,List<MemberInfoModel> memberList) throws Exception{
        // A false check returns before the dialog is built.
        if (!SClick.check("sclick:button-click"))
            return;
        final AppCompatDialog myDialog = new AppCompatDialog(mContext);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.dialog_view_member_profile);
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        myDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        myDialog.setCanceledOnTouchOutside(false);
        TextView TxtNoMoreInfo = (TextView) myDialog.findViewById(R.id.TxtNoMoreInfo);
        final ImageView IcClose = (ImageView) myDialog.findViewById(R.id.IcClose);
        RecyclerView mRecyclerView =  myDialog.findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter is attached as given; nothing in this dialog notifies it of data changes.
        mRecyclerView.setAdapter(memberInfoAdapter);

        // For example, an empty list shows TxtNoMoreInfo over the empty RecyclerView, while one or
        // more items hides it.
        if (memberList.size() > 0)
            TxtNoMoreInfo.setVisibility(View.GONE);
        else
            TxtNoMoreInfo.setVisibility(View.VISIBLE);

        mRecyclerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        final LinearLayout LayMainContainer = (LinearLayout) myDialog.findViewById(R.id.LayMainContainer);
        final View ViewBackgroundColor = myDialog.findViewById(R.id.ViewBackgroundColor);

        final Animation fadeIn = AnimationUtils.loadAnimation(mContext, R.anim.fadein_dialog_anim);
        final Animation fadeout = AnimationUtils.loadAnimation(mContext, R.anim.fadeout_dialog_anim);
        final Animation popupAnim = AnimationUtils.loadAnimation(mContext, R.anim.profile_detail_popup_anim);
        LayMainContainer.setVisibility(View.VISIBLE);
        LayMainContainer.startAnimation(popupAnim);

        // The backdrop fades in 500 ms after the card starts animating. Handler() uses the calling
        // thread's looper, so this must be called from a looper thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewBackgroundColor.setVisibility(View.VISIBLE);
                ViewBackgroundColor.startAnimation(fadeIn);
            }
        }, 500);

        // Every key event is consumed, not only back, because the listener returns true in all
        // cases. Back is turned into an IcClose click so that closing always animates.
        myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (!SClick.check("sclick:button-click"))
                        return true;
                    IcClose.performClick();
                }
                return true;
            }
        });

        IcClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal happens in onAnimationEnd, so the dialog stays on screen until the
                // fade-out finishes.
                ViewBackgroundColor.startAnimation(fadeout);
                fadeout.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        myDialog.dismiss();
                        ViewBackgroundColor.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });

        myDialog.show();
    }}
