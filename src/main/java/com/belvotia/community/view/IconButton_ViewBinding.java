/*
 * Looks up an IconButton's icon ImageView and title TextView by id into mIconView and mTitleView.
 * unbind clears both and throws if called twice.
 */
package com.belvotia.community.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvotia.community.R;

public final class IconButton_ViewBinding implements Unbinder {
    private IconButton target;

    public IconButton_ViewBinding(IconButton target, View source) {
        this.target = target;
        // Throws IllegalStateException naming the field when the id is absent or the view has a
        // different type.
        target.mIconView = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mIconView'", ImageView.class);
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        IconButton target = this.target;
        // A null target means unbind has already run.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.mIconView = null;
            target.mTitleView = null;
        }
    }
}
