package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.pridero.index.activity.HomePagesActivity;
import com.pridero.p19.sdcard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowView;

import java.io.FileOutputStream;

/**
 * Stand-in for the phone: opens HomePagesActivity as Android would, lets background work finish,
 * prints the screen's text and saves target/screen.png.
 * Run: mvn test -Dtest=Launcher (with the package server of PackageServer.java on 127.0.0.1:8080).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
    @Test
    public void run() throws Exception {
        for (String dir : new sdcard(RuntimeEnvironment.getApplication()).GetInitDir()) {
            // Every start directory reports 100000 free blocks here, whatever the host disk holds,
            // while a device reports its real storage.
            ShadowStatFs.registerStats(dir, 100000, 100000, 100000);
        }
        HomePagesActivity activity = Robolectric.buildActivity(HomePagesActivity.class).setup().get();
        // Background work gets a fixed window of about 5 seconds.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println(ShadowView.innerText(screen));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
