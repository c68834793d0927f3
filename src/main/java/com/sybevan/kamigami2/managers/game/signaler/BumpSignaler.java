/*
 * Turns single-tap IMU features into a bump direction and sends its enum name as a string to
 * listeners.
 */
package com.sybevan.kamigami2.managers.game.signaler;

import com.sybevan.kamigami2.bluetooth.RobotControllerManager;
import com.sybevan.kamigami2.managers.robot.RobotIMUFeature;
import com.sybevan.kamigami2.managers.robot.RobotManager;
import com.sybevan.kamigami2.managers.robot.RobotManagerListeners;

public class BumpSignaler extends DefaultSignaler<BumpSignaler.BumpOrientation> implements RobotManagerListeners.RobotIMUFeatureListener {
	
	enum BumpOrientation
	{
		NONE(-1),
		TOP(0),
		BOTTOM(1),
		LEFT(2),
		RIGHT(3),
		FRONT(4),
		BACK(5);
		
		private int val;
		
		private BumpOrientation(int val)
		{
			this.val = val;
		}
	}
	
	public BumpSignaler()
	{
	}

    @Override
    public void imuFeatureDetected(RobotManager manager, RobotIMUFeature feature) {
        // Other feature types are ignored and send nothing.
        if(feature.getFeatureType()== RobotControllerManager.IMUFeatureType.SingleTap)
        {

            RobotIMUFeature.Sign s = feature.getSign();

            BumpOrientation orientation =BumpOrientation.NONE;
            // Axes are checked Y, then X, then Z, so Y wins when several flags are set. For
            // example, Y and Z flagged with a Positive sign gives BACK.
            if(feature.triggeredY())
                orientation= s== RobotIMUFeature.Sign.Positive ? BumpOrientation.BACK : BumpOrientation.FRONT;
            else if(feature.triggeredX())
                orientation= s== RobotIMUFeature.Sign.Positive ? BumpOrientation.LEFT : BumpOrientation.RIGHT;
            else if(feature.triggeredZ())
                orientation= s== RobotIMUFeature.Sign.Positive ? BumpOrientation.TOP : BumpOrientation.BOTTOM;

            // The name string is sent, not the enum. NONE is sent when no axis flag is set.
            this.triggerValue(orientation.name());
        }
    }
}
