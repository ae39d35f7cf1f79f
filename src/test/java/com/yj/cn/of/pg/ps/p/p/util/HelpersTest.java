package com.yj.cn.of.pg.ps.p.p.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yj.cn.of.pg.ps.p.p.channel.IUtils;

import java.io.File;
import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
  /**
   * Lays out the user file as readUserInfo reads it: an I32 magic, then the I64 user id.
   */
  private static void saveUser(File file, int magic, long userId) throws Exception {
    PacketWriter writer = new PacketWriter();
    writer.writeI32(magic);
    writer.writeI64(userId);
    ByteArrayHelper.saveByteArrayToFile(writer.toByteArray(), file);
  }

  @Test
  public void readUserInfoReadsTheSavedUserAndDropsABadFile() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    File file = IUtils.getUserInfoFileHandle(context);
    // 131473 is the magic readUserInfo accepts.
    saveUser(file, 131473, 1234567890123L);
    assertEquals(1234567890123L, IUtils.readUserInfo(context));
    // Any other magic gives 0 and the file is deleted.
    saveUser(file, 7, 1L);
    assertEquals(0L, IUtils.readUserInfo(context));
    assertFalse(file.exists());
  }

  @Test
  public void checkNetworkFindsWifiOnADeviceWithoutAMobileRadio() {
    Context context = RuntimeEnvironment.getApplication();
    IUtils.init(context);
    ShadowConnectivityManager cm = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
    // A null mobile entry, as on a device with no mobile radio, must not stop checkNetwork finding
    // wifi.
    cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    assertTrue(IUtils.checkNetwork());
  }

  @Test
  public void readFileAsStringReadsAnEmptyFile() throws Exception {
    File empty = File.createTempFile("empty", ".txt", RuntimeEnvironment.getApplication().getCacheDir());
    assertEquals("", StringHelper.readFileAsString(empty, "UTF-8", 4096));
  }

  @Test
  public void stringHelperParsesSignedHexAndDecimal() {
    // The sign comes before the 0x prefix, whose case does not matter.
    assertEquals(-31, StringHelper.parseInt("-0x1F"));
    assertEquals(-31L, StringHelper.parseLong("-0X1f"));
    assertEquals(42, StringHelper.parseInt("+42"));
    assertEquals(31, StringHelper.parseInt("0x1F"));
    assertThrows(NumberFormatException.class, () -> StringHelper.parseInt("12a"));
    assertThrows(NumberFormatException.class, () -> StringHelper.parseLong("-"));
    // Spaces after commas are tolerated, and an entry that doesn't parse takes the last argument,
    // -1.
    assertArrayEquals(new int[] {1, 16, -1}, StringHelper.parseStringAsIntArray("1, 0x10, x", ",", true, -1));
  }

  @Test
  public void stringHelperFormatsAndParsesBackHex() {
    // The high and low 32 bits as two 8-digit uppercase hex halves, in braces.
    assertEquals("{00000001-0000000A}", StringHelper.formatLongToHex(0x10000000AL));
    assertEquals(0x10000000AL, StringHelper.parseHexToLong("{00000001-0000000A}"));
    assertEquals(-2L, StringHelper.parseHexToLong(StringHelper.formatLongToHex(-2L)));
    // Byte arrays come out in lowercase, unlike formatLongToHex.
    assertEquals("0aff", StringHelper.formatByteToHex(new byte[] {0x0A, (byte) 0xFF}));
  }

  @Test
  public void md5GivesTheKnownDigests() {
    assertEquals("D41D8CD98F00B204E9800998ECF8427E", MD5Util.MD5(""));
    assertEquals("900150983CD24FB0D6963F7D28E17F72", MD5Util.MD5("abc"));
  }

  @Test
  public void sfMoneyConvertsBetweenYuanAndFen() {
    // compareTo, because BigDecimal.equals also compares scale.
    assertEquals(0, new BigDecimal("125").compareTo(SFMoney.createFromRMBYuan(new BigDecimal("1.25")).valueOfRMBFen()));
    assertEquals(0, new BigDecimal("2.5").compareTo(SFMoney.createFromRMBFen(new BigDecimal("250")).valueOfRMBYuan()));
    // Money over money gives a ratio with scale 2: 1 / 3 = 0.33.
    assertEquals(new BigDecimal("0.33"), SFMoney.createFromRMBFen(BigDecimal.ONE).divide(SFMoney.createFromRMBFen(new BigDecimal(3))));
    assertEquals(new BigDecimal("33.33333333333333"), SFMoney.createFromRMBFen(new BigDecimal(100)).divide(new BigDecimal(3)).valueOfRMBFen());
  }
}
