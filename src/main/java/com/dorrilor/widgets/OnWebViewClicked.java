package com.dorrilor.widgets;

/**
 * Callback of ClickableWebView: receives the URL of the image the user tapped.
 */
public interface OnWebViewClicked {
    void onClick(String image);
}
