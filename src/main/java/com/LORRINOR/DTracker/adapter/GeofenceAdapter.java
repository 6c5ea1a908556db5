/*
 * Shows a list of geofences in a swipe-menu RecyclerView, one row per fence with its name, radius,
 * address and an on/off switch. Binding fills a row from its GetGeofenceListArrBin. Flipping the
 * switch writes the new state into that same bin and starts an AddGeofenceAsyncTask, which sends
 * the whole fence through CreateGeofenceDAL.CreateGeofence on a background thread and shows a
 * toast on success. Row taps go through the holder to the adapter's OnItemClickListener, which is
 * handed over at bind time.
 */
package com.LORRINOR.DTracker.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.LORRINOR.DTracker.R;
import com.LORRINOR.DTracker.bin.GetGeofenceListArrBin;
import com.LORRINOR.DTracker.logic.CreateGeofenceDAL;
import com.LORRINOR.DTracker.utils.Constant;
import com.LORRINOR.DTracker.utils.MyApplication;
import com.LORRINOR.DTracker.utils.OnItemClickListener;
import com.LORRINOR.DTracker.utils.Tools;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.List;

public class GeofenceAdapter extends SwipeMenuAdapter<GeofenceAdapter.GeofenceViewHolder> {

    private Context context;
    /**
     * Held by reference, so toggles write IsOpen back into the caller's own objects.
     */
    private List<GetGeofenceListArrBin> geofences;

    public GeofenceAdapter(Context mcontext, List<GetGeofenceListArrBin> geofences) {
        this.context = mcontext;
        this.geofences = geofences;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.geofence_item, parent, false);
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Keeps only the latest toggle's task; earlier tasks are not cancelled and still finish.
     */
    private AddGeofenceAsyncTask addGeofenceAsyncTask;

    @Override
    public GeofenceViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new GeofenceViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(GeofenceViewHolder holder, int position) {
        // Final so that the switch listener below updates this row's bin and no other.
        final GetGeofenceListArrBin bin = geofences.get(position);
        holder.setOnItemClickListener(mOnItemClickListener);
        holder.tv_geofence_item_title.setText(bin.GeofenceName);
        // Two labels from string resources wrap the radius in 【】, with the address after. A radius
        // of 200 shows as 【label200unit】 and then the address.
        holder.tv_geofence_item_radius.setText("【" + context.getResources().getString(R.string.Geofence_item_radius) + bin.Radius + context.getResources().getString(R.string.Geofence_m) + "】" + bin.Address);
        // A recycled holder still carries the previous item's listener
        holder.swith_geofence_item.setOnCheckedChangeListener(null);
        // Only the exact text "False" leaves the switch off; any other value, "True" included,
        // turns it on. Both calls run while no listener is set, so neither sends a request.
        if (bin.IsOpen.equals("False")) {
            holder.swith_geofence_item.setChecked(false);
        } else {
            holder.swith_geofence_item.setChecked(true);
        }
        holder.swith_geofence_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The row keeps the state it sends, in the list's form, for a rebind or an edit.
                bin.IsOpen = b ? "True" : "False";
                addGeofenceAsyncTask = new AddGeofenceAsyncTask();
                // BaiduPoint must hold two comma-separated parts; part 0 and part 1 go as separate
                // arguments. The state goes as "true" or "false", from String.valueOf.
                addGeofenceAsyncTask.execute(bin.GeofenceID, bin.BaiduPoint.split(",")[0], bin.BaiduPoint.split(",")[1], bin.GeofenceName, bin.Radius, bin.Address, String.valueOf(b));
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return geofences == null ? 0 : geofences.size();
    }

    /**
     * Finds the row's views once when it is made, and forwards taps anywhere on the row to the
     * listener set at bind time.
     */
    public class GeofenceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        OnItemClickListener mOnItemClickListener;

        TextView tv_geofence_item_title;
        TextView tv_geofence_item_radius;
        Switch swith_geofence_item;

        public GeofenceViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            tv_geofence_item_title = itemView.findViewById(R.id.tv_geofence_item_title);
            tv_geofence_item_radius = itemView.findViewById(R.id.tv_geofence_item_radius);
            swith_geofence_item = itemView.findViewById(R.id.swith_geofence_item);
        }

        public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }

        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                // getAdapterPosition() gives the row's current place, which can be
                // RecyclerView.NO_POSITION while the list is changing.
                mOnItemClickListener.onItemClick(getAdapterPosition());
            }
        }

    }

    /**
     * Runs one save off the main thread and reports on it. Its params are the seven strings from
     * the switch listener, in that order.
     */
    private class AddGeofenceAsyncTask extends AsyncTask<String, Integer, String> {
        // Each task keeps its own DAL, so onPostExecute reads its own returnstate() even with
        // several toggles in flight.
        private CreateGeofenceDAL createGeofenceDAL;

        @Override
        protected String doInBackground(String... params) {
            createGeofenceDAL = new CreateGeofenceDAL();
            // The fence ID and radius are parsed to int. The device ID is read from shared
            // preferences as a string and then parsed. The user ID is read as an int, with -1 when
            // it is absent.
            return createGeofenceDAL.CreateGeofence(Integer.parseInt(params[0]), Integer.parseInt(MyApplication.getSp().getString("DeviceID", "")), params[1], params[2], params[3], Integer.parseInt(params[4]), params[5], MyApplication.getSp().getInt("userID", -1), params[6]);
        }

        @Override
        protected void onPostExecute(String s) {
            // A "NetworkError" result ends here with no message. Any other result is judged by the
            // DAL's returnstate(), and only Constant.SUCCESS gives a toast. On failure the switch
            // and bin keep the new state.
            if (s.equals("NetworkError")) return;
            if (createGeofenceDAL.returnstate().equals(Constant.SUCCESS)) {
                Tools.ToastMessage(context, R.string.Geofence_edit_success);
            }
        }
    }

}
