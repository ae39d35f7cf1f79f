package com.yj.cn.of.pg.ps.p.p.protocol;

import com.yj.cn.of.pg.ps.p.p.channel.PayProtocol;
import com.yj.cn.of.pg.ps.p.p.channel.PluginPayHost;
import com.yj.cn.of.pg.ps.p.p.channel.PluginPayInfo;
import com.yj.cn.of.pg.ps.p.p.util.PacketWriterChunkBuilder;

/**
 * The app's identity as a property list: a name with a 1-byte length and a value with a 2-byte
 * length each, closed by an empty name.
 */
public class BaseInfoChunkBuilder
	extends PacketWriterChunkBuilder
{
	/**
	 * PluginPayHost must already hold the pay info when this runs. endAddProperty is not called
	 * here, so whoever finishes the chunk must call it to close the list.
	 */
	public BaseInfoChunkBuilder()
	{
		super(PayProtocol.BASE_INFO);
		PluginPayInfo info = PluginPayHost.instance().getPayinfo();
		addProperty("appid", info.appid);
		addProperty("channelid", info.channelid);
		addProperty("channel", info.channel);
		addProperty("customer", info.customer);
		addProperty("pkg", info.pkg);
		addProperty("version", "" + PluginPayHost.instance().getVersionCode());
	}

	private void addProperty(String name, String value)
	{
		getPacketWriter().writeUTF8WithLength(name, 1);
		// A null value is written as empty, so the 2-byte length is always present. A name is
		// limited to what a 1-byte length can count.
		getPacketWriter().writeUTF8WithLength(value == null ? "" : value, 2);
	}

	public void endAddProperty()
	{
		// A zero byte reads back as an empty name, which ends the property list.
		getPacketWriter().writeU8(0);
	}
}
