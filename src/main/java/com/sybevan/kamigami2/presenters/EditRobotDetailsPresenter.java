/*
 * Backs the screen that edits a robot's name and icon, as one shared instance. init must run
 * before the other calls, because it sets the managers, data store and session, and it takes the
 * session's current robot as the edited attributes when a session exists. The setters write into
 * those attributes. Saving or closing goes through proceedWithSave, which looks the robot up by
 * UUID in local and remote storage, merges or creates it, and passes it to processRobotSave. That
 * method persists robot and session and moves the view forward.
 */
package com.sybevan.kamigami2.presenters;

import android.text.TextUtils;

import com.sybevan.kamigami2.R;
import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.managers.resource.ResourceManager;
import com.sybevan.kamigami2.managers.robot.RobotManager;
import com.sybevan.kamigami2.models.better.RobotAttributes;
import com.sybevan.kamigami2.models.better.RobotSession;
import com.sybevan.kamigami2.persistence.DataStore;
import com.sybevan.kamigami2.utils.logging.LoggerProvider;
import com.sybevan.kamigami2.views.robot.EditRobotDetailsView;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class EditRobotDetailsPresenter extends MvpBasePresenter<EditRobotDetailsView> {
    /**
     * One instance serves every caller; state from an earlier init stays until init runs again.
     */
    private static EditRobotDetailsPresenter presenter;
    private static final String TAG = "EditRobotDetailsPresenter";

    private boolean isUnknown;

    private RobotManager robotManager;
    private ResourceManager resourceManager;
    private DataStore dataStore;
    private RobotSession session;
    /**
     * Fresh attributes are used until init finds a session.
     */
    private RobotAttributes robotAttributes = new RobotAttributes();

    public static EditRobotDetailsPresenter getInstance() {
        if (presenter == null) {
            presenter = new EditRobotDetailsPresenter();
        }

        return presenter;
    }

    public void init(boolean isUnknown, RobotManager robotManager, ResourceManager resourceManager) {
        this.isUnknown = isUnknown;
        this.robotManager = robotManager;
        this.resourceManager = resourceManager;

        dataStore = KamigamiApplication.getApp().getDataStore();
        session = KamigamiApplication.getApp().getSession();

        if (session != null) {
            // Whatever the session returns replaces the defaults, so this can become null when the
            // session has no current robot; isRobotRegistered and triedCloseEditDetails allow for
            // that.
            robotAttributes = session.getCurrentRobot();
        }
    }

    public String[] getAvailableRobotNames() {
        return resourceManager.getAvailableRobotNames();
    }

    public boolean isRobotRegistered() {
        // Registered means not flagged unknown, attributes present, and a name other than the
        // placeholder, compared ignoring case.
        return !isUnknown && robotAttributes != null && !robotAttributes.getName().equalsIgnoreCase(resourceManager.getPlaceholderName());
    }

    public String getRobotName() {
        return robotAttributes.getName();
    }

    public void setRobotName(String name) {
        robotAttributes.setName(name);
    }

    public String getRobotIconName() {
        return robotAttributes.getIconName();
    }

    public void setRobotIconName(String name) {
        robotAttributes.setIconName(name);
    }

    /**
     * Only a registered robot is saved here; otherwise the view simply moves forward.
     */
    public void triedSaveImage() {
        if (isRobotRegistered()) {
            proceedWithSave(robotAttributes);
        } else if (isViewAttached()) {
            getView().goForward();
        }
    }

    public void triedCloseEditDetails() {
        // A missing, empty or placeholder name (in any case) blocks closing and asks the user to
        // name the robot instead of saving.
        if (robotAttributes == null || TextUtils.isEmpty(robotAttributes.getName()) || robotAttributes.getName().equalsIgnoreCase(resourceManager.getPlaceholderName())) {
            if (isViewAttached()) {
                getView().showMustNameRobot();
            }
        } else {
            proceedWithSave(robotAttributes);
        }
    }

    public void disconnect() {
        if (robotManager.isConnected()) {
            robotManager.disconnectFromRobot();
        }
    }

    public void validRobotSelected() {
        if (isViewAttached()) {
            getView().choseOption();
        }
    }

    private void proceedWithSave(final RobotAttributes robotToSave) {
        // The session takes the edited robot at once, before the lookup below finishes.
        if (robotToSave != null && session != null) session.setCurrentRobot(robotToSave);

        // A stored robot keeps its own data and takes only the edited name and icon. If no robot
        // is found, the edited attributes are saved as new. If the lookup fails, they are also
        // saved as new, but first get a default program.
        dataStore.loadRobot(robotToSave.getUuid(), new DataStore.Callback<RobotAttributes>() {
            @Override
            public void success(RobotAttributes robot) {
                if (robot == null) {
                    LoggerProvider.getInstance().logDebugging(TAG, "No existing robot found, making new entry.");
                    processRobotSave(robotToSave, true);
                } else {
                    LoggerProvider.getInstance().logDebugging(TAG, "Updating existing robot with new data.");

                    robot.setName(robotToSave.getName());
                    robot.setIconName(robotToSave.getIconName());

                    processRobotSave(robot, false);
                }
            }

            @Override
            public void error(@NotNull Throwable t) {
                LoggerProvider.getInstance().logDebugging(TAG, "Robot load request before saving FAILED");
                saveNewRobot(robotToSave);
            }
        }, DataStore.DataLocation.LOCAL_AND_REMOTE);
    }

    private void saveNewRobot(RobotAttributes robot) {
        // The default program is a single step, the default_new_program string from resources.
        ArrayList<String> programSteps = new ArrayList<>();
        programSteps.add(KamigamiApplication.getApp().getResources().getString(R.string.default_new_program));
        robot.setProgram(programSteps);

        processRobotSave(robot, true);
    }

    /**
     * The order matters: the manager UUID and session are updated before both are persisted.
     * Without a session only the robot is saved. Initialization is tracked only for new robots.
     */
    private void processRobotSave(RobotAttributes robot, boolean isNewRobot) {
        robotManager.setUUID(robot.getUuid());
        if (session != null) {
            session.setCurrentRobot(robot);
            // The session's image is the resource id the resource manager maps the robot's icon
            // name to.
            session.setImageRes(KamigamiApplication.getApp().getResourceManager().getImageResourceId(robot.getIconName()));
            session.setUnknown(false);

            // No callback is passed, so the result of the session save is not observed here.
            dataStore.saveSession(session, null);
        }
        dataStore.saveRobot(robot, DataStore.DataLocation.LOCAL_AND_REMOTE);

        if (isNewRobot) {
            // Initialization is tracked by the robot's UUID.
            KamigamiApplication.getApp().getTracking().trackRobotInitialization(robot.getUuid());
        }

        if (isViewAttached()) {
            getView().goForward();
        }
    }
}
