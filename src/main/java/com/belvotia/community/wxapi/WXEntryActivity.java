package com.belvotia.community.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import b.i.f;

import com.belvotia.base.utils.LogUtil;
import com.belvotia.community.utils.GroupNavigator;
import com.belvotia.community.utils.WxApiHolder;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.List;

public final class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private final String tag = WXEntryActivity.class.getSimpleName();

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Both the first launch and a reused instance route their intent through the same handler.
        WxApiHolder.wrap(WxApiHolder.fetchApi())
            .handleIntent(getIntent(), this);
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WxApiHolder.wrap(WxApiHolder.fetchApi())
            .handleIntent(intent, this);
    }

    @Override
    public final void onReq(BaseReq baseReq) {
        LogUtil.INSTANCE.log(tag, "onReq " + baseReq);
        if (baseReq != null && baseReq.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
            // extra data is expected as "first/second"
            String extraData = ((ShowMessageFromWX.Req) baseReq).message.messageExt;
            LogUtil.INSTANCE.log(tag, "onReq extraData " + extraData);
            // Split on '/'; with fewer than two parts no navigation happens.
            List<String> datas = f.a(extraData, new char[]{('/')});
            if (datas.size() >= 2) {
                // Parts past the second are ignored.
                GroupNavigator.navigate(datas.get(0),datas.get(1));
            }
        }
        // Always finishes, whether or not the request was recognised, so this activity never stays
        // on screen.
        finish();
    }

    @Override
    public final void onResp(BaseResp baseResp) {
        LogUtil.INSTANCE.log(tag, "onRep " + baseResp);
        // Responses are only logged before closing.
        finish();
    }
}
