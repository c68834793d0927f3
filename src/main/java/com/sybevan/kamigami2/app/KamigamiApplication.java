/*
 * Keeps app-wide managers and per-connection state on the one Application instance, which any code
 * can reach through the static getApp(). onCreate publishes the instance, builds the resource
 * manager, initializes Data, registers the Parse subclasses and starts Parse. The data store,
 * search, firmware, network and sound managers are built on first request and then cached. The
 * robot manager is built only by initializeRobotManagersWithRobot, and the session, current game
 * manager and top context are plain slots that other code sets and reads.
 */
package com.sybevan.kamigami2.app;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.parse.Parse;
import com.parse.ParseObject;
import com.sybevan.kamigami2.R;
import com.sybevan.kamigami2.bluetooth.BleRobotControllerManager;
import com.sybevan.kamigami2.managers.firmware.DefaultFirmwareManager;
import com.sybevan.kamigami2.managers.firmware.FirmwareManager;
import com.sybevan.kamigami2.managers.game.GameManager;
import com.sybevan.kamigami2.managers.game.scheduler.ActionScheduler;
import com.sybevan.kamigami2.managers.network.MockNetworkManager;
import com.sybevan.kamigami2.managers.network.NetworkManager;
import com.sybevan.kamigami2.managers.resource.DefaultResourceManager;
import com.sybevan.kamigami2.managers.resource.ResourceManager;
import com.sybevan.kamigami2.managers.robot.BleRobotManager;
import com.sybevan.kamigami2.managers.robot.MockRobotManager;
import com.sybevan.kamigami2.managers.robot.RobotManager;
import com.sybevan.kamigami2.managers.robotdata.DefaultRobotDataManager;
import com.sybevan.kamigami2.managers.robotsearch.BleRobotSearchManager;
import com.sybevan.kamigami2.managers.robotsearch.MockRobotSearchManager;
import com.sybevan.kamigami2.managers.robotsearch.RobotSearchManager;
import com.sybevan.kamigami2.managers.sound.SoundPlayer;
import com.sybevan.kamigami2.models.Data;
import com.sybevan.kamigami2.models.DiscoveredRobot;
import com.sybevan.kamigami2.models.better.RobotAttributes;
import com.sybevan.kamigami2.models.better.RobotSession;
import com.sybevan.kamigami2.models.parse.FirmwareImpl;
import com.sybevan.kamigami2.persistence.DataStore;
import com.sybevan.kamigami2.persistence.MockDataStore;
import com.sybevan.kamigami2.persistence.ParseDataStore;
import com.sybevan.kamigami2.utils.bluetooth.gatt.GattManager;
import com.sybevan.kamigami2.utils.tracking.Tracking;

import java.util.Locale;

/**
 * The application object: every part asks it for the app-wide managers. The boolean setting
 * MOCK_ROBOT (default false) swaps the Bluetooth managers and the Parse store for the stand-ins.
 */
public class KamigamiApplication extends Application {

    public static final String MOCK_ROBOT = "MOCK_ROBOT";

    /**
     * Set in onCreate, so getApp() returns null before the application has been created.
     */
    private static KamigamiApplication app;

    private ResourceManager resourceManager;
    private DataStore dataStore;
    private RobotSearchManager robotSearchManager;
    private BleRobotControllerManager robotControllerManager;
    private RobotManager robotManager;
    private FirmwareManager firmwareManager;
    private NetworkManager networkManager;
    private SoundPlayer soundPlayer;
    private RobotSession session;
    private GameManager currentGameManager;
    private Context topContext;

    public static KamigamiApplication getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any manager is built, so getApp() already returns this instance while
        // they are created.
        app = this;
        resourceManager = new DefaultResourceManager(this);
        // Data receives the resource manager built on the line above, so these two steps must stay
        // in this order.
        Data.initialize(this, resourceManager);

