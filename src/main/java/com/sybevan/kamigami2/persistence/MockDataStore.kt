/*
 * Keeps robot sessions and robot attributes, using the Parse local datastore for local data and an
 * in-memory map for the remote side, and reports outcomes through DataStore callbacks. The app
 * object holds the active session: loadSession reads it first and falls back to the pinned copy.
 * startRobotSession builds on that by resetting or creating a session and then filling its current
 * robot through populateSessionWithRobot. Robot loads and saves branch on DataLocation. A remote
 * load also re-caches the robot locally and refreshes the session when that robot is the current
 * one.
 */
package com.sybevan.kamigami2.persistence

import android.content.Context
import android.net.ConnectivityManager
import com.sybevan.kamigami2.R
import com.sybevan.kamigami2.app.KamigamiApplication
import com.sybevan.kamigami2.models.better.ROBOT_UUID_PLACEHOLDER
import com.sybevan.kamigami2.models.better.RobotAttributes
import com.sybevan.kamigami2.models.better.RobotSession
import com.sybevan.kamigami2.utils.logging.LoggerProvider
import com.parse.GetCallback
import com.parse.ParseException
import com.parse.ParseQuery
import java.util.Random
import java.util.UUID

class MockDataStore : DataStore {

    private val TAG = MockDataStore::class.java.simpleName ?: "MockDataStore"

    /**
     * Read once at construction, so KamigamiApplication must already be available when this class
     * is created; isRemoteAvailable queries it on every remote load.
     */
    private var connectivityManager: ConnectivityManager =
            KamigamiApplication.getApp().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * Holds the remote side in memory, keyed by robot uuid; saveRobot writes and removes entries
     * and loadRobotRemote reads them, so its contents last only as long as this instance.
     */
    private val memoryStoreRemote = HashMap<String, RobotAttributes>()

    /**
     * Updates the app's in-memory session before caching it, so a later loadSession finds it
     * without a query; the callback fires right after saveToCache returns.
     */
    override fun saveSession(session: RobotSession, callback: DataStore.Callback<RobotSession>?) {
        LoggerProvider.getInstance().logDebugging(TAG, "Saving session to cache")
        KamigamiApplication.getApp().updateSession(session)
        session.saveToCache()
        callback?.success(session)
    }

    /**
     * The app's session wins over the pinned copy; a local datastore query runs only when it is
     * null, and the query's result is installed in the app so later calls skip the query.
     */
    override fun loadSession(callback: DataStore.Callback<RobotSession>) {
        // check active cached instance
        val app = KamigamiApplication.getApp()
        val session = app.session

        if (session == null) {
            // create query for pinned objects
            createSessionQuery().getFirstInBackground(object: GetCallback<RobotSession> {
                override fun done(cached: RobotSession?, e: ParseException?) {
                    if (e == null) {
                        KamigamiApplication.getApp().updateSession(cached)
                        LoggerProvider.getInstance().logDebugging(TAG, "Loaded session from cache")
                        callback.success(cached!!)
                    }
                    else {
                        LoggerProvider.getInstance().logDebugging(TAG, "Failed loading session")
                        callback.error(e)
                    }
                }
            })
        }
        else {
            callback.success(session)
        }
    }

    /**
     * Deletes the current session object and then clears the app's reference, so the next
     * loadSession falls through to the local query.
     */
    override fun clearSession() {
        val app = KamigamiApplication.getApp()
        app.session?.delete()
        KamigamiApplication.getApp().updateSession(null)
    }

    /**
     * Changes only the in-memory session and does nothing when there is none; the new level is not
     * persisted by this method, only by a later saveSession.
     */
    override fun updateRobotBatteryLevel(level: Int) {
        val app = KamigamiApplication.getApp()
        val session = app.session
        if (session != null) {
            LoggerProvider.getInstance().logDebugging(TAG, "Updating battery level")
            session.batteryLevel = level
        }
    }

    override fun saveRobot(robotInfo: RobotAttributes, dataLocation: DataStore.DataLocation) {
        saveRobot(robotInfo, null, dataLocation)
    }

