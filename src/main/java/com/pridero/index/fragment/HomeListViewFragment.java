/*
 * Builds one page of a course package's home screen from a text data source. It first looks for a
 * downloaded copy, then for a bundled asset, and otherwise starts a download whose progress drives
 * a loading page. onCreateView binds the views, chooses between loading and downloading, and wires
 * the retry button and the scroll listener. initdataSource reads the data and hands it to
 * reLoad_UI, which parses it into dataSource1 and rebuilds both the tab strip and the section
 * list. The Handler turns download messages into progress, an error page or a reload, while the
 * shared fields selText, index and list keep the tab strip and the vertical scroll view in step.
 */
package com.pridero.index.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridero.global.tools.HttpRequestTool;
import com.pridero.global.tools.UIUtils;
import com.pridero.index.activity.HomePagesActivity;
import com.pridero.index.bean.HomePagesBean;
import com.pridero.index.cview.MyScrollview;
import com.pridero.index.cview.RoundHeaderImage;
import com.pridero.p19.R;
import com.pridero.p19.canshu;
import com.pridero.p19.downfile;
import com.pridero.p19.sdcard;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class HomeListViewFragment extends Fragment {
    private ImageView download_err_img;
    private ProgressBar download_progress;
    private TextView download_text;
    private LinearLayout ll_home_content;
    private HorizontalScrollView tab_scrollview;
    private LinearLayout id_gallery;
    private RelativeLayout downloading_page;
    private Button download_restart;
    private MyScrollview home_scrollview;
    private LinearLayout home_scrollview_content;
    /**
     * Package id read from the "tao_id" argument; it is part of every data path lookup, asset path
     * and image load.
     */
    private String tao_id;
    /**
     * Parsed data of the last successful load; it stays null until initdataSource finds non-empty
     * text, so uses outside reLoad_UI and the tab click handler check it for null first.
     */
    private HomePagesBean dataSource1;
    /**
     * Host callback, called without a null check whenever data is present on page 0 or message 21
     * arrives, so the host must assign it before the view is created.
     */
    public changeImageIndex changeindex;
    /**
     * Storage roots searched for downloaded data; the empty list is replaced in onCreateView with
     * sdcard.GetInitDir() and then passed to every path check and download task.
     */
    private List<String> NowSdPath = new ArrayList<String>();
    /**
     * Currently highlighted tab, shared by the scroll listener, tab clicks and changeSliderIndex
     * so each can clear the previous highlight before selecting a new one.
     */
    TextView selText;
    /**
     * Tab labels copied from dataSource1.packageID by initData; initView creates one TextView per
     * entry.
     */
    private ArrayList<String> data;
    /**
     * Position of the selected tab, taken from the tab's tag; it is kept across reloads and reused
     * by changeSliderIndex to restore the selection.
     */
    int index = 0;
    /**
     * Stays true until the first view creation that has data, so the host refresh in onCreateView
     * runs once per fragment instance rather than on every view recreation.
     */
    private boolean isshow = true;
    /**
     * Section views tracked for scroll syncing, in the order added; reLoad_UI clears it and adds
     * only cellType "-100" sections, so the i-th tracked section is paired with the i-th tab.
     */
    public  ArrayList list = new ArrayList();
    /**
     * Receives messages from the download tasks that prepareLoadView and the retry button are
     * handed, on the thread that created the fragment; codes 21, 22 and -11 are fixed events,
     * while any code of 1000 or more carries a percentage as code minus 1000.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what){
                    case 21:                                               //读取数据源成功
                        // Reloads from the newly available data, then restores the tab selection,
                        // because reLoad_UI rebuilds the tab strip with every tab unselected.
                        initdataSource();
                        changeSliderIndex();
                        downloading_page.setVisibility(View.GONE);
                        // Unlike onCreateView, this notifies the host for any page index, not only
                        // page 0; parseColor throws if topBackgroundColor is not a valid color
                        // string.
                        if (dataSource1!=null) {
                            changeindex.changeindex(getArguments().getInt("index"), dataSource1.topArrowIcon,tao_id);
                            tab_scrollview.setBackgroundColor(Color.parseColor(dataSource1.topBackgroundColor));
                        }
                        break;
                    case 22:                                                //隐藏加载页面
                        downloading_page.setVisibility(View.GONE);
                        break;
                    case -11:                                               //下载失败
                        // The error state is shown only when neither a downloaded set file nor
                        // bundled default data exists; otherwise the content already on screen
                        // stays in place.
                        String s1 = canshu.CheckFilePath("/taocan/"+tao_id+"/set",NowSdPath);
                        boolean isExist = HttpRequestTool.isExistfile(tao_id);
                        if (s1.equals("") && (!isExist)){
                            ll_home_content.setVisibility(View.GONE);
                            downloading_page.setVisibility(View.VISIBLE);
                            download_text.setVisibility(View.INVISIBLE);
                            download_progress.setVisibility(View.INVISIBLE);
                            download_err_img.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        // Example: code 1037 means 37 percent. The first progress message while
                        // the loading page is hidden only reveals it with its bar, without
                        // applying the percentage; later messages update both the bar and the
                        // text.
                        if (msg.what>=1000){
                            // Progress is ignored once a set file or bundled default exists, so a
                            // download never covers content that can already be shown.
                            String s = canshu.CheckFilePath("/taocan/"+tao_id+"/set",NowSdPath);
                            boolean isExistfile = HttpRequestTool.isExistfile(tao_id);
                            if (s.equals("") && (!isExistfile)) {
                                if (downloading_page.getVisibility() !=View.VISIBLE) {
                                    ll_home_content.setVisibility(View.GONE);
                                    downloading_page.setVisibility(View.VISIBLE);
                                    download_progress.setVisibility(View.VISIBLE);
                                }else {
                                    download_progress.setProgress(msg.what - 1000);
                                    download_text.setText("正在加载课程："+(msg.what - 1000)+"%");
                                }
                            }
                        }
                        break;
                }

            }

        }
    };
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are bound before any loading starts because initdataSource, prepareLoadView and
        // the handler all write to them.
        View view = View.inflate(getActivity(),R.layout.fragment_homepage_listview,null);
        ll_home_content = view.findViewById(R.id.ll_home_content);
        tab_scrollview = view.findViewById(R.id.scrollViews);
        id_gallery = view.findViewById(R.id.id_gallery);
        downloading_page = view.findViewById(R.id.downloading_page);
        download_err_img = view.findViewById(R.id.download_neterr_img);
        download_text = view.findViewById(R.id.download_text);
        download_restart = view.findViewById(R.id.download_restar);
        download_progress = view.findViewById(R.id.download_progress);
        home_scrollview = view.findViewById(R.id.home_scrollview);
        home_scrollview_content = view.findViewById(R.id.home_scrollview_content);
        // Both the "tao_id" and "index" arguments are required; getArguments() is used directly,
        // so a fragment created without arguments fails here.
        tao_id = getArguments().getString("tao_id");
        sdcard sd = new sdcard(getActivity());
        NowSdPath = sd.GetInitDir();
        int pageIndex = getArguments().getInt("index");
        boolean isExistfirstpage = HttpRequestTool.isExistfile(tao_id);             //查找本地asset资源中有没有该套餐的首页默认数据
        // Only page 0 can start a download; other pages, and page 0 with bundled default data,
        // load at once, with initdataSource falling back to the asset when no downloaded file is
        // found.
        if (pageIndex==0 && isExistfirstpage==false){                               //查找内部存储或者sd卡中是否已经下载解压了套餐
            String s1 = canshu.CheckFilePath("/taocan/"+tao_id+"/set",NowSdPath);     //也就是判断对应的首页set数据源是否存在
            if (s1.equals("")) {
                prepareLoadView(pageIndex);
            }else {                                                                  //存在则加载首页数据源
                initdataSource();
                changeSliderIndex();
            }
        }else {                                                                     //非首页或asset中已有默认数据时直接加载数据源
            initdataSource();
            changeSliderIndex();
        }

        // dataSource1 is still null here when a download was started instead, and in that case the
        // host is notified later by message 21.
        if (isshow && dataSource1!=null){                                           //首次进入时刷新首页顶部索引栏
            if (getArguments().getInt("index") == 0) {
                changeindex.changeindex(getArguments().getInt("index"), dataSource1.topArrowIcon,tao_id);
                tab_scrollview.setBackgroundColor(Color.parseColor(dataSource1.topBackgroundColor));
            }
            isshow = false;
        }

         // UIUtils.refreshOnReturn is a shared static flag. Clearing it here makes the refresh run once
         // each time the flag is set.
         if (UIUtils.refreshOnReturn && dataSource1!=null){                                 //在返回到此页时也刷新一下
             // As with the first-show refresh, only page 0 pushes its icon and color to the host.
             if (getArguments().getInt("index") == 0) {
                 changeindex.changeindex(getArguments().getInt("index"), dataSource1.topArrowIcon,tao_id);
                 tab_scrollview.setBackgroundColor(Color.parseColor(dataSource1.topBackgroundColor));
             }
             UIUtils.refreshOnReturn = false;
        }

        // Retry moves the loading page from the error state back to a zeroed progress bar and
        // starts a new download task with the same arguments as prepareLoadView, reporting through
        // the same handler.
        download_restart.setOnClickListener(new View.OnClickListener() {     //下载重试
            @Override
            public void onClick(View v) {

                download_text.setVisibility(View.VISIBLE);
                download_progress.setVisibility(View.VISIBLE);
                download_err_img.setVisibility(View.GONE);
                download_text.setTextColor(Color.parseColor("#969696"));
                download_text.setText("正在加载课程中...");
                download_progress.setMax(100);
                download_progress.setProgress(0);
                String versionName = canshu.getVersionName();
                downfile downfile = new downfile(getActivity(), NowSdPath, 1, 0, 0, tao_id, handler, versionName);
                downfile.execute("");
            }
        });

        //顶部栏目栏随home_scrollview滚动而自动改变
        home_scrollview.setOnScrollChanged(new MyScrollview.OnScrollChanged() {
            // Each tracked section whose top is at or above the scroll offset t selects its tab in
            // turn, so the last one passed wins. Example: sections at y 0, 800 and 1600 with t 900
            // select tab 0, then tab 1, leaving tab 1 highlighted.
            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                for(int i = 0; i<list.size(); i++){
                    LinearLayout im = (LinearLayout) list.get(i);
                    float y = im.getY();
                    if(t>=y) {
                        if (selText!=null) {
                            selText.setSelected(false);
                        }
                        TextView textView = (TextView) id_gallery.getChildAt(i);
                        // The tag holds the tab's position, set in initView, so index matches the
                        // child position changeSliderIndex uses.
                        index = (int)textView.getTag();
                        textView.setSelected(true);
                        selText = textView;
                        int left = textView.getLeft();
                        // Scrolls the strip so the selected tab's left edge sits 200 pixels in
                        // from the strip's left edge; smoothScrollTo clamps a negative target to
                        // 0.
                        tab_scrollview.smoothScrollTo(left-200, 0);
                    }
                }
            }
        });
        return view;
    }

    /**
     准备下载套餐并显示加载页面
     */
    public void prepareLoadView(int index) {
        // Resets the loading page to 0 of 100 and writes the package's tag file; the download
        // starts only when GetWriteSdCard(NowSdPath, 10) returns a non-empty result, and otherwise
        // the disk error dialog is shown.
        download_text.setTextColor(Color.parseColor("#969696"));
        download_text.setText("正在加载课程中...");
        download_progress.setMax(100);
        download_progress.setProgress(0);
        canshu.Write_Taocan_tagFile(tao_id,NowSdPath);
        String versionName = canshu.getVersionName();
        // dataSource1 is usually null on a first creation; this refreshes the host only when an
        // earlier load already parsed data.
        if (dataSource1!=null) {
            changeindex.changeindex(getArguments().getInt("index"), dataSource1.topArrowIcon,tao_id);
            tab_scrollview.setBackgroundColor(Color.parseColor(dataSource1.topBackgroundColor));
        }
        if (canshu.GetWriteSdCard(NowSdPath, 10) != "") {
            downfile downfile = new downfile(getActivity(), NowSdPath, 1, 0, 0, tao_id, handler, versionName);
            downfile.execute("");
        }else{  //空间不足
            canshu.ShowDlg_DiskERR();
        }
        // Selection is restored even when a download was started; with no tabs built yet,
        // changeSliderIndex does nothing.
        changeSliderIndex();
    }

    /**
     * 头部滑动栏随滑动的scrollview改变选中栏
     */
    public  void changeSliderIndex(){    //滑动滚动到当前位置的指定栏目
        // The old highlight is cleared first so exactly one tab is selected afterwards.
        if (selText!=null) {
            selText.setSelected(false);
        }
        if (id_gallery.getChildCount()>0) {
            // index survives reloads, so a reload with fewer tabs brings it back to the last tab,
            // since getChildAt returns null outside the range.
            index = Math.min(index, id_gallery.getChildCount() - 1);
            // Example: index 4 after a reload that built 3 tabs is clamped to 2, so the third tab
            // is highlighted and scrolled into view.
            TextView textView = (TextView) id_gallery.getChildAt(index);
            textView.setSelected(true);
            selText = textView;
            int left = textView.getLeft();
            tab_scrollview.smoothScrollTo(left-200, 0);           //头部滑动栏跟随主页面滚动而自动滚动
        }
    }

    /**
     * Copies each entry of packageid into a fresh list that replaces the previous tab labels; an
     * empty list gives a strip with no tabs.
     */
    private void initData(ArrayList<String> packageid) {
        data = new ArrayList<String>();
        for (int i = 0; i < packageid.size(); i++) {
            data.add(packageid.get(i));
        }
    }

    /**
     * 读取set数据源文件
     * */
    public void initdataSource(){
        // A downloaded set file found by CheckFilePath takes priority over the bundled asset at
        // taocan/<tao_id>/set; an empty path means there is no download.
        String s1 = canshu.CheckFilePath("/taocan/"+tao_id+"/set",NowSdPath);
        String strs = "";
        if (s1.equals("")) {
            try {
                // If the asset is also missing, the IOException is caught and strs stays empty, so
                // the page keeps what it showed before.
                InputStream inputStream = getContext().getResources().getAssets().open("taocan/"+tao_id+"/set");
                // The stream is read in a single call into a buffer sized by available(), and the
                // bytes are decoded as UTF-8.
                int length = inputStream.available();
                Log.d("url:", "len is:" + length);
                byte[] buffer = new byte[length];
                inputStream.read(buffer);
                strs = EncodingUtils.getString(buffer, "UTF-8");
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            Log.d("url:", "Get 文件--ok!!");
            try {
                File myFile = new File(s1);
                FileInputStream fis = new FileInputStream(myFile);  //定义一个只读FileInputStream对象
                int length = fis.available();
                Log.d("url:","len is:"+length);
                byte [] buffer = new byte[length];
                fis.read(buffer);
                strs = EncodingUtils.getString(buffer, "UTF-8");
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Empty text, from a failed read or an empty file, leaves dataSource1 and the views
        // unchanged; only non-empty text hides the loading page and rebuilds.
        if (!strs.equals("")) {
                downloading_page.setVisibility(View.GONE);
                reLoad_UI(strs);                         //刷新主页面UI
        }
    }

    /**
     * 重建头部栏目
     */
    private void initView() {
        // The strip is rebuilt from scratch, one TextView per label, each tagged with its
        // position, so repeated calls never duplicate tabs.
        id_gallery.removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            TextView textView = new TextView(getActivity());
            textView.setTag(i);
            textView.setTextSize(12);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.rightMargin = UIUtils.dp2px(3);
            params.leftMargin = UIUtils.dp2px(3);
            params.gravity = Gravity.CENTER_VERTICAL;
            textView.setPadding(UIUtils.dp2px(4),UIUtils.dp2px(2),UIUtils.dp2px(4),UIUtils.dp2px(2));
            textView.setLayoutParams(params);
            textView.setTextColor(Color.parseColor("#ffffff"));
            textView.setGravity(Gravity.CENTER_HORIZONTAL);

            textView.setBackgroundResource(R.drawable.homepage_tab_bg);
            textView.setText(data.get(i));
            id_gallery.addView(textView);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //把之前选中的置为未选中状态
                    if (selText!=null) {
                        selText.setSelected(false);
                    }
                    //当前选中的设置为选中状态
                    v.setSelected(true);
                    selText = (TextView) v;
                    int tabPosition = (int) v.getTag();        /* 栏目的位置 */
                    // The tab position is mapped through dataSource1.scrollviewmap to a child
                    // position in home_scrollview_content, and the scroll view jumps to that
                    // child's top with scrollTo, without animation.
                    int sectionIndex = dataSource1.scrollviewmap.get(tabPosition);
                    index = (int) selText.getTag();
                    LinearLayout im = (LinearLayout) home_scrollview_content.getChildAt(sectionIndex);
                    float y = im.getY();
                    //通过栏目位置得到对应板块，滑动到相应板块处
                    home_scrollview.scrollTo(0, (int) y);
                }
            });
        }
        // measure(0, 0) passes an UNSPECIFIED spec both ways, so w is the strip's natural width
        // with every tab at its preferred size.
        id_gallery.measure(0, 0);
        int w = id_gallery.getMeasuredWidth();       //获取id_gallery布局宽度

        // If the tabs are wider than the screen, the strip is left-aligned so it can scroll;
        // otherwise it is centred. The strip is horizontal in both cases.
        if(w> UIUtils.getScreenW()){                       //如果栏目总宽度大于屏幕宽度，横向滑动
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            id_gallery.setLayoutParams(params);
            id_gallery.setOrientation(LinearLayout.HORIZONTAL);
        }
        else{
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            id_gallery.setLayoutParams(params);
            id_gallery.setOrientation(LinearLayout.HORIZONTAL);
        }
    }

    /**
     * Parses strs into dataSource1 and rebuilds the page: tab labels, tab strip, then one section
     * view per entry of dataSource1.data, chosen by cellType. Entries with any other cellType add
     * nothing. bottomBackgroundColor must parse, or parseColor throws before any section is built.
     */
    private void reLoad_UI(String strs) {
        ll_home_content.setVisibility(View.VISIBLE);
        dataSource1 = new HomePagesBean(strs);      //解析原始数据
        initData(dataSource1.packageID);
        initView();
        home_scrollview_content.removeAllViews();
        home_scrollview_content.setBackgroundColor(Color.parseColor(dataSource1.bottomBackgroundColor));

        // list is refilled during this loop, so the scroll listener only sees sections from the
        // current data.
        list.clear();
        for (int i = 0; i<dataSource1.data.size(); i++){
            LinearLayout convertView2 = null;
            HomePagesBean.HomeBeantype bean = dataSource1.data.get(i);
            // Type -100 is a full-width image centered inside its bounds and the only type added
            // to list, so it alone moves the tab selection while scrolling.
            if (bean.cellType.equals("-100")){

                convertView2 = (LinearLayout) UIUtils.getXMLView(R.layout.typezero_imageview);
                ImageView imageview = convertView2.findViewById(R.id.home_item_im);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imageview.setLayoutParams(params);
                imageview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                UIUtils.setImage(bean.topIcon,tao_id,imageview);
                home_scrollview_content.addView(convertView2);
                list.add(convertView2);
            }else if (bean.cellType.equals("0")){
                //顶部字体加标题文字，加图片样式
                final HomePagesBean.HomeBeanDetailsCourse course =  bean.cellList.get(0);
                convertView2 = (LinearLayout) UIUtils.getXMLView(R.layout.homepage_list_item);
                TextView courseText = convertView2.findViewById(R.id.homelist_item_couesename);
                TextView detailText = convertView2.findViewById(R.id.homelist_item_detail);
                RoundHeaderImage imageview = convertView2.findViewById(R.id.homelist_item_icon);
                LinearLayout content = convertView2.findViewById(R.id.content);
                ImageView cell_indicator = convertView2.findViewById(R.id.cell_indicator);
                UIUtils.setImage(dataSource1.midArrowIcon,tao_id,cell_indicator);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIUtils.dp2px(74),UIUtils.dp2px(74));
                params.gravity = Gravity.CENTER_VERTICAL;
                imageview.setLayoutParams(params);
                courseText.setText(course.title2);
                detailText.setText(course.title3);
                UIUtils.setImage(course.courseIcon,tao_id,imageview);
                imageview.setType(course.imagetype);
                // Tapping the row opens the course through the host, which must be a
                // HomePagesActivity for the cast to succeed.
                content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HomePagesActivity con = (HomePagesActivity) getContext();
                        con.OpenDirWin(course.courseID);
                    }
                });
                home_scrollview_content.addView(convertView2);

            }else if(bean.cellType.equals("1")){
                // Type 1 lays its cells out in rows of three inside layoutcontent, each cell being
                // an image with an optional title below it.
                convertView2 = (LinearLayout)UIUtils.getXMLView(R.layout.typetwo_grideview);
                LinearLayout layoutcontent = convertView2.findViewById(R.id.rl_home_content);  //viewgroup
                LinearLayout content = convertView2.findViewById(R.id.grid_home_content);      //整个板块的layout
                LinearLayout linearLayout = null;
                // Each cell is sw/divide pixels wide, with divide equal to the cell count capped
                // at 3. Example: with a 1080 px screen and dp2px(20) giving 60, sw is 1020; five
                // cells give divide 3, so each cell is 340 px wide, in rows holding cells 0 to 2
                // and 3 to 4.
                int sw = UIUtils.getScreenW() - UIUtils.dp2px(20);
                int divide = 0;
                if (bean.cellList.size()==1){
                    divide = 1;
                }else if (bean.cellList.size()==2){
                    divide = 2;
                }else {
                    divide = 3;
                }
                for (int j = 0; j<bean.cellList.size(); j++){
                    final HomePagesBean.HomeBeanDetailsCourse coursethree = bean.cellList.get(j);
                    // A new row starts at every multiple of 3, so linearLayout always points at
                    // the row being filled.
                    if (j%3==0||j==0){
                        ViewGroup.LayoutParams paramsthree = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                        linearLayout = new LinearLayout(getContext());
                        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                        linearLayout.setLayoutParams(paramsthree);
                        layoutcontent.addView(linearLayout);
                    }
                    LinearLayout layout = new LinearLayout(getContext());
                    layout.setOrientation(LinearLayout.VERTICAL);
                    RoundHeaderImage imageView = new RoundHeaderImage(getContext());
                    UIUtils.setImage(coursethree.courseIcon,tao_id,imageView);
                    // The bitmap size is read straight after setImage; if no drawable is set yet,
                    // both sizes stay 0, and a set drawable must be a BitmapDrawable for the cast
                    // to work.
                    Drawable drawable = imageView.getDrawable();
                    int heights = 0;
                    int widths = 0;
                    if (drawable != null) {
                        BitmapDrawable bd = (BitmapDrawable) drawable;
                        Bitmap bitmap = bd.getBitmap();
                        heights = bitmap.getHeight();
                        widths = bitmap.getWidth();
                    }
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HomePagesActivity con = (HomePagesActivity) getContext();
                            con.OpenDirWin(coursethree.courseID);
                        }
                    });
                    LinearLayout.LayoutParams paras;
                    // Image type 0 gets a fixed 80 dp square; other types use half the bitmap's
                    // pixel size passed through dp2px. Example: a 200 by 160 bitmap gives
                    // dp2px(100) by dp2px(80), and a missing drawable gives 0 by 0.
                    if (coursethree.imagetype.equals("0")) {
                         paras = new LinearLayout.LayoutParams(UIUtils.dp2px(80), UIUtils.dp2px(80));
                    }else {
                        paras = new LinearLayout.LayoutParams(UIUtils.dp2px(widths/2), UIUtils.dp2px(heights/2));
                    }
                    paras.gravity = Gravity.CENTER_HORIZONTAL;
                    paras.topMargin = UIUtils.dp2px(21);
                    imageView.setType(coursethree.imagetype);
                    imageView.setLayoutParams(paras);
                    layout.addView(imageView);
                    linearLayout.addView(layout);

                    // A cell with an empty title2 gets no text view, so only its image shows.
                    if (coursethree.title2.length() > 0) {
                        TextView textView = new TextView(getContext());
                        textView.setText(coursethree.title2);
                        layout.addView(textView);
                        textView.setTextSize(13);
                        textView.setTextColor(Color.parseColor("#4d4d4d"));
                        LinearLayout.LayoutParams paras2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        paras2.topMargin = UIUtils.dp2px(0);
                        paras2.gravity = Gravity.CENTER_HORIZONTAL;
                        textView.setGravity(Gravity.CENTER);
                        textView.setLayoutParams(paras2);
                    }
                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(sw/divide, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layout.setLayoutParams(params1);
                }
                // The rows are measured with UNSPECIFIED specs to get their natural height, and
                // the section is then fixed at that height plus the 21 dp also used as each
                // image's top margin.
                layoutcontent.measure(0,0);
                int heights = layoutcontent.getMeasuredHeight()+UIUtils.dp2px(21);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, heights);
                content.setLayoutParams(param);
                home_scrollview_content.addView(convertView2);
            }else if (bean.cellType.equals("2")){
                //顶部字体加标题文字，加图片样式
                convertView2 =(LinearLayout)UIUtils.getXMLView(R.layout.typethree_itemcenter);
                // Type 2 also uses only the first cell, and the whole item, not just the image,
                // opens the course when tapped.
                final HomePagesBean.HomeBeanDetailsCourse course =  bean.cellList.get(0);
                convertView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HomePagesActivity con = (HomePagesActivity) getContext();
                        con.OpenDirWin(course.courseID);
                    }
                });
                RoundHeaderImage imageview = convertView2.findViewById(R.id.home_oneitem_image);
                TextView textview = convertView2.findViewById(R.id.home_oneitem_detail);
                textview.setText(course.title2);
                UIUtils.setImage(course.courseIcon,tao_id,imageview);
                imageview.setType(course.imagetype);
                home_scrollview_content.addView(convertView2);
            }
        }
    }

    /**
     * Implemented by the host to receive the page index, the top arrow icon and the package id
     * whenever this page has data to show or is refreshed on return.
     */
    public interface changeImageIndex{                     //通知宿主刷新顶部图标
        void changeindex(int index, String imageUrl,String filename);
    }
}
