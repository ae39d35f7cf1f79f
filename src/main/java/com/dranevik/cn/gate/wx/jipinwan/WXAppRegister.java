package com.dranevik.cn.gate.wx.jipinwan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts but ignores every intent; onReceive does nothing, so registering it has no
 * effect here.
 */
public class WXAppRegister extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
