/*
 * Lists Wi-Fi networks, each row showing a name and a signal icon chosen from the entity's
 * strength level, and reports row taps by position to an OnWifiClickListener. Strengths 0, 1 and 2
 * map to the weak, in and strong icons. Any other value draws the off icon, greys the name and
 * marks the row unclickable. setWifiList replaces the whole list and rebinds every row.
 */
package app.ui.adapter;

import androidx.annotation.NonNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.bean.WifiInfoEntity;

import java.util.ArrayList;

public class WifiAdapter extends RecyclerView.Adapter<WifiAdapter.WifiViewHolder> {
    public ArrayList<WifiInfoEntity> wifiList;
    public OnWifiClickListener listener;
    public Context context;

    public WifiAdapter(Context context) {
        this.context = context;
        this.wifiList = new ArrayList<>();
    }

    public void setWifiList(ArrayList<WifiInfoEntity> list) {
        // A null list is ignored, leaving the current rows in place without a refresh.
        if (list == null) {
            return;
        }
        this.wifiList = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public WifiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_wifi_list, parent, false);
        return new WifiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WifiViewHolder holder, int position) {
        WifiInfoEntity wifi = wifiList.get(position);
        holder.wifiNameView.setText(wifi.getWifiName());
        // Colour and clickability are reset on every bind, because a recycled row may still carry
        // the greyed, unclickable look of an earlier off row.
        holder.wifiNameView.setTextColor(context.getResources().getColor(com.selnelor.cameralib.R.color.black));
        holder.rootView.setClickable(true);
        if (wifi.getWifiStrength() == 0) {
            holder.wifiStrengthView.setBackground(context.getResources().getDrawable(R.drawable.icon_home_wifi_weak));
        } else if (wifi.getWifiStrength() == 1) {
            holder.wifiStrengthView.setBackground(context.getResources().getDrawable(R.drawable.icon_home_wifi_in));
        } else if (wifi.getWifiStrength() == 2){
            holder.wifiStrengthView.setBackground(context.getResources().getDrawable(R.drawable.icon_home_wifi_strong));
        } else {
            holder.wifiStrengthView.setBackground(context.getResources().getDrawable(R.drawable.icon_home_wifi_off));
            holder.wifiNameView.setTextColor(context.getResources().getColor(com.alnovel.android.pocketpro.R.color.gray_c4c4c4));
            holder.rootView.setClickable(false);
        }
        // setOnClickListener makes the row clickable again, so rows marked off still receive taps;
        // the check inside is what decides whether the listener is called.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only strength -1 is kept from the listener here; other unmatched strengths look
                // off but still report their clicks.
                if (wifi.getWifiStrength() != -1) {
                    // listener has to be set before rows are tapped, because it is called without
                    // a null check; position is the one captured when the row was bound.
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return wifiList.size();
    }

    public void setListener(OnWifiClickListener listener) {
        this.listener = listener;
    }

    public static class WifiViewHolder extends RecyclerView.ViewHolder {

        public TextView wifiNameView;

        public ImageView wifiStrengthView;

        public View rootView;

        public WifiViewHolder(@NonNull View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.wifiNameView = itemView.findViewById(com.alnovel.android.pocketpro.R.id.tv_wifi_name);
            this.wifiStrengthView = itemView.findViewById(com.alnovel.android.pocketpro.R.id.iv_wifi_strength);
        }
    }

    public interface OnWifiClickListener {
        public void onItemClick(int position);
    }
}
