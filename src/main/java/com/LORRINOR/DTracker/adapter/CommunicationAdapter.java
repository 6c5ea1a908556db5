/*
 * Lists phone contacts held as comma-separated strings, showing the name from field 1 and the
 * number from field 2 beside fixed icons. The row's view type comes from field 3, so an entry with
 * fewer than four fields makes getItemViewType throw ArrayIndexOutOfBoundsException. A long press
 * on a row passes its adapter position to the listener set through setOnItemClickListener; plain
 * taps are not handled.
 */
package com.LORRINOR.DTracker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.LORRINOR.DTracker.R;
import com.LORRINOR.DTracker.utils.OnItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.List;

public class CommunicationAdapter extends SwipeMenuAdapter<CommunicationAdapter.CommunicationViewHolder> {

    private Context context;
    /**
     * Stored as given, not copied; a null list shows no rows.
     */
    private List<String> values;

    public CommunicationAdapter(Context context, List<String> values) {
        this.context = context;
        this.values = values;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.communication_fragment_item, parent, false);
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public CommunicationViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new CommunicationViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(CommunicationViewHolder holder, int position) {
        // Entries are re-split on every bind and on every view-type lookup; nothing parsed is
        // cached.
        final String s = values.get(position);
        holder.setOnItemClickListener(mOnItemClickListener);
        final String[] item = s.split(",");
        // Both icons are the same for every row, whichever view type the row has.
        holder.iv_item.setImageResource(R.drawable.sos_number);
        holder.iv_item_1.setImageResource(R.drawable.communication_on);
        //电话名称
        holder.tv_item_title.setText(item[1]);
        //电话号码
        holder.tv_item_number.setText(item[2]);
    }

    @Override
    public int getItemViewType(int position) {
        // Entries whose fourth field is "1" get no delete button, so their rows are a type of their
        // own and are recycled only for each other.
        return values.get(position).split(",")[3].equals("1") ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return values == null ? 0 : values.size();
    }

    /**
     * Only long presses are listened for. The holder takes the listener from the adapter on each
     * bind.
     */
    public class CommunicationViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        OnItemClickListener mOnItemClickListener;
        TextView tv_item_title, tv_item_number;
        ImageView iv_item, iv_item_1;

        public CommunicationViewHolder(View itemView) {
            super(itemView);
            itemView.setOnLongClickListener(this);
            tv_item_title = (TextView) itemView.findViewById(R.id.tv_item_title);
            tv_item_number = (TextView) itemView.findViewById(R.id.tv_item_number);
            iv_item = (ImageView) itemView.findViewById(R.id.iv_item);
            iv_item_1 = (ImageView) itemView.findViewById(R.id.iv_item_1);
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }

        //长按
        @Override
        public boolean onLongClick(View v) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(getAdapterPosition());
            }
            // Returning false reports the long press as not consumed.
            return false;
        }
    }
}
