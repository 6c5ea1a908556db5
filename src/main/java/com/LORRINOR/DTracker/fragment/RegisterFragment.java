/*
 * Registers a new account in two taps. The send button checks the phone and passwords, then asks
 * the server whether the number may be used. Only after that does it request an SMS code, and the
 * button stays disabled through a 60 second countdown run by a Timer and a Handler. The next
 * button works only once a code was sent for the current number; it checks the inputs again and
 * submits them with the code. Success stores the user ID and login name and opens the scan screen.
 * Server calls run in AsyncTasks that read the fields last filled by tell().
 */
package com.LORRINOR.DTracker.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.LORRINOR.DTracker.R;
import com.LORRINOR.DTracker.base.BaseFragment;
import com.LORRINOR.DTracker.logic.CheckLoginNameOrEmailDAL;
import com.LORRINOR.DTracker.logic.RegisterDAL;
import com.LORRINOR.DTracker.logic.SendSMSCodeDAL;
import com.LORRINOR.DTracker.utils.Constant;
import com.LORRINOR.DTracker.utils.MyApplication;
import com.LORRINOR.DTracker.utils.Tools;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * 注册界面
 */

public class RegisterFragment extends BaseFragment {

    @BindView(R.id.tv_title)
    TextView tvTitle;


    private RegisterAsynTask registerAsynTask;
    private RegisterDAL registerDAL;
    private CheckLoginNameOrEmailAsynTask nameOrEmailAsynTask;
    private SendSMSCodeAsynTask sendSMSCodeAsynTask;
    private SendSMSCodeDAL sendSMSCodeDAL;
    private CheckLoginNameOrEmailDAL emailDAL;
    @BindView(R.id.et_register_phone)
    EditText etRegisterPhone;
    @BindView(R.id.et_register_password)
    EditText etRegisterPassword;
    @BindView(R.id.et_register_affirm)
    EditText etRegisterAffirm;
    @BindView(R.id.et_register_code)
    EditText etRegisterCode;


    /**
     * Filled by tell() on each tap and read by the AsyncTasks in the background, so each request
     * uses the values from the most recent tap.
     */
    private String phone, psd, code, psdAgain;
    /**
     * Seconds left in the countdown. It starts at 60, is decremented on the Timer thread after
     * each tick message, and is put back to 60 when the countdown ends or the fragment is
     * destroyed.
     */
    private int time = 60;
    /**
     * Both are created only after an SMS code is sent, so they stay null until then, which
     * onDestroy checks.
     */
    private Timer timer;
    private TimerTask timerTask;
    @BindView(R.id.btn_register_send)
    Button btnRegisterSend;
    /**
     * 是否已发送验证码，可以进行下一步
     */
    private boolean whetherToClik = false;

