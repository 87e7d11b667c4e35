package com.dorrilor.onegravity.rteditor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dorrilor.R;
import com.dorrilor.onegravity.rteditor.api.RTApi;
import com.dorrilor.onegravity.rteditor.effects.Effects;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Vendored rich text editor: joins the registered editors to the app's toolbar actions. Effects
 * go to the editor that has the focus (or the last registered one); onCreateLink asks for a link
 * in a dialog; onPickImage lets the user pick a picture, which is copied to a file by the media
 * factory and put into the editor at its cursor.
 */
public class RTManager {

    /** The manager whose onPickImage started ImageChooserActivity. */
    private static WeakReference<RTManager> picking;

    private final RTApi api;
    private final List<RTEditText> editors = new ArrayList<>();
    private RTEditText imageTarget;

    public RTManager(RTApi api, Bundle savedInstanceState) {
        this.api = api;
    }

    public void registerEditor(RTEditText editor, boolean useRichTextEditing) {
        editors.add(editor);
        editor.setRichTextEditing(useRichTextEditing, null);
    }

    public <V> void onEffectSelected(Effects.Effect<V> effect, V value) {
        RTEditText editor = activeEditor();
        if (editor != null && editor.isRichTextEditing()) {
            effect.applyToSelection(editor, value);
        }
    }

    /** Asks for a link address (and, with no text selected, its text) and puts it in at the selection. */
    public void onCreateLink() {
        final RTEditText editor = activeEditor();
        if (editor == null) return;
        final int start = Math.max(0, Math.min(editor.getSelectionStart(), editor.getSelectionEnd()));
        final int end = Math.max(0, Math.max(editor.getSelectionStart(), editor.getSelectionEnd()));
        Activity activity = api.getProxy().getActivity();
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(20 * activity.getResources().getDisplayMetrics().density);
        form.setPadding(padding, padding / 2, padding, 0);
        final EditText address = new EditText(activity);
        address.setHint(R.string.rte_link_url_hint);
        address.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        form.addView(address);
        final EditText label = new EditText(activity);
        if (start == end) {
            label.setHint(R.string.rte_link_text_hint);
            form.addView(label);
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rte_link_title)
                .setView(form)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = address.getText().toString().trim();
                        if (url.length() == 0) return;
                        if (!url.contains("://") && !url.startsWith("mailto:")) url = "http://" + url;
                        editor.insertLink(Math.min(start, editor.length()), Math.min(end, editor.length()),
                                url, label.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Lets the user pick a picture for the active editor (see ImageChooserActivity). */
    public void onPickImage() {
        imageTarget = activeEditor();
        if (imageTarget == null) return;
        picking = new WeakReference<>(this);
        api.getProxy().startActivity(new Intent(api.getContext(), ImageChooserActivity.class));
    }

    /** Called by ImageChooserActivity with the picked picture: copies it to a file off the main thread, then inserts it. */
    static void onImageChosen(final Uri uri) {
        final RTManager manager = picking == null ? null : picking.get();
        picking = null;
        if (manager == null || manager.imageTarget == null) return;
        final RTEditText target = manager.imageTarget;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = manager.api.getMediaFactory().createImage(uri);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            target.insertImage(file.getAbsolutePath());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    final String message = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(target.getContext(), message, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    private RTEditText activeEditor() {
        for (RTEditText editor : editors) {
            if (editor.hasFocus()) return editor;
        }
        return editors.isEmpty() ? null : editors.get(editors.size() - 1);
    }
}
