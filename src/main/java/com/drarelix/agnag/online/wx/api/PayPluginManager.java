package com.drarelix.agnag.online.wx.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public final class PayPluginManager {
  private static PayPluginManager instance;
  Handler callbackHandler = null;
  byte[] dirName;
  byte[] assetFileName;
  byte[] mimeType;
  byte[] apkFileName;

  public PayPluginManager() {
    this.dirName = new byte[]{83, 111, 110, 110, 101, 110, 98, 108, 117, 109, 101};
    this.assetFileName = new byte[]{87, 88, 80, 108, 117, 103, 105, 110, 95, 109, 105, 100, 46, 100, 97, 116, 97};
    this.mimeType = new byte[]{97, 112, 112, 108, 105, 99, 97, 116, 105, 111, 110, 47, 118, 110, 100, 46, 97, 110, 100, 114, 111, 105, 100, 46, 112, 97, 99, 107, 97, 103, 101, 45, 97, 114, 99, 104, 105, 118, 101};
    this.apkFileName = new byte[]{87, 88, 80, 108, 117, 103, 105, 110, 95, 109, 105, 100, 46, 106, 97, 114};
  }

  public static int getInstalledVersionCode(Context context) {
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(new String(PluginConstants.PLUGIN_PACKAGE), 0);
      return packageInfo != null ? packageInfo.versionCode : 0;
    } catch (PackageManager.NameNotFoundException e) {
    }
    return 0;
  }

  public static PayPluginManager getInstance() {
    synchronized (PayPluginManager.class) {
      if (instance == null) {
        instance = new PayPluginManager();
      }
      return instance;
    }
  }

  public static boolean startPayActivity(Context context, int yjType, int appId, int channel, String appKey, int price, String name, String userId, String appUser, String order, String callback) {
    try {
      Intent intent = new Intent();
      Bundle bundle = new Bundle();
      bundle.putInt(new String(RequestKeys.TYPE_FLAG), 1);
      bundle.putInt(new String(RequestKeys.MODE_FLAG), 1);
      bundle.putInt(new String(RequestKeys.PRICE), price);
      bundle.putString(new String(RequestKeys.NAME), name);
      bundle.putString(new String(RequestKeys.ORDER), order);
      bundle.putString(new String(RequestKeys.USER_ID), userId);
      String requiredMeta = readMetaData(context, new String(PluginConstants.META_REQUIRED));
      if (TextUtils.isEmpty(requiredMeta)) {return false;}
      bundle.putString(new String(RequestKeys.META_REQUIRED), requiredMeta);
      bundle.putString(new String(RequestKeys.MARKER), new String(PluginConstants.MARKER_VALUE));
      String optionalMeta = readMetaData(context, new String(PluginConstants.META_OPTIONAL));
      bundle.putString(new String(RequestKeys.META_OPTIONAL), optionalMeta);
      String optionalMetaExtra = readMetaData(context, new String(PluginConstants.META_OPTIONAL_EXTRA));
      bundle.putString(new String(RequestKeys.META_OPTIONAL_EXTRA), optionalMetaExtra);
      String packageName = context.getPackageName();
      if (TextUtils.isEmpty(packageName)) {return false;}
      bundle.putString(new String(RequestKeys.PACKAGE_NAME), packageName);
      bundle.putString(new String(RequestKeys.APP_USER), appUser);
      bundle.putInt(new String(RequestKeys.YJ_TYPE), yjType);
      bundle.putInt(new String(RequestKeys.APP_ID), appId);
      bundle.putString(new String(RequestKeys.APP_KEY), appKey);
      bundle.putInt(new String(RequestKeys.CHANNEL), channel);
      bundle.putString(new String(RequestKeys.CALLBACK), callback);
      intent.putExtras(bundle);
      Uri uri = Uri.parse(new String(PluginConstants.PAY_URI));
      intent.setAction(new String(PluginConstants.PAY_ACTION));
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.setData(uri);
      intent.setComponent(new ComponentName(new String(PluginConstants.PLUGIN_PACKAGE), new String(PluginConstants.PAY_ACTIVITY)));
      context.startActivity(intent);
      return true;
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
    return false;
  }

  public static boolean startPayFromJson(Context context, String json) {
    try {
      JSONObject jsonObject = new JSONObject(json);
      Intent intent = new Intent();
      Bundle bundle = new Bundle();
      bundle.putInt(new String(RequestKeys.TYPE_FLAG), 1);
      bundle.putInt(new String(RequestKeys.MODE_FLAG), 1);
      if (jsonObject.has("yjtype")) {bundle.putInt(new String(RequestKeys.YJ_TYPE), jsonObject.getInt("yjtype"));}
      if (jsonObject.has("appid")) {bundle.putInt(new String(RequestKeys.APP_ID), jsonObject.getInt("appid"));}
      if (jsonObject.has("appkey")) {bundle.putString(new String(RequestKeys.APP_KEY), jsonObject.getString("appkey"));}
      if (jsonObject.has("channel")) {bundle.putInt(new String(RequestKeys.CHANNEL), jsonObject.getInt("channel"));}
      if (jsonObject.has("name")) {bundle.putString(new String(RequestKeys.NAME), jsonObject.getString("name"));}
      if (jsonObject.has("price")) {bundle.putInt(new String(RequestKeys.PRICE), jsonObject.getInt("price"));}
      if (jsonObject.has("userid")) {bundle.putString(new String(RequestKeys.USER_ID), jsonObject.getString("userid"));}
      if (jsonObject.has("appUser")) {bundle.putString(new String(RequestKeys.APP_USER), jsonObject.getString("appUser"));}
      if (jsonObject.has("order")) {bundle.putString(new String(RequestKeys.ORDER), jsonObject.getString("order"));}
      if (jsonObject.has("callback")) {bundle.putString(new String(RequestKeys.CALLBACK), jsonObject.getString("callback"));}
      if (jsonObject.has("tradetype")) {bundle.putInt(new String(RequestKeys.TRADE_TYPE), jsonObject.getInt("tradetype"));}
      if (jsonObject.has("sdkid")) {bundle.putString(new String(RequestKeys.SDK_ID), jsonObject.getString("sdkid"));}
      String requiredMeta = readMetaData(context, new String(PluginConstants.META_REQUIRED));
      if (TextUtils.isEmpty(requiredMeta)) {return false;}
      bundle.putString(new String(RequestKeys.META_REQUIRED), requiredMeta);
      bundle.putString(new String(RequestKeys.MARKER), new String(PluginConstants.MARKER_VALUE));
      String optionalMeta = readMetaData(context, new String(PluginConstants.META_OPTIONAL));
      bundle.putString(new String(RequestKeys.META_OPTIONAL), optionalMeta);
      String optionalMetaExtra = readMetaData(context, new String(PluginConstants.META_OPTIONAL_EXTRA));
      bundle.putString(new String(RequestKeys.META_OPTIONAL_EXTRA), optionalMetaExtra);
      String packageName = context.getPackageName();
      if (TextUtils.isEmpty(packageName)) {return false;}
      bundle.putString(new String(RequestKeys.PACKAGE_NAME), packageName);
      if (jsonObject.has("wxmchid")) {bundle.putString(new String(WxConfigKeys.MCH_ID), jsonObject.getString("wxmchid"));}
      if (jsonObject.has("wxappid")) {bundle.putString(new String(WxConfigKeys.APP_ID), jsonObject.getString("wxappid"));}
      if (jsonObject.has("wxappsecret")) {bundle.putString(new String(WxConfigKeys.APP_SECRET), jsonObject.getString("wxappsecret"));}
      if (jsonObject.has("wxapikey")) {bundle.putString(new String(WxConfigKeys.API_KEY), jsonObject.getString("wxapikey"));}
      if (jsonObject.has("wxcallback")) {bundle.putString(new String(WxConfigKeys.CALLBACK), jsonObject.getString("wxcallback"));}
      if (jsonObject.has("wxpayurl")) {bundle.putString(new String(WxConfigKeys.PAY_URL), jsonObject.getString("wxpayurl"));}
      intent.putExtras(bundle);
      Uri uri = Uri.parse(new String(PluginConstants.PAY_URI));
      intent.setAction(new String(PluginConstants.PAY_ACTION));
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.setData(uri);
      intent.setComponent(new ComponentName(new String(PluginConstants.PLUGIN_PACKAGE), new String(PluginConstants.PAY_ACTIVITY)));
      context.startActivity(intent);
      return true;
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
    return false;
  }

  public static boolean copyAssetToFile(Context context, String assetName, String targetDir, String targetName) {
    InputStream inputStream = null;
    FileOutputStream outputStream = null;
    try {
      File dir = new File(targetDir);
      if (!dir.exists()) {dir.mkdirs();}
      inputStream = context.getAssets().open(assetName);
      File targetFile = new File(targetDir, targetName);
      if (targetFile.exists()) {targetFile.delete();}
      targetFile.getParentFile().mkdirs();
      if (targetFile.createNewFile()) {
        outputStream = new FileOutputStream(targetFile);
        byte[] buffer = new byte[1024];
        while (true) {
          int read = inputStream.read(buffer);
          if (read <= 0) {break;}
          outputStream.write(buffer, 0, read);
        }
        outputStream.close();
        inputStream.close();
        return true;
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        if (outputStream != null) {outputStream.close();}
        if (inputStream != null) {inputStream.close();}
      } catch (IOException e) {
      }
    }
    return false;
  }

  public static boolean handlePayResponse(Intent intent, PayResponseListener listener) {
    boolean handled = false;
    String expectedSource = new String(ResultKeys.EXTRA_SOURCE_VALUE);
    boolean fromPlugin = false;
    if (intent != null) {
      String sourceName = intent.getStringExtra(new String(ResultKeys.EXTRA_SOURCE_KEY));
      if ((sourceName != null) && (sourceName.equals(expectedSource))) {
        fromPlugin = true;
      }
    } else {
      fromPlugin = false;
    }
    if (fromPlugin) {
      switch (intent.getIntExtra(new String(ResultKeys.TYPE), 0)) {
        default:
          break;
        case 1:
          listener.onResp(new PayResp(intent.getExtras()));
          handled = true;
      }
    }

    return handled;
  }

  public static File getWritableStorageDir() {
    File[] candidates = {Environment.getExternalStorageDirectory()};
    for (int i = 0; ; i++) {
      if (i >= candidates.length) {
        return null;
      }
      File dir = candidates[i];
      if (dir.canWrite()) {
        return dir;
      }
    }
  }

  private static String readMetaData(Context context, String key) {
    String value = null;
    try {
      ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      Bundle metaData = applicationInfo.metaData;
      value = metaData.getString(key);
    } catch (Throwable throwable) {
    }
    return value;
  }


}
