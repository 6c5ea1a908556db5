/*
 * Drives the login, register, forgotten-password and reset screens through Robolectric the way a
 * user would, by typing into real views and clicking them. Each test checks both what the screen
 * shows and what StubServer recorded as sent. Every test opens its own LoginActivity through
 * openLogin, which keeps the controller so closeScreens can destroy it afterwards. Asynchronous
 * steps are waited on through conditions handed to await, not through fixed sleeps. The last test
 * checks RequestMaster directly. It uses a local HttpServer and a ProxySelector to stage a reply
 * without a state and a refused connection.
 */
package com.LORRINOR.DTracker;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.LORRINOR.DTracker.activity.HomeActivity;
import com.LORRINOR.DTracker.activity.HomePageActivity;
import com.LORRINOR.DTracker.activity.LoginActivity;
import com.LORRINOR.DTracker.fragment.ForgetPasswordFragment;
import com.LORRINOR.DTracker.fragment.LoginFragment;
import com.LORRINOR.DTracker.fragment.RegisterFragment;
import com.LORRINOR.DTracker.fragment.ResetPwFragment;
import com.LORRINOR.DTracker.fragment.ScanFragment;
import com.LORRINOR.DTracker.net.HttpCallBack;
import com.LORRINOR.DTracker.net.RequestMaster;
import com.LORRINOR.DTracker.stub.StubServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The account screens: the guide, register, log in, forgotten and reset password, and the
 * RequestMaster rules they rest on. Each starts where the user starts, against the stand-in.
 */
public class AccountTest extends AppTest {
    /**
     * Treated as an existing account with password 123456: logging in with it succeeds,
     * registering it is refused, and FindPassword texts it 123456.
     */
    private static final String USER = "13800000000";
    /**
     * Not registered until a test registers it or adds it with StubServer.addUser.
     */
    private static final String NEW_PHONE = "13912345678";

    private final List<ActivityController<LoginActivity>> opened = new ArrayList<>();

    /** Destroys the login screens opened, which stops RegisterFragment's resend countdown. */
    @After
    public void closeScreens() {
        for (ActivityController<LoginActivity> c : opened) {
            c.pause().stop().destroy();
        }
    }

    // ---- screens ----

    @Test
    public void guideLeadsToLoginOnceThenLoginOpensDirectly() {
        Activity guide = start(HomePageActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_vp);
        // The guide has three pages, and leaving it needs a swipe on the last one.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1, false);
        pager.setCurrentItem(2, false);
        // A left swipe of nearly the full width on the last page opens the login screen and
        // finishes the guide.
        swipeLeft(guide, width(guide) - 20);
        assertTrue(next(guide) instanceof LoginActivity);
        assertTrue(guide.isFinishing());

        // A second start goes straight to login and never builds the pager, so the guide is shown
        // only once.
        Activity again = start(HomePageActivity.class);
        assertTrue(next(again) instanceof LoginActivity);
        assertTrue(again.isFinishing());
        assertNull(again.findViewById(R.id.guide_vp));
    }

    @Test
    public void registerSendsCodeThenOpensAddTracker() {
        LoginActivity login = openLogin();
        click(login, R.id.tv_login_register);
        assertTrue(shown(login) instanceof RegisterFragment);
        fillRegister(login, NEW_PHONE, "secret1", "secret1");
        click(login, R.id.btn_register_send);
        // The send step first checks that the name is free and then requests an SMS code, and both
        // requests must carry the typed phone.
        awaitToast(R.string.Register_toast_code);
        assertEquals(NEW_PHONE, StubServer.lastParams("CheckLoginNameOrEmail").get("Name"));
        assertEquals(NEW_PHONE, StubServer.lastParams("SendSMSCode").get("PhoneNum"));

        // Types back the code that StubServer generated for this phone, as a user would copy it
        // from the SMS.
        type(login, R.id.et_register_code, StubServer.lastSmsCode(NEW_PHONE));
        click(login, R.id.btn_register_next);
        awaitToast(R.string.Register_Toast_success);
        Map<String, String> sent = StubServer.lastParams("Register");
        assertEquals(NEW_PHONE, sent.get("Name"));
        assertEquals("secret1", sent.get("Password"));
        // After registering, the same activity moves on to ScanFragment with the registration
        // title.
        assertTrue(shown(login) instanceof ScanFragment);
        assertTrue(texts(login.getWindow().getDecorView()).contains(login.getString(R.string.RegisterScan_title)));
        // The stand-in numbers new users on from the seeded 54190.
        assertEquals(54191, sp().getInt("userID", -1));
        assertEquals(NEW_PHONE, sp().getString("LoginName", ""));
        // The password is never stored in the preferences.
        assertFalse(sp().contains("LoginPsd"));
    }

