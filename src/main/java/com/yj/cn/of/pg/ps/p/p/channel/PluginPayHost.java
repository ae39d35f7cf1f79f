/*
 * Singleton that runs one WeChat payment. init turns the caller's Bundle into a PluginPayInfo and
 * starts WXPay when the pay type has the WECHAT_PLUGIN bit. pay saves that info to disk before
 * calling WXPay, so OnWXEntryCreate can restore it in a recreated entry activity. onResp and
 * respFailed send the result as an Intent to an activity in the caller's package, mPayinfo.pkg,
 * and onResp then deletes the saved info. init or OnWXEntryCreate must run before pay, onResp and
 * getVersionCode.
 */
package com.yj.cn.of.pg.ps.p.p.channel;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.yj.cn.of.pg.ps.p.p.util.LogHelper;

public class PluginPayHost
{
    /**
     * Created on first call to instance() under the class lock.
     */
    private static PluginPayHost instance                                    = null;

    /**
     * Bytes of the class name of the activity that receives the result Intent, in package
     * mPayinfo.pkg; turned into a String with the default charset.
     */
    public static final byte[] RESULT_ACTIVITY =
    {
        0x63, 0x6F, 0x6D, 0x2E, 0x68, 0x73, 0x69, 0x66, 0x77, 0x6F, 0x6E, 0x73, 0x2E, 0x61,
        0x67, 0x6e, 0x61, 0x67, 0x2E, 0x6F, 0x6E, 0x6C, 0x69, 0x6E, 0x65, 0x2E, 0x77, 0x78,
        0x2E, 0x61, 0x70, 0x69, 0x2E, 0x57, 0x58, 0x50, 0x6C, 0x75, 0x67, 0x69, 0x6E, 0x45,
        0x76, 0x65, 0x6E, 0x74, 0x48, 0x61, 0x6e, 0x64, 0x6c, 0x65, 0x72, 0x41, 0x63, 0x74, 0x69, 0x76, 0x69, 0x74, 0x79
    };

    /**
     * Set only by init; getVersionCode needs it.
     */
    private Context              mContext                             = null;
    /**
     * Filled by init, or restored from the saved file by OnWXEntryCreate.
     */
    private PluginPayInfo        mPayinfo                             = null;
    private WXPay                mWXpay                               = new WXPay();

    public static PluginPayHost instance()
    {
        synchronized (PluginPayHost.class)
        {
            if (instance == null)
            {
                instance = new PluginPayHost();
            }

            return instance;
        }
    }

    /**
     * Reuses info already in memory, otherwise reads the copy saved by pay. Returns false when
     * nothing was saved or the pay type lacks the WeChat bit.
     */
    public boolean OnWXEntryCreate(Activity activity)
    {
        if (mPayinfo == null)
        {
            mPayinfo = PluginPayInfo.read(activity);

            if (mPayinfo == null)
            {
                return false;
            }
        }

        // Bit test: paytype 1 gives 1 & 1 = 1 and takes the WXPay path; paytype 2 gives 0 and
        // returns false.
        if ((mPayinfo.paytype & PayType.WECHAT_PLUGIN) != 0)
        {
            mWXpay.init(activity);

            return true;
        }

        return false;
    }

    /**
     * Deletes the saved info when there is any, and finishes the activity in every case.
     */
    public void clear(Activity activity)
    {
        if (mPayinfo != null)
        {
            mPayinfo.clear(activity);
        }

        activity.finish();
    }

    public PluginPayInfo getPayinfo()
    {
        return mPayinfo;
    }

