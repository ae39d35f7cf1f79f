package com.dranevik.cn.gate.wx.jipinwan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yj.cn.of.pg.ps.p.p.channel.WCfg;

/**
 * Receives WeChat's refresh broadcast and registers the app with WeChat again.
 */
public class WXAppRegister extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		WXAPIFactory.createWXAPI(context, null).registerApp(new String(WCfg.appId));
	}
}
