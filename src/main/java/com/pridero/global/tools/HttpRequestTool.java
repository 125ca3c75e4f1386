/*
 * Reports whether the app's bundled assets hold a default home set file for a package, by trying
 * to open taocan/<id>/set.
 */
package com.pridero.global.tools;

import java.io.IOException;
import java.io.InputStream;

public class HttpRequestTool {
    /**
     * asset中是否有该套餐的首页默认数据(set文件)
     */
    public static boolean isExistfile(String tao_id) {
        try {
            // Needs UIUtils.context set first; downloaded copies are not checked, and the stream
            // is closed at once because only opening it matters.
            InputStream in = UIUtils.context.getAssets().open("taocan/" + tao_id + "/set");
            in.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
