/*
 * Stand-in for the pay server behind wxpayurl, which can't be had here. A small HTTP server on
 * 127.0.0.1 that the tests start: it reads WXPay's prepay request with the project's own protocol
 * classes, checks the order, makes a prepay id and signs the app payment the way WeChat does.
 */
package payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.yj.cn.of.pg.ps.p.p.channel.IUtils;
import com.yj.cn.of.pg.ps.p.p.channel.PayProtocol;
import com.yj.cn.of.pg.ps.p.p.protocol.ProtocolData;
import com.yj.cn.of.pg.ps.p.p.protocol.ProtocolParser;
import com.yj.cn.of.pg.ps.p.p.util.ByteChunk;
import com.yj.cn.of.pg.ps.p.p.util.ByteChunkBuilder;
import com.yj.cn.of.pg.ps.p.p.util.ByteChunkParser;
import com.yj.cn.of.pg.ps.p.p.util.IPR;
import com.yj.cn.of.pg.ps.p.p.util.MD5Util;
import com.yj.cn.of.pg.ps.p.p.util.PacketWriter;
import com.yj.cn.of.pg.ps.p.p.util.ProtocolRequestBuilder;
import com.yj.cn.of.pg.ps.p.p.util.StreamHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

public class PayServerStub {
  private final HttpServer server;
  private final Map<String, String> appKeys;
  private final SecureRandom random = new SecureRandom();
  private final AtomicLong orderCount = new AtomicLong();

  /** appKeys: the app key of each app id that the server knows. */
  public PayServerStub(Map<String, String> appKeys) throws IOException {
    this.appKeys = appKeys;
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/pay";
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    String key = appKeys.get(exchange.getRequestHeaders().getFirst("APPID"));
    if (key == null) {
      exchange.sendResponseHeaders(403, -1);
      exchange.close();
      return;
    }
    byte[] answer = IUtils.encode(answer(IUtils.decode(readAll(exchange.getRequestBody()), key)), key);
    exchange.sendResponseHeaders(200, answer.length);
    OutputStream out = exchange.getResponseBody();
    out.write(answer);
    out.close();
  }

  private byte[] answer(byte[] request) {
    ProtocolParser parser = new ProtocolParser(false);
    int[] types = {PayProtocol.BASE_INFO, PayProtocol.ORDER_INFO, PayProtocol.WEIXIN_GET_PREPAYID_REQ};
    for (int type : types) {
      parser.addChunkParser(type, new ByteChunkParser(type));
    }
    ProtocolData data = parser.parse(request);
    PacketWriter resp = new PacketWriter();
    if (data == null || data.get(PayProtocol.ORDER_INFO) == null || data.get(PayProtocol.WEIXIN_GET_PREPAYID_REQ) == null) {
      refuse(resp, "bad request");
    } else {
      IPR order = reader(data, PayProtocol.ORDER_INFO);
      String orderId = order.readUTF8AsStringWithLength(2);
      String price = order.readUTF8AsStringWithLength(2);
      IPR wx = reader(data, PayProtocol.WEIXIN_GET_PREPAYID_REQ);
      String tradeType = wx.readUTF8AsStringWithLength(2);
      String appId = wx.readUTF8AsStringWithLength(2);
      wx.readUTF8AsStringWithLength(2);
      String mchId = wx.readUTF8AsStringWithLength(2);
      String apiKey = wx.readUTF8AsStringWithLength(2);
      if (!price.matches("[0-9]+") || Long.parseLong(price) <= 0) {
        refuse(resp, "bad price");
      } else if (!"APP".equals(tradeType) || appId.isEmpty() || mchId.isEmpty() || apiKey.isEmpty()) {
        refuse(resp, "bad merchant settings");
      } else {
        String prepayId = "wx" + MD5Util.MD5(mchId + "/" + orderId + "/" + orderCount.incrementAndGet()).toLowerCase();
        String nonceStr = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        String timeStamp = Long.toString(System.currentTimeMillis() / 1000);
        Map<String, String> fields = new TreeMap<>();
        fields.put("appid", appId);
        fields.put("noncestr", nonceStr);
        fields.put("package", "Sign=WXPay");
        fields.put("partnerid", mchId);
        fields.put("prepayid", prepayId);
        fields.put("timestamp", timeStamp);
        resp.writeU8(0);
        resp.writeUTF8WithLength("", 2);
        resp.writeUTF8WithLength(prepayId, 2);
        resp.writeUTF8WithLength(timeStamp, 2);
        resp.writeUTF8WithLength(sign(fields, apiKey), 2);
        resp.writeUTF8WithLength(nonceStr, 2);
      }
    }
    ProtocolRequestBuilder builder = new ProtocolRequestBuilder(false);
    builder.addChunk(new ByteChunkBuilder(PayProtocol.WEIXIN_GET_PREPAYID_RESP, resp));
    return builder.toByteArray();
  }

  /** WeChat's app-payment sign: the pairs sorted by key, joined as k=v with &, then &key=apikey. */
  public static String sign(Map<String, String> sortedFields, String apiKey) {
    StringBuilder text = new StringBuilder();
    // Every pair is joined, even one with an empty value; WeChat's own sign leaves out pairs whose
    // value is empty.
    for (Map.Entry<String, String> field : sortedFields.entrySet()) {
      text.append(field.getKey()).append('=').append(field.getValue()).append('&');
    }
    return MD5Util.MD5(text.append("key=").append(apiKey).toString());
  }

  private static void refuse(PacketWriter resp, String message) {
    resp.writeU8(1);
    resp.writeUTF8WithLength(message, 2);
  }

  private static IPR reader(ProtocolData data, int type) {
    return new IPR(((ByteChunk) data.get(type)).writer.toByteArray());
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    StreamHelper.dumpStreamToStream(in, out, 4096, null);
    return out.toByteArray();
  }
}
