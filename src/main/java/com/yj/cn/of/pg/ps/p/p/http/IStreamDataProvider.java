package com.yj.cn.of.pg.ps.p.p.http;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Supplies a request body by writing it to a stream. It also gives the body length, where a
 * negative value means the length is unknown.
 */
public interface IStreamDataProvider {
	public long provideDataLengthToStream();
	public void provideDataToStream(OutputStream os) throws IOException;
}