        // The ParseObject subclasses are registered before Parse.initialize, which is the order
        // the Parse SDK expects.
        ParseObject.registerSubclass(RobotAttributes.class);
        ParseObject.registerSubclass(RobotSession.class);
        ParseObject.registerSubclass(FirmwareImpl.class);
        // The application id and server URL come from string resources. The local datastore is
        // enabled through this configuration when Parse starts.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .server(getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build());
    }

    /**
     * The setting is read from the default preferences on each call. It is false when it has never
     * been set.
     */
    private boolean usesMockRobot() {
        return getSharedSettings().getBoolean(MOCK_ROBOT, false);
    }

    private BluetoothAdapter getBluetoothAdapter() {
        return ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public SharedPreferences getSharedSettings() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public DataStore getDataStore() {
        // The store is chosen once, on the first call. Changing MOCK_ROBOT later does not replace
        // a store that already exists.
        if (dataStore == null) {
            dataStore = usesMockRobot() ? new MockDataStore() : new ParseDataStore();
        }
        return dataStore;
    }

    public RobotSearchManager getRobotSearchManager() {
        if (robotSearchManager == null) {
            robotSearchManager = usesMockRobot() ? new MockRobotSearchManager()
                    : new BleRobotSearchManager(this, getBluetoothAdapter());
        }
        return robotSearchManager;
    }

    /**
     * Builds a new robot manager for the given robot on every call, choosing mock or Bluetooth
     * from the setting at that moment. getRobotManager returns null until this method has run
     * once.
     */
    public void initializeRobotManagersWithRobot(DiscoveredRobot robot) {
        if (usesMockRobot()) {
            robotManager = new MockRobotManager(robot.getAddress());
            return;
        }
        BluetoothAdapter adapter = getBluetoothAdapter();
        // The controller manager and its GattManager are created only once and are shared by every
        // BleRobotManager built afterwards. The robot manager itself is rebuilt for each robot.
        if (robotControllerManager == null) {
            GattManager gattManager = new GattManager.GattManagerBuilder().build(this);
            robotControllerManager = new BleRobotControllerManager(adapter, gattManager);
        }
        robotManager = new BleRobotManager(adapter, new DefaultRobotDataManager(),
                robotControllerManager, robot);
    }

    public RobotManager getRobotManager() {
        return robotManager;
    }

    public FirmwareManager getFirmwareManager() {
        if (firmwareManager == null) {
            firmwareManager = new DefaultFirmwareManager(this);
        }
        return firmwareManager;
    }

    public NetworkManager getNetworkManager() {
        if (networkManager == null) {
            // This always builds a MockNetworkManager, whatever the MOCK_ROBOT setting is.
            networkManager = new MockNetworkManager();
        }
        return networkManager;
    }

    public SoundPlayer getSoundPlayer() {
        if (soundPlayer == null) {
            // Sound resources are collected in SoundAction declaration order, so sounds[i] belongs
            // to the i-th constant. For example, the third constant's sound sits at index 2 of the
            // array passed to SoundPlayer.
            ActionScheduler.SoundAction[] actions = ActionScheduler.SoundAction.values();
            int[] sounds = new int[actions.length];
            for (int i = 0; i < actions.length; i++) {
                sounds[i] = actions[i].getSoundResource();
            }
            soundPlayer = new SoundPlayer(this, sounds);
        }
        return soundPlayer;
    }

    /**
     * Nothing is cached here; each call returns whatever Tracking.getDefaultTracker() gives.
     */
    public Tracking getTracking() {
        return Tracking.getDefaultTracker();
    }

    public RobotSession getSession() {
        return session;
    }

    /**
     * Simply replaces the stored session; getSession returns null until this is first called.
     */
    public void updateSession(RobotSession session) {
        this.session = session;
    }

    public GameManager getCurrentGameManager() {
        return currentGameManager;
    }

    public void setCurrentGameManager(GameManager gameManager) {
        this.currentGameManager = gameManager;
    }

    public Context getTopContext() {
        return topContext;
    }

    public void setTopContext(Context topContext) {
        this.topContext = topContext;
    }

    public Locale getCurrentLocale() {
        return getResources().getConfiguration().locale;
    }
}
