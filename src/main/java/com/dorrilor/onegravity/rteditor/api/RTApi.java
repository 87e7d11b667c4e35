package com.dorrilor.onegravity.rteditor.api;

import android.content.Context;

/**
 * Vendored rich text editor: what RTManager needs from the app, namely its activity (through the
 * proxy) and the storage of pictures (through the media factory).
 */
public class RTApi {

    private final Context context;
    private final RTProxyImpl proxy;
    private final RTMediaFactoryImpl mediaFactory;

    public RTApi(Context context, RTProxyImpl proxy, RTMediaFactoryImpl mediaFactory) {
        this.context = context;
        this.proxy = proxy;
        this.mediaFactory = mediaFactory;
    }

    public Context getContext() {
        return context;
    }

    public RTProxyImpl getProxy() {
        return proxy;
    }

    public RTMediaFactoryImpl getMediaFactory() {
        return mediaFactory;
    }
}
