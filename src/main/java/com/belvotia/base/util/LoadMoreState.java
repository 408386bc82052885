package com.belvotia.base.util;

import com.belvotia.base.R.StringRes;

public final class LoadMoreState {
    public boolean loadMoreEnd;
    public String loadMoreEndTips;

    public LoadMoreState() {
        // Requires AppConfig.init first, or construction fails on a null context.
        loadMoreEndTips = AppConfig.getAppContext().getString(StringRes.load_more_end_default_tips);
    }
}
