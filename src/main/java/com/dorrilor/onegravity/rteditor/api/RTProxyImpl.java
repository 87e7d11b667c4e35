package com.dorrilor.onegravity.rteditor.api;

import android.app.Activity;
import android.content.Intent;

/**
 * Vendored rich text editor: the editor's way to its host activity, which starts the image chooser
 * and hosts the link dialog.
 */
public class RTProxyImpl {

    private final Activity activity;

    public RTProxyImpl(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }
}