    /**
     * Robots carrying the resource manager's unknown name are never stored, yet the callback still
     * reports success. For example, LOCAL only touches the cache, REMOTE and LOCAL_OR_REMOTE only
     * write the map, and LOCAL_AND_REMOTE does both.
     */
    override fun saveRobot(robotInfo: RobotAttributes, callback: DataStore.Callback<RobotAttributes>?, dataLocation: DataStore.DataLocation) {
        LoggerProvider.getInstance().logDebugging(TAG, "Saving robot: " + robotInfo.uuid)
        if(robotInfo.name == KamigamiApplication.getApp().resourceManager.unknownName) {
            LoggerProvider.getInstance().logDebugging(TAG, "Skipping save of 'unknown' robot")
            callback?.success(robotInfo)
            return
        }
        if (dataLocation == DataStore.DataLocation.LOCAL || dataLocation == DataStore.DataLocation.LOCAL_AND_REMOTE) {
            // Only a flag equal to true removes the robot; any other value caches it.
            if (robotInfo.deleted == true) {
                LoggerProvider.getInstance().logDebugging(TAG, "Removing robot from cache")
                robotInfo.removeFromCache()
            }
            else {
                LoggerProvider.getInstance().logDebugging(TAG, "Saving robot to cache")
                robotInfo.saveToCache()
            }
        }

        if (dataLocation == DataStore.DataLocation.LOCAL) {
            callback?.success(robotInfo)
        }
        else {
            // Deleted robots are dropped from the remote map, so a later remote load cannot
            // re-cache them locally.
            if (robotInfo.deleted == true) memoryStoreRemote.remove(robotInfo.uuid)
            else memoryStoreRemote[robotInfo.uuid] = robotInfo
            callback?.success(robotInfo)
        }

    }

    /**
     * A null program is ignored. The robot is looked up in the local store only, and the updated
     * copy is then saved with the default LOCAL_AND_REMOTE location; a failed lookup is only
     * logged, since there is no callback to report to.
     */
    override fun saveRobotProgram(robotUUID: String, program: List<String>?) {
        if (program == null) return
        loadRobot(robotUUID, object : DataStore.Callback<RobotAttributes> {
            override fun success(storedObject: RobotAttributes) {
                storedObject.program = program
                saveRobot(storedObject)
            }
            override fun error(throwable: Throwable) {
                LoggerProvider.getInstance().logUnexpectedError(TAG, "Could not find robot to save program to: " + robotUUID)
            }
        }, DataStore.DataLocation.LOCAL)
    }

    /**
     * An existing session object is reset and reused; when loadSession reports an error, meaning
     * no app session and no pinned one, a fresh session is created instead, so both paths end in
     * populateSessionWithRobot.
     */
    override fun startRobotSession(robotUUID: String, address: String, isUnknown: Boolean, callback: DataStore.Callback<RobotSession>?) {

        LoggerProvider.getInstance().logDebugging(TAG, "Starting new robot session: $robotUUID unknown: $isUnknown")

        // check for existing session
        loadSession(object : DataStore.Callback<RobotSession> {
            override fun success(storedObject: RobotSession) {
                // reuse existing instance
                LoggerProvider.getInstance().logDebugging(TAG, "Re-using session instance for new session")
                storedObject.reset()
                populateSessionWithRobot(storedObject, robotUUID, address, isUnknown, callback)
            }

            override fun error(throwable: Throwable) {
                // create new instance
                LoggerProvider.getInstance().logDebugging(TAG, "Creating first session instance for new session")
                val session = RobotSession().reset()
                populateSessionWithRobot(session, robotUUID, address, isUnknown, callback)
            }

        })
    }

