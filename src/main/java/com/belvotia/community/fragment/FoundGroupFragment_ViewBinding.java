/*
 * Assigns the RecyclerView with id recycler_view to the mRecyclerView field of a
 * FoundGroupFragment; unbind sets it back to null and forgets the fragment.
 */
package com.belvotia.community.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvotia.community.R;

public final class FoundGroupFragment_ViewBinding
implements Unbinder {
    private FoundGroupFragment target;

    public FoundGroupFragment_ViewBinding(FoundGroupFragment foundGroupFragment, View view) {
        this.target = foundGroupFragment;
        foundGroupFragment.mRecyclerView = Utils.findRequiredViewAsType(view, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        FoundGroupFragment target = this.target;
        // Returns early when already unbound.
        if (target == null) {
            return;
        }
        this.target = null;
        target.mRecyclerView = null;
    }
}
