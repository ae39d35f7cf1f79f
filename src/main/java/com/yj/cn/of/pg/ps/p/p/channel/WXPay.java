/*
 * Starts a WeChat app payment. init creates the static IWXAPI that doPay and handleIntent use, so
 * init must run first. doPay checks that WeChat is installed and new enough for payment, then asks
 * the payment server for a prepay id by sending base-info, order-info and WeChat-config chunks.
 * The reply is read in a fixed field order and turned into a PayReq for WeChat. If WeChat accepts
 * it the activity closes; otherwise the plugin host reports a failure and clears its state.
 */
package com.yj.cn.of.pg.ps.p.p.channel;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yj.cn.of.pg.ps.p.p.protocol.BaseInfoChunkBuilder;
import com.yj.cn.of.pg.ps.p.p.protocol.OrderInfoChunkBuilder;
import com.yj.cn.of.pg.ps.p.p.http.SFCommonHttpRequest;
import com.yj.cn.of.pg.ps.p.p.util.ByteChunkBuilder;
import com.yj.cn.of.pg.ps.p.p.util.ChunkBuilder;
import com.yj.cn.of.pg.ps.p.p.util.IHttpListener;
import com.yj.cn.of.pg.ps.p.p.util.IPR;
import com.yj.cn.of.pg.ps.p.p.util.IPW;
import com.yj.cn.of.pg.ps.p.p.util.LogHelper;
import com.yj.cn.of.pg.ps.p.p.util.PacketWriter;

import java.util.ArrayList;

public class WXPay {
    /**
     * Set from the server reply just before the request goes to WeChat, so it stays null until a
     * prepay id has arrived.
     */
    public String mPrepayId = null;
    /**
     * Static, so one instance is shared by every WXPay object; it is null until init runs, and
     * doPay or handleIntent called earlier would throw NullPointerException.
     */
    public static IWXAPI api = null;
    public Dialog customDialog;

    public WXPay(){
    }

    /**
     * Returns true only when the prepay request was started, not when payment succeeded; the
     * outcome arrives later in the HTTP callback.
     */
    public boolean doPay(Activity activity,PluginPayInfo pay) {
        boolean isPaySupported = api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
        boolean ret=false;
        // Installation is checked first, so a missing app gets its own error path even though the
        // API level was already read.
        if (!api.isWXAppInstalled()) {
            LogHelper.setLastErrorInfo("" );
            showTip(activity,"" );
        } else if (isPaySupported) {
            requestWXPrepayID(activity,pay);
            ret =true;
        } else {
            LogHelper.setLastErrorInfo("" );
            showTip(activity,"" );
        }
        return ret;
    }

    /**
     * Passes the activity's current intent to WeChat, which reports any result it carries to the
     * given handler.
     */
    public void handleIntent(Activity activity, IWXAPIEventHandler handler){
        api.handleIntent(activity.getIntent(), handler);
    }

    public void init(Activity activity){
        api = WXAPIFactory.createWXAPI(activity, null);
        api.registerApp(new String(WCfg.appId));
    }

    /**
     * Sends a request and returns at once; the result is handled in the listener.
     */
    public void requestWXPrepayID(final Activity activity,PluginPayInfo pay){

        // Seven strings are written in a fixed order, each with length argument 2; the server must
        // read them in this same order.
        IPW wxWriter=new IPW();
        wxWriter.writeUTF8WithLength("APP",2);
        wxWriter.writeUTF8WithLength(new String(WCfg.appId),2);
        wxWriter.writeUTF8WithLength(new String(WCfg.appSecret),2);
        wxWriter.writeUTF8WithLength(new String(WCfg.mchId),2);
        wxWriter.writeUTF8WithLength(new String(WCfg.apiKey),2);
        wxWriter.writeUTF8WithLength(new String(WCfg.callback),2);
        wxWriter.writeUTF8WithLength(new String(WCfg.wx_version),2);

        PacketWriter packWriter=new PacketWriter();
        packWriter.write(wxWriter.toByteArray());

        ByteChunkBuilder packChunkWXInfo=new ByteChunkBuilder(PayProtocol.WEIXIN_GET_PREPAYID_REQ,packWriter);
        BaseInfoChunkBuilder packBaseInfoChunkBuilder= new BaseInfoChunkBuilder();
        packBaseInfoChunkBuilder.endAddProperty();

        OrderInfoChunkBuilder packOrderInfo=new OrderInfoChunkBuilder();

        // Chunks go out in list order: base info, order info, then the WeChat config chunk.
        ArrayList<ChunkBuilder> packList=new ArrayList<ChunkBuilder>();
        packList.add(packBaseInfoChunkBuilder);
        packList.add(packOrderInfo);
        packList.add(packChunkWXInfo);
        new SFCommonHttpRequest().request(activity,false,packList, PayProtocol.WEIXIN_GET_PREPAYID_REQ, PayProtocol.WEIXIN_GET_PREPAYID_RESP, new IHttpListener() {
            @Override
            public void response(boolean r, IPR reader,String notes) {
                LogHelper.log("wxpay r:"+r+"   notes:"+notes);
                boolean bRet=false;
                if(r){
                    try {
                        // Field order is result code, error message, then prepay id, timestamp,
                        // sign and nonce, read only when the code is 0.
                        int result=reader.readU8();//错误码
                        String errorMsg=reader.readUTF8AsStringWithLength(2);
                        if(result==0){
                            String  prepayid = reader.readUTF8AsStringWithLength(2);
                            String timeStamp = reader.readUTF8AsStringWithLength(2);
                            String sign = reader.readUTF8AsStringWithLength(2);
                            String nonceStr = reader.readUTF8AsStringWithLength(2);
                            PayReq req = new PayReq();
                            req.appId = new String(WCfg.appId);
                            req.partnerId = new String(WCfg.mchId);
                            req.prepayId = prepayid;
                            // Fixed package value that WeChat app payment expects.
                            req.packageValue = "Sign=WXPay";
                            req.nonceStr = nonceStr;
                            req.timeStamp = timeStamp;
                            req.sign = sign;
                            mPrepayId = prepayid;
                            bRet=api.sendReq(req);
                            LogHelper.log(bRet+" #errormsg="+errorMsg);
                            // Closing the activity and returning skips the failure branch below.
                            if(bRet){
                                activity.finish();
                                return;
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }if(!bRet) {
                    PluginPayHost.instance().respFailed(activity, WCfg.ErrCode.ERR_COMM, ("response result =" + bRet));
                    PluginPayHost.instance().clear(activity);
                }
            }
        });
    }

    public void showTip(Activity activity,String sTip){
        Toast.makeText(activity, sTip, Toast.LENGTH_SHORT).show();
    }
}
