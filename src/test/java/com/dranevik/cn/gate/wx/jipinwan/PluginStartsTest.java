package com.dranevik.cn.gate.wx.jipinwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.drarelix.agnag.online.wx.api.BaseResp;
import com.drarelix.agnag.online.wx.api.PayResp;
import com.drarelix.agnag.online.wx.api.WXPluginHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.yj.cn.of.pg.ps.p.p.channel.PluginPayInfo;
import com.yj.cn.of.pg.ps.p.p.channel.WCfg;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PluginStartsTest {
  private Activity game;

  @Before
  public void setUp() throws Exception {
    game = TestHosts.newGame();
  }

  /**
   * WeChat is not installed in this test class, so the pay activity cannot hand off.
   */
  private Intent sdkPayIntent() {
    assertTrue(WXPluginHelper.pay(game, 1, "{appid:7,appkey:'k',price:100,name:'Gems',order:'o-9',wxappid:'wxa'}", null));
    return shadowOf(game).getNextStartedActivity();
  }

  private File savedOrder() {
    return new File(game.getDir(new String(WCfg.SAVE_DIR), 0), new String(WCfg.SAVE_FNAME));
  }

  @Test
  public void payWithoutWeChatTipsFinishesAndClearsTheOrder() {
    Activity pay = Robolectric.buildActivity(PayActivity.class, sdkPayIntent()).create().get();
    // Without WeChat the pay activity shows exactly one toast and finishes.
    assertTrue(pay.isFinishing());
    assertEquals(1, ShadowToast.shownToastCount());
    assertFalse(savedOrder().exists());
  }

  @Test
  public void weChatsResultGoesToTheGameAndClearsTheSavedOrder() throws Exception {
    PluginPayInfo order = new PluginPayInfo();
    // Saves the order as the plug-in would, then drops every singleton. The entry activity must
    // then work from the saved file alone.
    assertTrue(order.init(sdkPayIntent().getExtras()));
    order.write(game);
    TestHosts.newProcess();

    WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
    com.tencent.mm.opensdk.modelpay.PayResp wxResp = new com.tencent.mm.opensdk.modelpay.PayResp();
    wxResp.errCode = 0;
    wxResp.errStr = "ok";
    entry.onResp(wxResp);

    Intent result = shadowOf(entry).getNextStartedActivity();
    assertEquals(game.getPackageName(), result.getComponent().getPackageName());
    // Every one of these extras must be present, the token among them. Without the token,
    // onNewIntent ignores the result.
    for (byte[] key : new byte[][] {WCfg.PAY_COMMAND_TYPE, WCfg.PAY_ERROR_CODE, WCfg.PAY_ERROR_STR, WCfg.PAY_PREPAYID, WCfg.PAY_RESP_TOKEN_KEY}) {
      assertTrue(result.hasExtra(new String(key)));
    }
    List<BaseResp> got = new ArrayList<>();
    WXPluginHelper.onNewIntent(got::add, result);
    assertEquals(0, got.get(0).errCode);
    assertEquals("ok", ((PayResp) got.get(0)).errStr);
    assertFalse(savedOrder().exists());
    assertTrue(entry.isFinishing());
  }

  @Test
  public void withoutASavedOrderNothingIsSent() {
    // With no saved order there is no game to send a result to.
    WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
    assertNull(shadowOf(entry).getNextStartedActivity());
  }

  @Test
  public void weChatsRefreshBroadcastRegistersTheApp() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    TestHosts.installWeChat(app);
    // The looper is idled so the receiver runs. WeChat's refresh broadcast must then lead to a
    // register broadcast.
    WCfg.setAppId("wxa");
    app.sendBroadcast(new Intent(ConstantsAPI.ACTION_REFRESH_WXAPP));
    ShadowLooper.idleMainLooper();
    boolean registered = false;
    for (Intent sent : shadowOf(app).getBroadcastIntents()) {
      registered |= ConstantsAPI.ACTION_HANDLE_APP_REGISTER.equals(sent.getAction());
    }
    assertTrue(registered);
  }
}
