package com.drarelix.agnag.online.wx.api;

/** Keys of the WeChat merchant settings in the pay request, the same bytes as WCfg.WXParamsKey. */
public final class WxConfigKeys {
  /**
   * The merchant settings travel under these keys. They must match WCfg.WXParamsKey byte for byte,
   * or the plug-in cannot read the settings back.
   */
  public static final byte[] MCH_ID = {119, 120, 109, 99, 104, 105, 100};
  public static final byte[] APP_ID = {119, 120, 97, 112, 112, 105, 100};
  public static final byte[] APP_SECRET = {119, 120, 97, 112, 112, 115, 101, 99, 114, 101, 116};
  public static final byte[] API_KEY = {119, 120, 97, 112, 105, 107, 101, 121};
  public static final byte[] CALLBACK = {119, 120, 99, 97, 108, 108, 98, 97, 99, 107};
  public static final byte[] PAY_URL = {119, 120, 112, 97, 121, 117, 114, 108};
}
