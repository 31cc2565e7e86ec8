/*
 * Shows Wi-Fi networks in a vertical RecyclerView with close, top-right and refresh controls, and
 * forwards every user action to one WifiListListener. onCreate inflates the layout, and initViews
 * finds the views, starts the refresh spin, wires the clicks and builds the adapter, in that
 * order. Callers push scan results through updateWifiList and end the spin through
 * stopRefreshAnimation. Both use views set in initViews, so they need the dialog to have been
 * created. Taps on the top-right and refresh icons are throttled, so only the first in each
 * 3-second window gets through.
 */
package app.dialog;

import androidx.annotation.NonNull;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.bean.WifiInfoEntity;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import app.ui.adapter.WifiAdapter;
import app.util.ViewClickObservable;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class WifiListDialog extends LockedDialog {
    public static final String TAG = "WifiListDialog";

    public WifiAdapter wifiAdapter;
    public ImageView refreshIcon;
    public RecyclerView wifiList;
    public ImageView closeIcon;
    public ImageView topRightIcon;
    /**
     * Handlers call this without a null check, so setListener must be called before the user can
     * interact.
     */
    public WifiListListener listener;
    public Context context6;

    public WifiListDialog(@NonNull Context context) {
        super(context);
        context6 = context;
    }

    public interface WifiListListener {
        void onClose();

        void onWifiSelected(int position);

        void onTopRightClick();

        void onRefresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_wifi_list_dialog);
        initViews();
    }

    private void initViews() {
        refreshIcon = findViewById(R.id.iv_refresh_wifi);
        wifiList = findViewById(R.id.rv_wifi_list);
        closeIcon = findViewById(R.id.iv_close_icon);
        topRightIcon = findViewById(R.id.iv_top_right_btn);

        // The spin starts as soon as the dialog is built and runs until a caller invokes
        // stopRefreshAnimation.
        startRotation();
        bindClicks();
        initAdapter();
    }

    @SuppressLint("CheckResult")
    private void bindClicks() {
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Called after dismiss, so onClose runs with the dialog already closing.
                listener.onClose();
            }
        });

        // Further clicks within 3 seconds of the first are ignored
        Observable.create(new ViewClickObservable(topRightIcon)).throttleFirst(3 * 1000, TimeUnit.MILLISECONDS).subscribe(new Consumer<View>() {
            @Override
            public void accept(View view) {
                listener.onTopRightClick();
            }
        });

        // A refresh tap restarts the spin before asking the listener for a new scan.
        Observable.create(new ViewClickObservable(refreshIcon)).throttleFirst(3 * 1000, TimeUnit.MILLISECONDS).subscribe(new Consumer<View>() {
            @Override
            public void accept(View view) {
                startRotation();
                listener.onRefresh();
            }
        });
    }

    private void startRotation() {
        Animation rotateAnimation = AnimationUtils.loadAnimation(context6,
                R.anim.anim_round_rotate);
        // The linear interpolator keeps the rotation at a constant speed instead of the easing
        // loaded with the animation.
        LinearInterpolator interpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(interpolator);
        refreshIcon.startAnimation(rotateAnimation);
    }

    public void stopRefreshAnimation() {
        refreshIcon.clearAnimation();
    }

    private void initAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context6);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        wifiList.setLayoutManager(linearLayoutManager);
        wifiAdapter = new WifiAdapter(context6);
        wifiList.setAdapter(wifiAdapter);
        wifiAdapter.setListener(new WifiAdapter.OnWifiClickListener() {
            @Override
            public void onItemClick(int position) {
                // Only the adapter position is passed on, so the listener must map it back to its
                // own list.
                listener.onWifiSelected(position);
            }
        });
    }

    /**
     * Needs initAdapter to have run, which happens in onCreate. Before that, wifiAdapter is null.
     */
    public void updateWifiList(ArrayList<WifiInfoEntity> wifiInfoList) {
        wifiAdapter.setWifiList(wifiInfoList);
    }

    public void setListener(WifiListListener listener) {
        this.listener = listener;
    }
}
