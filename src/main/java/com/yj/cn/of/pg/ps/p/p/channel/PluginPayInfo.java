/*
 * Serializable record of one pay request. init fills it from a Bundle only when the version key
 * equals SUPPORT_VERSION, and passes each WeChat parameter that is present to WCfg. write, read
 * and clear share one file in a private app directory, so the record outlives the activity that
 * created it. read returns null on any failure, and write ignores errors.
 */
package com.yj.cn.of.pg.ps.p.p.channel;

import android.content.Context;
import android.os.Bundle;

import com.yj.cn.of.pg.ps.p.p.util.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PluginPayInfo implements Serializable
{
    /**
     * Kept fixed so a file written by write stays readable; a changed value makes read fail and
     * return null.
     */
    private static final long serialVersionUID = 1L;
    public String             appid;                               // 应用ID
    public String             appuser;                             // 游戏角色名
    public String             channel;                             // 渠道名
    public String             channelid;                           // 渠道标识
    public String             customer;
    public String             userid;
    /**
     * init never sets this, so the default WeChat bit stays and passes the checks in
     * PluginPayHost.
     */
    public int                paytype          = PayType.WECHAT_PLUGIN;
    public String             orderid;
    public int                tradeType        = 0;
    public String             sdkId            = "";             // SDK内部使用的商品号
    public String             price;                               // 价格
    public String             productName;                         // 商品名称
    /**
     * Package of the caller; the result Intent is addressed to RESULT_ACTIVITY inside it.
     */
    public String             pkg;
    public String             prepayId;
    public int                version;
    public int                midYjType;
    public int                midAppId;
    public int                midChannel;
    public String             midAppKey;
    public String             midCallback;

    /**
     * Returns null when the file is missing, unreadable, or holds an object of another class; the
     * cast failure is caught with the rest.
     */
    public static PluginPayInfo read(Context context)
    {
        PluginPayInfo result = null;

        File obj_file = new File(context.getDir(new String(WCfg.SAVE_DIR), Context.MODE_PRIVATE), new String(WCfg.SAVE_FNAME));

        if (obj_file.exists())
        {
            ObjectInputStream in = null;
            FileInputStream fileIn = null;

            try
            {
                fileIn = new FileInputStream(obj_file);
                in = new ObjectInputStream(fileIn);

                result = (PluginPayInfo) in.readObject();

                in.close();
            }
            catch (Throwable e)
            {
                // Closes the object stream if it was built, and always closes the file stream,
                // since the object stream constructor can fail after the file is opened.
                if (in != null)
                    try
                    {
                        in.close();
                    }
                    catch (IOException e1)
                    {
                    }
                IUtils.closeSilently(fileIn);

                result = null;
            }
        }

        return result;
    }

    /**
     * A missing file is left alone, and the result of delete is not checked.
     */
    public void clear(Context context)
    {
        File obj_file = new File(context.getDir(new String(WCfg.SAVE_DIR), Context.MODE_PRIVATE), new String(WCfg.SAVE_FNAME));

        if (obj_file.exists())
        {
            obj_file.delete();
        }
    }

    /**
     * Returns false when the version key is missing or not 1, since getInt then yields 0 or
     * another value. A null bundle throws, and the catch records its message. Price arrives as an
     * int and is stored as decimal text, so 600 becomes "600" and a missing price becomes "0".
     */
    public boolean init(Bundle bundle)
    {
        boolean result = false;

        try
        {
            if (bundle.getInt((new String(WCfg.DataKey.PAYVERISON))) == PayType.SUPPORT_VERSION)
            {
                price = "" + bundle.getInt((new String(WCfg.DataKey.PRICE)));
                productName = bundle.getString((new String(WCfg.DataKey.PRODUCTNAME)));
                orderid = bundle.getString((new String(WCfg.DataKey.ORDERID)));
                userid = bundle.getString((new String(WCfg.DataKey.USERID)));
                appid = bundle.getString((new String(WCfg.DataKey.APPID)));
                channelid = bundle.getString((new String(WCfg.DataKey.CHANNELID)));
                pkg = bundle.getString((new String(WCfg.DataKey.PKG)));
                appuser = bundle.getString((new String(WCfg.DataKey.APPUSER)));
                customer = bundle.getString((new String(WCfg.DataKey.CUSTOMER)));
                channel = bundle.getString((new String(WCfg.DataKey.CHANNEL)));
                // Cleared so a reused object does not carry a prepay id from an earlier order.
                prepayId = null;

                this.midYjType = (bundle.getInt((new String(WCfg.DataKey.MIDYJTYPE))));
                this.midAppId = (bundle.getInt((new String(WCfg.DataKey.MIDAPPID))));
                this.midChannel = (bundle.getInt((new String(WCfg.DataKey.MIDCHANNELID))));
                this.midAppKey = (bundle.getString((new String(WCfg.DataKey.MIDAPPKEY))));
                this.midCallback = (bundle.getString((new String(WCfg.DataKey.MIDCALLBACK))));
                this.tradeType = (bundle.getInt((new String(WCfg.DataKey.TRADETYPE))));
                this.sdkId = (bundle.getString((new String(WCfg.DataKey.SDKID))));

                // 仅在bundle中包含对应键时才进行设置
                if (bundle.containsKey((new String(WCfg.WXParamsKey.MCHID))))
                {
                    WCfg.setMchid((bundle.getString((new String(WCfg.WXParamsKey.MCHID)))));
                }

                if (bundle.containsKey((new String(WCfg.WXParamsKey.APPID))))
                {
                    WCfg.setAppId((bundle.getString((new String(WCfg.WXParamsKey.APPID)))));
                }

                if (bundle.containsKey((new String(WCfg.WXParamsKey.APPSECRET))))
                {
                    WCfg.setAppSecret((bundle.getString((new String(WCfg.WXParamsKey.APPSECRET)))));
                }

                if (bundle.containsKey((new String(WCfg.WXParamsKey.APIKEY))))
                {
                    WCfg.setAPIKey((bundle.getString((new String(WCfg.WXParamsKey.APIKEY)))));
                }

                if (bundle.containsKey((new String(WCfg.WXParamsKey.CALLBACK))))
                {
                    WCfg.setCallback((bundle.getString((new String(WCfg.WXParamsKey.CALLBACK)))));
                }

                if (bundle.containsKey((new String(WCfg.WXParamsKey.PAYURL))))
                {
                    WCfg.setPayUrl((bundle.getString((new String(WCfg.WXParamsKey.PAYURL)))));
                }

                result = true;
            }
        }
        catch (Throwable e)
        {
            LogHelper.setLastErrorInfo(e.getMessage());
            LogHelper.log(e);
        }

        return result;
    }

    /**
     * Overwrites any earlier file. Failures are swallowed, so pay goes on to doPay even when
     * nothing was saved.
     */
    public void write(Context context)
    {
        ObjectOutputStream out = null;
        File obj_file = new File(context.getDir(new String(WCfg.SAVE_DIR), Context.MODE_PRIVATE), new String(WCfg.SAVE_FNAME));

        try
        {
            out = new ObjectOutputStream(new FileOutputStream(obj_file, false));
            out.writeObject(this);
            out.flush();
            out.close();
        }
        catch (Throwable e)
        {
            if (out != null)
                try
                {
                    out.close();
                }
                catch (Throwable e1)
                {
                }

            return;
        }
    }
}
