package com.yj.cn.of.pg.ps.p.p.util;

public interface IHttpListener
{
	/**
	 * Called with the outcome of a request. ok tells whether it succeeded.
	 */
	public void response(boolean ok, IPR reader, String notes);
}
