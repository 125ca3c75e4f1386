/*
 * Runs a package download on a background thread: it fetches <server>/<tao_id>.zip into a root
 * with 10 MB free, unpacks it into taocan/<tao_id> there and deletes the archive. Progress
 * messages go to the handler while it runs, and the result, 21 or -11, is sent from the UI thread
 * once the task ends.
 */
package com.pridero.p19;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 下载套餐压缩包并解压到 存储目录/taocan/tao_id/ ，
 * 进度发1000+百分比，成功发21，失败发-11
 */
public class downfile extends AsyncTask<String, Integer, Integer> {
    private List<String> dirs;
    private String tao_id;
    private Handler handler;
    private String versionName;

    public downfile(Context context, List<String> dirs, int n1, int n2, int n3, String tao_id, Handler handler, String versionName) {
        this.dirs = dirs;
        this.tao_id = tao_id;
        this.handler = handler;
        this.versionName = versionName;
    }

    @Override
    protected Integer doInBackground(String... params) {
        try {
            String dir = canshu.GetWriteSdCard(dirs, 10);
            File zip = new File(dir + "/taocan/" + tao_id + ".zip");
            zip.getParentFile().mkdirs();
            // The app version goes in the query, URL-encoded so spaces or symbols stay valid.
            URL url = new URL(canshu.server + "/" + tao_id + ".zip?version=" + URLEncoder.encode(versionName, "UTF-8"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Any status but 200, such as 404, fails at once before a byte is written.
            if (conn.getResponseCode() != 200) {
                return -11;
            }
            int total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(zip);
            byte[] buffer = new byte[8192];
            long done = 0;
            int len;
            int percent = 0;
            // 1000 marks 0% and is sent before the first read.
            handler.sendEmptyMessage(1000);
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                // Only a known length gives percentages, and each new value is sent once: with
                // 200000 bytes the first 8192-byte read gives 819200 / 200000 = 4, so 1004. done
                // is a long so done * 100 cannot overflow.
                if (total > 0 && done * 100 / total != percent) {
                    percent = (int) (done * 100 / total);
                    handler.sendEmptyMessage(1000 + percent);
                }
            }
            out.close();
            in.close();
            // The archive is deleted only after unpacking succeeds; an exception there leaves it
            // on disk and yields -11.
            unzip(zip, new File(dir + "/taocan/" + tao_id));
            zip.delete();
            return 21;
        } catch (Exception e) {
            e.printStackTrace();
            return -11;
        }
    }

    @Override
    protected void onPostExecute(Integer what) {
        // Runs on the UI thread after doInBackground returns, so this result message is queued
        // after every progress message.
        handler.sendEmptyMessage(what);
    }

    private void unzip(File zip, File dest) throws Exception {
        ZipInputStream zin = new ZipInputStream(new FileInputStream(zip));
        byte[] buffer = new byte[8192];
        ZipEntry entry;
        while ((entry = zin.getNextEntry()) != null) {
            File file = new File(dest, entry.getName());
            if (entry.isDirectory()) {
                file.mkdirs();
                continue;
            }
            // Archives may list files without their directory entries, so parent folders are made
            // for each file.
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            int len;
            while ((len = zin.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
        }
        zin.close();
    }
}
