/*
 * RecyclerView decoration that adds 25dp of space below one item, chosen by the adapter position
 * passed to the constructor. The constructor value is compared with the position and is not used
 * as a size, and drawing is left to the base class.
 */
package app.data;

import androidx.annotation.NonNull;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util.DensityUtil;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    /**
     * Holds an adapter position, not a distance in pixels.
     */
    public final int spacing;

    public Context context;

    public ItemSpacingDecoration(Context context, int spacing) {
        this.context = context;
        this.spacing = spacing;
    }

    // Adds a bottom offset only below the item at the configured adapter position.
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // With spacing 3, only the item at adapter position 3 gets a 25dp bottom offset. A view
        // with no adapter position reports -1 and never matches a position of 0 or more.
        if (spacing == position) {
            outRect.set(0, 0, 0, DensityUtil.dpToPx(context, 25));
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }
}
