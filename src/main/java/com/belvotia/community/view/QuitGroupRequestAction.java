/*
 * Sends the request to leave the post's group after the user confirms. On success, and on failure
 * code 20508 after the base handling, the group in the shared post is marked not joined. Two
 * events then go out: a PostChangedEvent with the post and a QuitGroupEvent with the group id.
 * Unlike joining, no login check runs before the request.
 */
package com.belvotia.community.view;

import com.belvotia.base.net.BaseHttpCallback2;
import com.belvotia.base.util.RetrofitClient;
import com.belvotia.base.util.ToastUtils;
import com.belvotia.community.R;
import com.belvotia.community.api.CommunityApi;
import com.belvotia.community.model.PostChangedEvent;
import com.belvotia.community.model.QuitGroupEvent;

import org.greenrobot.eventbus.EventBus;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class QuitGroupRequestAction extends Lambda<Unit> implements Function0<Unit> {
    final QuitGroupConfirmAction action;

    QuitGroupRequestAction(QuitGroupConfirmAction quitGroupConfirmAction) {
        super(0);
        this.action = quitGroupConfirmAction;
    }

    @Override
    public final Unit invoke() {
        RetrofitClient.createService(CommunityApi.class).quitTeam(this.action.owner.post.getGroup().getId()).enqueue(new BaseHttpCallback2<Object>() {
            @Override
            public void onSuccess(Object obj) {
                ToastUtils.showToast(R.string.quit_group_success);
                // The flag is cleared before the events are posted, so subscribers that read the
                // post see the new state.
                action.owner.post.getGroup().setJoined(false);
                EventBus.getDefault().post(new PostChangedEvent(action.owner.post));
                // QuitGroupEvent carries only the group id, while PostChangedEvent carries the
                // whole post.
                EventBus.getDefault().post(new QuitGroupEvent(action.owner.post.getGroup().getId()));
            }

            @Override
            public void onFailed(int errno, String message, Throwable t) {
                // The base handler runs first for every failure code, 20508 included, before any
                // state changes.
                super.onFailed(errno, message, t);
                // Error code 20508 still leaves the group marked as left.
                if (errno == 20508) {
                    action.owner.post.getGroup().setJoined(false);
                    EventBus.getDefault().post(new PostChangedEvent(action.owner.post));
                    EventBus.getDefault().post(new QuitGroupEvent(action.owner.post.getGroup().getId()));
                }
            }
        });
        return Unit.INSTANCE;
    }
}
