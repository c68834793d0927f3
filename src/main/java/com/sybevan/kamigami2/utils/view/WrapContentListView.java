package com.sybevan.kamigami2.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A list that grows to fit its content.
 */
public class WrapContentListView extends ListView {

    private ViewGroup.LayoutParams params;
    private int oldCount = 0;

    public WrapContentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Height is recomputed only when the item count changes and a first row is laid out to
        // measure, because setLayoutParams requests another layout.
        if (getCount() != oldCount && getChildCount() > 0) {
            // Every row is assumed to match the first child's height; one extra pixel is added per
            // row.
            int childHeight = getChildAt(0).getHeight() + 1;
            oldCount = getCount();
            params = getLayoutParams();
            params.height = getCount() * (childHeight);
            setLayoutParams(params);
        }

        super.onDraw(canvas);
    }
}
