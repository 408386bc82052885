package com.belvotia.base.util;

import com.belvotia.base.R;

public final class LoadMoreState {
    public boolean loadMoreEnd;
    public String loadMoreEndTips;

    public LoadMoreState() {
        // Requires KeyValueStore.init first, or construction fails on a null context.
        loadMoreEndTips = KeyValueStore.getContext().getString(R.string.load_more_end_default_tips);
    }
}
