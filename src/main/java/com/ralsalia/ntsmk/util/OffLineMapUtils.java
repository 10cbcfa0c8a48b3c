/*
 * Returns the path of the folder amapsdk/offlineMap under external storage, creating both levels
 * as needed, or an empty string when storage is not mounted.
 */
package com.ralsalia.ntsmk.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 管理离线地图存储路径
 */
public class OffLineMapUtils {

    // 存放离线地图下载的数据
    public static String getSdCacheDir(Context context) {
        String fileDir = "";

        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            // 获得手机的扩展存储
            File sdDir = Environment.getExternalStorageDirectory();
            // 创建amapsdk文件夹对象
            File amapsdk = new File(sdDir, "amapsdk");
            // The parent is made first because mkdir makes only one level, so offlineMap can be
            // made only once amapsdk exists.
            if (!amapsdk.exists()) {
                amapsdk.mkdir();
            }
            // 创建offlineMap文件夹对象
            File offlineMap = new File(amapsdk, "offlineMap");

            if (!offlineMap.exists()) {
                offlineMap.mkdir();
            }

            // With the root /sdcard this gives /sdcard/amapsdk/offlineMap/, ending in a slash.
            fileDir = offlineMap.toString() + "/";

            return fileDir;
        }

        return fileDir;
    }


}
