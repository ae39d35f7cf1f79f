package com.drarelix.agnag.online.wx.api;

/** Keys of the plug-in's result intent, the same bytes as the plug-in's WCfg. */
public final class ResultKeys {
  /**
   * The first five keys share one leading byte run. EXTRA_SOURCE_VALUE equals
   * PluginConstants.PLUGIN_PACKAGE, and both sides must keep these bytes.
   */
  public static final byte[] TYPE = {95, 121, 106, 112, 97, 121, 95, 116, 121, 112, 101};
  public static final byte[] ERR_CODE = {95, 121, 106, 112, 97, 121, 95, 101, 114, 114, 99, 111, 100, 101};
  public static final byte[] ERR_STR = {95, 121, 106, 112, 97, 121, 95, 101, 114, 114, 115, 116, 114};
  public static final byte[] PREPAY_ID = {95, 121, 106, 112, 97, 121, 95, 112, 114, 101, 112, 97, 121, 105, 100};
  public static final byte[] EXTRA_SOURCE_KEY = {95, 121, 106, 112, 97, 121, 95, 115, 111, 117, 114, 99, 101};
  public static final byte[] EXTRA_SOURCE_VALUE = {99, 111, 109, 46, 100, 114, 97, 110, 101, 118, 105, 107, 46, 99, 110, 46, 103, 97, 116, 101, 46, 119, 120, 46, 106, 105, 112, 105, 110, 119, 97, 110};
}
