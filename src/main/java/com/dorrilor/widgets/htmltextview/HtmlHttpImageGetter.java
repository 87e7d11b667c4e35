package com.dorrilor.widgets.htmltextview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Vendored image getter for HtmlTextView (in the style of the html-textview library): each
 * {@code <img src>} gets an empty placeholder at once, its picture is fetched over HTTP off the main
 * thread, and on arrival it is shown scaled down to the text view's width and the text is laid out
 * again.
 */
public class HtmlHttpImageGetter implements Html.ImageGetter {

    private static final ExecutorService FETCHER = Executors.newFixedThreadPool(2);

    private final TextView container;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HtmlHttpImageGetter(TextView container) {
        this.container = container;
    }

    @Override
    public Drawable getDrawable(final String source) {
        final UrlDrawable placeholder = new UrlDrawable();
        FETCHER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(source);
                if (bitmap == null) return;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        show(placeholder, bitmap);
                    }
                });
            }
        });
        return placeholder;
    }

    private void show(UrlDrawable placeholder, Bitmap bitmap) {
        Drawable drawable = new BitmapDrawable(container.getResources(), bitmap);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int available = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
        if (available > 0 && width > available) {
            height = height * available / width;
            width = available;
        }
        drawable.setBounds(0, 0, width, height);
        placeholder.drawable = drawable;
        placeholder.setBounds(0, 0, width, height);
        // Setting the same text again makes the view measure the image spans anew.
        container.setText(container.getText());
    }

    private static Bitmap fetch(String source) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(source).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /** Placeholder handed to the text at once; draws the fetched picture once it is there. */
    private static class UrlDrawable extends BitmapDrawable {
        Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) drawable.draw(canvas);
        }
    }
}
