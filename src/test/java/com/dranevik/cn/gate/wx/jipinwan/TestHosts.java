package com.dranevik.cn.gate.wx.jipinwan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.drarelix.agnag.online.wx.api.PayPluginManager;
import com.drarelix.agnag.online.wx.api.PluginConstants;
import com.tencent.mm.opensdk.constants.Build;
import com.yj.cn.of.pg.ps.p.p.channel.PluginPayHost;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;

/** What the tests stand in for: the game's meta-data, the WeChat app, a fresh plug-in process. */
public final class TestHosts {
  public static final String WECHAT = "com.tencent.mm";

  /** A new process, and the game's activity with its meta-data. */
  public static Activity newGame() throws Exception {
    newProcess();
    Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    // app-42 is the meta-data app id that WXPluginHelperTest expects in each request.
    setGameMetaData(game, "app-42");
    return game;
  }

  public static void setGameMetaData(Context context, String appId) {
    Bundle meta = new Bundle();
    meta.putString(new String(PluginConstants.META_REQUIRED), appId);
    meta.putString(new String(PluginConstants.META_OPTIONAL), "ch-7");
    meta.putString(new String(PluginConstants.META_OPTIONAL_EXTRA), "cust-9");
    // The mutable package info lets the test set meta-data without a manifest.
    shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = meta;
  }

  /** The WeChat app as the WeChat SDK checks it. */
  public static void installWeChat(Context context) throws Exception {
    // Reads the signature the WeChat SDK checks WeChat against, so the fake package passes that
    // check.
    Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
    signature.setAccessible(true);
    PackageInfo info = new PackageInfo();
    info.packageName = WECHAT;
    info.signatures = new Signature[] {new Signature((String) signature.get(null))};
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = WECHAT;
    info.applicationInfo.metaData = new Bundle();
    // Reports the WeChat SDK's own build version as the version this WeChat supports.
    info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
    // Names the WeChat activity that takes pay requests.
    info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
        "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
    shadowOf(context.getPackageManager()).installPackage(info);
  }

  /** Forgets every singleton, as a new process would. */
  public static void newProcess() throws Exception {
    // Statics outlive a single test. Nulling these keeps one test's state out of the next.
    clearStatic(PluginPayHost.class, "instance");
    clearStatic(PayPluginManager.class, "instance");
    // Cleared so a value seen in an earlier test does not carry over.
    clearStatic(Class.forName("com.tencent.mm.opensdk.openapi.BaseWXApiImplV10"), "wxappPayEntryClassname");
  }

  private static void clearStatic(Class<?> type, String name) throws Exception {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    // Setting null works only on reference fields. On a primitive static, Field.set throws
    // IllegalArgumentException.
    field.set(null, null);
  }
}
