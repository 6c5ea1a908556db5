/*
 * Loads the device's geofence list in the background and shows it in a swipe-menu list, with a
 * placeholder panel when the list is empty. A row tap opens AddGeofenceFragment with that geofence
 * serialized as JSON, and the add controls open it with null. Swiping a row and confirming the
 * dialog runs a delete task, which reloads the list when the server reports success. The field bin
 * holds the last loaded result, and both click paths index into it by adapter position. Each
 * task's onPostExecute closes the progress dialog opened before it started.
 */
package com.LORRINOR.DTracker.fragment;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.LORRINOR.DTracker.R;
import com.LORRINOR.DTracker.adapter.GeofenceAdapter;
import com.LORRINOR.DTracker.base.BaseFragment;
import com.LORRINOR.DTracker.bin.GetGeofenceListBin;
import com.LORRINOR.DTracker.logic.DeletedGeofenceDAL;
import com.LORRINOR.DTracker.logic.GetGeofenceListDAL;
import com.LORRINOR.DTracker.utils.Constant;
import com.LORRINOR.DTracker.utils.MikyouCommonDialog2;
import com.LORRINOR.DTracker.utils.MyApplication;
import com.LORRINOR.DTracker.utils.OnItemClickListener;
import com.LORRINOR.DTracker.utils.Tools;
import com.google.gson.Gson;
import com.yanzhenjie.recyclerview.swipe.Closeable;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.zhy.android.percent.support.PercentLinearLayout;

public class GeofenceFragment extends BaseFragment implements OnItemClickListener {


