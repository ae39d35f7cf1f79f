package com.drarelix.agnag.online.wx.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import java.io.File;

public class WXPluginHelper {
  public static int getApkVersionCode(Context context) {
    PayPluginManager manager = PayPluginManager.getInstance();
    File storageDir = PayPluginManager.getWritableStorageDir();
    if ((storageDir != null)
            && (PayPluginManager.copyAssetToFile(context, new String(manager.dirName) + File.separator + new String(manager.assetFileName), storageDir.getAbsolutePath(), new String(manager.dirName) + File.separator + new String(manager.apkFileName)))) {
      File apkFile = new File(storageDir.getAbsolutePath(), new String(manager.dirName) + File.separator + new String(manager.apkFileName));
      if (apkFile.exists()) {
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
          return packageInfo.versionCode;
        }
      }
    }
    return 0;
  }

  public static Handler getCallbackHandler() {
    return PayPluginManager.getInstance().callbackHandler;
  }

  public static int getVersionCode(Context context) {
    PayPluginManager.getInstance();
    return PayPluginManager.getInstalledVersionCode(context);
  }

  public static boolean installPlugin(Context context) {
    PayPluginManager manager = PayPluginManager.getInstance();
    File storageDir = PayPluginManager.getWritableStorageDir();
    if (storageDir != null) {
      File apkFile = new File(storageDir.getAbsolutePath(), new String(manager.dirName) + File.separator + new String(manager.apkFileName));
      if ((apkFile.exists()) || (PayPluginManager.copyAssetToFile(context, new String(manager.dirName) + File.separator + new String(manager.assetFileName), storageDir.getAbsolutePath(), new String(manager.dirName) + File.separator + new String(manager.apkFileName)))) {
        ((Activity) context).runOnUiThread(new InstallApkRunnable(manager, storageDir, context));
        return true;
      }
    }
    return false;
  }

  public static void onNewIntent(PayResponseListener listener, Intent intent) {
    PayPluginManager.getInstance();
    PayPluginManager.handlePayResponse(intent, listener);
  }

  public static boolean pay(Activity activity, int flags, int yjType, int appId, int channel, String appKey, int price, String name, String userId, String appUser, String order, String callback, Handler handler) {
    PayPluginManager manager = PayPluginManager.getInstance();
    boolean result = false;
    if ((flags & 0x1) != 0) {
      manager.callbackHandler = handler;
      result = PayPluginManager.startPayActivity(activity, yjType, appId, channel, appKey, price, name, userId, appUser, order, callback);
    }
    return result;
  }

  public static boolean pay(Activity activity, int flags, String json, Handler handler) {
    PayPluginManager manager = PayPluginManager.getInstance();
    boolean result = false;
    if ((flags & 0x1) != 0) {
      manager.callbackHandler = handler;
      result = PayPluginManager.startPayFromJson(activity, json);
    }
    return result;
  }
}
