/*
 * Shows alarm-clock entries held as comma-separated strings, each with a time, a set of weekdays
 * and an on/off switch. When a switch is flipped, it sends the whole alarm list back to the
 * device. onBindViewHolder parses the row's string, formats the time, builds the day text in the
 * shared stringBuffer, and then attaches a switch listener. The listener rebuilds every entry,
 * joined by "@", with only the toggled entry's flag changed, and passes the result to
 * SendCommandAsyncTask, which sends it as an AlarmClock command. Whatever the outcome, the task
 * then calls the fragment's getAlarm().
 */
package com.LORRINOR.DTracker.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.LORRINOR.DTracker.R;
import com.LORRINOR.DTracker.fragment.AlarmClockFragment;
import com.LORRINOR.DTracker.logic.SendCommandDAL;
import com.LORRINOR.DTracker.utils.Constant;
import com.LORRINOR.DTracker.utils.MyApplication;
import com.LORRINOR.DTracker.utils.OnItemClickListener;
import com.LORRINOR.DTracker.utils.Tools;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.List;

public class AlarmClockAdapter extends SwipeMenuAdapter<AlarmClockAdapter.AlarmClockViewHolder> {

    private Context context;
    private List<String> CmdValues;
    /**
     * Scratch buffer shared by all rows for the day text. It is emptied at the start of each
     * bind's day loop and swapped for a new buffer whenever a switch is toggled.
     */
    private StringBuffer stringBuffer;
    private SharedPreferences sp;
    private SendCommandDAL sendCommandDAL;
    private SendCommandAsyncTask sendCommandAsyncTask;
    private AlarmClockFragment fragment;

