/*
 * Static helpers shared by the channel classes. init stores an application Context, and the
 * network checks, getChannelName and getMainHandler read it; without init they return false, "", a
 * default or null from their catch blocks. Other helpers read manifest meta-data strings with
 * defaults, and encode and decode pick one of two codecs by whether a key ID is given.
 * readUserInfo looks for a small user-id file first under external storage and then in a private
 * app directory, and deletes a file whose size or leading marker does not check out.
 */
package com.yj.cn.of.pg.ps.p.p.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;

import com.yj.cn.of.pg.ps.p.p.util.ByteArrayHelper;
import com.yj.cn.of.pg.ps.p.p.util.ChunkArrayHelper;
import com.yj.cn.of.pg.ps.p.p.util.PacketReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

public class IUtils
{
    /**
     * Byte form of a directory name, turned into a String with the platform default charset. It
     * names both the private app directory and the folder at the external storage root, so the two
     * user-info files share a folder name.
     */
    public static final byte[] BASE_DIR =                   {
        0x53, 0x6F, 0x6E, 0x6E, 0x65, 0x6e, 0x62, 0x6C, 0x75, 0x6D, 0x65
    };

    /**
     * Free-space threshold in kilobytes; the external user-info file is used only when free space
     * is strictly greater than this.
     */
    public static final int MINSIZEKB = 300;
    public static Object ANY_HANDLER = new Object();
    /**
     * Checked in this order; the first type found connected or connecting ends the search.
     */
    private static final int[] NETWORKS_TO_CHECK = {
        ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_WIMAX
    };

    /**
     * Application context stored by init; null until init runs.
     */
    public static Context context = null;
    /**
     * Created lazily by getMainHandler and cached; it stays null while no context is available.
     */
    public static Handler mainHandler = null;
    /**
     * Created lazily by getRandom and shared by every encode call.
     */
    public static Random random = null;

    /**
     * Uses the platform default charset, as the other byte-array-to-String conversions here do.
     */
    public static String bytesToString(byte[] bytes)
    {
        return new String(bytes);
    }

