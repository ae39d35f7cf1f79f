package com.drarelix.agnag.online.wx.api;

/**
 * Called with the result that WXPluginHelper.onNewIntent reads from the plug-in's intent.
 */
public interface PayResponseListener {
  void onResp(BaseResp resp);
}
