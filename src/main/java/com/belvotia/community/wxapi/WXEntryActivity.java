/*
 * Activity that receives intents from the WeChat SDK and passes them to the api held by
 * WeiXinHelper's instance, which calls onReq or onResp on this object. A show-message request
 * carrying extra data of the form "first/second" sends both parts to GroupNavigator.navigate.
 * onReq and onResp both finish the activity, so it stays open only while one callback is handled.
 */
package com.belvotia.community.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belvotia.base.util.Logger;
import com.belvotia.community.utils.GroupNavigator;
import com.belvotia.community.utils.WeiXinHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.List;

import kotlin.text.StringsKt;

public final class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private final String tag = WXEntryActivity.class.getSimpleName();

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        WeiXinHelper.Companion.getInstance().getApi()
            .handleIntent(getIntent(), this);
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        // A reused instance receives later intents here, and they go through the same SDK handler.
        super.onNewIntent(intent);
        WeiXinHelper.Companion.getInstance().getApi()
            .handleIntent(intent, this);
    }

    @Override
    public final void onReq(BaseReq baseReq) {
        Logger.debugWithTag(tag, "onReq " + baseReq);
        // The type check guards the cast to ShowMessageFromWX.Req below.
        if (baseReq != null && baseReq.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
            // extra data is expected as "first/second"
            String extraData = ((ShowMessageFromWX.Req) baseReq).message.messageExt;
            Logger.debugWithTag(tag, "onReq extraData " + extraData);
            // Splits on '/' with limit 0, meaning no limit, so "a/b/c" gives three parts and only
            // the first two are used; fewer than two parts skips navigation.
            List<String> datas = StringsKt.split(extraData, new char[]{('/')}, false, 0);
            if (datas.size() >= 2) {
                GroupNavigator.navigate(datas.get(0),datas.get(1));
            }
        }
        // Finishes whether or not navigation happened.
        finish();
    }

    @Override
    public final void onResp(BaseResp baseResp) {
        Logger.debugWithTag(tag, "onRep " + baseResp);
        finish();
    }
}
