package com.drarelix.agnag.online.wx.api;

/** The plug-in app that the SDK starts, and the meta-data names that it reads from the game. */
public final class PluginConstants {
  /**
   * Names are kept as bytes and turned into Strings with new String(bytes). PAY_ACTIVITY and
   * PAY_ACTION begin with the same bytes as PLUGIN_PACKAGE, and ResultKeys.EXTRA_SOURCE_VALUE
   * equals it, so a change of package must change all of them.
   */
  public static final byte[] PLUGIN_PACKAGE = {99, 111, 109, 46, 100, 114, 97, 110, 101, 118, 105, 107, 46, 99, 110, 46, 103, 97, 116, 101, 46, 119, 120, 46, 106, 105, 112, 105, 110, 119, 97, 110};
  public static final byte[] PAY_ACTIVITY = {99, 111, 109, 46, 100, 114, 97, 110, 101, 118, 105, 107, 46, 99, 110, 46, 103, 97, 116, 101, 46, 119, 120, 46, 106, 105, 112, 105, 110, 119, 97, 110, 46, 80, 97, 121, 65, 99, 116, 105, 118, 105, 116, 121};
  public static final byte[] PAY_ACTION = {99, 111, 109, 46, 100, 114, 97, 110, 101, 118, 105, 107, 46, 99, 110, 46, 103, 97, 116, 101, 46, 119, 120, 46, 106, 105, 112, 105, 110, 119, 97, 110, 46, 80, 65, 89};
  public static final byte[] PAY_URI = {106, 105, 112, 105, 110, 119, 97, 110, 58, 47, 47, 112, 97, 121};
  /**
   * These are the game's manifest meta-data names. Without a value under META_REQUIRED, every pay
   * call is refused.
   */
  public static final byte[] META_REQUIRED = {99, 111, 109, 46, 115, 110, 111, 119, 102, 105, 115, 104, 46, 97, 112, 112, 105, 100};
  public static final byte[] META_OPTIONAL = {99, 111, 109, 46, 115, 110, 111, 119, 102, 105, 115, 104, 46, 99, 104, 97, 110, 110, 101, 108, 105, 100};
  public static final byte[] META_OPTIONAL_EXTRA = {99, 111, 109, 46, 115, 110, 111, 119, 102, 105, 115, 104, 46, 99, 117, 115, 116, 111, 109, 101, 114};
  /**
   * Arrives in each request as PluginPayInfo.channel.
   */
  public static final byte[] MARKER_VALUE = {83, 78, 79, 87, 70, 73, 83, 72};
}
