/*
 * Storage helpers that follow one rule: a list of root folders is tried in order, the first that
 * fits wins, and "" means none did. They find a downloaded package file, pick a root with enough
 * free space and write a package's tag file there; the class also holds the package server's base
 * URL and shows the full-disk dialog.
 */
package com.pridero.p19;

import android.app.AlertDialog;
import android.os.StatFs;

import com.pridero.global.tools.UIUtils;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

public class canshu {
    /** 套餐服务器地址 */
    public static String server = "http://127.0.0.1:8080";

    /**
     * 在各存储目录中查找文件，返回第一个存在的完整路径，都没有返回""
     */
    public static String CheckFilePath(String path, List<String> dirs) {
        // path must start with "/", because the roots carry no trailing slash.
        for (String dir : dirs) {
            if (new File(dir + path).exists()) {
                return dir + path;
            }
        }
        return "";
    }

    /**
     * 返回第一个可用空间不少于mb兆的存储目录，都不够返回""
     */
    public static String GetWriteSdCard(List<String> dirs, int mb) {
        for (String dir : dirs) {
            StatFs stat = new StatFs(dir);
            // The long multiply keeps large sizes from overflowing int, since 4096 MB is 2^32
            // bytes; 10 MB compares against 10485760 bytes.
            if (stat.getAvailableBlocksLong() * stat.getBlockSizeLong() >= mb * 1024L * 1024L) {
                return dir;
            }
        }
        return "";
    }

    /**
     * 下载前在套餐目录下写入标记文件
     */
    public static void Write_Taocan_tagFile(String tao_id, List<String> dirs) {
        // Needs 10 MB free; when no root has it, nothing is written and no error is raised.
        String dir = GetWriteSdCard(dirs, 10);
        if (dir.equals("")) {
            return;
        }
        File taocan = new File(dir + "/taocan/" + tao_id);
        taocan.mkdirs();
        try {
            FileWriter writer = new FileWriter(new File(taocan, "tag"));
            writer.write(tao_id);
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getVersionName() {
        try {
            return UIUtils.context.getPackageManager().getPackageInfo(UIUtils.context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static void ShowDlg_DiskERR() {
        // UIUtils.context must be an Activity here, since a dialog needs that activity's window.
        new AlertDialog.Builder(UIUtils.context)
                .setTitle("提示")
                .setMessage("存储空间不足，无法下载课程，请清理空间后再试")
                .setPositiveButton("确定", null)
                .show();
    }
}