    /** The name is kept for next time; the password is not, and one an earlier version kept goes. */
    @Test
    public void loginOpensHomeAndIsRememberedForNextTime() {
        // Seeds a saved password so the test can check that login removes it.
        sp().edit().putString("LoginPsd", "123456").commit();
        LoginActivity login = openLogin();
        type(login, R.id.et_login_phone, USER);
        type(login, R.id.et_login_password, "123456");
        click(login, R.id.btn_login);
        // A successful login as an existing user starts HomeActivity and finishes the login
        // screen.
        assertTrue(next(login) instanceof HomeActivity);
        assertTrue(login.isFinishing());
        assertEquals(USER, StubServer.lastParams("Login_V2").get("Name"));
        assertEquals("123456", StubServer.lastParams("Login_V2").get("Pass"));
        assertEquals(54190, sp().getInt("userID", -1));

        assertFalse(sp().contains("LoginPsd"));

        // A new login screen fills in the remembered name and leaves the password field empty.
        LoginActivity again = openLogin();
        assertEquals(USER, text(again, R.id.et_login_phone));
        assertEquals("", text(again, R.id.et_login_password));
    }

    @Test
    public void forgottenPasswordIsTextedToTheUser() {
        LoginActivity login = openLogin();
        click(login, R.id.tv_login_forget);
        assertTrue(shown(login) instanceof ForgetPasswordFragment);
        // On this screen the phone field also has the id et_login_phone.
        type(login, R.id.et_login_phone, USER);
        click(login, R.id.btn_forget_password);
        awaitToast(R.string.ForgetPassword_Toast_send);
        assertEquals(USER, StubServer.lastParams("FindPassword").get("PhoneNum"));
        // The text sent to the user equals USER's password.
        assertEquals("123456", StubServer.lastSmsCode(USER));
    }

    @Test
    public void resetByImeiWithPhone() {
        LoginActivity login = openLogin();
        click(login, R.id.tv_reset_pw);
        assertTrue(shown(login) instanceof ResetPwFragment);
        View phoneRow = login.findViewById(R.id.ll_resetpw_phone);
        // The phone row starts hidden and appears only after the user chooses yes.
        assertEquals(View.GONE, phoneRow.getVisibility());
        type(login, R.id.et_resetpw_imei, "860000000000011");
        click(login, R.id.rb_yes);
        assertEquals(View.VISIBLE, phoneRow.getVisibility());
        type(login, R.id.et_resetpw_phone, USER);
        click(login, R.id.btn_resetpw_confirm);
        awaitToast(R.string.Reset_ok);
        Map<String, String> sent = StubServer.lastParams("ResetPassword");
        assertEquals("860000000000011", sent.get("IMEI"));
        assertEquals(USER, sent.get("PhoneNum"));
        // Choosing yes sends IsHavePhone as 1.
        assertEquals("1", sent.get("IsHavePhone"));
        // The reset texts a six-digit code to the phone.
        assertTrue(StubServer.lastSmsCode(USER).matches("[0-9]{6}"));

        // A reset that does not reach the service says so.
        StubServer.fail("ResetPassword");
        clickForToast(login, R.id.btn_resetpw_confirm, R.string.Reset_fail);
    }

    // ---- rules ----

    /** Only a long enough left swipe on the last page passes the guide. */
    @Test
    public void guideSwipeRules() {
        Activity guide = start(HomePageActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_vp);
        // Without animation: Robolectric does not draw, so a smooth scroll never settles.
        pager.setCurrentItem(1, false);
        // A swipe on a middle page only turns the page and must not leave the guide.
        swipeLeft(guide, width(guide) - 20);
        pager.setCurrentItem(2, false);
        // One pixel short of a fifth of the width: no activity starts and isInitiate is not set to
        // false.
        swipeLeft(guide, width(guide) / 5 - 1);
        assertNull(Shadows.shadowOf(guide).getNextStartedActivity());
        assertTrue(sp().getBoolean("isInitiate", true));
        // Exactly a fifth of the width is enough. For example, on a 480 px screen a 95 px swipe
        // stays and a 96 px swipe leaves.
        swipeLeft(guide, width(guide) / 5);
        assertTrue(next(guide) instanceof LoginActivity);
    }

