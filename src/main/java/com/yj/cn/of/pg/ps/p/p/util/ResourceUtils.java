package com.yj.cn.of.pg.ps.p.p.util;

import android.content.Context;

public class ResourceUtils
{
	/**
	 * The string resource of that name in the app's own package.
	 */
	public static String getString(Context context, String name)
	{
		// getIdentifier gives 0 for an unknown name, and getString then throws
		// Resources.NotFoundException.
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}
}