    /**
     * Version code of the app package owning mContext, or 0 when that package is not found.
     */
    public int getVersionCode()
    {
        int verCode = 0;
        PackageManager manager = mContext.getPackageManager();

        try
        {
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);

            if (info != null)
            {
                verCode = info.versionCode;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return verCode;
    }

    /**
     * Each failure path returns false and records a short error text through LogHelper.
     * IUtils.init runs first so the static helpers have a context.
     */
    public boolean init(Activity activity, Bundle bundle)
    {
        boolean result = false;
        mContext = activity.getApplicationContext();
        IUtils.init(activity);

        try
        {
            if (bundle == null)
            {
                LogHelper.setLastErrorInfo("Bundle is empty");
                return result;
            }

            // Replaces any earlier info before parsing, so a failed init also drops the previous
            // order from memory.
            mPayinfo = new PluginPayInfo();

            if (mPayinfo.init(bundle))
            {
                if ((mPayinfo.paytype & PayType.WECHAT_PLUGIN) != 0)
                {
                    mWXpay.init(activity);
                    result = true;
                }
                else
                {
                    LogHelper.setLastErrorInfo("paytype is no support");
                }
            }
            else
            {
                LogHelper.setLastErrorInfo("init error");
            }
        }
        catch (Exception e)
        {
            LogHelper.log(e);
            LogHelper.setLastErrorInfo("Exception e");
        }

        return result;
    }

    /**
     * Forwards only when the activity implements the WeChat event handler; WXPay receives the
     * activity as both the source and the handler.
     */
    public void onNewIntent(Activity activity, Intent intent)
    {
        if (activity instanceof IWXAPIEventHandler)
        {
            mWXpay.handleIntent(activity, (IWXAPIEventHandler) activity);
        }
    }

    /**
     * Acts only on pay responses. It sends the error code, error text, WXPay's prepay id and a
     * fixed token to the result activity, then clear finishes this activity. mPayinfo must be set
     * by then.
     */
    public void onResp(Activity activity, BaseResp resp)
    {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX)
        {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt((new String(WCfg.PAY_COMMAND_TYPE)), PayType.WECHAT_PLUGIN);
            bundle.putInt((new String(WCfg.PAY_ERROR_CODE)), resp.errCode);
            bundle.putString((new String(WCfg.PAY_ERROR_STR)), resp.errStr);
            bundle.putString((new String(WCfg.PAY_PREPAYID)), mWXpay.mPrepayId);
            bundle.putString((new String(WCfg.PAY_RESP_TOKEN_KEY)), (new String(WCfg.PAY_RESP_TOKEN)));
            intent.putExtras(bundle);

            Uri uri = Uri.parse((new String(WCfg.PAY_RESP_URL_STR)));
            intent.setAction((new String(WCfg.PAY_RESP_URL_ACTION)));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(uri);
            intent.setComponent(new ComponentName(mPayinfo.pkg, new String(RESULT_ACTIVITY)));
            activity.startActivity(intent);

            clear(activity);
        }
    }

    /**
     * The info is written before the pay starts so a recreated entry activity can read it back. If
     * doPay returns false, the saved copy is deleted; if anything throws, the caller gets ERR_COMM
     * through respFailed.
     */
    public boolean pay(Activity activity)
    {
        boolean result = false;

        try
        {
            mPayinfo.write(activity);
            result = mWXpay.doPay(activity, mPayinfo);
            if (!result)
                mPayinfo.clear(activity);
        }
        catch (Throwable e)
        {
            respFailed(activity, WCfg.ErrCode.ERR_COMM, e.getMessage());
            result = false;
        }

        return result;
    }

    /**
     * Builds the same result Intent as onResp, but with an empty prepay id, and does not clear or
     * finish. Nothing is sent when mPayinfo is null.
     */
    public void respFailed(Activity activity, int error, String errorString)
    {
        if (mPayinfo != null)
        {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt((new String(WCfg.PAY_COMMAND_TYPE)), PayType.WECHAT_PLUGIN);
            bundle.putInt((new String(WCfg.PAY_ERROR_CODE)), error);
            bundle.putString((new String(WCfg.PAY_ERROR_STR)), errorString);
            bundle.putString((new String(WCfg.PAY_PREPAYID)), "");
            bundle.putString((new String(WCfg.PAY_RESP_TOKEN_KEY)), (new String(WCfg.PAY_RESP_TOKEN)));
            intent.putExtras(bundle);

            Uri uri = Uri.parse((new String(WCfg.PAY_RESP_URL_STR)));
            intent.setAction((new String(WCfg.PAY_RESP_URL_ACTION)));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(uri);
            intent.setComponent(new ComponentName(mPayinfo.pkg, new String(RESULT_ACTIVITY)));
            activity.startActivity(intent);
        }
    }
}
