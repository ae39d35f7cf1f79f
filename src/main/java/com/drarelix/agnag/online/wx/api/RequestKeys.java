package com.drarelix.agnag.online.wx.api;

/** Keys of the pay request Bundle, the same bytes as the plug-in's WCfg.DataKey. */
public final class RequestKeys {
  /**
   * Each key must keep the same bytes as its counterpart on the plug-in's side, or the plug-in
   * will not find that field. A renamed constant is harmless, but changed bytes are not.
   */
  public static final byte[] TYPE_FLAG = {112, 97, 121, 116, 121, 112, 101};
  public static final byte[] MODE_FLAG = {112, 97, 121, 118, 101, 114, 115, 105, 111, 110};
  public static final byte[] PRICE = {112, 114, 105, 99, 101};
  public static final byte[] NAME = {112, 114, 111, 100, 117, 99, 116, 110, 97, 109, 101};
  public static final byte[] ORDER = {111, 114, 100, 101, 114, 105, 100};
  public static final byte[] USER_ID = {117, 115, 101, 114, 105, 100};
  /**
   * These three carry the values the SDK reads from the game's meta-data under
   * PluginConstants.META_REQUIRED, META_OPTIONAL and META_OPTIONAL_EXTRA.
   */
  public static final byte[] META_REQUIRED = {97, 112, 112, 105, 100};
  public static final byte[] META_OPTIONAL = {99, 104, 97, 110, 110, 101, 108, 105, 100};
  public static final byte[] META_OPTIONAL_EXTRA = {99, 117, 115, 116, 111, 109, 101, 114};
  public static final byte[] MARKER = {99, 104, 97, 110, 110, 101, 108};
  public static final byte[] PACKAGE_NAME = {112, 107, 103};
  public static final byte[] APP_USER = {97, 112, 112, 117, 115, 101, 114};
  public static final byte[] YJ_TYPE = {109, 105, 100, 121, 106, 116, 121, 112, 101};
  public static final byte[] APP_ID = {109, 105, 100, 97, 112, 112, 105, 100};
  public static final byte[] APP_KEY = {109, 105, 100, 97, 112, 112, 107, 101, 121};
  public static final byte[] CHANNEL = {109, 105, 100, 99, 104, 97, 110, 110, 101, 108, 105, 100};
  public static final byte[] CALLBACK = {109, 105, 100, 99, 97, 108, 108, 98, 97, 99, 107};
  public static final byte[] TRADE_TYPE = {116, 114, 97, 100, 101, 116, 121, 112, 101};
  public static final byte[] SDK_ID = {115, 100, 107, 105, 100};
}
