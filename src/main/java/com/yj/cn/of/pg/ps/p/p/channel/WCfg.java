package com.yj.cn.of.pg.ps.p.p.channel;

public class WCfg {

    public static final byte[] PLUGIN_PKG={};

    public static void setAPIKey(String key ){
        ak = key.getBytes();
    }
    public static void setAppId(String id ){
        aid = id.getBytes();
    }
    public static void setAppSecret(String secret ){
        sk = secret.getBytes();
    }
    public static void setCallback(String cb ){
        cl = cb.getBytes();
    }
    public static void setMchid(String secret ){
        mi = secret.getBytes();
    }
    public static void setPayUrl(String ourl1 ){
        ourl = ourl1.getBytes();
    }


    public static byte[] aid={};
    public static byte[] cl= {};
    public static byte[] ak={};
    public static byte[] mi={};
    public static byte[] sk={};
    public static byte[] wx_version={};

    public static byte[] ourl={};
    public static byte[] PAY_COMMAND_TYPE={};
    public static byte[] PAY_ERROR_CODE={};
    public static byte[] PAY_ERROR_STR={};
    public static byte[] PAY_PREPAYID={};
    public static byte[] PAY_RESP_TOKEN_KEY={};
    public static byte[] PAY_RESP_TOKEN={};
    public static byte[] PAY_RESP_URL_STR ={ };
    public static byte[] PAY_RESP_URL_ACTION={};
    public static byte[] PREPAYID={};
    public static byte[] SAVE_DIR={};

    public static byte[] SAVE_FNAME={};

    public static final class WXParamsKey {
        public static final byte[] MCHID = {};
        public static final byte[] APPID = {};
        public static final byte[] APPSECRET= {};
        public static final byte[] APIKEY= {};
        public static final byte[] CALLBACK= {};
        public static final byte[] PAYURL= {};
    }


    public interface ErrCode {
        final int ERR_OK = 0;                  //正常返回
        final int ERR_COMM = -1;                //一般错误
        final int ERR_USER_CANCEL = -2;     //用户取消
        final int ERR_SENT_FAILED = -3;        //发送失败
        final int ERR_AUTH_DENIED = -4;     //授权失败
        final int ERR_UNSUPPORT = -5;           //不支持错误
        final int ERR_REQ_FAILED=-6;            //网络请求失败
    }

    public static final class DataKey{
        public static final  byte[] PAYTYPE={};
        public static final  byte[] PAYVERISON={};
        public static final  byte[] PRICE={};
        public static final  byte[] PRODUCTNAME={};
        public static final  byte[] ORDERID={};
        public static final  byte[] USERID={};
        public static final  byte[] APPID={};
        public static final  byte[] CHANNELID={};
        public static final  byte[] CUSTOMER={};
        public static final  byte[] CHANNEL={};
        public static final  byte[] PKG={};
        public static final  byte[] APPUSER={};
        public static final  byte[] APPKEY={};
        public static final  byte[] MIDAPPID={};
        public static final  byte[] MIDAPPKEY={};
        public static final  byte[] MIDCHANNELID={};
        public static final  byte[] MIDYJTYPE={};
        public static final  byte[] MIDCALLBACK={};
        public static final  byte[] TRADETYPE={};
        public static final  byte[] SDKID={};
    }

}
