/*
 * Shows the About screen with a title and the installed app version, and closes itself when the
 * back icon is tapped. getVersion reads the installed version name from the package manager, and
 * compareVersion orders two dotted numeric version strings. An inner AsyncTask fetches a version
 * through GetDTrackVersionDAL in the background and, on success, compares it with the installed
 * one using compareVersion.
 */
package com.LORRINOR.DTracker.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.LORRINOR.DTracker.R;
import com.LORRINOR.DTracker.base.BaseFragment;
import com.LORRINOR.DTracker.logic.GetDTrackVersionDAL;
import com.LORRINOR.DTracker.utils.Constant;

public class AboutFragment extends BaseFragment {

    /**
     * The view with id iv_logo is bound here and used as the text view that shows the version.
     */
    @BindView(R.id.iv_logo)
    TextView tvAboutVersionNumber;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * Created in doInBackground and read again in onPostExecute, so the task's background and UI
     * steps share the DAL through this field.
     */
    private GetDTrackVersionDAL getDTrackVersionDAL;
    /**
     * Version string returned by the server, set only after a successful fetch; distinct from the
     * local of the same name in getVersion.
     */
    private String version;

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        tvTitle.setText(getActivity().getResources().getString(R.string.About_title));
        // Shows the version label text followed by the installed version name from getVersion.
        tvAboutVersionNumber.setText(getActivity().getResources().getString(R.string.About_version) + getVersion());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.about_fragment;
    }

    @OnClick(R.id.iv_title_back)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_back:
                removeFragment();
                break;
        }
    }

    /**
     * Fetches a version off the UI thread, then handles the reply on the UI thread in
     * onPostExecute.
     */
    class GetDTrackerVersionAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            getDTrackVersionDAL = new GetDTrackVersionDAL();
            return getDTrackVersionDAL.getDTrackerVersion();
        }

        @Override
        protected void onPostExecute(String s) {
            // The server version is read only when s is not the string NetworkError and the DAL
            // state equals Constant.SUCCESS.
            if (!s.equals("NetworkError")) {
                if (getDTrackVersionDAL.returnstate().equals(Constant.SUCCESS)) {
                    version = getDTrackVersionDAL.returnResult();
                    // compareVersion returns 0, 1 or -1, so the inner test tells an installed
                    // version above the server's from one below it.
                    if (compareVersion(getVersion(), version) != 0) {
                        if (compareVersion(getVersion(), version) == 1) {

                        } else {

                        }
                    } else {

                    }
                }
            } else {

            }
        }
    }


    /**
     * 获取当前版本号方法
     *
     * @return
     */
    public String getVersion() {
        // This local shadows the field of the same name; it stays null when the package lookup
        // throws, and the exception is only printed.
        String version = null;
        PackageManager manager = null;
        try {
            manager = getActivity().getPackageManager();
            // Flags 0 asks for the basic package info, which includes versionName, the readable
            // version string.
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 服务器版本与当前版本比较方法
     *
     * @param v1
     * @param v2
     * @return0代表相等，1代表version1大于version2，-1代表version1小于version2
     */
    public static int compareVersion(String v1, String v2) {
        // Equal strings return 0 at once without any parsing; v1 and v2 must be non-null.
        if (v1.equals(v2)) {
            return 0;
        }
        // Splits on literal dots; each part must be a decimal integer, because Integer.parseInt
        // throws otherwise, as on the part 0-beta of 1.0-beta.
        String[] version1Array = v1.split("\\.");
        String[] version2Array = v2.split("\\.");
        int index = 0;
        // 获取最小长度值
        int minLen = Math.min(version1Array.length, version2Array.length);
        // diff keeps the difference of the last compared pair; the loop stops at the first unequal
        // pair or at the end of the shorter array, so for 1.10 and 1.9 it stops at 10 minus 9,
        // which is 1.
        int diff = 0;
        // 循环判断每位的大小
        while (index < minLen
                && (diff = Integer.parseInt(version1Array[index])
                - Integer.parseInt(version2Array[index])) == 0) {
            index++;
        }
        if (diff == 0) {
            for (int i = index; i < version1Array.length; i++) {
                if (Integer.parseInt(version1Array[i]) > 0) {
                    return 1;
                }
            }

            for (int i = index; i < version2Array.length; i++) {
                if (Integer.parseInt(version2Array[i]) > 0) {
                    return -1;
                }
            }
            return 0;
        } else {
            // Parts compare as numbers, not text, and only the sign of diff counts, so 1.10 is
            // above 1.9 and a gap of 7 still gives 1.
            return diff > 0 ? 1 : -1;
        }
    }
}
