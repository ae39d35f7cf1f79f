package com.drarelix.agnag.online.wx.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dranevik.cn.gate.wx.jipinwan.TestHosts;
import com.yj.cn.of.pg.ps.p.p.channel.PluginPayInfo;
import com.yj.cn.of.pg.ps.p.p.channel.WCfg;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXPluginHelperTest {
  private Activity activity;

  @Before
  public void setUp() throws Exception {
    activity = TestHosts.newGame();
  }

  /**
   * Checks the intent's target, action and data, then reads its extras as the plug-in would. The
   * meta-data values, the marker and the game's package must be in every request.
   */
  private PluginPayInfo startedRequest() {
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(new ComponentName(new String(PluginConstants.PLUGIN_PACKAGE), new String(PluginConstants.PAY_ACTIVITY)), intent.getComponent());
    assertEquals(new String(PluginConstants.PAY_ACTION), intent.getAction());
    assertEquals(new String(PluginConstants.PAY_URI), intent.getDataString());
    PluginPayInfo info = new PluginPayInfo();
    assertTrue(info.init(intent.getExtras()));
    assertEquals("app-42", info.appid);
    assertEquals("ch-7", info.channelid);
    assertEquals("cust-9", info.customer);
    assertEquals(new String(PluginConstants.MARKER_VALUE), info.channel);
    assertEquals(activity.getPackageName(), info.pkg);
    return info;
  }

  @Test
  public void payWithArgumentsSendsEveryValue() {
    Handler handler = new Handler(Looper.getMainLooper());
    // Positional order is flag, yjType, appId, channel, appKey, price, name, userid, appUser,
    // order and callback. The handler is kept for callbacks.
    assertTrue(WXPluginHelper.pay(activity, 1, 3, 1001, 12, "key-1", 600, "Gems", "user-5", "hero", "order-8", "cb://x", handler));
    assertSame(handler, WXPluginHelper.getCallbackHandler());
    PluginPayInfo info = startedRequest();
    // The numeric price arrives as a string.
    assertEquals("600", info.price);
    assertEquals("Gems", info.productName);
    assertEquals("order-8", info.orderid);
    assertEquals("user-5", info.userid);
    assertEquals("hero", info.appuser);
    assertEquals(3, info.midYjType);
    assertEquals(1001, info.midAppId);
    assertEquals(12, info.midChannel);
    assertEquals("key-1", info.midAppKey);
    assertEquals("cb://x", info.midCallback);
  }

  @Test
  public void payFromJsonSendsEveryValueAndTheWeChatSettings() {
    // Keys are unquoted and strings single-quoted. The parser must accept both.
    String json = "{yjtype:2,appid:77,appkey:'k7',channel:5,name:'Coins',price:100,userid:'u1',appUser:'mage',"
        + "order:'o-1',callback:'cb',tradetype:4,sdkid:'sku-3',wxmchid:'m1',wxappid:'wxa',wxappsecret:'sec',"
        + "wxapikey:'api',wxcallback:'wcb',wxpayurl:'http://127.0.0.1:1/pay'}";
    assertTrue(WXPluginHelper.pay(activity, 1, json, null));
    PluginPayInfo info = startedRequest();
    assertEquals("100", info.price);
    assertEquals("Coins", info.productName);
    assertEquals("o-1", info.orderid);
    assertEquals("u1", info.userid);
    assertEquals("mage", info.appuser);
    assertEquals(2, info.midYjType);
    assertEquals(77, info.midAppId);
    assertEquals(5, info.midChannel);
    assertEquals("k7", info.midAppKey);
    assertEquals("cb", info.midCallback);
    assertEquals(4, info.tradeType);
    assertEquals("sku-3", info.sdkId);
    // The WeChat settings go to WCfg's static fields, not into the request info.
    assertEquals("m1", new String(WCfg.mchId));
    assertEquals("wxa", new String(WCfg.appId));
    assertEquals("sec", new String(WCfg.appSecret));
    assertEquals("api", new String(WCfg.apiKey));
    assertEquals("wcb", new String(WCfg.callback));
    assertEquals("http://127.0.0.1:1/pay", new String(WCfg.payUrl));
  }

  @Test
  public void payIsRefusedWithoutTheFlagTheMetaDataOrValidJson() {
    // Flag 2 or 0 is refused, and so is cut-off JSON.
    assertFalse(WXPluginHelper.pay(activity, 2, 3, 1, 1, "k", 1, "n", "u", "a", "o", "c", null));
    assertFalse(WXPluginHelper.pay(activity, 0, "{price:1}", null));
    assertFalse(WXPluginHelper.pay(activity, 1, "{price:", null));
    // With the required meta-data gone, both forms of pay are refused and nothing is started.
    TestHosts.setGameMetaData(activity, null);
    assertFalse(WXPluginHelper.pay(activity, 1, 3, 1, 1, "k", 1, "n", "u", "a", "o", "c", null));
    assertFalse(WXPluginHelper.pay(activity, 1, "{price:1}", null));
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void onNewIntentHandsThePluginsResultToTheListener() {
    Bundle bundle = new Bundle();
    bundle.putInt(new String(WCfg.PAY_COMMAND_TYPE), 1);
    bundle.putInt(new String(WCfg.PAY_ERROR_CODE), -2);
    bundle.putString(new String(WCfg.PAY_ERROR_STR), "cancelled");
    bundle.putString(new String(WCfg.PAY_PREPAYID), "wx-prepay");
    final List<BaseResp> got = new ArrayList<>();
    PayResponseListener listener = got::add;

    // Without the token key, and then with a wrong token, the listener gets nothing.
    WXPluginHelper.onNewIntent(listener, new Intent().putExtras(bundle));
    bundle.putString(new String(WCfg.PAY_RESP_TOKEN_KEY), "someone-else");
    WXPluginHelper.onNewIntent(listener, new Intent().putExtras(bundle));
    assertTrue(got.isEmpty());

    // Only the exact WCfg.PAY_RESP_TOKEN lets the result through.
    bundle.putString(new String(WCfg.PAY_RESP_TOKEN_KEY), new String(WCfg.PAY_RESP_TOKEN));
    WXPluginHelper.onNewIntent(listener, new Intent().putExtras(bundle));
    assertEquals(1, got.size());
    PayResp resp = (PayResp) got.get(0);
    assertEquals(-2, resp.errCode);
    assertEquals("cancelled", resp.errStr);
    assertEquals("wx-prepay", resp.prepayId);
  }

  /** The game bundles the plug-in's apk (here the aapt-built one) as an asset under PayPluginManager's names. */
  private void bundlePlugin() throws Exception {
    PayPluginManager manager = PayPluginManager.getInstance();
    File zip = File.createTempFile("game-assets", ".zip");
    zip.deleteOnExit();
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      // The entry path must use PayPluginManager's dirName and assetFileName, since that is where
      // it looks.
      out.putNextEntry(new ZipEntry("assets/" + new String(manager.dirName) + "/" + new String(manager.assetFileName)));
      // target/resources.apk must already exist from the build.
      out.write(Files.readAllBytes(new File("target/resources.apk").toPath()));
    }
    Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
    // addAssetPath is hidden API, so it is reached by reflection to add the zip to the game's
    // assets.
    addAssetPath.invoke(activity.getAssets(), zip.getPath());
  }

  @Test
  public void installedPluginVersion() {
    String plugin = new String(PluginConstants.PLUGIN_PACKAGE);
    // getVersionCode must report 12 while the plug-in is installed and 0 after removal.
    shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(plugin).versionCode = 12;
    assertEquals(12, WXPluginHelper.getVersionCode(activity));
    shadowOf(activity.getPackageManager()).removePackage(plugin);
    assertEquals(0, WXPluginHelper.getVersionCode(activity));
  }

  @Test
  public void bundledPluginVersionIsReadFromTheCopiedArchive() throws Exception {
    // With no bundled asset the version reads 0. The test apk reports 1.
    assertEquals(0, WXPluginHelper.getApkVersionCode(activity));
    bundlePlugin();
    assertEquals(1, WXPluginHelper.getApkVersionCode(activity));
  }

  @Test
  public void installPluginStartsThePackageInstaller() throws Exception {
    bundlePlugin();
    WXPluginHelper.installPlugin(activity);
    Intent install = shadowOf(activity).getNextStartedActivity();
    PayPluginManager manager = PayPluginManager.getInstance();
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    // The installer gets the copied apk under dirName/apkFileName with the manager's mime type,
    // and the file must not be empty.
    assertEquals(new String(manager.mimeType), install.getType());
    File apk = new File(install.getData().getPath());
    assertTrue(apk.getPath().endsWith(new String(manager.dirName) + "/" + new String(manager.apkFileName)));
    assertTrue(apk.length() > 0);
  }
}
