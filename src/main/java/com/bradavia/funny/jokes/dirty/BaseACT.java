/*
 * Shared base for the app's activities. It provides a full-screen helper, a connectivity check, a
 * set of background drawables, a static flag marking that favorites changed, and a fetch of the
 * app list from a JSON endpoint. getAllApps blocks until the whole response is read, then parses
 * it as a JSON array of objects and maps each object to an AppUnit. Any failure along the way
 * returns an empty list, never a partial one.
 */
package com.bradavia.funny.jokes.dirty;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Window;
import android.view.WindowManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class BaseACT extends Activity {
    //收藏有变动
    public static boolean UPDATE_FAVORITE = false;

    //随机背景
    int[] bgs = {R.drawable.bg1, R.drawable.bg2, R.drawable.bg3};

    //全屏,在setContentView之前调用
    public void fullScreen() {
        // requestWindowFeature throws once the content view is set, which is why the ordering in
        // the comment above matters.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public boolean NetWorkStatus() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Returns false both when there is no active network (getActiveNetworkInfo gives null) and
        // when one exists but is not connected yet.
        return info != null && info.isConnected();
    }

    //从服务器读取应用列表
    public static List<AppUnit> getAllApps(Context context) {
        List<AppUnit> apps = new ArrayList<AppUnit>();
        InputStream is = null;
        try {
            URL url = new URL("http://www.appsource.example/apps.json");
            URLConnection conn = url.openConnection();
            conn.connect();
            is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int k = -1;
            // k is the count actually read, so a short final read writes only those bytes and no
            // stale buffer content.
            while ((k = is.read(buffer)) != -1) {
                bos.write(buffer, 0, k);
            }
            // The body is decoded as UTF-8 only after all chunks are collected, so a multi-byte
            // character split across two reads still decodes correctly.
            JSONArray array = new JSONArray(bos.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                AppUnit appUnit = new AppUnit();
                // getString throws if a key is missing, and that aborts the whole parse through
                // the catch below.
                appUnit.appName = object.getString("appName");
                appUnit.appPKGName = object.getString("appPKGName");
                appUnit.appIconURL = object.getString("appIconURL");
                apps.add(appUnit);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing drops entries already added before the failure, so callers get either the
            // full list or none.
            apps.clear();
        } finally {
            try {
                // is stays null if the connection failed before a stream was obtained, hence the
                // guard.
                if (is != null) is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return apps;
    }
}
