// Stand-in for the WeChat SDK's BaseReq (old com.tencent.mm.sdk package, libammsdk.jar, not on any registry).
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {

    public String transaction;

    public void toBundle(Bundle bundle) {
        bundle.putString("_wxapi_basereq_transaction", transaction);
    }
}
