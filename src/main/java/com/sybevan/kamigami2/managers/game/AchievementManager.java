/*
 * Awards achievements after a game. The constructor loads a list of AchievementTrigger objects
 * from games/achievements.json, enables each one, makes this object its status listener and gives
 * all of them one shared VariableScope. evaluate publishes the run time and the robot's driving
 * figures into that scope. It collects, through onTriggerStatusChanged, completed triggers whose
 * names the robot does not already hold. robotAttributes is set only while evaluate runs.
 */
package com.sybevan.kamigami2.managers.game;

import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.managers.game.trigger.AchievementTrigger;
import com.sybevan.kamigami2.managers.game.trigger.Trigger;
import com.sybevan.kamigami2.managers.programming.VariableScope;
import com.sybevan.kamigami2.models.GameLog;
import com.sybevan.kamigami2.models.better.RobotAttributes;
import com.sybevan.kamigami2.utils.logging.LoggerProvider;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class AchievementManager implements Trigger.TriggerStatusListener {

    /**
     * Holds the robot being evaluated so the listener can check its existing achievements;
     * evaluate sets it at the start and nulls it before returning.
     */
    private RobotAttributes robotAttributes;
    private Vector<AchievementTrigger> achieved = new Vector<AchievementTrigger>();
    private Vector<AchievementTrigger> triggers;
    /**
     * One scope shared by every loaded trigger, so a value set in evaluate is visible to all of
     * them at once.
     */
    private VariableScope scope = new VariableScope();

    public AchievementManager() {
        String fileData = KamigamiApplication.getApp().getResourceManager().loadFile("games/achievements.json");
        ObjectMapper mapper = new ObjectMapper();
        try {
            triggers = mapper.readValue(fileData, new TypeReference<Vector<AchievementTrigger>>() { });
        } catch (IOException e) {
            LoggerProvider.getInstance().logException(this.getClass().getName(), e);
        }

        for (AchievementTrigger trigger : triggers) {
            trigger.setEnabled(true);
            trigger.addTriggerStatusListener(this);
            trigger.setVariableScope(scope);
        }
    }

    public Vector<AchievementTrigger> evaluate(RobotAttributes robotAttributes, GameLog gameLog) {
        this.robotAttributes = robotAttributes;
        // Cleared first so completions from an earlier evaluate never leak into this result.
        achieved.removeAllElements();
        try {
            scope.set("runtime", gameLog.runTime);
            scope.set("robot.drivingDistance", robotAttributes.getDrivingDistance());
            scope.set("robot.drivingTime", robotAttributes.getDrivingTime());
        } catch (Exception e) {
            LoggerProvider.getInstance().logException(this.getClass().getName(), e);
        }
        this.robotAttributes = null;
        // Returns a copy, so the next evaluate's removeAllElements leaves the caller's vector
        // intact.
        return new Vector<AchievementTrigger>(achieved);
    }

    @Override
    public void onTriggerStatusChanged(Trigger trigger, Trigger.TriggerStatus status) {
        if (status == Trigger.TriggerStatus.Completed) {
            AchievementTrigger achievementTrigger = (AchievementTrigger) trigger;
            String name = achievementTrigger.getName();
            // A null list is treated as empty, so every completed trigger counts as new; with
            // achievements ["Explorer"], a completed trigger named Explorer is skipped and any
            // other name is added.
            List<String> achievements = robotAttributes.getAchievements();
            if (achievements == null) {
                achievements = new ArrayList<String>();
            }
            if (!achievements.contains(name)) {
                achieved.add(achievementTrigger);
            }
        }
    }
}
