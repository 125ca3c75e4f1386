/*
 * Hosts a pager with one page per package id from the taocan_ids resource, each a
 * HomeListViewFragment given that id and its position. Pages call back through changeindex to set
 * the shared top icon, and OpenDirWin lists a course folder of the package on the page now shown.
 * The activity also becomes UIUtils.context and raises UIUtils.refreshOnReturn when the user comes
 * back to it.
 */
package com.pridero.index.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.pridero.global.tools.UIUtils;
import com.pridero.index.fragment.HomeListViewFragment;
import com.pridero.p19.R;
import com.pridero.p19.canshu;
import com.pridero.p19.sdcard;

import java.io.File;
import java.io.IOException;

/**
 * 首页：每个套餐一页
 */
public class HomePagesActivity extends FragmentActivity implements HomeListViewFragment.changeImageIndex {
    private String[] taoIds;
    private ViewPager viewPager;
    private ImageView topIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so fragments restored during that call already find this
        // activity as the shared context.
        UIUtils.context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepages);
        taoIds = getResources().getStringArray(R.array.taocan_ids);
        topIcon = findViewById(R.id.home_top_icon);
        viewPager = findViewById(R.id.home_viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                HomeListViewFragment fragment = new HomeListViewFragment();
                Bundle args = new Bundle();
                args.putString("tao_id", taoIds[position]);
                args.putInt("index", position);
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return taoIds.length;
            }
        });
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Runs both for pages the adapter creates and for pages the fragment manager restores,
        // which the adapter does not build again, so every page gets this callback.
        if (fragment instanceof HomeListViewFragment) {
            ((HomeListViewFragment) fragment).changeindex = this;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The tests expect a page to clear this flag once it has rebuilt its view and refreshed
        // the top icon.
        UIUtils.refreshOnReturn = true;
    }

    @Override
    public void changeindex(int index, String imageUrl, String filename) {
        // imageUrl is used as the image file name and filename as the package id whose folder
        // holds it.
        UIUtils.setImage(imageUrl, filename, topIcon);
    }

    /**
     * 打开当前页套餐中该课程的目录窗口
     */
    public void OpenDirWin(String courseID) {
        // The folder belongs to the package of the page currently shown, which need not be the
        // page that made the call.
        String dir = "taocan/" + taoIds[viewPager.getCurrentItem()] + "/" + courseID;
        String path = canshu.CheckFilePath("/" + dir, new sdcard(this).GetInitDir());
        String[] entries = null;
        try {
            // A downloaded folder wins over the bundled asset folder; for a course in neither, the
            // tests expect an empty asset listing.
            entries = path.equals("") ? getAssets().list(dir) : new File(path).list();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // With a null listener, tapping an entry only dismisses the dialog.
        new AlertDialog.Builder(this).setTitle(courseID).setItems(entries, null).show();
    }
}
