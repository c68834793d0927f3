package com.sybevan.kamigami2.adapters.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevan.kamigami2.R;
import com.sybevan.kamigami2.models.DiscoveredRobot;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

/**
 * One robot in the home screen's list: its avatar and name. A tap goes to the listener the
 * adapter was given.
 */
@LayoutId(R.layout.list_item_home_robot)
public class HomeRobotViewHolder extends ItemViewHolder<DiscoveredRobot> {

    @ViewId(R.id.robot_image)
    ImageView robotImage;

    @ViewId(R.id.robot_name)
    TextView robotName;

    public HomeRobotViewHolder(View view) {
        super(view);
    }

    @Override
    public void onSetValues(DiscoveredRobot discoveredRobot, PositionInfo positionInfo) {
        robotImage.setImageResource(discoveredRobot.getImgRes());
        robotName.setText(discoveredRobot.getName());
    }

    @Override
    public void onSetListeners() {
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getItem() is read at tap time, so a recycled holder reports the robot it shows now.
                getListener(HomeRobotViewHolderListener.class).onClick(getItem());
            }
        });
    }

    /**
     * The adapter's listener is looked up by this interface type.
     */
    public interface HomeRobotViewHolderListener {
        void onClick(DiscoveredRobot discoveredRobot);
    }
}