    /**
     * Returns a new instance of this fragment.
     */
    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        tvTitle.setText(getActivity().getResources().getString(R.string.Register_Title));
        etRegisterPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //手机号改变后需要重新发送验证码
                whetherToClik = false;
            }

            @Override
            public void afterTextChanged(Editable editable) {


            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.register_fragment;
    }

    @OnClick({R.id.iv_title_back, R.id.btn_register_send, R.id.btn_register_next})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_back:
                //回到之前的fragment
                removeFragment();
                break;
            case R.id.btn_register_send:
                //点击发送
                tell();
                // The phone must be 1 followed by exactly ten digits: "13800000000" passes, while
                // "1380000000" or "23800000000" fails. Both passwords then need at least six
                // characters and must be equal.
                if (!TextUtils.isEmpty(phone) && Pattern.compile("^1[0-9]{10}$").matcher(phone).matches()) {
                    if (psd.length() < 6 ||psdAgain.length()<6) {
                        Tools.ToastMessage(getActivity(), R.string.Register_Toast_psd);
                    }else if(!psd.equals(psdAgain)){
                        Tools.ToastMessage(getActivity(), R.string.Register_Toast_psdAgain);
                    }
                    else {
                        // Disabled before the check starts. The network-error and ERROR_1003 paths
                        // of the tasks re-enable it; after a sent code it stays disabled until the
                        // countdown ends.
                        btnRegisterSend.setEnabled(false);
                        showDialog();
                        nameOrEmailAsynTask = new CheckLoginNameOrEmailAsynTask();
                        nameOrEmailAsynTask.execute();
                    }

                } else {
                  Tools.ToastMessage(getActivity(), R.string.ForgetPassword_Toast);
                }
                break;
            case R.id.btn_register_next:
                //点击下一步
                if(!whetherToClik){
                    Tools.ToastMessage(getActivity(), R.string.Register_toast_sendd_code);
                }else {
                    // The same phone and password checks run again on fresh field values, since
                    // the fields may have been edited after the code was sent.
                    tell();
                    if (!TextUtils.isEmpty(phone) && Pattern.compile("^1[0-9]{10}$").matcher(phone).matches()) {
                        if (psd.length() < 6 || psdAgain.length() < 6) {
                            Tools.ToastMessage(getActivity(), R.string.Register_Toast_psd);
                        } else if (!psd.equals(psdAgain)) {
                            Tools.ToastMessage(getActivity(), R.string.Register_Toast_psdAgain);
                        } else {
                            if (TextUtils.isEmpty(code)) {
                                Tools.ToastMessage(getActivity(), R.string.Register_Toast_code);
                            } else {
                                showDialog();
                                registerAsynTask = new RegisterAsynTask();
                                // The code is the task's only parameter, read back as params[0];
                                // phone and password come from the fields tell() just set.
                                registerAsynTask.execute(code);
                            }
                        }
                    } else {
                        Tools.ToastMessage(getActivity(), R.string.ForgetPassword_Toast);
                    }

                }


                break;
        }
    }

    /**
     * All four inputs are trimmed, so surrounding spaces never count toward the six-character
     * password minimum.
     */
    private void tell() {

        phone = etRegisterPhone.getText().toString().trim();
        psd = etRegisterPassword.getText().toString().trim();
        psdAgain = etRegisterAffirm.getText().toString().trim();
        code = etRegisterCode.getText().toString().trim();
    }

    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so button updates
     * run there instead of on the Timer thread. Message 1 is one tick: above zero the button shows
     * the seconds left, such as "42s". At zero or below, the text, colour and enabled state are
     * restored, the timer stopped and time reset to 60.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The timer thread counts down on its own, so the last message may already
                    // read below zero.
                    if (time <= 0) {
                        btnRegisterSend.setText(getActivity().getResources().getString(R.string.Register_Button_send));
                        btnRegisterSend.setTextColor(getActivity().getResources().getColor(R.color.warning_message_item_title));
                        btnRegisterSend.setEnabled(true);
                        timer.cancel();
                        timerTask.cancel();
                        time = 60;
                    } else {
                        btnRegisterSend.setText(time + "s");
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both are non-null once a countdown has started. Cancelling them stops further ticks from
        // the Timer thread, and the button is restored as at the end of a countdown.
        if (timer != null && timerTask != null) {
            timer.cancel();
            timerTask.cancel();
            time = 60;
            btnRegisterSend.setEnabled(true);
            btnRegisterSend.setText(getActivity().getResources().getString(R.string.Register_Button_send));
        }

    }

    /**
     * 注册异步任务来实现注册功能.
     */
    private class RegisterAsynTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // Kept in a field so onPostExecute can read the state and user ID recorded during the
            // call.
            registerDAL = new RegisterDAL();

            return registerDAL.getRegister(phone, psd, params[0], "", new Tools().GetTimeZone().toString());
        }

        @Override
        protected void onPostExecute(String result) {

            // A "NetworkError" result shows nothing. Otherwise SUCCESS, ERROR_1005 and ERROR_1006
            // each get a toast and any other state is silent; the dialog is dismissed in every
            // case.
            if (!result.equals("NetworkError")) {
                if (registerDAL.returnstate().equals(Constant.SUCCESS)) {
                    Tools.ToastMessage(getActivity(), R.string.Register_Toast_success);
                    // The server's user ID string is parsed to an int, so "57" becomes 57, and
                    // stored with the login name. deviceCode is set to 0 before the scan screen is
                    // added.
                    MyApplication.getSp().edit().putInt("userID", Integer.parseInt(registerDAL.returnUserId())).putString("LoginName", phone).apply();
                    MyApplication.getSp().edit().putInt("deviceCode", 0).apply();
                    addFragment(ScanFragment.newInstance());
                } else if (registerDAL.returnstate().equals(Constant.ERROR_1005)) {
                    Tools.ToastMessage(getActivity(), R.string.Register_Toast_ineffectiveness);
                } else if (registerDAL.returnstate().equals(Constant.ERROR_1006)) {
                    Tools.ToastMessage(getActivity(), R.string.Register_Toast_expire);
                }
            }
            dissmissProgressDialog();
        }
    }

    /**
     * 发送验证短信.
     */
    private class SendSMSCodeAsynTask extends AsyncTask<String, Integer, String> {


        @Override
        protected String doInBackground(String... params) {
            sendSMSCodeDAL = new SendSMSCodeDAL();
            return sendSMSCodeDAL.getSMS(phone);
        }

        @Override
        protected void onPostExecute(String result) {

            if (!result.equals("NetworkError")) {
                if (sendSMSCodeDAL.returnstate().equals(Constant.SUCCESS)) {
                    // Only a code that was sent lets the user go on to register.
                    whetherToClik = true;
                    Tools.ToastMessage(getActivity(), R.string.Register_toast_code);
                    btnRegisterSend.setTextColor(getActivity().getResources().getColor(R.color.home_line));
                    // The button shows the current count, "60s" on a first send, at once. The
                    // timer then ticks every second after a one-second delay, posting message 1
                    // before each decrement.
                    btnRegisterSend.setText(time + "s");
                    timer = new Timer();
                    timerTask = new TimerTask() {

                        @Override
                        public void run() {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            time--;
                        }
                    };
                    timer.schedule(timerTask, 1000, 1000);

                } else {
                    btnRegisterSend.setEnabled(true);
                }

            } else {
                // No code was sent, so the user may ask again.
                btnRegisterSend.setEnabled(true);
            }
        }
    }

    /**
     * 判断手机是否在服务器中存在的异步.
     */
    private class CheckLoginNameOrEmailAsynTask extends AsyncTask<String, Integer, String> {


        @Override
        protected String doInBackground(String... params) {
            emailDAL = new CheckLoginNameOrEmailDAL();

            return emailDAL.getResult(phone, "", "0");
        }

        @Override
        protected void onPostExecute(String result) {

            // Only SUCCESS from this check starts the SMS task; ERROR_1003 shows the
            // Register_Toast_subsist message and re-enables the button. The dialog is dismissed
            // here even when the SMS task has just started, so that task runs without it.
            if (!result.equals("NetworkError")) {
                if (emailDAL.returnstate().equals(Constant.SUCCESS)) {
                    sendSMSCodeAsynTask = new SendSMSCodeAsynTask();
                    sendSMSCodeAsynTask.execute();

                } else if (emailDAL.returnstate().equals(Constant.ERROR_1003)) {
                    Tools.ToastMessage(getActivity(), R.string.Register_Toast_subsist);
                    btnRegisterSend.setEnabled(true);
                }
            } else {
                // The check did not run, so the user may send again.
                btnRegisterSend.setEnabled(true);
            }
            dissmissProgressDialog();
        }

    }


}
