package com.yj.cn.of.pg.ps.p.p.protocol;

import com.yj.cn.of.pg.ps.p.p.channel.PayProtocol;
import com.yj.cn.of.pg.ps.p.p.channel.PluginPayHost;
import com.yj.cn.of.pg.ps.p.p.channel.PluginPayInfo;
import com.yj.cn.of.pg.ps.p.p.util.PacketWriter;
import com.yj.cn.of.pg.ps.p.p.util.PacketWriterChunkBuilder;

/**
 * The order: orderid, price, productName, userid, appuser (strings with a 2-byte length), the
 * trade type (32 bits), sdkId, then midYjType, midAppId, midChannel (32 bits) and midCallback.
 */
public class OrderInfoChunkBuilder
	extends PacketWriterChunkBuilder
{
	/**
	 * The reader takes these fields back by position, so this order is the wire format. Adding,
	 * dropping or moving one changes the format.
	 */
	public OrderInfoChunkBuilder()
	{
		super(PayProtocol.ORDER_INFO);
		PluginPayInfo info = PluginPayHost.instance().getPayinfo();
		PacketWriter writer = getPacketWriter();
		writeString(writer, info.orderid);
		writeString(writer, info.price);
		writeString(writer, info.productName);
		writeString(writer, info.userid);
		writeString(writer, info.appuser);
		writer.writeI32(info.tradeType);
		writeString(writer, info.sdkId);
		writer.writeI32(info.midYjType);
		writer.writeI32(info.midAppId);
		writer.writeI32(info.midChannel);
		writeString(writer, info.midCallback);
	}

	private static void writeString(PacketWriter writer, String value)
	{
		// Null is sent as an empty string, so the receiver cannot tell null from "".
		writer.writeUTF8WithLength(value == null ? "" : value, 2);
	}
}