    /**
     * CmdValues is stored as given, not copied, so later changes the caller makes to that list
     * show once the adapter is notified.
     */
    public AlarmClockAdapter(AlarmClockFragment fragment,Context context, List<String> CmdValues) {
        this.fragment = fragment;
        this.context = context;
        this.CmdValues = CmdValues;
        stringBuffer = new StringBuffer();
        sp = MyApplication.getSp();
    }


    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.alarm_clock_fragment_item, parent, false);
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public AlarmClockViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new AlarmClockViewHolder(realContentView);
    }


    @Override
    public void onBindViewHolder(AlarmClockViewHolder holder, final int position) {
        // The row's record string; both the display and the command rebuilt on toggle come from
        // it.
        final String s = CmdValues.get(position);
        holder.setOnItemClickListener(mOnItemClickListener);
        final String[] split = s.split(",");
        String[] day;
        // Any parse failure ends binding for that row silently, and the switch listener is then
        // not attached. A recycled row's old listener is dropped first, so setting this row's
        // state sends nothing.
        holder.swith_alarm_clock_item.setOnCheckedChangeListener(null);
        try {
            if(position==0){
                // Records at position 0 carry five comma-separated fields (time at index 2, days
                // at 3, on/off flag at 4), while all other rows carry three (time, days, flag).
                // The time is four digits shown as "HH:MM", e.g. "0730" becomes "07:30". Digits
                // are read from indices 1 to 4 and the day loop skips index 0, the space put first.
                String[] time = (" " + split[2]).split("");
                holder.tv_item_time.setText(time[1]+time[2]+":"+time[3]+time[4]);
                day = (" " + split[3]).split("");
                if(split[4].equals("1")){
                    holder.swith_alarm_clock_item.setChecked(true);
                }else{
                    holder.swith_alarm_clock_item.setChecked(false);
                }
            }else{
                String[] time = (" " + split[0]).split("");
                holder.tv_item_time.setText(time[1]+time[2]+":"+time[3]+time[4]);
                day = (" " + split[1]).split("");
                if(split[2].equals("1")){
                    holder.swith_alarm_clock_item.setChecked(true);
                }else{
                    holder.swith_alarm_clock_item.setChecked(false);
                }
            }
            // Emptied first because every row reuses the same buffer.
            stringBuffer.delete(0,stringBuffer.length());
            // Each day character 1 to 7 appends the matching weekday string, and any other
            // character adds nothing. For days "135", the buffer gets the strings for one, three
            // and five, in that order.
            for (int j = 0; j < day.length; j++) {
                if(j>0){
                    if(day[j].equals("1")){
                        stringBuffer.append(context.getResources().getString(R.string.InterferenceFreeSettings_one));
                    }else if(day[j].equals("2")){
                        stringBuffer.append(context.getResources().getString(R.string.InterferenceFreeSettings_two));
                    }else if(day[j].equals("3")){
                        stringBuffer.append(context.getResources().getString(R.string.InterferenceFreeSettings_three));
                    }else if(day[j].equals("4")){
                        stringBuffer.append(context.getResources().getString(R.string.InterferenceFreeSettings_four));
                    }else if(day[j].equals("5")){
                        stringBuffer.append(context.getResources().getString(R.string.InterferenceFreeSettings_five));
                    }else if(day[j].equals("6")){
                        stringBuffer.append(context.getResources().getString(R.string.InterferenceFreeSettings_six));
                    }else if(day[j].equals("7")){
                        stringBuffer.append(context.getResources().getString(R.string.InterferenceFreeSettings_seven));
                    }
                }
            }

        // A buffer of exactly 21 characters is shown as the daily text instead of the list, so
        // this test depends on the lengths of the weekday strings.
        if(stringBuffer.length()==21){
            holder.tv_item_day.setText(context.getResources().getString(R.string.InterferenceFreeSettings_daily));
        }else{
            //去除最后一个,
            if(stringBuffer.length()>0){
                stringBuffer.deleteCharAt(stringBuffer.length()-1);
            }
            holder.tv_item_day.setText(stringBuffer.toString());
        }
            // Captures position and the bind-time split, so a toggle rebuilds this row from the
            // record as it was when bound.
            holder.swith_alarm_clock_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    stringBuffer = new StringBuffer();
                    // Walks every entry. The toggled one is rebuilt with its flag taken from
                    // isChecked, and the others are copied unchanged, each followed by "@". For
                    // entries "a,b,0730,12345,1" and "0800,67,0", switching row 1 on gives
                    // "a,b,0730,12345,1@0800,67,1@" before the trim.
                    for (int i = 0; i < CmdValues.size(); i++) {
                        if(i==position){
                            if(position==0){
                                String[] split1 = CmdValues.get(i).split(",");
                                if(isChecked){
                                    // Row 0 keeps its first four fields and swaps only the fifth,
                                    // the flag; other rows keep two fields and swap the third.
                                    stringBuffer.append(split[0]+","+split[1]+","+split[2]+","+split[3]+","+"1"+"@");
                                }else{
                                    stringBuffer.append(split[0]+","+split[1]+","+split[2]+","+split[3]+","+"0"+"@");
                                }
                            }else {
                                String[] split1 = CmdValues.get(i).split(",");
                                if(isChecked){
                                    stringBuffer.append(split[0]+","+split[1]+","+"1"+"@");
                                }else {
                                    stringBuffer.append(split[0]+","+split[1]+","+"0"+"@");
                                }
                            }
                        }else{
                            stringBuffer.append(CmdValues.get(i)+"@");
                        }
                    }
                    // Drops the trailing "@" so that separators appear only between entries.
                    stringBuffer.replace(stringBuffer.length()-1,stringBuffer.length(),"");
                    sendCommandAsyncTask = new SendCommandAsyncTask();
                    // Each toggle starts its own task; the field only keeps the most recent one.
                    sendCommandAsyncTask.execute(stringBuffer.toString());
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return CmdValues == null ? 0 : CmdValues.size();
    }

    /**
     * A tap anywhere on the row forwards the adapter position to the listener set through the
     * adapter, if there is one.
     */
    public class AlarmClockViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        OnItemClickListener mOnItemClickListener;
        TextView tv_item_time,tv_item_day;
        Switch swith_alarm_clock_item;
        public AlarmClockViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            tv_item_time = (TextView) itemView.findViewById(R.id.tv_item_time);
            tv_item_day = (TextView) itemView.findViewById(R.id.tv_item_day);
            swith_alarm_clock_item = (Switch) itemView.findViewById(R.id.swith_alarm_clock_item);
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }


    private class SendCommandAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            sendCommandDAL = new SendCommandDAL();
            // The device ID is stored as a string and converted with Integer.valueOf, so an empty
            // or non-numeric value throws NumberFormatException. The serial number defaults to an
            // empty string.
            return sendCommandDAL.sendCommand(sp.getString("SerialNumber", ""), Integer.valueOf(sp.getString("DeviceID", "")), Constant.AlarmClock, strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            // A "NetworkError" result shows no message; of the other states, only SUCCESS and
            // ERROR_1012 show one.
            if(!s.equals("NetworkError")){
                if (sendCommandDAL.returnstate().equals(Constant.SUCCESS)) {
                    Tools.ToastMessage(context, R.string.Geofence_edit_success);
                }else if(sendCommandDAL.returnstate().equals(Constant.ERROR_1012)){
                    Tools.ToastMessage(context,R.string.Toast_Offline);
                }
            }
            // Called for every result, including "NetworkError", so the fragment's getAlarm runs
            // after each send attempt.
            fragment.getAlarm();
        }
    }
}
