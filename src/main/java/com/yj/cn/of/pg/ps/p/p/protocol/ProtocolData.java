package com.yj.cn.of.pg.ps.p.p.protocol;

import java.util.HashMap;
import java.util.Map;

/**
 * The chunks that ProtocolParser parsed, by chunk type.
 */
public class ProtocolData
{
	/**
	 * Filled only by ProtocolParser. get gives null for a type that was absent or had no parser.
	 */
	Map<Integer, Object> chunks = new HashMap<Integer, Object>();

	public Object get(int type)
	{
		return chunks.get(type);
	}
}
