/*
 * Receives WeChat payment callbacks, handing each launching or new intent to the shared
 * PluginPayHost and forwarding each response to it before closing.
 */
package com.dranevik.cn.gate.wx.jipinwan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.yj.cn.of.pg.ps.p.p.channel.PluginPayHost;
import com.yj.cn.of.pg.ps.p.p.util.LogHelper;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent is forwarded only when the host accepts this activity; otherwise just a log
		// line is written.
		boolean bSuccess = PluginPayHost.instance().OnWXEntryCreate(this);
		if (!bSuccess) {
			LogHelper.log("expction 001");
		} else {
			PluginPayHost.instance().onNewIntent(this, getIntent());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ending the activity terminates the process.
		System.exit(0);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent makes getIntent return this newest intent instead of the one that first
		// started the activity.
		setIntent(intent);
		PluginPayHost.instance().onNewIntent(this, getIntent());
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		PluginPayHost.instance().onResp(this, resp);
		finish();
	}

}
