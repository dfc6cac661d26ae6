/*
 * Shares a web link to Weixin: shareToWeixin wraps the URL, title, description and a bundled
 * thumbnail into a SendMessageToWX request and hands it to the IWXAPI from WeixinHelper, passing
 * step labels to AndroidSdkProvider.WeiXin_CallFunc along the way.
 */
package com.dorrira.app.fzjh.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.dorrira.app.fzjh.WeixinHelper;
import com.dorrira.app.fzjh.base.R;
import com.dorrira.app.fzjh.sdk.AndroidSdkProvider;
import com.dorrira.app.fzjh.util.MassUtil;

/**
 * 分享的工具，在这个实现的是微信的分享
 */
public class ShareUtil {

    private static final String TAG = "ShareUtil";
    
    private static final boolean sEnableFirstOpenApp = false;
    
    // 本地的构造事务(transaction)函数，我们用temp+当前的时间戳
    private static String buildTransaction(final String temp) {
        // A null temp yields the bare millisecond count; otherwise the prefix is joined to it, so
        // 'webpage' at 1234 ms gives 'webpage1234'.
        return (temp == null) ? String.valueOf(System.currentTimeMillis()) : temp + System.currentTimeMillis();
    }
    
    /**
     * 分享网页链接到微信
     * 
     * @param url           分享的链接
     * @param title         分享的标题
     * @param desc          分享的描述
     * @param context       当前的context用来加载资源
     * @param wxScene       发送到微信的场景
     * @return 发送到微信是否成功
     */
    public static boolean shareToWeixin(Context context, String url, String title, String desc, int wxScene) {
    	AndroidSdkProvider.WeiXin_CallFunc("构建微信网页对象");
        // 获取微信的APP对象
        IWXAPI api = WeixinHelper.getWeixinApi();       
        
        /// 初始化微信的网址类
        WXWebpageObject webpage = new WXWebpageObject();
        AndroidSdkProvider.WeiXin_CallFunc("设置链接");
        // 设置这个微信信息的url为外部传入的参数
        webpage.webpageUrl = url;
        AndroidSdkProvider.WeiXin_CallFunc("传递消息内容");
        AndroidSdkProvider.WeiXin_CallFunc("分享内容的传送");
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        /// 加载缩略图
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_main_photo);
    	
        // The thumbnail is decoded from the share_main_photo drawable and converted to bytes by
        // MassUtil before it goes into the message.
        msg.thumbData = MassUtil.bmpToByteArray(thumb, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
		// 传递消息内容
        req.message = msg;

        // 设置发送到微信的场景
        req.scene = wxScene;
        AndroidSdkProvider.WeiXin_CallFunc("接收返回结果");

        // Returns what sendReq reports, which is whether the request was handed to Weixin, not
        // whether the user finished sharing; wxScene picks the target, such as a chat or the
        // timeline.
        return api.sendReq(req);
    }
    
}
