/*
 * A holder whose waitForComplete returns a result of type T.
 */
package com.yj.cn.of.pg.ps.p.p.http;

public interface IFuture<T> {
	public T waitForComplete();
}
