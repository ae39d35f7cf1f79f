package com.yj.cn.of.pg.ps.p.p.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.yj.cn.of.pg.ps.p.p.channel.IUtils;
import com.yj.cn.of.pg.ps.p.p.util.ByteChunk;
import com.yj.cn.of.pg.ps.p.p.util.ByteChunkBuilder;
import com.yj.cn.of.pg.ps.p.p.util.ByteChunkParser;
import com.yj.cn.of.pg.ps.p.p.util.IPR;
import com.yj.cn.of.pg.ps.p.p.util.IPW;
import com.yj.cn.of.pg.ps.p.p.util.PacketWriter;
import com.yj.cn.of.pg.ps.p.p.util.ProtocolRequestBuilder;

import java.util.Arrays;

import org.junit.Test;

public class ProtocolTest {
  /**
   * order must be the same for builder and parser; parsing with the other value gives null.
   */
  private static byte[] request(boolean order) {
    IPW body = new IPW();
    body.writeUTF8WithLength("APP", 2);
    body.writeI64(-5L);
    body.writeVU64(300);
    PacketWriter first = new PacketWriter();
    first.write(body.toByteArray());
    PacketWriter skipped = new PacketWriter();
    skipped.writeI32(99);
    ProtocolRequestBuilder builder = new ProtocolRequestBuilder(order);
    // 1L << 40 needs more than 32 bits.
    builder.setDeviceId(1L << 40);
    builder.addChunk(new ByteChunkBuilder(7, first));
    // Type 3 has no parser registered, so it is skipped and data.get(3) is null.
    builder.addChunk(new ByteChunkBuilder(3, skipped));
    // An empty chunk must still come back, with length 0.
    builder.addChunk(new ByteChunkBuilder(8, new PacketWriter()));
    return builder.toByteArray();
  }

  private static ProtocolData parse(boolean order, byte[] data) {
    ProtocolParser parser = new ProtocolParser(order);
    parser.addChunkParser(7, new ByteChunkParser(7));
    parser.addChunkParser(8, new ByteChunkParser(8));
    return parser.parse(data);
  }

  @Test
  public void requestSurvivesEncodingWithAndWithoutKeyAndParsesBack() {
    byte[] plain = request(false);
    for (String key : new String[] {"app-key", null}) {
      ProtocolData data = parse(false, IUtils.decode(IUtils.encode(plain, key), key));
      IPR reader = new IPR(((ByteChunk) data.get(7)).writer.toByteArray());
      assertEquals("APP", reader.readUTF8AsStringWithLength(2));
      assertEquals(-5L, reader.readI64());
      assertEquals(300L, reader.readVU64());
      assertFalse(reader.isBad());
      assertNull(data.get(3));
      assertEquals(0, ((ByteChunk) data.get(8)).writer.getLength());
    }
    assertNotNull(parse(true, request(true)).get(8));
  }

  @Test
  public void unkeyedEncodingIsRandomized() {
    byte[] plain = request(false);
    assertFalse(Arrays.equals(IUtils.encode(plain, ""), IUtils.encode(plain, "")));
    assertArrayEquals(plain, IUtils.decode(IUtils.encode(plain, ""), ""));
  }

  @Test
  public void wrongKeyWrongMagicOrShortBufferGiveNull() {
    byte[] plain = request(false);
    // A wrong key yields null rather than wrong bytes.
    assertNull(IUtils.decode(IUtils.encode(plain, "app-key"), "other-key"));
    assertNull(IUtils.decode(new byte[2], "app-key"));
    assertNull(parse(true, plain));
    // Losing even the last byte makes parse return null.
    assertNull(parse(false, Arrays.copyOf(plain, plain.length - 1)));
    assertNull(parse(false, Arrays.copyOf(plain, 6)));
    // Whatever its byte order, the 4-byte length asks for more than the 2 bytes left, so the read
    // gives "" and marks the reader bad.
    IPR huge = new IPR(new byte[] {0x40, 0, 0, 0, 0, 0x61});
    assertEquals("", huge.readUTF16AsStringWithLength(4));
    assertTrue(huge.isBad());
  }
}
