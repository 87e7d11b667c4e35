package com.dorrilor.onegravity.rteditor.api;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Vendored rich text editor: stores the pictures put into the text as files, in the app's external
 * files folder when externalStorage is true and it is available, in its internal one otherwise.
 */
public class RTMediaFactoryImpl {

    private static final String FOLDER = "rte_images";

    private final Context context;
    private final boolean externalStorage;

    public RTMediaFactoryImpl(Context context, boolean externalStorage) {
        this.context = context.getApplicationContext();
        this.externalStorage = externalStorage;
    }

    /** Copies the picture at source into a new file of the storage folder. */
    public File createImage(Uri source) throws IOException {
        File folder = externalStorage ? context.getExternalFilesDir(FOLDER) : null;
        if (folder == null) folder = new File(context.getFilesDir(), FOLDER);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(source));
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + "." + (extension != null ? extension : "jpg"));
        InputStream in = context.getContentResolver().openInputStream(source);
        if (in == null) throw new IOException("Cannot read " + source);
        FileUtils.copyInputStreamToFile(in, file);
        return file;
    }
}
