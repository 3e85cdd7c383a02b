// Stand-in for the WeChat SDK's SendMessageToWX (old com.tencent.mm.sdk package, not on any registry): the request
// writes itself into the extras of the intent the stand-in IWXAPI sends to WeChat.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

    public static class Req extends BaseReq {

        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putInt("_wxapi_command_type", 2);
            bundle.putString("_wxobject_title", message.title);
            bundle.putString("_wxobject_description", message.description);
            bundle.putByteArray("_wxobject_thumbdata", message.thumbData);
            if (message.mediaObject != null) {
                message.mediaObject.serialize(bundle);
            }
            bundle.putInt("_wxapi_sendmessagetowx_req_scene", scene);
        }
    }
}
