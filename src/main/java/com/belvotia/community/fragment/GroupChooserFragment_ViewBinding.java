/*
 * Assigns the RecyclerView with id list_view to the mRecyclerView field of a GroupChooserFragment,
 * which onViewCreated then sets up; unbind sets it back to null.
 */
package com.belvotia.community.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvotia.community.R;

public final class GroupChooserFragment_ViewBinding
implements Unbinder {
    private GroupChooserFragment target;

    public GroupChooserFragment_ViewBinding(GroupChooserFragment groupChooserFragment, View view) {
        this.target = groupChooserFragment;
        groupChooserFragment.mRecyclerView = Utils.findRequiredViewAsType(view, R.id.list_view, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        GroupChooserFragment target = this.target;
        if (target == null) {
            // A second unbind stops here.
            return;
        }
        this.target = null;
        target.mRecyclerView = null;
    }
}
