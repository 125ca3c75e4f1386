/*
 * Static helpers that share one Context, set by HomePagesActivity.onCreate, for unit conversion,
 * layout inflation and loading package images, where a downloaded copy is preferred over the
 * bundled asset.
 */
package com.pridero.global.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.pridero.p19.canshu;
import com.pridero.p19.sdcard;

import java.io.FileInputStream;
import java.io.InputStream;

public class UIUtils {
    /** 返回首页时置为true，首页下次建视图时再刷新一次宿主顶部栏 */
    public static boolean refreshOnReturn = false;
    public static Context context;

    /**
     * Rounds to the nearest pixel for positive values: 10 dp at density 1.5 gives 15.0 + 0.5,
     * truncated to 15.
     */
    public static int dp2px(int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenW() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static View getXMLView(int layout) {
        return View.inflate(context, layout, null);
    }

    /**
     * 读取套餐目录下的图片：先找已下载的，再找asset中默认的
     */
    public static void setImage(String name, String tao_id, ImageView imageView) {
        // Storage roots are tried in GetInitDir order; an empty result means no downloaded copy,
        // so the asset is read instead.
        String path = canshu.CheckFilePath("/taocan/" + tao_id + "/" + name, new sdcard(context).GetInitDir());
        try {
            InputStream in = path.equals("") ? context.getAssets().open("taocan/" + tao_id + "/" + name)
                    : new FileInputStream(path);
            // An undecodable file gives a null bitmap and leaves the view's current image in
            // place; a missing asset throws and is only logged.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap != null) {
                imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
