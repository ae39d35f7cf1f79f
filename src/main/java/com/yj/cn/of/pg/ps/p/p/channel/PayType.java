/*
 * Pay-type bit flag, and the only payload version PluginPayInfo.init accepts.
 */
package com.yj.cn.of.pg.ps.p.p.channel;

public class PayType
{
	public static final int WECHAT_PLUGIN = 0x01;
	public static final int SUPPORT_VERSION = 1;
}
