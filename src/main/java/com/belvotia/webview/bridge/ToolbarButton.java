package com.belvotia.webview.bridge;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.belvotia.webview.json.JsonExclude;

/**
 * Represents for a toolbar button in the WebView
 */
public class ToolbarButton {
    /**
     * URL to a small image as the display of the button icon.
     */
    public String imageUrl;
    /**
     * Text to display when no image set.
     */
    public String title;
    /**
     * Action url to be passed as a parameter when clicked.
     */
    public String actionUrl;

    /**
     * Additional action for the click
     */
    @JsonExclude
    public Runnable clickAction;

    /**
     * A Drawable to display when no image URL is set.
     */
    @JsonExclude
    public Drawable iconDrawable;
    /**
     * A custom view shown instead of the image or the text.
     */
    @JsonExclude
    public View customView;
}
