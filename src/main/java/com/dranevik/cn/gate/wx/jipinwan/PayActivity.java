package com.dranevik.cn.gate.wx.jipinwan;

import android.app.Activity;
import android.os.Bundle;

import com.yj.cn.of.pg.ps.p.p.channel.PluginPayHost;

/**
 * Started by the SDK's pay request; hands the request to PluginPayHost.
 */
public class PayActivity extends Activity {

	/**
	 * Both steps must succeed to keep the activity. pay runs only after init succeeds, and a false
	 * from either finishes the activity at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PluginPayHost host = PluginPayHost.instance();
		if (!host.init(this, getIntent().getExtras()) || !host.pay(this)) {
			finish();
		}
	}
}
