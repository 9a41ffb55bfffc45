package io.elteren.shutapp.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Lays out items of itemWidth centred in a strip of parentWidth; a strip too full to centre starts
 * at its edge.
 */
public class CustomLayoutManager extends LinearLayoutManager {

    private final int parentWidth;
    private final int itemWidth;

    public CustomLayoutManager(Context context, int parentWidth, int itemWidth) {
        super(context);
        this.parentWidth = parentWidth;
        this.itemWidth = itemWidth;
    }

    @Override
    public int getPaddingLeft() {
        return Math.max(0, (parentWidth - getItemCount() * itemWidth) / 2);
    }
}
