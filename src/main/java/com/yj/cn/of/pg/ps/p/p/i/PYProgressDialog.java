package com.yj.cn.of.pg.ps.p.p.i;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The modal progress dialog shown while a request runs.
 */
public class PYProgressDialog
	extends ProgressDialog
{
	/**
	 * Indeterminate, since the request reports no progress, only that it is running.
	 */
	public PYProgressDialog(Context context, String message)
	{
		super(context);
		setIndeterminate(true);
		setMessage(message);
	}
}
