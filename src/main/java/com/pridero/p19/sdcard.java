/*
 * Lists the app's storage roots: its external files folder when storage is mounted and that folder
 * is available, then the internal files folder, which is always added, so the list is never empty
 * and external storage is preferred.
 */
package com.pridero.p19;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class sdcard {
    private Context context;

    public sdcard(Context context) {
        this.context = context;
    }

    /**
     * 本应用的存储目录：sd卡(已挂载时)在前，内部存储在后，末尾不带"/"
     */
    public List<String> GetInitDir() {
        List<String> dirs = new ArrayList<String>();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File ext = context.getExternalFilesDir(null);
            if (ext != null) {
                dirs.add(ext.getAbsolutePath());
            }
        }
        dirs.add(context.getFilesDir().getAbsolutePath());
        return dirs;
    }
}
