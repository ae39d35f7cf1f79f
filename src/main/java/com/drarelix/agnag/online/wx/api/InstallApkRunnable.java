package com.drarelix.agnag.online.wx.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

final class InstallApkRunnable
        implements Runnable
{
  private final File apkFile;
  private final Context context;
  private PayPluginManager manager;

  InstallApkRunnable(PayPluginManager manager, File file, Context context)
  {
    this.manager = manager;
    this.apkFile = file;
    this.context = context;
  }

  @Override
  public final void run()
  {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(Uri.parse("file://" + this.apkFile.getAbsolutePath() + "/" + new String(this.manager.dirName) + "/" + new String(this.manager.apkFileName)), new String(this.manager.mimeType));
    this.context.startActivity(intent);
  }
}
