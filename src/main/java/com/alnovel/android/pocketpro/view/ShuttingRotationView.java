/*
 * A RelativeLayout that inflates its own content, shows in its center ImageView the image given by
 * the first styled attribute, and turns any click on itself into an OnShutdownListener callback.
 */
package com.alnovel.android.pocketpro.view;

import androidx.annotation.Nullable;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alnovel.android.pocketpro.R;

public class ShuttingRotationView extends RelativeLayout {

    public OnShutdownListener clickListener;

    public ShuttingRotationView(Context context) {
        this(context, null);
    }

    public ShuttingRotationView(Context context, @Nullable AttributeSet attrs) {
        // The two-argument path chains to the three-argument constructor first and only then runs
        // initAttributes, so only the one- and two-argument constructors inflate the content; the
        // three-argument one alone leaves the view empty.
        this(context, attrs, 0);
        initAttributes(context, attrs);
    }

    public ShuttingRotationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShuttingRotationView);

        //中心图片
        int centerSrc = typedArray.getResourceId(0, -1);

        typedArray.recycle();
        // Inflating into this makes the layout's views children, so findViewById on the next line
        // can reach the center image.
        LayoutInflater.from(context).inflate(R.layout.rotation_shutting_view, this);
        ImageView center_img = findViewById(R.id.img_center_bg);
        center_img.setImageResource(centerSrc);

        // This calls View's setOnClickListener with an OnClickListener, not the OnShutdownListener
        // overload below. clickListener is read at click time, so it may be set before or after
        // inflation.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onShutdown();
                }
            }
        });
    }

    /**
     * This overload is chosen by parameter type and only stores the callback used by the inner
     * click handler; passing null turns clicks into no-ops.
     */
    public void setOnClickListener(OnShutdownListener listener){
        this.clickListener = listener;
    }

    public interface OnShutdownListener {
        void onShutdown();
    }
}