    @BindView(R.id.iv_title_right)
    ImageView ivTitleRight;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_print)
    ImageView ivPrint;
    @BindView(R.id.tv_add_content)
    TextView tvAddContent;
    @BindView(R.id.ll_add)
    PercentLinearLayout llAdd;
    @BindView(R.id.smRecyclerView)
    SwipeMenuRecyclerView smRecyclerView;
    private SharedPreferences sp;
    /**
     * Every row gets one right-side delete item, whatever its viewType, with a transparent
     * background and a width of 100.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {

        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu,
                                 int viewType) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity())
                    .setImage(R.drawable.item_delete)
                    .setBackgroundColor(Color.parseColor("#00000000")).setWidth(100)
                    .setHeight(LayoutParams.MATCH_PARENT);
            swipeRightMenu.addMenuItem(deleteItem);// Add menu items to the right
        }
    };

    private OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener() {


        // adapterPosition indexes bin.geofences because the adapter in GetGeofenceListAsycnTask is
        // built directly on that list.
        public void onItemClick(Closeable closeable, final int adapterPosition, int menuPosition, int direction) {
            closeable.smoothCloseMenu();// Close menu
            // The ID is read before the dialog opens and kept final so the positive-button
            // callback can pass it to the delete task.
            final String geofenceID = bin.geofences.get(adapterPosition).GeofenceID;

            MikyouCommonDialog2 mikyouCommonDialog2 = new MikyouCommonDialog2(getActivity(), getActivity().getResources().getString(R.string.Communication_dialog_delete), getActivity().getResources().getString(R.string.Communication_dialog_delete_title));
            mikyouCommonDialog2.setOnDiaLogListener(new MikyouCommonDialog2.OnDialogListener() {
                @Override
                public void dialogPositiveListener(View view, DialogInterface dialog, int which) {
                    // The progress dialog opened here is closed in
                    // DeletedGeofenceAsyncTask.onPostExecute, whatever the result.
                    showDialog();
                    deletedGeofenceAsyncTask = new DeletedGeofenceAsyncTask();
                    deletedGeofenceAsyncTask.execute(geofenceID);
                    dialog.dismiss();
                }

                // Declining leaves the list and the server unchanged.
                @Override
                public void dialogNegativeListener(View view, DialogInterface dialog, int which) {


                }
            }).showDialog();
        }
    };
    private GetGeofenceListAsycnTask getGeofenceListAsycnTask;
    private GetGeofenceListDAL getGeofenceListDAL;
    private GetGeofenceListBin bin;
    private GeofenceAdapter adapter;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // The progress dialog covers the initial load and is closed in
        // GetGeofenceListAsycnTask.onPostExecute.
        showDialog();
        tvTitle.setText(getActivity().getResources().getString(R.string.Geofence_title));
        ivTitleRight.setVisibility(View.VISIBLE);
        ivTitleRight.setImageResource(R.drawable.add);
        // The placeholder text and image are set up front, so llAdd only needs its visibility
        // changed once the list arrives.
        tvAddContent.setText(getActivity().getResources().getString(R.string.Geofence_add_text));
        ivPrint.setImageResource(R.drawable.geofence_void);

        sp = MyApplication.getSp();
        getGeofenceListAsycnTask = new GetGeofenceListAsycnTask();
        getGeofenceListAsycnTask.execute();


    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_warning_message;
    }


    public static GeofenceFragment newInstance() {
        return new GeofenceFragment();
    }


    /**
     * Both add controls pass null, where a row tap passes the geofence JSON instead.
     */
    @OnClick({R.id.iv_title_back, R.id.iv_title_right, R.id.btn_add})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back:
                removeFragment();
                break;
            case R.id.iv_title_right:
                addFragment(AddGeofenceFragment.newInstance(null));
                break;
            case R.id.btn_add:
                addFragment(AddGeofenceFragment.newInstance(null));
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        // Gson serializes the tapped entry from bin, so the editor receives the data from the last
        // successful load.
        String json = new Gson().toJson(bin.geofences.get(position));

        addFragment(AddGeofenceFragment.newInstance(json));
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private DeletedGeofenceAsyncTask deletedGeofenceAsyncTask;

    private class DeletedGeofenceAsyncTask extends AsyncTask<String, Integer, String> {
        private DeletedGeofenceDAL deletedGeofenceDAL;

        @Override
        protected String doInBackground(String... params) {
            deletedGeofenceDAL = new DeletedGeofenceDAL();
            // params[0] is the GeofenceID string, and parseInt throws if it is not a plain
            // integer.
            return deletedGeofenceDAL.deletedGeofence(Integer.parseInt(params[0]));
        }

        @Override
        protected void onPostExecute(String s) {
            // "NetworkError" means no server answer. Any other result is judged by returnstate,
            // and only Constant.SUCCESS triggers the toast and reload.
            if (!s.equals("NetworkError")) {
                if (deletedGeofenceDAL.returnstate().equals(Constant.SUCCESS)) {
                    Tools.ToastMessage(getActivity(), R.string.WarningMessage_delete);
                    // Reloading from the server, instead of removing the row locally, keeps bin
                    // and the adapter in step with the stored list.
                    getGeofenceListAsycnTask = new GetGeofenceListAsycnTask();
                    getGeofenceListAsycnTask.execute();
                }

            }
            dissmissProgressDialog();

        }
    }

    private class GetGeofenceListAsycnTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            getGeofenceListDAL = new GetGeofenceListDAL();
            // The device ID comes from shared preferences with "" as default, and parseInt throws
            // on that, so a DeviceID must be stored before this runs.
            return getGeofenceListDAL.getGeofenceList(Integer.parseInt(MyApplication.getSp().getString("DeviceID", "")));
        }

        @Override
        protected void onPostExecute(String s) {
            if (!s.equals("NetworkError")) {
                if (getGeofenceListDAL.returnstate().equals(Constant.SUCCESS)) {
                    bin = getGeofenceListDAL.returnResult();
                    // An empty list shows the add placeholder, and any other size hides it.
                    if (bin.geofences.size() == 0) {
                        llAdd.setVisibility(View.VISIBLE);
                    } else {
                        llAdd.setVisibility(View.GONE);
                    }
                    // Each successful load resets the layout manager, swipe menu and listeners,
                    // and builds a new adapter on the fresh list.
                    smRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    smRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
                    smRecyclerView.setSwipeMenuItemClickListener(menuItemClickListener);
                    adapter = new GeofenceAdapter(getActivity(), bin.geofences);
                    adapter.setOnItemClickListener(GeofenceFragment.this);
                    smRecyclerView.setAdapter(adapter);

                }
            }
            // This runs on every outcome, so a failed load still closes the progress dialog.
            dissmissProgressDialog();
        }
    }

}