    /**
     * Fetch the robot at the given uuid and setup a new 'current robot' value within the session.
     */
    private fun populateSessionWithRobot(session: RobotSession, robotUUID: String, address: String, isUnknown: Boolean, callback: DataStore.Callback<RobotSession>?) {
        val resourceManager = KamigamiApplication.getApp().resourceManager
        // The placeholder uuid means a new robot: it gets a fresh random uppercase UUID plus the
        // placeholder name and avatar, and isUnknown is set to false whatever the caller passed.
        if (ROBOT_UUID_PLACEHOLDER == robotUUID) {
            LoggerProvider.getInstance().logDebugging(TAG, "Setting up NEW robot RobotAttributes in session")
            val attributes = RobotAttributes().reset()

            attributes.uuid = UUID.randomUUID().toString().toUpperCase()
            attributes.name = resourceManager.placeholderName

            session.address = address
            session.imageRes = resourceManager.placeholderAvatar
            session.isUnknown = false
            session.currentRobot = attributes
            saveSession(session, callback)

            KamigamiApplication.getApp().tracking.trackRobotInitialization(attributes.uuid)
        }
        else {
            LoggerProvider.getInstance().logDebugging(TAG, "Loading non-new robot in session: $robotUUID")
            // Existing robots are looked up in the local store only; a miss leads to the error
            // branch below.
            loadRobot(robotUUID, object : DataStore.Callback<RobotAttributes> {
                override fun success(storedObject: RobotAttributes) {
                    LoggerProvider.getInstance().logDebugging(TAG, "Setting up known robot RobotAttributes in session")
                    session.address = address
                    session.imageRes = resourceManager.getImageResourceId(storedObject.iconName)
                    session.isUnknown = isUnknown
                    session.currentRobot = storedObject

                    // Known robots are also written to the remote map before the session is saved.
                    if (!isUnknown) {
                        // if we connected properly, save to remote store as well
                        saveRobot(storedObject, DataStore.DataLocation.REMOTE)
                    }

                    saveSession(session, callback)
                }

                override fun error(throwable: Throwable) {
                    // the robot is not in the local store yet

                    if (isUnknown) {
                        LoggerProvider.getInstance().logDebugging(TAG, "Setting up UNknown robot RobotAttributes in session")

                        // An unknown robot keeps the caller's uuid but gets the unknown name,
                        // which saveRobot later declines to store.
                        val attributes = RobotAttributes().reset()

                        attributes.uuid = robotUUID
                        attributes.name = resourceManager.unknownName

                        session.address = address
                        session.imageRes = resourceManager.placeholderAvatar
                        session.isUnknown = isUnknown
                        session.currentRobot = attributes
                        saveSession(session, callback)
                    }
                    else {
                        LoggerProvider.getInstance().logDebugging(TAG, "Failed to set up robot RobotAttributes in session")
                        // A known robot missing locally fails the whole start, and no session is
                        // saved.
                        callback?.error(throwable)
                    }
                }

            }, DataStore.DataLocation.LOCAL)
        }

    }

    /**
     * Marks the robot deleted and saves it, which removes it from both stores, then reports to the
     * callback.
     */
    override fun resetRobot(robotUUID: String, callback: DataStore.Callback<RobotAttributes>?) {
        // Both the load and the save use the default LOCAL_AND_REMOTE location.
        loadRobot(robotUUID, object : DataStore.Callback<RobotAttributes> {
            override fun success(storedObject: RobotAttributes) {
                storedObject.deleted = true
                saveRobot(storedObject, callback)
            }
            override fun error(throwable: Throwable) {
                LoggerProvider.getInstance().logUnexpectedError(TAG, "Failed loading robot data for resetting robot: " + throwable.localizedMessage)
                callback?.error(throwable)
            }
        })
    }

