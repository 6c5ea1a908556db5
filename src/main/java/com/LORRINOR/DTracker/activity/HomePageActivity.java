/*
 * Shows a swipeable guide of full-screen images on first launch and then hands over to
 * LoginActivity. onCreate checks the isInitiate flag in shared preferences and skips the guide
 * when it is false. Otherwise a ViewPager gets one ImageView per entry of imageIdArray. Each page
 * change installs a touch listener that starts the app when the user swipes left far enough on the
 * last page. startApp stores isInitiate as false, so later launches go straight to login.
 */
package com.LORRINOR.DTracker.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.LORRINOR.DTracker.R;
import com.LORRINOR.DTracker.adapter.GuidePageAdapter;
import com.LORRINOR.DTracker.utils.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航页
 */
public class HomePageActivity extends AppCompatActivity {
    private ViewPager vp;//导航ViewPager
    private List<View> viewList;//导航页图片集合
    // 图片ID数组
    private int[] imageIdArray = {R.drawable.guide_ch_1, R.drawable.guide_ch_2, R.drawable.guide_ch_3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default true means a fresh install, with no stored flag, shows the guide.
        if (!MyApplication.getSp().getBoolean("isInitiate", true)) {
            // The guide was passed on an earlier start: go straight to login.
            startApp();
            // Returning before setContentView means the guide layout is never built.
            return;
        }
        setContentView(R.layout.activity_home_page_acitity);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        initViewPager();//初始化ViewPager

    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        vp = (ViewPager) this.findViewById(R.id.guide_vp);

        viewList = new ArrayList<>();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        int len = imageIdArray.length;
        // One ImageView per drawable; imageIdArray's length sets the page count and also marks the
        // last page in the touch check below.
        for (int i = 0; i < len; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(params);
            imageView.setBackgroundResource(imageIdArray[i]);
            viewList.add(imageView);
        }

        vp.setAdapter(new GuidePageAdapter(viewList));
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // A new listener replaces the old one on each page change and captures that page's
                // position; before the first page change no touch listener is set.
                vp.setOnTouchListener(new View.OnTouchListener() {
                    float startX, endX;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                startX = event.getX();
                                break;
                            case MotionEvent.ACTION_UP:
                                endX = event.getX();
                                int width = getWindowManager().getDefaultDisplay().getWidth();
                                //当左划距离 >= 屏幕的1/5时，启动应用。
                                if (startX - endX >= width / 5 && position == imageIdArray.length - 1) {
                                    startApp();
                                }
                                break;
                        }
                        // Returning false lets the ViewPager still process the touch, so paging
                        // keeps working.
                        return false;
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 启动应用
     */
    private void startApp() {
        // finish() removes the guide from the back stack, and apply writes the flag
        // asynchronously.
        startActivity(new Intent(this, LoginActivity.class));
        MyApplication.getSp().edit().putBoolean("isInitiate", false).apply();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //umeng
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
