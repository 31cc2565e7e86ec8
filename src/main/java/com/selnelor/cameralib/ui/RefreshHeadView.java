/*
 * Drives a pull-to-refresh header kept above an AbsListView and hidden by a negative top margin
 * equal to its height. handleTouch takes the list's touches and, once the list is at its top,
 * moves the header down by the finger's travel from startY while switching between pull and
 * release states. On lift, release starts LoadingTask, which shows the header fully, enters
 * refreshing and calls the RefreshListener. Pull starts ResetHeadTask, which slides the header
 * back to hidden. A first layout and setAbsListView must both happen before any touch is handled.
 */
package com.selnelor.cameralib.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnelor.cameralib.R;

import app.common.Logger;

public class RefreshHeadView extends LinearLayout {
    public static final int STATUS_PULL_TO_REFRESH = 0;
    public static final int STATUS_RELEASE_TO_REFRESH = 1;
    public static final int STATUS_REFRESHING = 2;
    public static final int STATUS_REFRESH_FINISHED = 3;
    public static final String TAG = "RefreshHeadView";

    public static final int SCROLL_SPEED = -20;

    /**
     * Raw screen Y where the current pull began; -1 means unset, and it is reset to -1 on each
     * lift.
     */
    public float startY = -1;
    /**
     * Negative header height: a top margin equal to it keeps the header fully above view, and a
     * margin of 0 shows it fully.
     */
    public int hiddenTopMargin;
    public MarginLayoutParams headLayoutParams;
    public View headView;
    public ImageView arrowView;
    public ProgressBar progressBar;
    public TextView tips;
    public int touchSlop;
    public int status = STATUS_REFRESH_FINISHED;
    public int lastStatus = status;
    public AbsListView listView;
    public boolean layoutDone;
    public boolean isAbleToPull;
    public DisplayMetrics displayMetrics = new DisplayMetrics();
    public RefreshListener refreshListener;