    /**
     * REMOTE goes straight to the map; the other three locations start with a local datastore
     * query by uuid and differ in what they do on a miss.
     */
    override fun loadRobot(uuid: String, callback: DataStore.Callback<RobotAttributes>, dataLocation: DataStore.DataLocation) {
        LoggerProvider.getInstance().logDebugging(TAG, "Loading robot data: $uuid")
        if (dataLocation == DataStore.DataLocation.REMOTE) {
            loadRobotRemote(uuid, callback)
        }
        else {
            LoggerProvider.getInstance().logDebugging(TAG, "Loading LOCAL robot data: $uuid")
            createRobotQuery(uuid).fromLocalDatastore().getFirstInBackground(object : GetCallback<RobotAttributes>{
                override fun done(attributes: RobotAttributes?, e: ParseException?) {
                    // LOCAL_AND_REMOTE asks the remote store too when the local lookup misses.
                    if (dataLocation == DataStore.DataLocation.LOCAL_AND_REMOTE && e != null) {
                        loadRobotRemote(uuid, callback)
                    }
                    if (e == null) {
                        callback.success(attributes!!)
                    }
                    else if (dataLocation == DataStore.DataLocation.LOCAL_OR_REMOTE) {
                        // LOCAL_OR_REMOTE consults the remote map only after the local query has
                        // failed.
                        loadRobotRemote(uuid, callback)
                    }
                    else {

                        // isFirst is shared by every loadRobot call on this instance: the first
                        // miss that reaches here reports the error, and each later miss succeeds
                        // with a generated robot instead.
                        if(isFirst) {
                            isFirst = false
                            callback.error(e)
                        }
                        else {

                            // after the first failed lookup, hand out a randomly generated robot

                            val robotAttributes = RobotAttributes()
                            robotAttributes.reset()
                            robotAttributes.uuid = uuid

                            // Generated robots carry the requested uuid, a fixed distance of
                            // 1000.0 and time of 300.0, a name such as "Robot 42" built from a
                            // number in 0 to 99, and a random avatar id from CHARACTER_AVATAR_IDS.
                            robotAttributes.drivingDistance = 1000.0
                            robotAttributes.drivingTime = 300.0

                            robotAttributes.name = String.format("Robot %d", Random().nextInt(100))
                            val avatarIds = KamigamiApplication.getApp().resources.getStringArray(R.array.CHARACTER_AVATAR_IDS)
                            robotAttributes.iconName = avatarIds[Random().nextInt(avatarIds.size)]
                            callback.success(robotAttributes)
                        }

                    }
                }
            })
        }
    }

    /**
     * Starts true, so at most one local miss per instance is reported as an error.
     */
    private var isFirst = true

    /**
     * Fails fast when offline, before touching the map. On a hit the robot is also saved to the
     * local cache, so a later local load finds it.
     */
    private fun loadRobotRemote(uuid: String, callback: DataStore.Callback<RobotAttributes>?) {

        if (!isRemoteAvailable()) {
            LoggerProvider.getInstance().logDebugging(TAG, "Unable to do remote-only data load due to no network connection.")
            callback?.error(Throwable("Network is not available for remote data."))
            return
        }

        LoggerProvider.getInstance().logDebugging(TAG, "Loading REMOTE robot data: $uuid")

        if (memoryStoreRemote.containsKey(uuid)) {
            val attributes = memoryStoreRemote[uuid]!!
            attributes.saveToCache()

            // check if current session requires update
            val session = KamigamiApplication.getApp().session
            val currentRobot = session?.currentRobot
            val currentRobotUUID = currentRobot?.uuid
            // When the loaded robot is the session's current robot, the session takes the remote
            // copy, is marked known, and is saved again.
            if (currentRobotUUID == attributes.uuid) {
                session.currentRobot = attributes
                session.isUnknown = false
                saveSession(session)
            }

            LoggerProvider.getInstance().logDebugging(TAG, "Robot REMOTE load success $uuid : ${attributes.uuid}, ${attributes.name}, ${attributes.iconName}")
            callback?.success(attributes)
        }
        else {
            LoggerProvider.getInstance().logDebugging(TAG, "Robot load fail $uuid")
            // A miss reports an Exception naming the uuid; unlike the local path in loadRobot,
            // there is no generated fallback here.
            callback?.error(Exception("No robot in remote store for $uuid"))
        }
    }

    // --- Helpers --- //

    private fun createSessionQuery(): ParseQuery<RobotSession> {
        // Sessions are read only from the pinned local datastore, and loadSession takes the first
        // match.
        return ParseQuery.getQuery(RobotSession::class.java).fromLocalDatastore()
    }

    private fun createRobotQuery(uuid: String): ParseQuery<RobotAttributes> {
        // Matches on the uuid field only; loadRobot adds fromLocalDatastore itself.
        return ParseQuery.getQuery(RobotAttributes::class.java).whereEqualTo("uuid", uuid)
    }

    /**
     * Uses the active network's connected state; a missing network counts as unavailable.
     */
    private fun isRemoteAvailable(): Boolean {
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }
}
