/*
 * Shows a tools screen for the device whose details sit in the shared preferences: a header with
 * an icon picked by DeviceType, the nickname and the phone number, and a two-page pager of tool
 * entries. Each entry either opens another activity or asks for confirmation in showDialog, whose
 * positive handler starts UnboundDeviceAsyncTask or SendCommandAsyncTask depending on the dialog
 * title. The shared progress dialog is shown before each task and dismissed in its onPostExecute.
 * The sound switch reads its state from the server into isSoundOpen at create time and again after
 * every send, and showSoundDialog presets its toggle from that value. onResume refreshes the
 * header on every resume after the first, and onDestroy cancels pending HTTP work on the shared
 * RequestMaster.
 */
package com.LORRINOR.DTracker.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.LORRINOR.DTracker.R;
import com.LORRINOR.DTracker.adapter.MyPagerAdapter;
import com.LORRINOR.DTracker.logic.SendCommandDAL;
import com.LORRINOR.DTracker.logic.UnboundDevicesDAL;
import com.LORRINOR.DTracker.net.HttpCallBack;
import com.LORRINOR.DTracker.net.RequestMaster;
import com.LORRINOR.DTracker.utils.Constant;
import com.LORRINOR.DTracker.utils.MikyouCommonDialog2;
import com.LORRINOR.DTracker.utils.MyApplication;
import com.LORRINOR.DTracker.utils.ProgressDialog;
import com.LORRINOR.DTracker.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ToolActivity extends AppCompatActivity {


	@BindView(R.id.tv_title)
	TextView tvTitle;
	@BindView(R.id.civ_tool_head)
	CircleImageView civToolHead;
	@BindView(R.id.tv_tool_name)
	TextView tvToolName;
	@BindView(R.id.tv_tool_number)
	TextView tvToolNumber;
	@BindView(R.id.vp_tool)
	ViewPager vpTool;
	@BindView(R.id.pll_tool_number)
	LinearLayout pllToolNumber;
	@BindView(R.id.pll_tool)
	LinearLayout pllTool;
	/**
	 * Pages of the pager in display order; its size sets how many dots setOvalLayout creates.
	 */
	private List<View> mViewList;
	/**
	 * Index of the page whose dot is white; onPageSelected reads it to grey the old dot before
	 * overwriting it.
	 */
	private int mCurPageIndex = 0;

	private UnboundDevicesDAL unboundDevicesDAL;
	private SendCommandDAL sendCommandDAL;
	private ProgressDialog dialog;
	private Context context;
	private SharedPreferences sp;
	/**
	 * Hold the last task started, replaced on each confirmation.
	 */
	private UnboundDeviceAsyncTask unboundDeviceAsyncTask;
	private SendCommandAsyncTask sendCommandAsyncTask;
	/**
	 * Value the sound dialog sends: written by the toggle listener and reset to isSoundOpen
	 * whenever the dialog opens.
	 */
	boolean isCheckSound = false;
	final RequestMaster requestMaster = RequestMaster.getInstance();
	/**
	 * Last switch state read by getSoundCommand; false after any failure, error or unreadable
	 * reply.
	 */
	private boolean isSoundOpen = false;
	
	/**
	 * Lets the first onResume skip the header refresh, since onCreate has just filled the header.
	 */
	private boolean isFirst = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_tool);
		// From API 21, the content is laid out behind the status and navigation bars, and both
		// bars are made transparent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			View decorView = getWindow().getDecorView();
			int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			decorView.setSystemUiVisibility(option);
			getWindow().setNavigationBarColor(Color.TRANSPARENT);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}
		ActionBar actionBar =getSupportActionBar();
		actionBar.hide();
		// Must run before any bound field such as tvTitle or civToolHead is used below.
		ButterKnife.bind(this);
		// This single progress dialog is reused by both tasks and by onResume.
		dialog = ProgressDialog
				.show(this, getResources().getString(R.string.Loading_content));
		context = this;
		sp = MyApplication.getSp();
		tvTitle.setText(getResources().getString(R.string.Tool_title));
		// DeviceType "1" gives the people icon and "2" the dog icon; any other value, including a
		// missing key read as "", gives the goods icon.
		if (sp.getString("DeviceType", "").equals("1")) {
			civToolHead.setImageResource(R.drawable.people_pressed);
		} else if (sp.getString("DeviceType", "").equals("2")) {
			civToolHead.setImageResource(R.drawable.home_dog);
		} else {
			civToolHead.setImageResource(R.drawable.goods_pressed);
		}
		tvToolName.setText(sp.getString("NickName", ""));
		tvToolNumber.setText(sp.getString("PhoneNum", ""));

		setView();

		// Fills isSoundOpen so the sound dialog can start with the device's current setting.
		getSoundCommand();
		dialog.dismiss();
	}

	/**
	 * Inflates the two pager pages and wires their entries. Navigation entries call
	 * Tools.startNewAcyivity, and command entries go through showDialog or showSoundDialog. The
	 * second page repeats the remote and time zone entries of the first.
	 */
	private void setView() {
		mViewList = new ArrayList<>();
		View tool_item_1 = LayoutInflater.from(this).inflate(
				R.layout.my_tool_item_1, null);
		tool_item_1.findViewById(R.id.tv_tool_sos).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Tools.startNewAcyivity(context, SOSActivity.class);
					}
				});
		tool_item_1.findViewById(R.id.tv_tool_safe).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Tools.startNewAcyivity(context, GeofenceActivity.class);
					}
				});

		tool_item_1.findViewById(R.id.tv_tool_location).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Tools.startNewAcyivity(context, LocationModelActivity.class);
					}
				});
		
		tool_item_1.findViewById(R.id.tv_tool_alarm_clock).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Tools.startNewAcyivity(context, AlarmClockActivty.class);
					}
				});
		
		tool_item_1.findViewById(R.id.tv_tool_InterferenceFree).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Tools.startNewAcyivity(context, InterferenceFreeActivity.class);
					}
				});
		tool_item_1.findViewById(R.id.tv_tool_remote).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Tools.startNewAcyivity(ToolActivity.this, VoiceReminderActivity.class);
					
					}
				});
		tool_item_1.findViewById(R.id.tv_tool_shut_down).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The title passed here is also the key showDialog uses to choose the
						// command, so it must match one of the titles checked there.
						showDialog(getResources().getString(R.string.Tool_shut_down),getResources().getString(R.string.ShutDown_dialog_content));
					}
				});
		tool_item_1.findViewById(R.id.tv_tool_restore).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialog(getResources().getString(R.string.Tool_restoreSet),getResources().getString(R.string.Restore_dialog_content));
					}
				});
		tool_item_1.findViewById(R.id.tv_tool_switch).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showSoundDialog();
					}
				});
		tool_item_1.findViewById(R.id.tv_tool_unbind).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						showDialog(getResources().getString(R.string.Tool_unbind),getResources().getString(R.string.Unbind_dialog_content));
						
						
					}
				});
		tool_item_1.findViewById(R.id.tv_tool_time_zone).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Tools.startNewAcyivity(ToolActivity.this, TimeZoneActivity.class);
					}
				});

		View tool_item_2 = LayoutInflater.from(this).inflate(
				R.layout.my_tool_item_2, null);
		tool_item_2.findViewById(R.id.tv_tool_reboot).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialog(getResources().getString(R.string.Tool_reboot),getResources().getString(R.string.Reboot_dialog_content));
					}
				});
		tool_item_2.findViewById(R.id.tv_tool_remote).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Tools.startNewAcyivity(ToolActivity.this, VoiceReminderActivity.class);
					}
				});

		tool_item_2.findViewById(R.id.tv_tool_time_zone).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Tools.startNewAcyivity(ToolActivity.this, TimeZoneActivity.class);
					}
				});

		// Adding order fixes the page indexes, 0 and 1, which the dots follow.
		mViewList.add(tool_item_1);
		mViewList.add(tool_item_2);
		vpTool.setAdapter(new MyPagerAdapter(mViewList));
		vpTool.setCurrentItem(mCurPageIndex);
		// Must run after mViewList is filled, because the number of dots comes from its size.
		setOvalLayout();
	}

	/**
	 * 设置圆点
	 */
	public void setOvalLayout() {

		// With no pages, no dots are drawn and no page listener is added.
		if (mViewList.size() > 0) {
			// Clears old dots so a repeated call does not append a second set.
			pllToolNumber.removeAllViews();
			for (int i = 0; i < mViewList.size(); i++) {
				pllToolNumber.addView(LayoutInflater.from(this).inflate(
						R.layout.vp_dot, pllToolNumber, false));
			}
			// Highlights the starting page; mCurPageIndex is 0 unless it was changed earlier.
			pllToolNumber.getChildAt(mCurPageIndex).findViewById(R.id.v_dot)
					.setBackgroundResource(R.drawable.shape_circle_white);
			vpTool.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// Example: swiping from page 0 to page 1 greys dot 0, whitens dot 1 and sets
					// mCurPageIndex to 1.
					pllToolNumber.getChildAt(mCurPageIndex)
							.findViewById(R.id.v_dot)
							.setBackgroundResource(R.drawable.shape_circle_gray);
					pllToolNumber.getChildAt(position)
							.findViewById(R.id.v_dot)
							.setBackgroundResource(R.drawable.shape_circle_white);
					mCurPageIndex = position;
				}

				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		}
	}

	/**
	 * Back closes the screen, and the head image opens DeviceInfoActivity; the header is refreshed
	 * from preferences in onResume on return.
	 */
	@OnClick({R.id.iv_title_back, R.id.civ_tool_head})
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_title_back:
			finish();
			break;
		case R.id.civ_tool_head:
			Tools.startNewAcyivity(this, DeviceInfoActivity.class);
			break;
		}
	}
	
	/**
	 * Shows a confirm dialog whose title is both the visible text and the action selector. A
	 * positive answer starts unbinding for Tool_unbind, or sends RESTORE, ShutDown or REBOOT for
	 * the restore, shut down and reboot titles.
	 */
	private void showDialog(final String title, String content) {
		MikyouCommonDialog2.OnDialogListener onDiaLogListener = new MikyouCommonDialog2.OnDialogListener() {
			@Override
			public void dialogPositiveListener(View view,
					DialogInterface dialogInterface, int which) {

				// Shown before the task starts; the task's onPostExecute dismisses it.
				dialog.show();

				if (title.equals(getResources().getString(R.string.Tool_unbind))) {
					unboundDeviceAsyncTask = new UnboundDeviceAsyncTask();
					unboundDeviceAsyncTask.execute();

				} else if (title.equals(getResources().getString(R.string.Tool_restoreSet))) {
					sendCommandAsyncTask = new SendCommandAsyncTask();
					// The title goes in as strings[0] and the command type as strings[1] of
					// doInBackground.
					sendCommandAsyncTask.execute(title, Constant.RESTORE);
				} else if (title.equals(getResources().getString(R.string.Tool_shut_down))) {
					sendCommandAsyncTask = new SendCommandAsyncTask();
					sendCommandAsyncTask.execute(title, Constant.ShutDown);
				} else if (title.equals(getResources().getString(R.string.Tool_reboot))) {
					sendCommandAsyncTask = new SendCommandAsyncTask();
					sendCommandAsyncTask.execute(title, Constant.REBOOT);
				}
				dialogInterface.dismiss();
			}

			@Override
			public void dialogNegativeListener(View view,
					DialogInterface dialogInterface, int which) {
			}
		};
		MikyouCommonDialog2 mikyouCommonDialog2 = new MikyouCommonDialog2(
				this, content, title)
				.setOnDiaLogListener(onDiaLogListener);
		mikyouCommonDialog2.showDialog();
	}

	/**
	 * Unbinds the device off the UI thread using userID, DeviceID and SerialNumber from
	 * preferences.
	 */
	private class UnboundDeviceAsyncTask extends AsyncTask<String, Integer, String> {



		@Override
		protected String doInBackground(String... strings) {
			// Kept in the field so onPostExecute can read returnstate from the same instance.
			unboundDevicesDAL = new UnboundDevicesDAL();
			// userID defaults to -1 when absent, and DeviceID is stored as a string and parsed to
			// an int here.
			return unboundDevicesDAL.unboundDevice(sp.getInt("userID", -1),
					Integer.valueOf(sp.getString("DeviceID", "")),
					sp.getString("SerialNumber", ""));
		}

		@Override
		protected void onPostExecute(String s) {
			// "NetworkError" skips the state check. A SUCCESS state resets setType to 0, shows the
			// unbind toast and closes this screen.
			if (!s.equals("NetworkError")) {
				if (unboundDevicesDAL.returnstate().equals(Constant.SUCCESS)) {
					sp.edit().putInt("setType", 0).apply();
					Tools.ToastMessage(ToolActivity.this,
							R.string.Unbind_toast);
					finish();
				}
			}
			// Reached on every path, so the progress dialog shown in showDialog is always closed.
			dialog.dismiss();
		}
	}

	private class SendCommandAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... strings) {
			// strings[1] is the command type; strings[0], the title, picks the command value.
			String CmdType = strings[1];
			String CmdValue = "";
			if (strings[0].equals(getResources().getString(R.string.Tool_restore))) {
				CmdValue = "";
			} else if (strings[0].equals(getResources().getString(R.string.Tool_shut_down))) {
				CmdValue = "";
			} else if (strings[0].equals(getResources().getString(R.string.Tool_remote))) {
				// The remote title reads a third argument as the value; the other matched titles,
				// and any unmatched one, send "".
				CmdValue = strings[2];
			} else if (strings[0].equals(getResources().getString(R.string.Tool_reboot))) {
				CmdValue = "";
			}

			sendCommandDAL = new SendCommandDAL();
			return sendCommandDAL.sendCommand(sp.getString("SerialNumber", ""),
					Integer.valueOf(sp.getString("DeviceID", "")), CmdType,
					CmdValue);
		}

		@Override
		protected void onPostExecute(String s) {
			// SUCCESS toasts online and ERROR_1012 toasts offline; any other state or
			// "NetworkError" shows no toast.
			if (!s.equals("NetworkError")) {
				if (sendCommandDAL.returnstate().equals(Constant.SUCCESS)) {
					Tools.ToastMessage(ToolActivity.this, R.string.Toast_Online);
				} else if (sendCommandDAL.returnstate().equals(
						Constant.ERROR_1012)) {
					Tools.ToastMessage(ToolActivity.this, R.string.Toast_Offline);
				}
			}
			dialog.dismiss();
		}
	}
	
	private void showSoundDialog(){
		// The builder's EditText view is only a placeholder. The dialog is shown first so its
		// window exists, and setContentView then swaps in the custom layout.
		final AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.Dialog);
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_normal_layout, null);
		TextView tv_title = (TextView)v.findViewById(R.id.title);
		TextView tv_content = (TextView)v.findViewById(R.id.message);
		ToggleButton mTogBtn = (ToggleButton)v.findViewById(R.id.mTogBtn);
		final Button negativeButton = (Button) v.findViewById(R.id.negativeButton);
		final Button positiveButton = (Button) v.findViewById(R.id.positiveButton);
		
		tv_title.setText(R.string.Tool_switch);
		tv_content.setText(R.string.Sound_dialog_content);
		negativeButton.setText(R.string.Dialog_cancel);
		positiveButton.setText(R.string.Dialog_ok);
		mTogBtn.setVisibility(View.VISIBLE);
		
		builder.setView(new EditText(context));
		final AlertDialog dialog = builder.show();
		dialog.getWindow().setContentView(v);
		
		mTogBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isCheckSound = isChecked;
			}
		});
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends isCheckSound as it stands at this point, either from the toggle or from
				// the reset below.
				dialog.dismiss();
				sendSoundCommand();
			}
		});
		// The listener is already attached, so when isSoundOpen is true this call also sets
		// isCheckSound through it.
		mTogBtn.setChecked(isSoundOpen);
		// No change calls no listener: the state left by a cancelled dialog must not be sent.
		isCheckSound = isSoundOpen;
	}
	
	/**
	 * Posts command type D017 to SendCommand with CmdValue "1" when isCheckSound is true and "0"
	 * otherwise. A success toasts online and a failure toasts offline, and onComplete re-reads the
	 * state so isSoundOpen follows the server.
	 */
	private void sendSoundCommand(){
		Map<String,String> params = new HashMap<String,String>();
		params.put("Serialnumber",sp.getString("SerialNumber", ""));
		params.put("DeviceID", sp.getString("DeviceID", ""));
		params.put("CmdType","D017");
		if(isCheckSound){
			params.put("CmdValue", "1");
		}else{
			params.put("CmdValue","0");
		}
		requestMaster.doPost("SendCommand", "SendCommandResult", params, new HttpCallBack(){

			@Override
			public void onStart() {
				
			}

			@Override
			public void onSuccess(String result) {
				Tools.ToastMessage(ToolActivity.this, R.string.Toast_Online);
			}

			@Override
			public void onFail(String result) {
				Tools.ToastMessage(ToolActivity.this, R.string.Toast_Offline);
			}

			@Override
			public void onError(String errorInfo) {
				
			}

			@Override
			public void onComplete() {
				getSoundCommand();
			}
		});
	}
	
	/**
	 * Asks GetSendCommandValue for the D017 value of the current DeviceID and stores the result in
	 * isSoundOpen.
	 */
	private void getSoundCommand(){
		Map<String,String> params = new HashMap<String,String>();
		params.put("DeviceID", sp.getString("DeviceID", ""));
		params.put("CmdType","D017");
		
		requestMaster.doPost("GetSendCommandValue", "GetSendCommandValueResult", params, new HttpCallBack(){

			@Override
			public void onStart() {
				
			}

			@Override
			public void onSuccess(String result) {
				try {
					// Example: {"CommandValue":"1"} sets true, while {"CommandValue":"0"} sets
					// false. A reply without the key makes getString throw, and the catch sets
					// false.
					JSONObject resultSet = new JSONObject(result);
					String mResult = resultSet.getString("CommandValue");
					if(mResult != null && mResult.equals("1")){
						isSoundOpen = true;
					}else{
						isSoundOpen = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					isSoundOpen = false;
				}
			}

			@Override
			public void onFail(String result) {
				isSoundOpen = false;
			}

			@Override
			public void onError(String errorInfo) {
				isSoundOpen = false;
			}

			@Override
			public void onComplete() {
				
			}
		});
	}
	@Override 
	protected void onResume() {
	    super.onResume();
	    // Reports the resume to the analytics agent; onPause reports the matching pause.
	    MobclickAgent.onResume(this);
	    // Later resumes re-read icon, nickname and phone number from preferences, so values stored
	    // while away are shown.
	    if(!isFirst){
	    	dialog.show();
	    	if (sp.getString("DeviceType", "").equals("1")) {
				civToolHead.setImageResource(R.drawable.people_pressed);
			} else if (sp.getString("DeviceType", "").equals("2")) {
				civToolHead.setImageResource(R.drawable.home_dog);
			} else {
				civToolHead.setImageResource(R.drawable.goods_pressed);
			}
			tvToolName.setText(sp.getString("NickName", ""));
			tvToolNumber.setText(sp.getString("PhoneNum", ""));
			dialog.dismiss();
	    }else{
	    	isFirst = false;
	    }
	}
	@Override
	protected void onPause() {
	    super.onPause(); 
	    MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Asks the shared RequestMaster to cancel its HTTP requests when the screen is destroyed.
		requestMaster.cancelHttp();
	}
}
