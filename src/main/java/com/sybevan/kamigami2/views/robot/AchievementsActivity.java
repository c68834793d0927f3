/*
 * Shows, as a list, the achievements a stored robot has earned. The list and its adapter share
 * earnedAchievements. showAchievements fills it once the data store returns the robot, and the
 * adapter reads it. The load may finish before or after onCreate attaches the adapter, so
 * showAchievements refreshes only an adapter that is already there, and an adapter attached later
 * reads the filled list when it first lays out.
 */
package com.sybevan.kamigami2.views.robot;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevan.kamigami2.R;
import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.managers.game.trigger.AchievementTrigger;
import com.sybevan.kamigami2.models.better.RobotAttributes;
import com.sybevan.kamigami2.persistence.DataStore;
import com.sybevan.kamigami2.utils.base.BaseExtendedActivity;
import com.sybevan.kamigami2.utils.logging.LoggerProvider;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the achievements of the robot named by the "ACHIEVEMENT_ACTIVITY_ROBOT" extra. The earned
 * names come from the stored robot;
 * the text and image of each come from games/achievements.json, in that file's order.
 */
public class AchievementsActivity extends BaseExtendedActivity {
    private static final String TAG = "AchievementsActivity";

    /**
     * Only showAchievements adds to it, and the adapter reads it. Because the field is final, the
     * adapter made in onCreate keeps seeing the same list as it grows.
     */
    private final List<AchievementTrigger> earnedAchievements = new ArrayList<>();

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_achievements;
    }

    @Override
    protected void injectDependencies() {
        String robotUUID = getIntent().getStringExtra("ACHIEVEMENT_ACTIVITY_ROBOT");
        // The robot arrives through the callback, not as a return value; LOCAL_OR_REMOTE lets the
        // data store take it from either place.
        KamigamiApplication.getApp().getDataStore().loadRobot(robotUUID, new DataStore.Callback<RobotAttributes>() {
            @Override
            public void success(RobotAttributes robot) {
                // A robot with no achievements list leaves earnedAchievements empty, so the screen
                // shows an empty list, not an error.
                if (robot.getAchievements() != null) {
                    showAchievements(robot.getAchievements());
                }
            }

            @Override
            public void error(@NotNull Throwable t) {
                LoggerProvider.getInstance().logUndesirableError(TAG, "Robot not found: " + t.getMessage());
            }
        }, DataStore.DataLocation.LOCAL_OR_REMOTE);
    }

    private void showAchievements(List<String> earnedNames) {
        String fileData = KamigamiApplication.getApp().getResourceManager().loadFile("games/achievements.json");
        try {
            // The anonymous TypeReference subclass keeps the element type, so Jackson builds
            // AchievementTrigger objects rather than maps.
            List<AchievementTrigger> allAchievements = new ObjectMapper().readValue(fileData, new TypeReference<List<AchievementTrigger>>() { });
            for (AchievementTrigger achievement : allAchievements) {
                // Each file entry is kept if its name is among the earned ones. A name earned
                // twice still gives one row, and an earned name absent from the file gives none.
                // For example, earned [c, a] against file entries [a, b, c] gives rows a then c.
                if (earnedNames.contains(achievement.getName())) {
                    earnedAchievements.add(achievement);
                }
            }
        } catch (IOException e) {
            // If reading or parsing fails, this call adds nothing, but the refresh below still
            // runs.
            LoggerProvider.getInstance().logException(TAG, e);
        }
        RecyclerView achievementsList = (RecyclerView) findViewById(R.id.achievements_list);
        // Both checks cover a callback that runs before onCreate has attached the adapter.
        if (achievementsList != null && achievementsList.getAdapter() != null) {
            achievementsList.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected void onInitialCreate() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up on every creation, since a recreated activity has a new, empty list view.
        RecyclerView achievementsList = (RecyclerView) findViewById(R.id.achievements_list);
        achievementsList.setLayoutManager(new LinearLayoutManager(this));
        achievementsList.setAdapter(new RecyclerView.Adapter<AchievementViewHolder>() {
            @Override
            public AchievementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_achievement, parent, false);
                return new AchievementViewHolder(itemView);
            }

            @Override
            public void onBindViewHolder(AchievementViewHolder holder, int position) {
                AchievementTrigger achievement = earnedAchievements.get(position);
                // The image in the file is the name of a drawable.
                holder.image.setImageResource(getResources().getIdentifier(achievement.getImage(), "drawable", getPackageName()));
                holder.text.setText(achievement.getText());
            }

            @Override
            public int getItemCount() {
                // The count follows the list as it grows, so one notifyDataSetChanged after
                // loading is enough to show the new rows.
                return earnedAchievements.size();
            }
        });
    }

    /**
     * Static, so a holder keeps no reference to the activity. It finds its two views once per
     * inflated row, and onBindViewHolder only sets their content.
     */
    static class AchievementViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView text;

        AchievementViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.achievement_image);
            text = (TextView) itemView.findViewById(R.id.achievement_text);
        }
    }
}
