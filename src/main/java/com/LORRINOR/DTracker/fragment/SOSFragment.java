/*
 * Shows and edits a device's SOS settings: a centre number and up to three SOS numbers. On setup
 * it queries the stored centre value, and that query's answer starts a second query for the SOS
 * numbers; the isFirst flag tells the two answers apart. Pressing the confirm icon sends the
 * centre number first, and that send's answer sends the three numbers as one comma-joined value.
 * Only the second answer closes the dialog and shows the online or offline toast. Both tasks read
 * DeviceID from shared preferences, so it must hold a number before this fragment opens.
 */
package com.LORRINOR.DTracker.fragment;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.LORRINOR.DTracker.R;
import com.LORRINOR.DTracker.base.BaseFragment;
import com.LORRINOR.DTracker.logic.GetSendCommandValueDAL;
import com.LORRINOR.DTracker.logic.SendCommandDAL;
import com.LORRINOR.DTracker.utils.Constant;
import com.LORRINOR.DTracker.utils.MyApplication;
import com.LORRINOR.DTracker.utils.Tools;

/**
 * SOS
 */

public class SOSFragment extends BaseFragment {


    @BindView(R.id.iv_title_right)
    ImageView ivTitleRight;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_sos_centrality)
    EditText etSosCentrality;
    @BindView(R.id.et_sos_number_1)
    EditText etSosNumber1;
    @BindView(R.id.et_sos_number_2)
    EditText etSosNumber2;
    @BindView(R.id.et_sos_number_3)
    EditText etSosNumber3;
    private SharedPreferences sp;
    private boolean edit;
    /**
     * Copied from the fields on confirm and read later by the centre send's answer to build the
     * second command.
     */
    private String number1, number2, number3;
    /**
     * True until the centre query's answer arrives. It decides whether an answer fills the centre
     * field or the SOS number fields.
     */
    private boolean isFirst = true;
    private SendCommandAsyncTask sendCommandAsyncTask;
    private SendCommandDAL sendCommandDAL;
    private GetSendCommandValueAsyncTask getSendCommandValueAsyncTask;
    private GetSendCommandValueDAL getSendCommandValueDAL;
    /**
     * Holds the last value returned by the query task, or "1,0" when the server answers
     * ERROR_1013.
     */
    private String CmdValue;

    public static SOSFragment newInstance() {
        return new SOSFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sos_fragement;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // The dialog stays up across both chained queries. It is closed by the second answer or by
        // a network error.
        showDialog();
        sp = MyApplication.getSp();

        tvTitle.setText(getActivity().getResources().getString(R.string.SOS_title));

        ivTitleRight.setVisibility(View.VISIBLE);
        ivTitleRight.setImageResource(R.drawable.ok);

        getSendCommandValueAsyncTask = new GetSendCommandValueAsyncTask();
        // Only the centre value is asked for here; the SOS query is started from this task's
        // answer.
        getSendCommandValueAsyncTask.execute(Constant.SOSCenter);

    }

    @OnClick({R.id.iv_title_back, R.id.iv_title_right})
    public void onClick(View view) {
        switch (view.getId()) {


            case R.id.iv_title_back:
                removeFragment();
                break;

            case R.id.iv_title_right:
                showDialog();
                edit = true;

                // The centre value stays local, while the numbers are kept in fields because they
                // are needed after the first send returns.
                String centrality = etSosCentrality.getText().toString().trim();
                number1 = etSosNumber1.getText().toString().trim();
                number2 = etSosNumber2.getText().toString().trim();
                number3 = etSosNumber3.getText().toString().trim();

                sendCommandAsyncTask = new SendCommandAsyncTask();
                // strings[0] is the value and strings[1] the command code. The centre number goes
                // first; its answer sends the three SOS numbers.
                sendCommandAsyncTask.execute(centrality, Constant.SOSCenter);

                break;
        }
    }

    /**
     * SOS
     */
    private class SendCommandAsyncTask extends AsyncTask<String, Integer, String> {
        private String cmdType;

        @Override
        protected String doInBackground(String... strings) {
            // Saved so that onPostExecute knows which of the two chained sends just finished.
            cmdType = strings[1];
            sendCommandDAL = new SendCommandDAL();
            // DeviceID must hold a number, since Integer.valueOf parses it. The server's reply
            // string goes to onPostExecute.
            return sendCommandDAL.sendCommand(sp.getString("SerialNumber", ""), Integer.valueOf(sp.getString("DeviceID", "")), strings[1], strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            // The centre send's result is not checked; the SOS send follows either way.
            if (cmdType.equals(Constant.SOSCenter)) {
                sendCommandAsyncTask = new SendCommandAsyncTask();
                // Empty fields still add a comma, for example "111,222,".
                sendCommandAsyncTask.execute(number1 + "," + number2 + "," + number3, Constant.SOS);
                return;
            }
            dissmissProgressDialog();
            // When the reply is "NetworkError", the dialog is closed and no toast is shown.
            if (!s.equals("NetworkError")) {


                // The second send's state decides the toast: SUCCESS shows the online message, and
                // any other state shows the offline one.
                if (sendCommandDAL.returnstate().equals(Constant.SUCCESS)) {

                    Tools.ToastMessage(getActivity(), R.string.Toast_Online);

                } else {
                    Tools.ToastMessage(getActivity(), R.string.Toast_Offline);
                }

            }
        }


    }


    /**
     * 查询SOS
     */
    private class GetSendCommandValueAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            getSendCommandValueDAL = new GetSendCommandValueDAL();
            // strings[0] is the command code; the stored value is read afterwards from the DAL as
            // a comma-separated string.
            return getSendCommandValueDAL.getSendCommandValue(Integer.valueOf(sp.getString("DeviceID", "")), strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            // After "NetworkError" nothing below runs, so the second query is not started and
            // the progress dialog is closed.
            if (!s.equals("NetworkError")) {

                if (getSendCommandValueDAL.returnstate().equals(Constant.SUCCESS)) {
                    CmdValue = getSendCommandValueDAL.returnCommandValue();


                    // Example: "111,222," splits into ["111","222"], because split drops trailing
                    // empty strings. Only the first two number fields are then filled, and the
                    // third keeps its text.
                    String[] values = CmdValue.split(",");
                    if (!isFirst) {

                        // Four or more parts match no case and leave all three fields unchanged.
                        switch (values.length) {
                            case 1:
                                etSosNumber1.setText(values[0]);
                                break;
                            case 2:
                                etSosNumber1.setText(values[0]);
                                etSosNumber2.setText(values[1]);
                                break;
                            case 3:
                                etSosNumber1.setText(values[0]);
                                etSosNumber2.setText(values[1]);
                                etSosNumber3.setText(values[2]);
                                break;
                        }
                    } else {

                        // For the centre query only the first part is used, and the cursor is
                        // placed at its end.
                        etSosCentrality.setText(values[0]);
                        etSosCentrality.setSelection(values[0].length());
                    }
                } else if (getSendCommandValueDAL.returnstate().equals(Constant.ERROR_1013)) {

                    // On ERROR_1013 no field is filled; only CmdValue is set.
                    CmdValue = "1,0";
                }
                // The first answer starts the SOS query and clears isFirst, so the chain stops
                // after two queries.
                if (isFirst) {

                    getSendCommandValueAsyncTask = new GetSendCommandValueAsyncTask();
                    getSendCommandValueAsyncTask.execute(Constant.SOS);
                    isFirst = false;
                } else {
                    dissmissProgressDialog();
                }

            } else {
                dissmissProgressDialog();
            }
        }
    }
}
