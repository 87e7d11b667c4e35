/*
 * Shows a full-screen chooser with camera, gallery and cancel actions, and reports the choice to a
 * registered listener as OPTION_CAMERA or OPTION_GALLERY. Camera and gallery dismiss the dialog
 * first and then call the listener. Cancel only dismisses, so the listener hears nothing.
 */
package com.dorrilor.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrilor.R;

import hk.ids.gws.android.sclick.SClick;

public class ImagePickerDialog {

    /**
     * The listener receives exactly one of these two values, 1 for camera or 2 for gallery.
     */
    public final static int OPTION_CAMERA = 1;
    public final static int OPTION_GALLERY = 2;

    public interface onImagePickerListener {
        public void setOnImagePickerListener(int option) ;
    }
    private onImagePickerListener onImagePickerListener;
    private Context context;


    public void setOnImagePickerListener(ImagePickerDialog.onImagePickerListener onImagePickerListener) {
        this.onImagePickerListener = onImagePickerListener;
    }
    public ImagePickerDialog(Context context) {
        this.context = context;
    }

    public void showImagePicker(){
        // A false check returns without showing anything.
        if (!SClick.check("sclick:button-click"))
            return;
        final Dialog dialog=new Dialog(context);
        dialog.setContentView(R.layout.dialog_image_picker);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect; both
        // need API 21 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.colorPrimary));
        }
        LinearLayout LayCamera = dialog.findViewById(R.id.LayCamera);
        LinearLayout LayGallery = dialog.findViewById(R.id.LayGallery);
        TextView TxtCancel = dialog.findViewById(R.id.TxtCancel);

        // Each view is looked up by id; a missing one leaves that action unwired instead of
        // throwing.
        if (LayCamera != null){
            LayCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // With a null listener, the dialog closes with no callback.
                    if (onImagePickerListener != null)
                        onImagePickerListener.setOnImagePickerListener(OPTION_CAMERA);
                }
            });
        }

        if (LayGallery != null){
            LayGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (onImagePickerListener != null)
                        onImagePickerListener.setOnImagePickerListener(OPTION_GALLERY);
                }
            });
        }

        if (TxtCancel != null){
            TxtCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Back is left at the Dialog default, so it also closes the dialog without a
                    // callback.
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }
}
