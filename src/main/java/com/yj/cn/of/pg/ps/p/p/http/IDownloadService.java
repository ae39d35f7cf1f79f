/*
 * A marker interface for download services that declares no members.
 */
package com.yj.cn.of.pg.ps.p.p.http;

public interface IDownloadService {
}
