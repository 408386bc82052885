/*
 * Runs when the join option is tapped, and sends a logged-in user's request to join the post's
 * group asynchronously. On success the group is marked joined in the shared post object, and a
 * PostChangedEvent announces the change. Failure code 20507 gets the same update after the base
 * failure handling. A user who is not logged in only sees a toast.
 */
package com.belvotia.community.view;

import com.belvotia.base.net.BaseHttpCallback2;
import com.belvotia.base.util.KeyValueStore;
import com.belvotia.base.util.RetrofitClient;
import com.belvotia.base.util.ToastUtils;
import com.belvotia.community.R;
import com.belvotia.community.api.CommunityApi;
import com.belvotia.community.model.PostChangedEvent;

import org.greenrobot.eventbus.EventBus;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class JoinGroupAction extends Lambda<Unit> implements Function0<Unit> {
    final PostOptionsDialog owner;

    JoinGroupAction(PostOptionsDialog postOptionsDialog) {
        super(0);
        this.owner = postOptionsDialog;
    }

    @Override
    public Unit invoke() {
        if (!KeyValueStore.isLoggedIn()) {
            ToastUtils.showToast(R.string.error_no_login);
        } else {
            RetrofitClient.createService(CommunityApi.class).joinTeam(this.owner.post.getGroup().getId()).enqueue(new BaseHttpCallback2<Object>() {
                @Override // com.belvotia.base.net.BaseHttpCallback2
                public void onSuccess(Object obj) {
                    ToastUtils.showToast(R.string.join_group_success);
                    // The post held by the dialog is changed in place, so the same object carried
                    // in the event shows the new joined state to subscribers.
                    owner.post.getGroup().setJoined(true);
                    EventBus.getDefault().post(new PostChangedEvent(owner.post));
                }

                @Override // com.belvotia.base.net.BaseHttpCallback2
                public void onFailed(int errno, String message, Throwable t) {
                    // The base handler runs first for every failure code, 20507 included, before
                    // the joined state is updated.
                    super.onFailed(errno, message, t);
                    // Error code 20507 still leaves the group marked as joined.
                    if (errno == 20507) {
                        owner.post.getGroup().setJoined(true);
                        EventBus.getDefault().post(new PostChangedEvent(owner.post));
                    }
                }
            });
        }
        return Unit.INSTANCE;
    }
}
