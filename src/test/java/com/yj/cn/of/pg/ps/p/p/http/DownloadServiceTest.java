package com.yj.cn.of.pg.ps.p.p.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.yj.cn.of.pg.ps.p.p.channel.IUtils;
import com.yj.cn.of.pg.ps.p.p.util.ByteArrayHelper;
import com.yj.cn.of.pg.ps.p.p.util.PacketWriter;
import com.yj.cn.of.pg.ps.p.p.util.PacketWriterOutputStream;
import com.yj.cn.of.pg.ps.p.p.util.StreamHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
  private static final byte[] CONTENT = "0123456789abcdefghijklmnopqrstuvwxyz".getBytes();
  private HttpServer server;
  private final AtomicInteger missingHits = new AtomicInteger();
  private final AtomicInteger flakyHits = new AtomicInteger();
  /**
   * Written and read on different threads (the test and the server's handler), hence volatile.
   */
  private volatile boolean truncate;
  private volatile String range;
  private volatile String ifRange;

  @Before
  public void setUp() throws IOException {
    IUtils.init(RuntimeEnvironment.getApplication());
    // Port 0 takes any free port; url() reads it back.
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/data", exchange -> send(exchange, 200, CONTENT));
    server.createContext("/echo", exchange -> send(exchange, 200, readAll(exchange.getRequestBody())));
    server.createContext("/moved", exchange -> {
      exchange.getResponseHeaders().add("Location", url("/data"));
      send(exchange, 302, new byte[0]);
    });
    server.createContext("/missing", exchange -> {
      missingHits.incrementAndGet();
      send(exchange, 404, new byte[0]);
    });
    server.createContext("/file", this::file);
    server.createContext("/flaky", exchange -> {
      exchange.sendResponseHeaders(200, CONTENT.length);
      // The first hit declares 36 bytes but sends 18, a short body; later hits send all 36.
      exchange.getResponseBody().write(CONTENT, 0, flakyHits.getAndIncrement() == 0 ? CONTENT.length / 2 : CONTENT.length);
      exchange.close();
    });
    server.start();
  }

  @After
  public void tearDown() {
    server.stop(0);
  }

  private String url(String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  /** Serves CONTENT with an ETag and honours Range with If-Range; cut off half way while truncate is set. */
  private void file(HttpExchange exchange) throws IOException {
    range = exchange.getRequestHeaders().getFirst("Range");
    ifRange = exchange.getRequestHeaders().getFirst("If-Range");
    exchange.getResponseHeaders().add("ETag", "\"v1\"");
    // A range is served only while If-Range matches this ETag; anything else gets the whole body
    // with 200.
    if (range != null && "\"v1\"".equals(ifRange)) {
      // Takes only the open form "bytes=N-": "bytes=18-" gives 18.
      int from = Integer.parseInt(range.substring("bytes=".length(), range.length() - 1));
      exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (CONTENT.length - 1) + "/" + CONTENT.length);
      exchange.sendResponseHeaders(206, CONTENT.length - from);
      exchange.getResponseBody().write(CONTENT, from, CONTENT.length - from);
    } else {
      exchange.sendResponseHeaders(200, CONTENT.length);
      // With truncate set, 18 of the declared 36 bytes go out before close.
      exchange.getResponseBody().write(CONTENT, 0, truncate ? CONTENT.length / 2 : CONTENT.length);
      exchange.getResponseBody().flush();
    }
    exchange.close();
  }

  private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
    // HttpServer reads -1 as no body; 0 would mean a chunked body.
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    OutputStream out = exchange.getResponseBody();
    out.write(body);
    out.close();
  }

  private static byte[] readAll(InputStream in) throws IOException {
    PacketWriter writer = new PacketWriter();
    StreamHelper.dumpStreamToStream(in, new PacketWriterOutputStream(writer), 256, null);
    return writer.toByteArray();
  }

  private DownloadTaskStatus run(String path, Object dest, Map<String, Object> params) throws IOException {
    DownloadTaskFuture future = new DownloadTaskFuture(DownloadTaskStatus.Started);
    new DownloadService().createTask(new DownloadTaskDefinition(url(path), dest, params, future, IUtils.ANY_HANDLER), true);
    return future.waitForComplete();
  }

  @Test
  public void getIntoMemoryReportsOnTheListenersHandler() throws Exception {
    final List<DownloadTaskStatus> seen = new ArrayList<>();
    final Thread[] on = new Thread[1];
    PacketWriter dest = new PacketWriter();
    IDownloadTask task = new DownloadService().createTask(new DownloadTaskDefinition(url("/data"), dest, null, (t, status, info) -> {
      seen.add(status);
      on[0] = Thread.currentThread();
    }, new Handler(Looper.getMainLooper())), true);
    // The listener's call is posted to the main looper, so the loop idles it by hand, for at most
    // 250 × 20 ms = 5 s.
    for (int i = 0; i < 250 && seen.isEmpty(); i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }
    assertEquals(DownloadTaskStatus.Finished, seen.get(0));
    assertEquals(Looper.getMainLooper().getThread(), on[0]);
    assertArrayEquals(CONTENT, dest.toByteArray());
    assertEquals(Integer.valueOf(200), task.getResponse(IDownloadTask.HTTP_RESPONSE_CODE));
    assertEquals(CONTENT.length, task.getTotalSize());
  }

  @Test
  public void aCallersStreamStaysOpenAndAPartialBodyIsNotWrittenTwice() throws Exception {
    final boolean[] closed = {false};
    ByteArrayOutputStream callers = new ByteArrayOutputStream() {
      @Override
      public void close() {
        closed[0] = true;
      }
    };
    Map<String, Object> params = new HashMap<>();
    params.put(DownloadTaskDefinition.PARAM_DECOMPRESS, true);
    // With PARAM_DECOMPRESS set, a plain body still arrives unchanged.
    assertEquals(DownloadTaskStatus.Finished, run("/data", callers, params));
    assertArrayEquals(CONTENT, callers.toByteArray());
    // A stream the caller passed in must stay open.
    assertFalse(closed[0]);

    params.put(DownloadTaskDefinition.PARAM_RETRY, 1);
    params.put(DownloadTaskDefinition.PARAM_RETRY_DELAY, 0);
    PacketWriter dest = new PacketWriter();
    // The first attempt put 18 bytes into dest; retrying would write the body again, so Error with
    // just those 18 bytes is expected.
    assertEquals(DownloadTaskStatus.Error, run("/flaky", dest, params));
    assertEquals(CONTENT.length / 2, dest.getLength());
  }

  @Test
  public void stopRightAfterStartEndsTheRetries() throws Exception {
    Map<String, Object> params = new HashMap<>();
    params.put(DownloadTaskDefinition.PARAM_RETRY, 20);
    params.put(DownloadTaskDefinition.PARAM_RETRY_DELAY, 50);
    IDownloadTask task = new DownloadService().createTask(new DownloadTaskDefinition(url("/missing"), new PacketWriter(), params, null, null), true);
    // 20 retries 50 ms apart would outlast the 500 ms wait, so more than one hit would mean stop
    // did not end them.
    task.stop();
    Thread.sleep(500);
    assertEquals(DownloadTaskStatus.Stopped, task.getStatus());
    assertTrue(missingHits.get() <= 1);
  }

  @Test
  public void postSendsTheDataAndFollowsRedirects() throws Exception {
    Map<String, Object> params = new HashMap<>();
    params.put(DownloadTaskDefinition.PARAM_DATA, "posted".getBytes());
    // A byte array destination sized to the body, here the 6 bytes of "posted".
    byte[] echoed = new byte[6];
    assertEquals(DownloadTaskStatus.Finished, run("/echo", echoed, params));
    assertArrayEquals("posted".getBytes(), echoed);

    PacketWriter moved = new PacketWriter();
    assertEquals(DownloadTaskStatus.Finished, run("/moved", moved, null));
    assertArrayEquals(CONTENT, moved.toByteArray());
  }

  @Test
  public void fileDownloadResumesWithRangeAndIfRange() throws Exception {
    File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "file.bin");
    Map<String, Object> params = new HashMap<>();
    params.put(DownloadTaskDefinition.PARAM_RESUME, true);
    params.put(DownloadTaskDefinition.PARAM_RETRY, 0);
    truncate = true;
    // With no retries, the one cut-off attempt leaves 18 bytes in .part and no target.
    assertEquals(DownloadTaskStatus.Error, run("/file", target, params));
    assertFalse(target.exists());
    assertEquals(CONTENT.length / 2, new File(target.getPath() + ".part").length());

    truncate = false;
    assertEquals(DownloadTaskStatus.Finished, run("/file", target, params));
    // The second run must resume at byte 18 with the saved ETag, then remove .part and .info.
    assertEquals("bytes=" + CONTENT.length / 2 + "-", range);
    assertEquals("\"v1\"", ifRange);
    assertArrayEquals(CONTENT, ByteArrayHelper.loadFileAsByteArray(target));
    assertFalse(new File(target.getPath() + ".part").exists());
    assertFalse(new File(target.getPath() + ".info").exists());
  }

  @Test
  public void errorStatusEndsInErrorAfterTheRetries() throws Exception {
    Map<String, Object> params = new HashMap<>();
    params.put(DownloadTaskDefinition.PARAM_RETRY, 2);
    params.put(DownloadTaskDefinition.PARAM_RETRY_DELAY, 0);
    assertEquals(DownloadTaskStatus.Error, run("/missing", new PacketWriter(), params));
    // The first attempt plus two retries.
    assertEquals(3, missingHits.get());
    // An ftp URL gives no task.
    assertNull(new DownloadService().createTask(new DownloadTaskDefinition("ftp://x/y", null, null, null, null), false));
  }
}
