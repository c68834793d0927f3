package com.sybevan.kamigami2.adapters.viewHolders.models;

import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.sybevan.kamigami2.R;

/**
 * One entry of the robot options grid (list_item_robot_option). It shows either a text or an
 * image on its option_name button and remembers the position it was bound to.
 */
public class RobotOptionViewHolder extends RecyclerView.ViewHolder {
    private final Button optionName;
    private int index;

    public RobotOptionViewHolder(View itemView) {
        super(itemView);
        optionName = (Button) itemView.findViewById(R.id.option_name);
    }

    public void setText(String text) {
        optionName.setText(text);
        // This clears any image left by an earlier setImageResource, since holders are reused.
        optionName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * The image replaces the text, as the button's top drawable.
     */
    public void setImageResource(@DrawableRes int imageResource) {
        // This clears text left by an earlier setText. A 0 for the other sides means no drawable
        // there.
        optionName.setText("");
        optionName.setCompoundDrawablesWithIntrinsicBounds(0, imageResource, 0, 0);
    }

    public int getIndex() {
        return index;
    }

    /**
     * The index is only stored here. The binder must set it on every bind, or the holder keeps the
     * previous position (0 at first).
     */
    public void setIndex(int index) {
        this.index = index;
    }
}
