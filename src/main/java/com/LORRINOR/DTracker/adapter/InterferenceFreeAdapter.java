/*
 * Shows schedule entries as rows of a swipe-menu RecyclerView. Each entry is a string of day
 * digits and a start and end time. Binding splits the entry, formats the times as HH:mm-HH:mm and
 * turns each digit from 1 to 7 into a day label from string resources, using one StringBuffer
 * shared by all binds. Row taps reach the adapter's OnItemClickListener through the holder, with
 * the row's position.
 */
package com.LORRINOR.DTracker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.LORRINOR.DTracker.R;
import com.LORRINOR.DTracker.utils.OnItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.List;

public class InterferenceFreeAdapter extends SwipeMenuAdapter<InterferenceFreeAdapter.InterferenceFreeViewHolder> {

    private Context context;
    private List<String> CmdValues;

    /**
     * Reused by every bind and emptied at the start of each one, so it only ever holds the row
     * being bound.
     */
    private StringBuffer stringBuffer;

    public InterferenceFreeAdapter(Context mcontext, List<String> cmdvalues) {
        this.context = mcontext;
        this.CmdValues = cmdvalues;
        stringBuffer = new StringBuffer();
    }

    private OnItemClickListener mOnItemClickListener;

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.interference_free_fragment_item, parent, false);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public InterferenceFreeViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new InterferenceFreeViewHolder(realContentView);
    }

    /**
     * Scratch values for the row being bound; each bind overwrites both before reading them.
     */
    private String day;
    private String time;

    @Override
    public void onBindViewHolder(InterferenceFreeViewHolder holder, int position) {
        String s = CmdValues.get(position);
        holder.setOnItemClickListener(mOnItemClickListener);
        // A malformed entry, such as one with no '|' or '@', throws. The rest of the bind is then
        // skipped, and views not yet set keep what they showed before.
        try {
            // For "135|0800@1730" the day digits are "135" and the time shown is "08:00-17:30".
            // Characters are read from index 1, after the space put at index 0.
            String[] Shour = s.split("\\|");
            // Both time parts need at least four digits; a shorter part goes out of range and ends
            // the bind in the catch.
            String[] hourS = (" " + Shour[1].split("@")[0]).split("");
            String[] hourE = (" " + Shour[1].split("@")[1]).split("");
            time = hourS[1] + hourS[2] + ":" + hourS[3] + hourS[4] + "-" + hourE[1] + hourE[2] + ":" + hourE[3] + hourE[4];
            holder.tv_item_time.setText(time);
            stringBuffer.delete(0, stringBuffer.length());
            day = Shour[0];
            // Walks the day text one character at a time; a character other than 1 to 7 adds
            // nothing. Labels follow the order of the text, so "275" gives the two, seven and five
            // labels in that order.
            for (int i = 0; i < day.split("").length; i++) {
                if (day.split("")[i].equals("1")) {
                    stringBuffer.append(context.getResources().getString(R.string.InterferenceFreeSettings_one));
                } else if (day.split("")[i].equals("2")) {
                    stringBuffer.append(context.getResources().getString(R.string.InterferenceFreeSettings_two));
                } else if (day.split("")[i].equals("3")) {
                    stringBuffer.append(context.getResources().getString(R.string.InterferenceFreeSettings_three));
                } else if (day.split("")[i].equals("4")) {
                    stringBuffer.append(context.getResources().getString(R.string.InterferenceFreeSettings_four));
                } else if (day.split("")[i].equals("5")) {
                    stringBuffer.append(context.getResources().getString(R.string.InterferenceFreeSettings_five));
                } else if (day.split("")[i].equals("6")) {
                    stringBuffer.append(context.getResources().getString(R.string.InterferenceFreeSettings_six));
                } else if (day.split("")[i].equals("7")) {
                    stringBuffer.append(context.getResources().getString(R.string.InterferenceFreeSettings_seven));
                }
            }
            // When the labels together come to exactly 21 characters, the row shows the single
            // daily string instead of the list.
            if (stringBuffer.length() == 21) {
                holder.tv_item_day.setText(context.getResources().getString(R.string.InterferenceFreeSettings_daily));
            } else {
                // Drops the separator after the last label. If no day was recognised the buffer is
                // empty and the row shows no days.
                if (stringBuffer.length() > 0) {
                    stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                }
                holder.tv_item_day.setText(stringBuffer.toString());
            }
        } catch (Exception e) {

        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return CmdValues == null ? 0 : CmdValues.size();
    }

    public class InterferenceFreeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        OnItemClickListener mOnItemClickListener;

        TextView tv_item_time;
        TextView tv_item_day;

        public InterferenceFreeViewHolder(View itemView) {
            super(itemView);
            // A tap anywhere on the row reports through onClick below.
            itemView.setOnClickListener(this);
            tv_item_time = itemView.findViewById(R.id.tv_item_time);
            tv_item_day = itemView.findViewById(R.id.tv_item_day);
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
