/*
 * Shrinks the measured width to the widest laid-out line plus compound padding, so wrapped text
 * does not keep the full width the parent offered.
 */
package com.sybevan.kamigami2.utils.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.util.AttributeSet;

/**
 * A text view that auto-expands to fit the content.
 */
public class MultiLineTextView extends AppCompatTextView {
    public MultiLineTextView(Context context) {
        super(context);
    }

    public MultiLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiLineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The first measure pass builds the layout that the line widths are read from.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Get the desired text size
        Layout l = getLayout();
        int lines = l.getLineCount();
        float maxWidth = 0.0f;

        for (int i = 0; i < lines; i++)
        {
            // check length of each line
            float currentLineWidth = l.getLineMax(i);
            maxWidth = currentLineWidth > maxWidth ? currentLineWidth : maxWidth;
        }

        int height = getMeasuredHeight();
        int width = (int)Math.ceil(maxWidth);
        width += this.getCompoundPaddingLeft();
        width += this.getCompoundPaddingRight();

        // When the tight width is narrower, measure again with it and the original mode so the
        // height follows the rewrapped text. For example, lines of 80.2 and 120.5 px with 8 px
        // padding on each side give ceil(120.5)+16 = 137.
        if (width < getMeasuredWidth()) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec)), heightMeasureSpec);
        } else {
            // Otherwise keep the first pass's height and set the computed width directly.
            setMeasuredDimension( width, height );
        }
    }
}
