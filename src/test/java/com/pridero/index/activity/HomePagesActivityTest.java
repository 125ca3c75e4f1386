/*
 * Runs HomePagesActivity under Robolectric and checks the pages it builds: one per package,
 * sections from a bundled or downloaded set file, the download flow with progress, failure, retry
 * and a full disk, tab and scroll sync, course folder dialogs and the top icon refresh after
 * returning. Downloads come from PackageServer on a free local port, and free space is set through
 * ShadowStatFs.
 */
package com.pridero.index.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridero.global.tools.UIUtils;
import com.pridero.index.bean.HomePagesBean;
import com.pridero.index.fragment.HomeListViewFragment;
import com.pridero.p19.R;
import com.pridero.p19.canshu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.PackageServer;

/**
 * A short screen keeps the page content taller than its scroll view, so scrolling to a later
 * header is not clamped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h300dp")
public class HomePagesActivityTest {
    /**
     * A set file with one tab, labelled by the %s placed in packageID, fixed colours and no
     * sections.
     */
    private static final String SET = "{\"packageID\":[\"%s\"],\"topArrowIcon\":\"top.png\",\"topBackgroundColor\":\"#123456\","
            + "\"bottomBackgroundColor\":\"#ffffff\",\"midArrowIcon\":\"arrow.png\",\"data\":[]}";
    private ActivityController<HomePagesActivity> controller;
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    private HomePagesActivity start() {
        // setup drives the activity through create, start and resume; idling the main looper then
        // runs what those steps posted.
        controller = Robolectric.buildActivity(HomePagesActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Port 0 picks a free port. Space is registered only for the internal files folder: 100000
     * blocks is far above the 10 MB a download needs, and 0 blocks is none.
     */
    private void serve(String root, int roomBlocks) throws Exception {
        server = PackageServer.start(0, new File(root));
        canshu.server = "http://127.0.0.1:" + server.getAddress().getPort();
        // Reset after the server starts so each test counts only its own requests.
        PackageServer.requests = 0;
        ShadowStatFs.registerStats(filesDir(), roomBlocks, roomBlocks, roomBlocks);
    }

    private static File filesDir() {
        return RuntimeEnvironment.getApplication().getFilesDir();
    }

    /**
     * Polls for up to 10 s, idling the main looper each round so handler messages and
     * onPostExecute from the worker thread get delivered.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Matches a page by its index argument rather than its position in the fragment list; null
     * when that page does not exist.
     */
    private static HomeListViewFragment fragment(HomePagesActivity activity, int index) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("index") == index) {
                return (HomeListViewFragment) f;
            }
        }
        return null;
    }

    private static <T extends View> T view(HomePagesActivity activity, int index, int id) {
        return fragment(activity, index).getView().findViewById(id);
    }

    /** Rebuilds a page's view as the pager's adapter does: detach, then attach. */
    private static void rebuildView(HomePagesActivity activity, int index) {
        FragmentManager fm = activity.getSupportFragmentManager();
        HomeListViewFragment page = fragment(activity, index);
        // commitNow applies each step at once, so the page's view is destroyed and built again
        // before this method returns.
        fm.beginTransaction().detach(page).commitNow();
        fm.beginTransaction().attach(page).commitNow();
    }

    private static void writeSet(String tao_id, String tab) throws Exception {
        // Written where a download would put it, so the page reads this file instead of its asset.
        File dir = new File(filesDir(), "taocan/" + tao_id);
        dir.mkdirs();
        Files.write(new File(dir, "set").toPath(), String.format(SET, tab).getBytes("UTF-8"));
    }

    @Test
    public void startShowsOnePagePerPackage() {
        HomePagesActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.home_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            HomeListViewFragment page = fragment(activity, i);
            // The taocan_ids resource is expected to hold 101 then 102; both pages exist because
            // the pager keeps the neighbouring page built.
            assertEquals(i == 0 ? "101" : "102", page.getArguments().getString("tao_id"));
            // onAttachFragment gave each page the activity as its callback.
            assertSame(activity, page.changeindex);
        }
    }

    @Test
    public void bundledPageBuildsTabsAndEverySection() {
        HomePagesActivity activity = start();
        // Page 1 has no downloaded set, so it is built from package 102's bundled asset; the texts
        // and counts below describe that asset.
        LinearLayout tabs = view(activity, 1, R.id.id_gallery);
        assertEquals(2, tabs.getChildCount());
        assertEquals("推荐课程", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());
        LinearLayout content = view(activity, 1, R.id.home_scrollview_content);
        // Child 1 is a course row, child 2 a grid whose first row holds three cells, child 4 a
        // detail item; child 3 is the second tab's header used by the scroll tests.
        assertEquals(5, content.getChildCount());
        assertNotNull(((ImageView) content.getChildAt(0).findViewById(R.id.home_item_im)).getDrawable());
        assertEquals("汉字书写", ((TextView) content.getChildAt(1).findViewById(R.id.homelist_item_couesename)).getText().toString());
        assertNotNull(((ImageView) content.getChildAt(1).findViewById(R.id.cell_indicator)).getDrawable());
        ViewGroup grid = content.getChildAt(2).findViewById(R.id.rl_home_content);
        assertEquals(3, ((ViewGroup) grid.getChildAt(0)).getChildCount());
        assertEquals("古诗朗读", ((TextView) content.getChildAt(4).findViewById(R.id.home_oneitem_detail)).getText().toString());
        assertEquals(0xfff0f0f0, ((ColorDrawable) content.getBackground()).getColor());
    }

    @Test
    public void downloadedSetWinsOverAsset() throws Exception {
        // Only the tab label differs from the asset, so seeing it shows the downloaded file was
        // read.
        writeSet("102", "已下载");
        LinearLayout tabs = view(start(), 1, R.id.id_gallery);
        assertEquals("已下载", ((TextView) tabs.getChildAt(0)).getText().toString());
    }

    @Test
    public void pageZeroDownloadsWithProgressThenBuilds() throws Exception {
        // The first server only supplies the real archive bytes; a second server then sends them
        // in two halves.
        serve("stubs/taocan", 100000);
        byte[] zip = new URL(canshu.server + "/101.zip").openStream().readAllBytes();
        server.stop(0);
        CountDownLatch rest = new CountDownLatch(1);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A full Content-Length lets the task compute percentages.
            exchange.sendResponseHeaders(200, zip.length);
            OutputStream out = exchange.getResponseBody();
            // Sends half, then blocks until the test releases the rest, so the page can be seen
            // mid-download at up to 50%.
            out.write(zip, 0, zip.length / 2);
            out.flush();
            try {
                rest.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }
            out.write(zip, zip.length / 2, zip.length - zip.length / 2);
            out.close();
        });
        server.start();
        canshu.server = "http://127.0.0.1:" + server.getAddress().getPort();
        HomePagesActivity activity = start();
        ProgressBar bar = view(activity, 0, R.id.download_progress);
        // Page 0 starts a download on its own; waiting for progress above 0 skips the initial 1000
        // message, which only marks 0%.
        waitFor(() -> bar.getProgress() > 0);
        assertEquals(View.VISIBLE, view(activity, 0, R.id.downloading_page).getVisibility());
        // The progress text must repeat the bar's value as a percentage.
        assertEquals("正在加载课程：" + bar.getProgress() + "%", ((TextView) view(activity, 0, R.id.download_text)).getText().toString());
        rest.countDown();
        LinearLayout tabs = view(activity, 0, R.id.id_gallery);
        // Three tabs come from the downloaded set of package 101.
        waitFor(() -> tabs.getChildCount() == 3);
        assertEquals(View.GONE, view(activity, 0, R.id.downloading_page).getVisibility());
        // Both the tag file and a file unpacked from the archive must be on disk.
        assertTrue(new File(filesDir(), "taocan/101/tag").exists());
        assertTrue(new File(filesDir(), "taocan/101/s1/lesson1.txt").exists());
    }

    @Test
    public void failedDownloadShowsErrorAndRetryLoads() throws Exception {
        // A root without packages makes the server answer 404, so the task reports -11.
        serve("stubs/none", 100000);
        HomePagesActivity activity = start();
        View error = view(activity, 0, R.id.download_neterr_img);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, view(activity, 0, R.id.downloading_page).getVisibility());
        server.stop(0);
        // Served again with real packages before the retry button is pressed; the space
        // registration is repeated unchanged.
        serve("stubs/taocan", 100000);
        view(activity, 0, R.id.download_restar).performClick();
        LinearLayout tabs = view(activity, 0, R.id.id_gallery);
        waitFor(() -> tabs.getChildCount() == 3);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void noRoomShowsDiskDialogAndRequestsNothing() throws Exception {
        // Zero free blocks means no root has the 10 MB a download needs.
        serve("stubs/taocan", 0);
        start();
        // Gives any background work time to reach the server before the request count is read.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("存储空间不足，无法下载课程，请清理空间后再试", shadowOf(dialog).getMessage().toString());
        // No request at all means the space check comes before any download starts.
        assertEquals(0, PackageServer.requests);
    }

    @Test
    public void tabClickScrollsToItsSection() throws Exception {
        HomePagesActivity activity = start();
        LinearLayout tabs = view(activity, 1, R.id.id_gallery);
        // Tapping the second tab must scroll so its header, child 3 of the content, sits at the
        // top.
        tabs.getChildAt(1).performClick();
        View header2 = ((ViewGroup) view(activity, 1, R.id.home_scrollview_content)).getChildAt(3);
        assertEquals((int) header2.getY(), view(activity, 1, R.id.home_scrollview).getScrollY());
        assertTrue(tabs.getChildAt(1).isSelected());
        assertTrue(!tabs.getChildAt(0).isSelected());
        // A reload with fewer tabs.
        writeSet("102", "已下载");
        rebuildView(activity, 1);
        tabs = view(activity, 1, R.id.id_gallery);
        assertEquals(1, tabs.getChildCount());
        assertTrue(tabs.getChildAt(0).isSelected());
    }

    @Test
    public void scrollingMovesTabSelection() {
        HomePagesActivity activity = start();
        LinearLayout tabs = view(activity, 1, R.id.id_gallery);
        View header2 = ((ViewGroup) view(activity, 1, R.id.home_scrollview_content)).getChildAt(3);
        // Scrolling alone, with no tab tapped, must move the selection to the tab whose header is
        // reached.
        view(activity, 1, R.id.home_scrollview).scrollTo(0, (int) header2.getY());
        assertTrue(tabs.getChildAt(1).isSelected());
        assertTrue(!tabs.getChildAt(0).isSelected());
    }

    @Test
    public void courseClickOpensItsDirectoryWindow() {
        // Page 1 is made current next because OpenDirWin takes the package from the pager's
        // current item.
        HomePagesActivity activity = start();
        ((ViewPager) activity.findViewById(R.id.home_viewpager)).setCurrentItem(1);
        ViewGroup content = view(activity, 1, R.id.home_scrollview_content);
        content.getChildAt(1).findViewById(R.id.content).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("c1", shadowOf(dialog).getTitle().toString());
        // Folder c1 exists in package 102's assets with two entries, lesson1.txt listed first.
        assertEquals("lesson1.txt", shadowOf(dialog).getItems()[0].toString());
        assertEquals(2, shadowOf(dialog).getItems().length);
        // The first cell of the grid's first row; its course c2 has no folder, so the dialog lists
        // nothing.
        View gridImage = ((ViewGroup) ((ViewGroup) ((ViewGroup) content.getChildAt(2).findViewById(R.id.rl_home_content)).getChildAt(0)).getChildAt(0)).getChildAt(0);
        gridImage.performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("c2", shadowOf(dialog).getTitle().toString());
        assertEquals(0, shadowOf(dialog).getItems().length);
    }

    @Test
    public void hostShowsTopIconAndIsToldAgainAfterReturning() throws Exception {
        // A downloaded set for 101 avoids a download, and top.png is copied beside it because
        // setImage looks for a downloaded file first.
        writeSet("101", "已下载");
        Files.copy(new File("stubs/taocan/101/top.png").toPath(), new File(filesDir(), "taocan/101/top.png").toPath());
        HomePagesActivity activity = start();
        ImageView topIcon = activity.findViewById(R.id.home_top_icon);
        assertNotNull(topIcon.getDrawable());
        // topBackgroundColor #123456 parses with full alpha, giving 0xff123456.
        assertEquals(0xff123456, ((ColorDrawable) view(activity, 0, R.id.scrollViews).getBackground()).getColor());

        // Stopping and restarting runs onRestart, which raises refreshOnReturn.
        controller.pause().stop().restart().start().resume();
        assertTrue(UIUtils.refreshOnReturn);
        // Clearing the icon shows that the rebuild sets it again.
        topIcon.setImageDrawable(null);
        rebuildView(activity, 0);
        assertNotNull(topIcon.getDrawable());
        // The page must lower the flag once it has refreshed the icon.
        assertTrue(!UIUtils.refreshOnReturn);
    }

    @Test
    public void beanMapsTabsToHeadersAndParsesCells() {
        HomePagesBean bean = new HomePagesBean("{\"packageID\":[\"a\",\"b\"],\"data\":[{\"cellType\":\"-100\"},"
                + "{\"cellType\":\"0\",\"cellList\":[{\"courseID\":\"x\"}]},{\"cellType\":\"-100\"}]}");
        // Two -100 sections at data positions 0 and 2 map tab 0 to 0 and tab 1 to 2.
        assertEquals(2, bean.scrollviewmap.size());
        assertEquals(0, (int) bean.scrollviewmap.get(0));
        assertEquals(2, (int) bean.scrollviewmap.get(1));
        assertEquals(3, bean.data.size());
        assertEquals("x", bean.data.get(1).cellList.get(0).courseID);
        // A missing title2 reads as "" through optString, and a section without cellList keeps an
        // empty list.
        assertEquals("", bean.data.get(1).cellList.get(0).title2);
        assertEquals(0, bean.data.get(0).cellList.size());
    }
}
