/*
 * Helpers for sharing a web page to WeChat. The code creates and registers an API client with a
 * fixed app id, and builds a send request whose message carries a URL, a title, a description and
 * thumbnail bytes. The request goes to a chat session or to the timeline. The thumbnail bytes come
 * from compressThumbnail, which re-encodes a bitmap as JPEG at falling quality until it fits in 32
 * KB.
 */
package com.PrilaTro.BattleApp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ShareUtils2 {

    /**
     * The id is the type followed by the current millisecond count, e.g. "webpage" plus the
     * digits; a null type gives the digits alone. Two calls within the same millisecond give equal
     * ids.
     */
    public static String buildTransactionId(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public static IWXAPI createWXApi(Context context) {
        // The same id string is given both to the factory and to registerApp.
        IWXAPI api = WXAPIFactory.createWXAPI(context, "WECHAT_APP_ID_PLACEHOLDER", true);

        api.registerApp("WECHAT_APP_ID_PLACEHOLDER");
        return api;
    }

    /**
     *
     * 发送一个webpage给微信
     * @param url 网址
     * @param title  webpage标题
     * @param description   webpage描述
     * @param thumbData    缩略图数据
     * @param isToSession  true发送到会话，false发送到朋友圈
     */
    public static SendMessageToWX.Req buildWebpageShareRequest(@NonNull String url, String title,
                                                         String description, byte[] thumbData, boolean isToSession) {
        WXWebpageObject webPageObj = new WXWebpageObject();
        webPageObj.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webPageObj);
        msg.title = title;
        msg.description = description;
        msg.thumbData = thumbData;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("webpage");
        req.message = msg;
        // true picks the chat session scene; false picks the timeline scene.
        req.scene = isToSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        return req;
    }

    /**
     * The caller's bitmap is recycled here, so it must not be drawn or reused after this call.
     */
    public static byte[] compressThumbnail(Bitmap src) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int quality = 100;
        src.compress(Bitmap.CompressFormat.JPEG, quality, output);

        //循环判断如果压缩后图片是否大于32kb,大于继续压缩
        for (; output.toByteArray().length > (32 * 1024) && quality != 10; quality -= 10) {
            output.reset();//清空output
            src.compress(Bitmap.CompressFormat.JPEG, quality, output);
        }

        src.recycle();

        byte[] result = output.toByteArray();

        // Closing a ByteArrayOutputStream has no effect on the bytes already copied into result.
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

}
