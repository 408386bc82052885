/*
 * Sends a like or unlike request for one post when tapped and applies the result to the shared
 * PostBean. A logged-out user gets a toast and no request is sent. Otherwise the bean's current
 * flag picks the call, and the success callback flips the flag, moves the count by one and posts a
 * PostChangedEvent carrying the same bean on the default EventBus.
 */
package com.belvotia.community.view;

import android.view.View;

import com.belvotia.base.net.BaseHttpBody;
import com.belvotia.base.net.BaseHttpCallback2;
import com.belvotia.base.util.KeyValueStore;
import com.belvotia.base.util.RetrofitClient;
import com.belvotia.base.util.ToastUtils;
import com.belvotia.community.R;
import com.belvotia.community.api.CommunityApi;
import com.belvotia.community.model.PostBean;
import com.belvotia.community.model.PostChangedEvent;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public final class LikeClickListener implements View.OnClickListener {
    /**
     * Held by reference and changed in place by the callback, so every holder of this bean sees
     * the new flag and count.
     */
    final PostBean bean;

    public LikeClickListener(PostBean postBean) {
        super();
        bean = postBean;
    }

    @Override
    public final void onClick(View v) {
        if (!KeyValueStore.isLoggedIn()) {
            ToastUtils.showToast(R.string.error_no_login);
            return;
        }

        Call<BaseHttpBody<ResponseBody>> call;
        // The request depends on the state at tap time; taps made before a reply arrives send the
        // same request again, and only the first reply changes the state.
        final boolean like = !bean.isLike();
        if (bean.isLike()) {
            call = RetrofitClient.createService(CommunityApi.class).unlikePost(bean.getId());
        } else {
            call = RetrofitClient.createService(CommunityApi.class).likePost(bean.getId());
        }

        call.enqueue(new BaseHttpCallback2() {
            @Override
            public final void onSuccess(Object model) {
                // like is the target state. Example: a tap with isLike false and count 5 gives
                // like true; the first reply finds false, sets true and count 6; a second reply
                // for that tap finds true and returns.
                if (bean.isLike() == like) {
                    return;
                }
                bean.setLike(!bean.isLike());
                if (bean.isLike()) {
                    bean.setLikeCount(bean.getLikeCount() + 1);
                } else {
                    bean.setLikeCount(bean.getLikeCount() - 1);
                }

                // Reached only after the bean changed; the early return above posts no event.
                EventBus.getDefault().post(new PostChangedEvent(bean));
            }
        });
    }
}