    /**
     * Returns true when any listed network type is connected or connecting. Without init,
     * getApplicationContext gives null, the resulting exception is caught, and the result is
     * false.
     */
    public static boolean checkNetwork()
    {
        boolean ret = false;

        try
        {
            ConnectivityManager cm = (ConnectivityManager) IUtils.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            for (int networkType : NETWORKS_TO_CHECK)
            {
                NetworkInfo ni = cm.getNetworkInfo(networkType);

                // getNetworkInfo gives null for a type the device does not have; that type is
                // skipped.
                if (ni == null)
                    continue;

                android.net.NetworkInfo.State state = ni.getState();

                // CONNECTING counts as available, so this can return true before a link is usable.
                if (state == android.net.NetworkInfo.State.CONNECTED || state == android.net.NetworkInfo.State.CONNECTING)
                {
                    ret = true;
                    break;
                }
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }

        return ret;
    }

    public static void closeSilently(InputStream closeable)
    {
        if (closeable != null)
        {
            try
            {
                closeable.close();
            }
            catch (Exception e)
            {
            }
        }
    }

    public static void closeSilently(OutputStream closeable)
    {
        if (closeable != null)
        {
            try
            {
                closeable.close();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * A null or empty keyID selects the XOR routine with parameter 7; any other value selects the
     * chunk codec keyed by that ID. Data must be decoded with the same keyID it was encoded with.
     */
    public static byte[] decode(byte[] data, String keyID)
    {
        if (keyID == null || keyID.length() == 0)
            return ByteArrayHelper.decodeXorVB1(data, 7);
        else
            return ChunkArrayHelper.decode(data, keyID);
    }

    public static byte[] encode(byte[] data, String keyID)
    {
        if (keyID == null || keyID.length() == 0)
        {
            // Uses the same parameter 7 as decode, plus the shared Random, so the empty-key
            // branches of the two methods pair up.
            return ByteArrayHelper.encodeXorVB1(data, 7, IUtils.getRandom());
        }
        else
        {
            return ChunkArrayHelper.encode(data, keyID);
        }
    }

    /**
     * Gives "" instead of null when the manifest has no such meta-data entry.
     */
    public static String getAppId(Context context)
    {
        String appid = getMetaDataString(context, "com.snowfish.appid");

        if (appid == null)
            appid = "";

        return appid;
    }

    public static Context getApplicationContext()
    {
        if (context != null)
            return context;

        return null;
    }

    public static String getChannelId(Context context)
    {
        String channelId = getMetaDataString(context, "com.snowfish.channelid");

        if (channelId == null)
            channelId = "";

        return channelId;
    }

    /**
     * Reads the static context rather than taking a parameter, so it needs init first. Without it
     * the lookup fails inside getMetaDataString and the fixed default name is returned.
     */
    public static String getChannelName()
    {
        String channelName = getMetaDataString(context, "com.snowfish.channel");

        if (channelName == null)
            channelName = "SNOWFISH";

        return channelName;
    }

    /**
     * Returns the extra info of the active network. It returns "" when there is no context, no
     * active network, or any exception.
     */
    public static String getCurrentAPN()
    {
        String result = "";

        try
        {
            Context cx = IUtils.getApplicationContext();

            if (cx == null)
                return "";

            ConnectivityManager cm = (ConnectivityManager) cx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();

            if (ni == null)
                result = "";
            else
                result = ni.getExtraInfo();
        }
        catch (Throwable e)
        {
            result = "";
        }

        return result;
    }

    public static String getCustomer(Context context)
    {
        String customer = getMetaDataString(context, "com.snowfish.customer");

        if (customer == null)
            customer = "SNOWFISH";

        return customer;
    }

    /**
     * Built once on the main looper of the stored context. If init has not run, the call on a null
     * context throws and is caught, null is returned, and the next call tries again.
     */
    public static Handler getMainHandler()
    {
        if (mainHandler == null)
            try
            {
                Context cx = IUtils.getApplicationContext();
                mainHandler = new Handler(cx.getMainLooper());
            }
            catch (Throwable e)
            {
                mainHandler = null;
            }

        return mainHandler;
    }

    /**
     * Returns 0 when the key is absent, since Bundle.getInt defaults to 0. It also returns 0 when
     * the app has no meta-data bundle or the lookup throws, so a stored 0 cannot be told apart
     * from a missing key.
     */
    public static int getMetaDataInt(Context context, String key)
    {
        int meta = 0;

        try
        {
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            meta = bundle.getInt(key);
        }
        catch (Throwable e)
        {
        }

        return meta;
    }

    /**
     * Returns null for a missing key, a missing meta-data bundle, or any failure; the callers
     * above turn that null into their defaults.
     */
    public static String getMetaDataString(Context context, String key)
    {
        String meta = null;

        try
        {
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            meta = bundle.getString(key);
        }
        catch (Throwable e)
        {
        }

        return meta;
    }

    public static Random getRandom()
    {
        if (random == null)
            random = new Random();

        return random;
    }

    public static long getUserId()
    {
        return 0L;
    }

    /**
     * Returns a handle in the private app directory, creating the directory if needed. The file
     * itself may not exist; null comes back only when an exception is thrown.
     */
    public static File getUserInfoFileHandle(Context context)
    {
        File handle = null;

        try
        {
            File file = new File(context.getDir(new String(BASE_DIR), Context.MODE_PRIVATE).getAbsolutePath());

            if (!file.exists())
            {
                file.mkdirs();
            }

            handle = new File(file, "sf_idle.ini");
        }
        catch (Exception e)
        {
        }

        return handle;
    }

    /**
     * Returns null unless external storage is mounted and has more than MINSIZEKB free. Otherwise
     * it returns a handle in a folder at the storage root, creating that folder if needed.
     */
    public static File getUserInfoFileHandleTF()
    {
        File handle = null;

        try
        {
            if (IUtils.isAvaiableSpaceSDCard(MINSIZEKB))
            {
                String apkName = new String(BASE_DIR);
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + apkName);

                if (!file.exists())
                {
                    file.mkdirs();
                }

                handle = new File(file, "sf_idle.ini");
            }
        }
        catch (Exception e)
        {
        }

        return handle;
    }

    /**
     * Keeps only the application context, so the Activity passed in is not held by this static
     * field.
     */
    public static void init(Context context)
    {
        IUtils.context = context.getApplicationContext();
    }

    /**
     * size is in kilobytes. For example, 4096-byte blocks with 100 free give 409600 / 1024 = 400
     * KB, and 400 > 300 returns true. An unmounted card or any exception returns false.
     */
    public static boolean isAvaiableSpaceSDCard(int size)
    {
        boolean isAv = false;

        try
        {
            String status = Environment.getExternalStorageState();

            if (status.equals(Environment.MEDIA_MOUNTED))
            {
                StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();

                if (blockSize * availableBlocks / 1024 > size)
                {
                    isAv = true;
                }
            }
        }
        catch (Throwable e)
        {
        }

        return isAv;
    }

    public static long readUserInfo(Context context)
    {
        long userid;

        if (null != null)
        {
            userid = 0;
        }
        else
        {
            // The external copy is tried first. A result of 0 (missing, unreadable or rejected
            // file) falls back to the private copy.
            File handle = getUserInfoFileHandleTF();
            userid = readUserInfo(handle);

            if (userid == 0)
            {
                handle = IUtils.getUserInfoFileHandle(context);
                userid = readUserInfo(handle);
            }
        }

        return userid;
    }

    /**
     * Expects a 32-bit marker equal to 131473 followed by a 64-bit user id, both read through
     * PacketReader. A short read or a wrong marker deletes the file and gives 0; an exception only
     * closes the stream and gives 0, leaving the file in place.
     */
    private static long readUserInfo(File f)
    {
        long userId = 0;

        if (f != null && f.exists())
        {
            InputStream in = null;

            try
            {
                in = new FileInputStream(f);
                // The whole file is read in one read call into a buffer of its length, so any file
                // whose read returns fewer bytes is treated as corrupt.
                int count = (int) f.length();
                byte[] bb = new byte[count];

                if (count != in.read(bb))
                {
                    in.close();
                    f.delete();
                }
                else
                {
                    PacketReader reader = new PacketReader(bb, 0, count);
                    int ch = reader.readI32();

                    if (ch != 131473)
                    {
                        in.close();
                        f.delete();
                    }
                    else
                    {
                        userId = reader.readI64();
                        in.close();
                    }
                }
            }
            catch (Exception e)
            {
                closeSilently(in);
            }
        }

        return userId;
    }
}