    @Test
    public void registerChecks() {
        LoginActivity login = openLogin();
        click(login, R.id.tv_login_register);
        fillRegister(login, NEW_PHONE, "secret1", "secret1");
        // Next is refused while no code has been sent yet.
        clickForToast(login, R.id.btn_register_next, R.string.Register_toast_sendd_code);
        // A ten-digit number fails the phone format check, with the same message as the
        // forgotten-password screen.
        fillRegister(login, "1391234567", "secret1", "secret1");
        clickForToast(login, R.id.btn_register_send, R.string.ForgetPassword_Toast);
        // A five-character password is too short.
        fillRegister(login, NEW_PHONE, "12345", "12345");
        clickForToast(login, R.id.btn_register_send, R.string.Register_Toast_psd);
        // The two password fields must match.
        fillRegister(login, NEW_PHONE, "secret1", "secret2");
        clickForToast(login, R.id.btn_register_send, R.string.Register_Toast_psdAgain);
        // None of the checks above reaches the server.
        assertTrue(StubServer.requests().isEmpty());

        // An existing name is refused at the name check, before any SMS code is requested.
        fillRegister(login, USER, "secret1", "secret1");
        clickForToast(login, R.id.btn_register_send, R.string.Register_Toast_subsist);
        assertNull(StubServer.lastParams("SendSMSCode"));

        fillRegister(login, NEW_PHONE, "secret1", "secret1");
        clickForToast(login, R.id.btn_register_send, R.string.Register_toast_code);
        // An empty code is refused without calling Register.
        clickForToast(login, R.id.btn_register_next, R.string.Register_Toast_code);
        assertNull(StubServer.lastParams("Register"));
        // A code that differs from the one sent is refused.
        type(login, R.id.et_register_code, "abcdef");
        clickForToast(login, R.id.btn_register_next, R.string.Register_Toast_ineffectiveness);
        // A changed phone number needs a new code.
        type(login, R.id.et_register_phone, "13912345679");
        clickForToast(login, R.id.btn_register_next, R.string.Register_toast_sendd_code);
        assertTrue(shown(login) instanceof RegisterFragment);
    }

    /** A check, code or register call that fails gives the send button and the screen back. */
    @Test
    public void registerServiceFailures() {
        LoginActivity login = openLogin();
        click(login, R.id.tv_login_register);
        fillRegister(login, NEW_PHONE, "secret1", "secret1");
        // After each staged failure, the send button must become usable again and the progress
        // dialog must close.
        StubServer.fail("CheckLoginNameOrEmail");
        click(login, R.id.btn_register_send);
        awaitSendAgain(login);
        StubServer.reset();
        StubServer.fail("SendSMSCode");
        click(login, R.id.btn_register_send);
        awaitSendAgain(login);

        StubServer.reset();
        clickForToast(login, R.id.btn_register_send, R.string.Register_toast_code);
        type(login, R.id.et_register_code, StubServer.lastSmsCode(NEW_PHONE));
        StubServer.fail("Register");
        click(login, R.id.btn_register_next);
        // A failed Register closes the dialog and leaves the user on the register screen.
        DeviceTest.awaitDialogClosed();
        assertTrue(shown(login) instanceof RegisterFragment);
    }

