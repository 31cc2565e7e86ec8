/*
 * Inflates a title bar layout into itself, binds its left image, center title, right text and two
 * right images, and applies any styled attributes in the two-argument constructor. Clicks go to
 * two callback interfaces: the left image to onLeftClick, the right text and the second right
 * image to onRightClick, and the first right image to onClick2. The other methods change text,
 * images and visibility after inflation; the boolean visibility setters switch between VISIBLE and
 * GONE, so hidden children give up their space.
 */
package com.alnovel.android.pocketpro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnovel.android.pocketpro.R;

public class TitleBarView extends RelativeLayout {
    public ImageView leftImage;
    public TextView centerTitle;
    public TextView rightText;
    public ImageView rightImage1;
    public ImageView rightImage2;
    /**
     * Read at click time, so it can be set or replaced after construction; while null, the left,
     * right-text and second-image clicks do nothing.
     */
    public TitleListener titleListener;
    /**
     * A separate callback used only by the first right image.
     */
    public OnRightImage1ClickListener rightImage1ClickListener;

    /**
     * Only the one- and two-argument constructors inflate the layout and bind the child views;
     * after the three-argument one, the child fields are null and every setter throws
     * NullPointerException.
     */
    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must be inflated into this view before initViews looks up its children.
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this);
        initViews();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBarView);
        // Iterating with getIndex visits only attributes that were given a value, so unset ones
        // leave the inflated layout's own appearance untouched.
        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int index = typedArray.getIndex(i);
            switch (index) {
                // Cases are styleable indices: 0–2 style the title, 3–4 the left image, 5–6 the
                // first right image, 7–8 the second, and 9–12 the right text.
                case 0:
                    centerTitle.setText(typedArray.getString(index));
                    break;

                case 1:
                    centerTitle.setTextColor(typedArray.getColor(index, getResources().getColor(R.color.wight_ffffff)));
                    break;

                case 2:
                    // getDimension already returns pixels, so COMPLEX_UNIT_PX applies the size
                    // without scaling it a second time.
                    centerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimension(index, 18f));
                    break;

                case 3:
                    leftImage.setImageResource(typedArray.getResourceId(index, 0));
                    break;

                case 4:
                    // true shows the icon; false hides it with GONE, which also removes its space
                    // in the bar.
                    boolean hasLeftIcon = typedArray.getBoolean(index, true);
                    if (hasLeftIcon) {
                        leftImage.setVisibility(View.VISIBLE);
                    } else {
                        leftImage.setVisibility(View.GONE);
                    }
                    break;
                case 5:
                    rightImage1.setImageResource(typedArray.getResourceId(index, 0));
                    break;
                case 6:
                    boolean hasRightIcon1 = typedArray.getBoolean(index, false);
                    if (hasRightIcon1) {
                        rightImage1.setVisibility(View.VISIBLE);
                    } else {
                        rightImage1.setVisibility(View.GONE);
                    }
                    break;
                case 7:
                    rightImage2.setImageResource(typedArray.getResourceId(index, 0));
                    break;

                case 8:
                    boolean hasRightIcon = typedArray.getBoolean(index, false);
                    if (hasRightIcon) {
                        rightImage2.setVisibility(View.VISIBLE);
                    } else {
                        rightImage2.setVisibility(View.GONE);
                    }
                    break;

                case 9:
                    rightText.setText(typedArray.getString(index));
                    break;

                case 10:
                    rightText.setTextColor(typedArray.getColor(index, getResources().getColor(R.color.wight_ffffff)));
                    break;

                case 11:
                    rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimension(index, 16f));
                    break;

                case 12:
                    boolean hasRightText = typedArray.getBoolean(index, true);
                    if (hasRightText) {
                        rightText.setVisibility(View.VISIBLE);
                    } else {
                        rightText.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
        // Recycled only after every attribute has been applied, since the loop reads from it
        // throughout.
        typedArray.recycle();
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCenterTitleTv(String centerTitleStr) {
        // Null or empty strings are ignored, so this method cannot clear the title.
        if (!TextUtils.isEmpty(centerTitleStr)) {
            centerTitle.setText(centerTitleStr);
        }
    }

    private void initViews() {
        // Each child is looked up once here and kept in a field; every setter below uses these
        // fields.
        leftImage = findViewById(R.id.left_img);
        centerTitle = findViewById(R.id.center_title);
        rightImage1 = findViewById(R.id.right_img_1);
        rightImage2 = findViewById(R.id.right_img_2);
        rightText = findViewById(R.id.right_text);

        leftImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleListener != null) {
                    titleListener.onLeftClick();
                }
            }
        });
        rightText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleListener != null) {
                    titleListener.onRightClick();
                }
            }
        });
        // Uses its own listener instead of TitleListener.
        rightImage1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightImage1ClickListener != null) {
                    rightImage1ClickListener.onClick2();
                }
            }
        });
        // Shares onRightClick with the right text, so a TitleListener cannot tell which of the two
        // was tapped.
        rightImage2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleListener != null) {
                    titleListener.onRightClick();
                }
            }
        });
    }

    public void setLeftIvVisibility(boolean isVisibility) {
        if (isVisibility) {
            leftImage.setVisibility(View.VISIBLE);
        } else {
            leftImage.setVisibility(View.GONE);
        }
    }

    public void setOnRightImg1Click(OnRightImage1ClickListener onRightImage1ClickListener) {
        this.rightImage1ClickListener = onRightImage1ClickListener;
    }

    public void setOnTitleViewListener(TitleListener listener) {
        this.titleListener = listener;
    }

    public void setRightIv1Clickable(boolean isClickable){
        rightImage2.setClickable(isClickable);
    }

    public void setRightIv1Resource(int res) {
        rightImage2.setImageResource(res);
    }

    /**
     * Takes a View visibility constant directly, so INVISIBLE, which keeps the space, is possible
     * too, unlike in the boolean overload.
     */
    public void setRightIv1Visibility(int status) {
        rightImage1.setVisibility(status);
    }

    public void setRightIv2Visibility(boolean isVisibility) {

        if (isVisibility) {
            rightImage2.setVisibility(View.VISIBLE);
        } else {
            rightImage2.setVisibility(View.GONE);
        }
    }

    public void setRightIvResource(int res) {
        rightImage2.setImageResource(res);
    }

    public void setRightText(String rightText) {
        // As with the title, null or empty text is ignored, so the right text cannot be cleared
        // here.
        if (!TextUtils.isEmpty(rightText)) {
            this.rightText.setText(rightText);
        }
    }

    /**
     * The boolean form chooses only between VISIBLE and GONE.
     */
    public void setRightIv1Visibility(boolean isVisibility) {

        if (isVisibility) {
            rightImage1.setVisibility(View.VISIBLE);
        } else {
            rightImage1.setVisibility(View.GONE);
        }
    }


    /**
     * Hiding uses GONE, so the right text's space is released in the bar.
     */
    public void setRightTvVisibility(boolean isVisibility) {
        if (isVisibility) {
            rightText.setVisibility(View.VISIBLE);
        } else {
            rightText.setVisibility(View.GONE);
        }
    }


    /**
     * Implemented by callers that want taps on the first right image.
     */
    public interface OnRightImage1ClickListener {
        void onClick2();
    }

    /**
     * onLeftClick fires from the left image; onRightClick fires from either the right text or the
     * second right image.
     */
    public interface TitleListener {

        void onLeftClick();

        void onRightClick();
    }
}
