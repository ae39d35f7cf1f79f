package com.dranevik.cn.gate.wx.jipinwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.drarelix.agnag.online.wx.api.BaseResp;
import com.drarelix.agnag.online.wx.api.PayResp;
import com.drarelix.agnag.online.wx.api.WXPluginHelper;
import com.yj.cn.of.pg.ps.p.p.channel.WCfg;
import com.yj.cn.of.pg.ps.p.p.i.PYProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import payserver.PayServerStub;

/** The whole pay flow: the game's SDK call, the plug-in, the pay server stand-in, WeChat, the game's result. */
@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {
  private PayServerStub server;
  private Activity game;

  @Before
  public void setUp() throws Exception {
    game = TestHosts.newGame();
    TestHosts.installWeChat(game);
    // The stub knows app 1001 with key key-1001. Any other app id is unknown to it.
    server = new PayServerStub(Collections.singletonMap("1001", "key-1001"));
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /** The game pays; the plug-in's pay activity starts from the SDK's intent and shows its progress dialog. */
  private Activity startPay(int appId, int price) {
    // appid and appkey match the stub, and wxpayurl points the plug-in at the stub.
    assertTrue(WXPluginHelper.pay(game, 1, "{appid:" + appId + ",appkey:'key-1001',price:" + price
        + ",name:'Gems',order:'o-1',userid:'u-1',wxappid:'wx-app',wxmchid:'mch-1',wxapikey:'api-1',wxpayurl:'"
        + server.url() + "'}", null));
    // The SDK's intent is the one the game just started. Creating PayActivity with it runs init
    // and pay.
    Activity pay = Robolectric.buildActivity(PayActivity.class, shadowOf(game).getNextStartedActivity()).create().get();
    Dialog progress = ShadowDialog.getLatestDialog();
    // The dialog must already be showing right after create, before any reply arrives.
    assertTrue(progress instanceof PYProgressDialog && progress.isShowing());
    return pay;
  }

  private Intent awaitStarted(Activity activity) throws InterruptedException {
    // Polls up to 500 times at 20 ms, about 10 seconds. The main looper is idled each time so
    // posted callbacks can start activities.
    for (int i = 0; i < 500; i++) {
      ShadowLooper.idleMainLooper();
      Intent started = shadowOf(activity).getNextStartedActivity();
      if (started != null) {
        return started;
      }
      Thread.sleep(20);
    }
    throw new AssertionError("nothing started");
  }

  private PayResp gameResult(Intent result) {
    List<BaseResp> got = new ArrayList<>();
    WXPluginHelper.onNewIntent(got::add, result);
    // Only the first result is checked, and it must be a PayResp.
    return (PayResp) got.get(0);
  }

  private void assertOrderCleared() {
    // The plug-in keeps its pending order in this file, and every finished flow must delete it.
    assertFalse(new File(game.getDir(new String(WCfg.SAVE_DIR), 0), new String(WCfg.SAVE_FNAME)).exists());
  }

  @Test
  public void payGoesThroughTheServerAndWeChatBackToTheGame() throws Exception {
    Activity pay = startPay(1001, 600);
    Intent toWeChat = awaitStarted(pay);
    assertEquals(TestHosts.WECHAT, toWeChat.getComponent().getPackageName());
    Bundle req = toWeChat.getExtras();
    // These are the WeChat SDK's own extras for a pay request.
    String prepayId = req.getString("_wxapi_payreq_prepayid");
    assertTrue(prepayId.startsWith("wx"));
    assertEquals("wx-app", req.getString("_wxapi_payreq_appid"));
    assertEquals("mch-1", req.getString("_wxapi_payreq_partnerid"));
    // A TreeMap keeps the fields sorted by name, so sign sees them in a fixed order.
    TreeMap<String, String> signed = new TreeMap<>();
    signed.put("appid", "wx-app");
    signed.put("noncestr", req.getString("_wxapi_payreq_noncestr"));
    signed.put("package", req.getString("_wxapi_payreq_packagevalue"));
    signed.put("partnerid", "mch-1");
    signed.put("prepayid", prepayId);
    signed.put("timestamp", req.getString("_wxapi_payreq_timestamp"));
    assertEquals(PayServerStub.sign(signed, "api-1"), req.getString("_wxapi_payreq_sign"));
    // The timestamp is in seconds and must be within a minute of now.
    assertTrue(Math.abs(Long.parseLong(signed.get("timestamp")) - System.currentTimeMillis() / 1000) < 60);
    // Handing off to WeChat ends the pay activity and takes down its dialog.
    assertTrue(pay.isFinishing());
    assertFalse(ShadowDialog.getLatestDialog().isShowing());

    // WeChat's reply arrives through a fresh WXPayEntryActivity.
    WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
    com.tencent.mm.opensdk.modelpay.PayResp wxResp = new com.tencent.mm.opensdk.modelpay.PayResp();
    wxResp.errCode = 0;
    entry.onResp(wxResp);
    PayResp result = gameResult(awaitStarted(entry));
    assertEquals(0, result.errCode);
    // The prepay id from the server travels back to the game unchanged.
    assertEquals(prepayId, result.prepayId);
    assertOrderCleared();
  }

  @Test
  public void refusedOrderAndUnknownAppGiveTheGameACommonError() throws Exception {
    // A price of 0 is refused and app 999 is unknown. Both must end in ERR_COMM, with the order
    // cleared.
    for (int[] order : new int[][] {{1001, 0}, {999, 600}}) {
      Activity pay = startPay(order[0], order[1]);
      Intent result = awaitStarted(pay);
      // The result goes back to the game's package, not to WeChat.
      assertEquals(game.getPackageName(), result.getComponent().getPackageName());
      assertEquals(WCfg.ErrCode.ERR_COMM, gameResult(result).errCode);
      assertTrue(pay.isFinishing());
      assertOrderCleared();
    }
  }

  @Test
  public void aPayUrlThatNoTaskCanTakeFailsAndTakesDownTheProgressDialog() throws Exception {
    assertTrue(WXPluginHelper.pay(game, 1, "{appid:1001,appkey:'key-1001',price:600,order:'o-2',wxappid:'wx-app',"
        + "wxpayurl:'ftp://127.0.0.1/pay'}", null));
    Activity pay = Robolectric.buildActivity(PayActivity.class, shadowOf(game).getNextStartedActivity()).create().get();
    assertEquals(WCfg.ErrCode.ERR_COMM, gameResult(awaitStarted(pay)).errCode);
    // The dialog was shown and must now be dismissed, not merely never shown.
    assertTrue(ShadowDialog.getLatestDialog() instanceof PYProgressDialog);
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    assertOrderCleared();
  }
}