    /** Waits until the send button is enabled again and the progress dialog closed. */
    private static void awaitSendAgain(final Activity login) {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return login.findViewById(R.id.btn_register_send).isEnabled() && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    @Test
    public void loginChecks() {
        LoginActivity login = openLogin();
        // The field drops the dashes and spaces and keeps only the digits.
        type(login, R.id.et_login_phone, "138-0000 0000");
        assertEquals(USER, text(login, R.id.et_login_phone));
        // Without a password, the login is refused before any request is sent.
        clickForToast(login, R.id.btn_login, R.string.login_Toast_phone_or_psd);
        assertTrue(StubServer.requests().isEmpty());
        type(login, R.id.et_login_password, "654321");
        // A wrong password draws the server's rejection, and the app stays on LoginFragment.
        clickForToast(login, R.id.btn_login, R.string.Login_Toast_UserOrPsd);
        assertTrue(shown(login) instanceof LoginFragment);

        // A newly added user logs in to ScanFragment inside the same activity instead of opening
        // HomeActivity.
        int id = StubServer.addUser(NEW_PHONE, "secret1");
        type(login, R.id.et_login_phone, NEW_PHONE);
        type(login, R.id.et_login_password, "secret1");
        click(login, R.id.btn_login);
        awaitShown(login, ScanFragment.class);
        assertFalse(login.isFinishing());
        // The stored userID is the id that addUser returned.
        assertEquals(id, sp().getInt("userID", -1));
    }

    @Test
    public void forgottenPasswordChecks() {
        LoginActivity login = openLogin();
        click(login, R.id.tv_login_forget);
        // Ten digits fail the format check, and no request is sent.
        type(login, R.id.et_login_phone, "1380000000");
        clickForToast(login, R.id.btn_forget_password, R.string.ForgetPassword_Toast);
        assertTrue(StubServer.requests().isEmpty());
        // A well-formed but unknown number is refused, and nothing is texted to it.
        type(login, R.id.et_login_phone, "13911111111");
        clickForToast(login, R.id.btn_forget_password, R.string.ForgetPassword_Toast_unregistered);
        assertNull(StubServer.lastSmsCode("13911111111"));
    }

    @Test
    public void resetChecks() {
        LoginActivity login = openLogin();
        click(login, R.id.tv_reset_pw);
        // The IMEI is required first.
        clickForToast(login, R.id.btn_resetpw_confirm, R.string.Reset_pw_IMET_hint);
        type(login, R.id.et_resetpw_imei, "860000000000011");
        click(login, R.id.rb_yes);
        // With yes chosen, an empty phone field is refused.
        clickForToast(login, R.id.btn_resetpw_confirm, R.string.Reset_pw_before_phone_hint);
        assertTrue(StubServer.requests().isEmpty());
        // A phone other than USER's makes the reset fail, and no code is texted to USER.
        type(login, R.id.et_resetpw_phone, "13911111111");
        clickForToast(login, R.id.btn_resetpw_confirm, R.string.Reset_fail);
        assertNull(StubServer.lastSmsCode(USER));

        // "No" hides the phone and sends none, whatever was typed.
        click(login, R.id.rb_no);
        assertEquals(View.GONE, login.findViewById(R.id.ll_resetpw_phone).getVisibility());
        clickForToast(login, R.id.btn_resetpw_confirm, R.string.Reset_ok);
        // With no chosen, PhoneNum is sent empty and IsHavePhone as 0.
        assertEquals("", StubServer.lastParams("ResetPassword").get("PhoneNum"));
        assertEquals("0", StubServer.lastParams("ResetPassword").get("IsHavePhone"));
    }

    /**
     * onSuccess for state "0" or none, onFail for another state, onError when the call throws,
     * onComplete last; cancelHttp drops only its own instance's pending callbacks.
     */
    @Test
    public void requestMasterOutcomes() throws Exception {
        // The right password gives state "0" and so onSuccess. The wrong one gives state "1001",
        // and the whole reply goes to onFail.
        assertEquals(Arrays.asList("start", "success", "complete"),
                kinds(post(RequestMaster.getInstance(), USER, "123456")));
        List<String> failed = post(RequestMaster.getInstance(), USER, "bad");
        assertEquals(Arrays.asList("start", "fail", "complete"), kinds(failed));
        assertTrue(failed.get(1).contains("\"state\":\"1001\""));

        // Port 0 lets the system pick a free port.
        HttpServer noState = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        noState.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // A SOAP reply whose result is JSON with no state field, which RequestMaster
                // counts as a success.
                byte[] body = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                        + "<Login_V2Response xmlns=\"http://tempuri.org/\"><Login_V2Result>{\"userID\":7}</Login_V2Result>"
                        + "</Login_V2Response></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        noState.start();
        // Binding a socket and closing it again leaves a port that refuses connections, so the
        // call throws and onError runs.
        ServerSocket closing = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int closedPort = closing.getLocalPort();
        closing.close();
        // The earlier selector is put back in finally, so later calls reach their usual address
        // again.
        ProxySelector before = ProxySelector.getDefault();
        try {
            routeTo(noState.getAddress().getPort());
            assertEquals(Arrays.asList("start", "success", "complete"),
                    kinds(post(RequestMaster.getInstance(), USER, "123456")));
            routeTo(closedPort);
            assertEquals(Arrays.asList("start", "error", "complete"),
                    kinds(post(RequestMaster.getInstance(), USER, "123456")));
        } finally {
            ProxySelector.setDefault(before);
            noState.stop(0);
        }

        // The cancelled call's reply is already queued on the main thread when cancelHttp runs.
        RequestMaster cancelled = RequestMaster.getInstance();
        RequestMaster other = RequestMaster.getInstance();
        List<String> dropped = new ArrayList<>();
        cancelled.doPost("Login_V2", "Login_V2Result", login(USER, "123456"), record(dropped));
        // Polls until the worker has posted the reply to the main looper, where it waits unrun,
        // giving up after 15 s.
        long end = System.currentTimeMillis() + 15000;
        while (Shadows.shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Proves the reply is queued, so it is cancelHttp that stops it from running.
        assertFalse(Shadows.shadowOf(Looper.getMainLooper()).isIdle());
        List<String> kept = new ArrayList<>();
        // other's call is pending when cancelHttp runs, yet its callbacks must still arrive.
        other.doPost("Login_V2", "Login_V2Result", login(USER, "123456"), record(kept));
        cancelled.cancelHttp();
        awaitComplete(kept);
        assertEquals(Arrays.asList("start", "success", "complete"), kinds(kept));
        // dropped got only onStart, which ran inside doPost before the cancel.
        assertEquals(Collections.singletonList("start"), dropped);
    }

    // ---- helpers ----

    private LoginActivity openLogin() {
        // setup takes the activity through create, start and resume, so the first fragment is on
        // screen before the test starts.
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        opened.add(c);
        return c.get();
    }

    static Fragment shown(Activity activity) {
        List<Fragment> list = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        // Takes the last fragment in the manager's list as the one shown. The list must not be
        // empty.
        return list.get(list.size() - 1);
    }

    static void awaitShown(final Activity activity, final Class<?> type) {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return type.isInstance(shown(activity));
            }
        });
    }

    /** Clicks and waits for that toast, so a toast that repeats the last one still counts. */
    static void clickForToast(Activity activity, int id, int toast) {
        ShadowToast.reset();
        click(activity, id);
        awaitToast(toast);
    }

    private static void fillRegister(Activity a, String phone, String psd, String again) {
        type(a, R.id.et_register_phone, phone);
        type(a, R.id.et_register_password, psd);
        type(a, R.id.et_register_affirm, again);
    }

    private static int width(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getWidth();
    }

    /** A finger moved left by the distance, ending 10 px from the left edge. */
    private static void swipeLeft(Activity guide, int distance) {
        View pager = guide.findViewById(R.id.guide_vp);
        long t = SystemClock.uptimeMillis();
        // DOWN at 10 + distance and UP at 10, 50 ms later. For example, a distance of 96 moves
        // from x 106 to x 10.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10 + distance, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 100, 0));
        idle();
    }

    private static Map<String, String> login(String name, String pass) {
        Map<String, String> params = new HashMap<>();
        params.put("Name", name);
        params.put("Pass", pass);
        return params;
    }

    private static List<String> post(RequestMaster master, String name, String pass) {
        List<String> log = new ArrayList<>();
        master.doPost("Login_V2", "Login_V2Result", login(name, pass), record(log));
        // Returns only once onComplete has run, and RequestMaster calls it last, so the log holds
        // every callback.
        awaitComplete(log);
        return log;
    }

    private static void awaitComplete(final List<String> log) {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return log.contains("complete");
            }
        });
    }

    private static List<String> kinds(List<String> log) {
        List<String> out = new ArrayList<>();
        for (String entry : log) {
            // Keeps the text before the first colon: "fail:{...}" gives "fail", and any colons in
            // the JSON stay in the discarded second part.
            out.add(entry.split(":", 2)[0]);
        }
        return out;
    }

    private static HttpCallBack record(final List<String> log) {
        return new HttpCallBack() {
            public void onStart() {
                log.add("start");
            }

            public void onComplete() {
                log.add("complete");
            }

            public void onSuccess(String result) {
                // Entries keep the reply body after the prefix, so a test can look inside it, as
                // with the state in the fail reply.
                log.add("success:" + result);
            }

            public void onFail(String msg) {
                log.add("fail:" + msg);
            }

            public void onError(String msg) {
                log.add("error:" + msg);
            }
        };
    }

    /** Sends the app's HTTP calls through 127.0.0.1:port, as a proxy, instead of to the stand-in. */
    private static void routeTo(final int port) {
        // Every URI goes through the one proxy, so the app's request lands on the chosen local
        // port. connectFailed does nothing, so a refused connection reaches the caller as the
        // call's exception.
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
    }
}
