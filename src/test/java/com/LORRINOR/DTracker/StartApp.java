package com.LORRINOR.DTracker;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.LORRINOR.DTracker.activity.HomeActivity;
import com.LORRINOR.DTracker.activity.HomePageActivity;
import com.LORRINOR.DTracker.activity.LoginActivity;
import com.LORRINOR.DTracker.stub.StubServer;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/**
 * The README's start: launches the app in its host with the service stand-in on loopback, swipes
 * past the guide to the login screen, logs in as a user registered on the stand-in and prints
 * each screen reached with its texts.
 */
public class StartApp extends AppTest {
    @Test
    public void start() {
        StubServer.bind(StubServer.addUser("13912345678", "secret1"), "860000000000029", 2, "Lucky", "13900000029");
        Activity guide = start(HomePageActivity.class);
        passGuide(guide);
        final Activity login = next(guide);
        print(login);
        type(login, R.id.et_login_phone, "13912345678");
        type(login, R.id.et_login_password, "secret1");
        click(login, R.id.btn_login);
        final Activity home = next(login);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return texts(home.getWindow().getDecorView()).contains("Lucky");
            }
        });
        print(home);
        assertTrue(login instanceof LoginActivity && home instanceof HomeActivity);
    }

    /** Pages to the last guide image and swipes left across it. */
    static void passGuide(Activity guide) {
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_vp);
        for (int i = 1; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i);
        }
        long t = SystemClock.uptimeMillis();
        int width = guide.getWindowManager().getDefaultDisplay().getWidth();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width - 10, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 100, 0));
    }

    static void print(Activity screen) {
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("Texts: " + texts(screen.getWindow().getDecorView()));
    }
}
