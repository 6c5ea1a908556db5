/*
 * Shows alarm records as rows of a swipe-menu RecyclerView, each with a title, the device name and
 * the device time. The title comes from a fixed table that maps alarm-type codes to localised
 * strings, and falls back to the record's own alarm name. upData swaps in a new list and redraws
 * every row. Row taps reach the adapter's OnItemClickListener through the holder, with the row's
 * position.
 */
package com.LORRINOR.DTracker.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.LORRINOR.DTracker.R;
import com.LORRINOR.DTracker.logic.GetAlarmListArrBin;
import com.LORRINOR.DTracker.utils.OnItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.List;

public class WarningMessageAdapter extends SwipeMenuAdapter<WarningMessageAdapter.WarningMessageViewHoldr> {

    private Context context;
    /**
     * Held by reference and replaced as a whole by upData.
     */
    private List<GetAlarmListArrBin> bins;
    private boolean isSelectAll = false;
    /**
     * Fetched once from the constructor's Context and reused by every bind, so the context must
     * not be null.
     */
    private Resources resources;

    public WarningMessageAdapter(Context context, List<GetAlarmListArrBin> bins) {
        this.context = context;
        this.bins = bins;
        resources = context.getResources();
    }

    /**
     * Read at each bind, so rows bound before it is set keep the old listener until they are bound
     * again.
     */
    private OnItemClickListener mOnItemClickListener;

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.warning_message_item, parent, false);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public WarningMessageViewHoldr onCompatCreateViewHolder(View realContentView, int viewType) {
        return new WarningMessageViewHoldr(realContentView);
    }

    @Override
    public void onBindViewHolder(WarningMessageViewHoldr holder, int position) {
        GetAlarmListArrBin bin = bins.get(position);
        // Each bind hands over the current listener, so a recycled holder picks up one set after
        // it was first used.
        holder.setOnItemClickListener(mOnItemClickListener);
        // A switch on a String throws NullPointerException if AlarmType is null. Each listed code
        // maps to the WarningMessage_type string with the same number. Codes not listed, such as
        // "4" or "8", show the alarm's own name.
        switch (bin.AlarmType) {
            // Matching is by exact string, so "15" gets WarningMessage_type_15's text while " 15"
            // or "015" falls to the default.
            case "1":
                holder.tv_message_item_title.setText(resources.getString(R.string.WarningMessage_type_1));
                break;
            case "2":
                holder.tv_message_item_title.setText(resources.getString(R.string.WarningMessage_type_2));
                break;
            case "3":
                holder.tv_message_item_title.setText(resources.getString(R.string.WarningMessage_type_3));
                break;
            case "5":
                holder.tv_message_item_title.setText(resources.getString(R.string.WarningMessage_type_5));
                break;
            case "6":
                holder.tv_message_item_title.setText(resources.getString(R.string.WarningMessage_type_6));
                break;
            case "7":
                holder.tv_message_item_title.setText(resources.getString(R.string.WarningMessage_type_7));
                break;
            case "9":
                holder.tv_message_item_title.setText(resources.getString(R.string.WarningMessage_type_9));
                break;
            case "15":
                holder.tv_message_item_title.setText(resources.getString(R.string.WarningMessage_type_15));
                break;
            case "16":
                holder.tv_message_item_title.setText(resources.getString(R.string.WarningMessage_type_16));
                break;
            case "17":
                holder.tv_message_item_title.setText(resources.getString(R.string.WarningMessage_type_17));
                break;
            case "18":
                holder.tv_message_item_title.setText(resources.getString(R.string.WarningMessage_type_18));
                break;
            case "21":
                holder.tv_message_item_title.setText(resources.getString(R.string.WarningMessage_type_21));
                break;
            case "22":
                holder.tv_message_item_title.setText(resources.getString(R.string.WarningMessage_type_22));
                break;
            case "24":
                holder.tv_message_item_title.setText(resources.getString(R.string.WarningMessage_type_24));
                break;
            case "25":
                holder.tv_message_item_title.setText(resources.getString(R.string.WarningMessage_type_25));
                break;
            case "28":
                holder.tv_message_item_title.setText(resources.getString(R.string.WarningMessage_type_28));
                break;
            case "29":
                holder.tv_message_item_title.setText(resources.getString(R.string.WarningMessage_type_29));
                break;
            case "30":
                holder.tv_message_item_title.setText(resources.getString(R.string.WarningMessage_type_30));
                break;
            case "31":
                holder.tv_message_item_title.setText(resources.getString(R.string.WarningMessage_type_31));
                break;
            case "32":
                holder.tv_message_item_title.setText(resources.getString(R.string.WarningMessage_type_32));
                break;
            case "33":
                holder.tv_message_item_title.setText(resources.getString(R.string.WarningMessage_type_33));
                break;
            case "34":
                holder.tv_message_item_title.setText(resources.getString(R.string.WarningMessage_type_34));
                break;
            case "35":
                holder.tv_message_item_title.setText(resources.getString(R.string.WarningMessage_type_35));
                break;
            case "36":
                holder.tv_message_item_title.setText(resources.getString(R.string.WarningMessage_type_36));
                break;
            case "37":
                holder.tv_message_item_title.setText(resources.getString(R.string.WarningMessage_type_37));
                break;
            default:
                // Any code outside the table shows the record's own name exactly as sent.
                holder.tv_message_item_title.setText(bin.AlarmName);
                break;
        }
        // The device name shows in 【】 brackets: a name X shows as 【X】.
        holder.tv_message_item_name.setText("【" + bin.DeviceName + "】");
        // DeviceDate is shown as sent, with no formatting.
        holder.tv_message_item_time.setText(bin.DeviceDate);
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return bins == null ? 0 : bins.size();
    }

    /**
     * Replaces the list reference rather than its contents, so the caller's old list is left
     * alone. notifyDataSetChanged then rebinds every visible row, and passing null shows an empty
     * list.
     */
    public void upData(List<GetAlarmListArrBin> bins) {
        this.bins = bins;
        notifyDataSetChanged();
    }




    /**
     * Finds the row's three text views once when it is made, and forwards taps anywhere on the row
     * to the listener given at bind time.
     */
    public class WarningMessageViewHoldr extends RecyclerView.ViewHolder implements View.OnClickListener {

        OnItemClickListener mOnItemClickListener;

        TextView tv_message_item_title;
        TextView tv_message_item_time;
        TextView tv_message_item_name;

        public WarningMessageViewHoldr(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            tv_message_item_title = itemView.findViewById(R.id.tv_message_item_title);
            tv_message_item_time = itemView.findViewById(R.id.tv_message_item_time);
            tv_message_item_name = itemView.findViewById(R.id.tv_message_item_name);
        }

        /**
         * Called on every bind, so the holder always carries the adapter's listener as it was at
         * the last bind.
         */
        public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }

        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                // This can be RecyclerView.NO_POSITION while the list is changing, so the receiver
                // has to handle -1.
                mOnItemClickListener.onItemClick(getAdapterPosition());
            }
        }

    }
}
