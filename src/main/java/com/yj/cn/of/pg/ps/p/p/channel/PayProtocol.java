/*
 * Numeric message-type codes for base info, order info and the prepay-id request and response.
 */
package com.yj.cn.of.pg.ps.p.p.channel;

public class PayProtocol
{
	public static int BASE_INFO = 2;
	public static int ORDER_INFO = 6;
	public static int WEIXIN_GET_PREPAYID_REQ = 7;
	public static int WEIXIN_GET_PREPAYID_RESP = 8;
}