    public RefreshHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, null, true);
        progressBar = headView.findViewById(R.id.progress_bar);
        arrowView = headView.findViewById(R.id.arrow);
        tips = headView.findViewById(R.id.tvHeadViewMsg);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        setOrientation(VERTICAL);
        addView(headView, 0);

        displayMetrics = context.getResources().getDisplayMetrics();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs only on the first layout that reports a change, after the header has a measured
        // height; headLayoutParams comes from here.
        if (changed && !layoutDone) {
            hiddenTopMargin = -headView.getHeight();
            headLayoutParams = (ViewGroup.MarginLayoutParams) headView.getLayoutParams();
            headLayoutParams.topMargin = hiddenTopMargin;
            layoutDone = true;
        }
    }

    public void setAbsListView(AbsListView listView) {
        this.listView = listView;
    }

    public void setOnRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    private void setIsAbleToPullonTouch(MotionEvent event) {
        View firstChild = listView.getChildAt(0);
        if (firstChild != null) {
            // Pulling is allowed at list position 0 if the first child is scrolled up by at most
            // 10 px, or if a pull is already under way, so small scroll changes do not cut it off.
            // startY is captured only on the event that first enables it.
            if (listView.getFirstVisiblePosition() == 0 && ((-firstChild.getTop() <= 10) || isAbleToPull)) {
                if (!isAbleToPull) {
                    startY = event.getRawY();
                }
                isAbleToPull = true;
            } else {
                // 列表未处于顶部，隐藏头部
                if (headLayoutParams.topMargin != hiddenTopMargin) {
                    headLayoutParams.topMargin = hiddenTopMargin;
                    headView.setLayoutParams(headLayoutParams);
                }
                isAbleToPull = false;
            }
        } else {
            // listView.getChildAt(0) == null，说明listView没有数据，
            // 此时应该允许下拉刷新
            isAbleToPull = true;
        }
    }

    private void updateHeaderStatus() {
        // Acts only when the status changed since the last drawn one. Pull and release animate the
        // arrow; refreshing hides it and shows the progress bar. STATUS_REFRESH_FINISHED changes
        // nothing.
        if (lastStatus != status) {
            if (status == STATUS_PULL_TO_REFRESH) {
                tips.setText(getResources().getString(R.string.list_header_fresh_down));
                arrowView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                rotateArrow();
            }
            else if (status == STATUS_RELEASE_TO_REFRESH) {
                tips.setText(getResources().getString(R.string.list_header_fresh_loosen));
                arrowView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                rotateArrow();
            }
            else if (status == STATUS_REFRESHING) {
                tips.setText(getResources().getString(R.string.list_header_loading));
                progressBar.setVisibility(View.VISIBLE);
                arrowView.clearAnimation();
                arrowView.setVisibility(View.GONE);
            }
        }
    }

    private void rotateArrow() {
        float pivotX = arrowView.getWidth() / 2f;
        float pivotY = arrowView.getHeight() / 2f;
        float fromDegrees = 0f;
        float toDegrees = 0f;
        // Pull turns the arrow from 180 to 360 degrees, and release turns it from 0 to 180, each
        // over 100 ms. setFillAfter keeps the final angle between animations.
        if (status == STATUS_PULL_TO_REFRESH) {
            fromDegrees = 180f;
            toDegrees = 360f;
        }
        else if (status == STATUS_RELEASE_TO_REFRESH) {
            fromDegrees = 0f;
            toDegrees = 180f;
        }
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, pivotX,
                pivotY);
        animation.setDuration(100);
        animation.setFillAfter(true);
        arrowView.startAnimation(animation);
    }

    public boolean handleTouch(MotionEvent event) {
        setIsAbleToPullonTouch(event);
        if (isAbleToPull) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // An empty list allows pulling without setting startY, so the first move
                    // becomes the start point.
                    if (startY == -1) {
                        startY = event.getRawY();
                    }
                    int deltaY = (int) (event.getRawY() - startY);
                    // While the header is still hidden, upward moves and moves shorter than the
                    // touch slop return false, so scrolls and taps are not consumed.
                    if ((deltaY <= 0) && (headLayoutParams.topMargin <= hiddenTopMargin)) {
                        return false;
                    }

                    if (deltaY < touchSlop && headLayoutParams.topMargin <= hiddenTopMargin) {
                        return false;
                    }

                    if (status != STATUS_REFRESHING) {
                        // The drag distance is divided by the whole-number part of density (at
                        // least 1) and offset from the hidden margin. For a 120 px header at
                        // density 3.0, a 300 px drag gives 100 - 120 = -20, which is pull. A 450
                        // px drag gives 30, which is release, and margins above 120 are clamped to
                        // 120.
                        headLayoutParams.topMargin = deltaY / Math.max(1, (int) displayMetrics.density)
                                + hiddenTopMargin;
                        if (headLayoutParams.topMargin > 0) {
                            if (headLayoutParams.topMargin > -hiddenTopMargin) {
                                headLayoutParams.topMargin = -hiddenTopMargin;
                            }
                            status = STATUS_RELEASE_TO_REFRESH;
                        }
                        else {
                            status = STATUS_PULL_TO_REFRESH;
                        }

                        headView.setLayoutParams(headLayoutParams);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (status == STATUS_RELEASE_TO_REFRESH) {
                        new LoadingTask().execute();
                    }
                    else if (status == STATUS_PULL_TO_REFRESH) {
                        new ResetHeadTask().execute();
                    }
                    else {
                        Logger.info(TAG, "currentStatus = " + status);
                    }
                    startY = -1;
                    break;
                default:
                    break;
            }

            // Returns true to mark the event as used, and clears the list's pressed and focus
            // flags so no row stays highlighted during the drag.
            if (status == STATUS_PULL_TO_REFRESH || status == STATUS_RELEASE_TO_REFRESH) {
                updateHeaderStatus();
                listView.setPressed(false);
                listView.setFocusable(false);
                listView.setFocusableInTouchMode(false);
                lastStatus = status;
                return true;
            }
        }

        return false;
    }

    /**
     * Marks the refresh finished and slides the header back to its hidden margin; onRefresh is not
     * called here.
     */
    public void startRefresh() {
        status = STATUS_REFRESH_FINISHED;
        new ResetHeadTask().execute();
    }

    /**
     * Moves the header margin toward 0 in 20 px steps every 10 ms, then switches to refreshing and
     * calls onRefresh. doInBackground runs off the main thread, so onRefresh is called there,
     * while margins change in onProgressUpdate on the main thread. From a margin of 50 it
     * publishes 30 and 10, and then 0.
     */
    public class LoadingTask extends AsyncTask<Void, Integer, Void> {
        @Override
        public Void doInBackground(Void... params) {
            // 回弹的长度
            int bounceDistance = headLayoutParams.topMargin;
            while (true) {
                bounceDistance -= 20;
                if (bounceDistance <= 0) {
                    break;
                }
                publishProgress(bounceDistance);
                sleepMillis(10);
            }
            status = STATUS_REFRESHING;
            // Because the status now differs from lastStatus, the updateHeaderStatus call in this
            // update shows the progress bar and the loading text.
            publishProgress(0);
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Integer... topMargin) {
            updateHeaderStatus();
            headLayoutParams.topMargin = topMargin[0];
            headView.setLayoutParams(headLayoutParams);
        }
    }

    private void sleepMillis(int millis) {
        try {
            Thread.sleep(millis);
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Slides the header up in 20 px steps every 10 ms until it reaches hiddenTopMargin, then
     * onPostExecute applies that exact margin and marks the refresh finished. From -20 with a
     * hidden margin of -120, it publishes -40, -60, -80 and -100, and the final step sets -120.
     */
    public class ResetHeadTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        public Integer doInBackground(Void... params) {
            int tmpTopMargin = headLayoutParams.topMargin;
            while (true) {
                tmpTopMargin -= 20;
                if (tmpTopMargin <= hiddenTopMargin) {
                    tmpTopMargin = hiddenTopMargin;
                    break;
                }
                publishProgress(tmpTopMargin);
                sleepMillis(10);
            }
            return tmpTopMargin;
        }

        @Override
        public void onProgressUpdate(Integer... topMargin) {
            headLayoutParams.topMargin = topMargin[0];
            headView.setLayoutParams(headLayoutParams);
        }

        @Override
        public void onPostExecute(Integer topMargin) {
            headLayoutParams.topMargin = topMargin;
            headView.setLayoutParams(headLayoutParams);
            status = STATUS_REFRESH_FINISHED;
        }
    }

    public interface RefreshListener {
        void onRefresh();
    }
}
