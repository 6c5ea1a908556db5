/*
 * Shows reminder entries, each a comma-separated string, as rows of a swipe-menu RecyclerView.
 * Field 1 sets the row kind: "1" is a one-time reminder, shown with full date and time and greyed
 * once its time has passed. Any other value is a repeating reminder, shown as the weekday labels
 * flagged in field 3 followed by the time. Field 2 holds the digits the date and time are cut
 * from, and field 4 is the title. Day text is built in one StringBuffer shared by all binds.
 */
package com.LORRINOR.DTracker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.LORRINOR.DTracker.R;
import com.LORRINOR.DTracker.utils.OnItemClickListener;
import com.LORRINOR.DTracker.utils.TimeUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.List;

public class VoiceReminderAdapter extends SwipeMenuAdapter<VoiceReminderAdapter.VoiceReminderViewHolder> {

    private Context context;
    private List<String> CmdValues;

    /**
     * Shared by every bind; the repeating branch empties it before it builds a row.
     */
    private StringBuffer stringBuffer;

    public VoiceReminderAdapter(Context mcontext, List<String> cmdvalues) {
        this.context = mcontext;
        this.CmdValues = cmdvalues;
        stringBuffer = new StringBuffer();
    }

    private OnItemClickListener mOnItemClickListener;

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.voice_reminder_item, parent, false);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public VoiceReminderViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new VoiceReminderViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(VoiceReminderViewHolder holder, int position) {
        String s = CmdValues.get(position);
        holder.setOnItemClickListener(mOnItemClickListener);
        try {
            // An entry needs at least five fields. With fewer the bind throws before the title is
            // set, and the catch leaves the rest of the row as it was.
            String[] split = s.split(",");
            // Read from index 1, after the space put at index 0. Digits 1-4, 5-6,
            // 7-8 and 9-12 give year, month, day and HH:mm.
            String[] Time = (" " + split[2]).split("");
            // A recycled row may still show an expired reminder, so each bind starts from the
            // layout's look.
            holder.iv_voice.setImageDrawable(null);
            holder.iv_voice_reminder.setImageDrawable(null);
            holder.tv_voice_reminder_title.setTextColor(Color.parseColor("#333333"));
            // Only the exact text "1" takes this branch.
            if (split[1].equals("1")) {
                // Compared as whole numbers with TimeUtils.getCurrentTime(), so field 2 must be
                // all digits or parseLong throws. Repeating reminders never get the expired look,
                // since only this branch sets it.
                if (Long.parseLong(split[2]) < TimeUtils.getCurrentTime()) {
                    holder.iv_voice.setImageResource(R.drawable.voice_off);
                    holder.iv_voice_reminder.setImageResource(R.drawable.expire);
                    holder.tv_voice_reminder_title.setTextColor(Color.GRAY);
                }
                // Joined as year-month-day, then two spaces, then hour:minute. Field 2 needs at
                // least twelve characters.
                holder.tv_voice_reminder_time.setText(Time[1] + Time[2] + Time[3] + Time[4] + "-" + Time[5] + Time[6] + "-" + Time[7] + Time[8] + "  " + Time[9] + Time[10] + ":" + Time[11] + Time[12]);
            } else {
                // Field 3 is read as seven flags from its first character, one per weekday label,
                // and only "1" sets a day. For "1010000" the one and three labels are appended.
                // Fewer than seven characters throws.
                String[] Week = (" " + split[3]).split("");
                if (stringBuffer.length() > 0) {
                    stringBuffer.delete(0, stringBuffer.length());
                }
                if (Week[1].equals("1")) {//周一
                    stringBuffer.append(context.getResources().getString(R.string.InterferenceFreeSettings_one));
                }
                if (Week[2].equals("1")) {//周二
                    stringBuffer.append(context.getResources().getString(R.string.InterferenceFreeSettings_two));
                }
                if (Week[3].equals("1")) {//周三
                    stringBuffer.append(context.getResources().getString(R.string.InterferenceFreeSettings_three));
                }
                if (Week[4].equals("1")) {//周四
                    stringBuffer.append(context.getResources().getString(R.string.InterferenceFreeSettings_four));
                }
                if (Week[5].equals("1")) {//周五
                    stringBuffer.append(context.getResources().getString(R.string.InterferenceFreeSettings_five));
                }
                if (Week[6].equals("1")) {//周六
                    stringBuffer.append(context.getResources().getString(R.string.InterferenceFreeSettings_six));
                }
                if (Week[7].equals("1")) {//周天
                    stringBuffer.append(context.getResources().getString(R.string.InterferenceFreeSettings_seven));
                }
                // When the labels together come to exactly 21 characters, the row shows the daily
                // string instead, still followed by the time.
                if (stringBuffer.length() == 21) {//每天
                    holder.tv_voice_reminder_time.setText(context.getResources().getString(R.string.InterferenceFreeSettings_daily) + " " + Time[9] + Time[10] + ":" + Time[11] + Time[12]);
                } else {
                    // Drops the trailing separator, when there is one: with no weekday flagged
                    // the buffer is empty and only the time shows.
                    if (stringBuffer.length() > 0) {
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                    }
                    // Repeating rows also take their time from characters 9 to 12 of field 2, so
                    // that field still needs twelve characters.
                    holder.tv_voice_reminder_time.setText(stringBuffer.toString() + " " + Time[9] + Time[10] + ":" + Time[11] + Time[12]);
                }
            }
            // Set last, so a parse failure above leaves the title from the holder's earlier use.
            holder.tv_voice_reminder_title.setText(split[4]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return CmdValues == null ? 0 : CmdValues.size();
    }

    public class VoiceReminderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        OnItemClickListener mOnItemClickListener;

        TextView tv_voice_reminder_title;
        TextView tv_voice_reminder_time;
        ImageView iv_voice_reminder;
        ImageView iv_voice;

        public VoiceReminderViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            tv_voice_reminder_title = itemView.findViewById(R.id.tv_voice_reminder_title);
            tv_voice_reminder_time = itemView.findViewById(R.id.tv_voice_reminder_time);
            iv_voice_reminder = itemView.findViewById(R.id.iv_voice_reminder);
            iv_voice = itemView.findViewById(R.id.iv_voice);
        }

        public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }

        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                // This can be RecyclerView.NO_POSITION while the list is changing.
                mOnItemClickListener.onItemClick(getAdapterPosition());
            }
        }

    }
}
