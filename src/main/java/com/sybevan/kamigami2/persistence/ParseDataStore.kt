/*
 * Keeps the robot session and robot records in the Parse SDK's local datastore. The session held
 * in memory by KamigamiApplication is checked first. loadSession answers from that session or from
 * a local query. startRobotSession resets that session and passes it to populateSessionWithRobot,
 * which either creates a new robot or loads a stored one through loadRobot. saveRobot and
 * loadRobot both use a fixed LOCAL location in place of their dataLocation argument, so writes
 * become local pins or unpins and reads become local queries. Results come back through
 * DataStore.Callback, mostly from inside Parse background callbacks.
 */
package com.sybevan.kamigami2.persistence

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log

import com.sybevan.kamigami2.app.KamigamiApplication
import com.sybevan.kamigami2.models.better.ROBOT_UUID_PLACEHOLDER
import com.sybevan.kamigami2.models.better.RobotAttributes
import com.sybevan.kamigami2.models.better.RobotSession
import com.sybevan.kamigami2.persistence.DataStore.DataLocation
import com.sybevan.kamigami2.utils.logging.LoggerProvider
import com.parse.GetCallback
import com.parse.ParseException
import com.parse.ParseQuery

import java.util.UUID

class ParseDataStore : DataStore {

    /**
     * Serves as the log tag for every Log.d and LoggerProvider call in this class.
     */
    private val TAG = ParseDataStore::class.java.simpleName ?: "ParseDataStore"

    /**
     * Looked up once when the store is constructed, so KamigamiApplication.getApp() must already
     * return the running application; isRemoteAvailable reads it on each call.
     */
    private var connectivityManager: ConnectivityManager =
        KamigamiApplication.getApp().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Sets the in-memory session first, so later loadSession calls answer from it without a query,
     * and then starts a pin; success fires before the background pin finishes, and there is no
     * error path.
     */
    override fun saveSession(session: RobotSession, callback: DataStore.Callback<RobotSession>?) {
        KamigamiApplication.getApp().updateSession(session)
        session.saveToCache()
        callback?.success(session)
    }

    override fun loadSession(callback: DataStore.Callback<RobotSession>) {
        // The query's callback holds the caller's callback strongly until it answers.
        val existingSession = KamigamiApplication.getApp().session
        // The local query runs only when no session is held in memory; a held session is returned
        // synchronously on the caller's thread.
        if (existingSession == null) {
            createSessionQuery().getFirstInBackground(object : GetCallback<RobotSession> {
                override fun done(session: RobotSession?, exception: ParseException?) {
                    @Suppress("USELESS_CAST")
                    if (exception == null) {

                        // A session can point to a RobotAttributes whose fields were not fetched;
                        // this block tries local data, then fetchIfNeeded, and finally drops the
                        // link so callers get a session without a robot.
                        session?.currentRobot?.let {
                            if (!it.isDataAvailable) {
                                Log.d(
                                    TAG,
                                    "SESSION has reference to ROBOTATTR but no data was fetched, fetching now"
                                )
                                try {
                                    session.currentRobot?.fetchFromLocalDatastore()
                                } catch (e: Exception) {
                                    LoggerProvider.getInstance().logUnexpectedError(
                                        TAG,
                                        "RobotSession has reference to RobotAttributes but data was NOT local, should not happen"
                                    )
                                    try {
                                        session.currentRobot?.fetchIfNeeded()
                                    } catch (e: Exception) {
                                        LoggerProvider.getInstance().logUnexpectedError(
                                            TAG,
                                            "Failed to find Parse object RobotAttributes that is referenced in a session both locally and remotely"
                                        )
                                        session.currentRobot = null
                                    }
                                }
                            }
                        }
                        // Keeps the loaded session in memory so the next loadSession takes the
                        // synchronous branch.
                        KamigamiApplication.getApp().updateSession(session)
                        // Asserts non-null on the assumption that a query without an exception
                        // always returns an object.
                        callback.success(session!!)
                    } else {
                        LoggerProvider.getInstance().logDebugging(TAG, "Failed loading session")
                        // startRobotSession treats this error as having no stored session and
                        // builds a new one.
                        callback.error(exception)
                    }
                }
            })
        } else {
            callback.success(existingSession)
        }
    }

    override fun clearSession() {
        // The in-memory reference is cleared after the delete, so the next loadSession queries the
        // local datastore again.
        KamigamiApplication.getApp().session?.delete()
        KamigamiApplication.getApp().updateSession(null)
    }

    override fun updateRobotBatteryLevel(level: Int) {
        KamigamiApplication.getApp().session?.let {
            Log.d(TAG, "Updating battery level")
            // Only the in-memory session field changes; nothing here pins or saves it.
            it.batteryLevel = level
        }
    }

    override fun saveRobot(robotInfo: RobotAttributes, dataLocation: DataLocation) {
        // Passes no callback, so the outcome of the save is reported to no one.
        saveRobot(robotInfo, null, dataLocation)
    }

    override fun saveRobot(robotInfo: RobotAttributes,
                           callback: DataStore.Callback<RobotAttributes>?, dataLocation: DataLocation) {

        // Robot without name should never be saved to remote, ever.
        if (robotInfo.name == KamigamiApplication.getApp().resourceManager.unknownName) {
            // Such a robot is reported as saved although it is neither pinned nor uploaded;
            // populateSessionWithRobot gives unknown robots this name.
            callback?.success(robotInfo)
            return
        }

        // Fixed to LOCAL whatever dataLocation says; for example, resetRobot's LOCAL_AND_REMOTE
        // and populateSessionWithRobot's REMOTE both end at the early return below.
        val finalDataLoc = DataLocation.LOCAL

        if (finalDataLoc == DataLocation.LOCAL || finalDataLoc == DataLocation.LOCAL_AND_REMOTE) {
            // Comparing with true treats a null flag as false, so only a robot explicitly marked
            // deleted, as resetRobot does, is unpinned.
            if (robotInfo.deleted == true) {
                Log.d(TAG, "Removing robot from cache")
                robotInfo.removeFromCache()
            } else {
                Log.d(TAG, "Saving robot to cache")
                robotInfo.saveToCache()
            }
        }

        // Local saves answer here, once the pin or unpin has been started rather than completed.
        if (finalDataLoc == DataLocation.LOCAL) {
            callback?.success(robotInfo)
            return
        }

        // For REMOTE or LOCAL_AND_REMOTE, a failed upload is queued with saveEventually and the
        // caller still receives the error.
        robotInfo.saveInBackground { exception ->
            if (exception != null) {
                LoggerProvider.getInstance().logDebugging(
                        TAG, "Failed to save robot in " +
                        "background, setting .saveEventually")

                robotInfo.saveEventually()
            }

            callback?.let {
                if (exception != null) {
                    it.error(exception)
                } else {
                    Log.d(TAG, "Robot save to server success: ${finalDataLoc.name}")
                    it.success(robotInfo)
                }
            }
        }
    }

    override fun saveRobotProgram(robotUUID: String, program: List<String>?) {
        // A null program leaves the stored robot untouched, while an empty list is still written.
        if (program == null) {
            return
        }

        // Reads local data only; if the robot is not pinned, the program is dropped and the miss
        // is only logged.
        loadRobot(robotUUID, object : DataStore.Callback<RobotAttributes> {
            override fun success(storedObject: RobotAttributes) {
                with(storedObject) {
                    this.program = program
                }

                // Robots whose name is the unknown name are skipped inside saveRobot, so their
                // programs are not kept.
                saveRobot(storedObject, DataLocation.LOCAL_AND_REMOTE)
            }

            override fun error(throwable: Throwable) {
                LoggerProvider.getInstance().logUnexpectedError(
                        TAG, "Could not find robot to save " +
                        "program to: $robotUUID")
            }
        }, DataLocation.LOCAL)
    }

    override fun startRobotSession(robotUUID: String, address: String, isUnknown: Boolean,
                                   callback: DataStore.Callback<RobotSession>?) {
        LoggerProvider.getInstance().logNiceToKnow(TAG, "Starting new robot session: ${robotUUID}" +
                " unknown: $isUnknown")
        // An error from loadSession, such as there being no stored session, leads to a brand-new
        // RobotSession instead of a reused one.
        loadSession(object : DataStore.Callback<RobotSession> {
            override fun success(storedObject: RobotSession) {
                storedObject.reset()
                populateSessionWithRobot(storedObject, robotUUID, address, isUnknown, callback)
            }

            override fun error(throwable: Throwable) {
                Log.d(TAG, "Creating first session instance for new session")
                val session = RobotSession().reset()
                populateSessionWithRobot(session, robotUUID, address, isUnknown, callback)
            }
        })
    }

    private fun populateSessionWithRobot(robotSession: RobotSession, robotUUID: String,
                                         address: String, isUnknown: Boolean,
                                         callback: DataStore.Callback<RobotSession>?) {

        val resManager = KamigamiApplication.getApp().resourceManager

        with(robotSession) {
            // The placeholder UUID means the robot has no identity yet. It gets a new random UUID
            // in upper case and the placeholder name, and it is only linked from the session, not
            // passed to saveRobot.
            if (ROBOT_UUID_PLACEHOLDER == robotUUID) {
                Log.d(TAG, "Setting up NEW robot RobotAttributes in session")
                val newRobot = RobotAttributes().reset()
                newRobot.uuid = UUID.randomUUID().toString().uppercase()
                newRobot.name = resManager.placeholderName
                this.address = address
                this.imageRes = resManager.getPlaceholderAvatar()
                // A new robot is always marked known, whatever isUnknown says.
                this.isUnknown = false
                this.currentRobot = newRobot
                // The callback fires inside saveSession, before the tracking call below.
                saveSession(this, callback)
                KamigamiApplication.getApp().tracking.trackRobotInitialization(
                    newRobot.uuid
                )
            } else {
                Log.d(TAG, "Loading non-new robot in session: $robotUUID")

                // Known robots must already be pinned locally; on a miss, the error branch uses
                // isUnknown to decide between building an unknown robot and failing.
                loadRobot(robotUUID, object : DataStore.Callback<RobotAttributes> {
                    override fun success(storedObject: RobotAttributes) {
                        Log.d(TAG, "Setting up known robot RobotAttributes in session")
                        this@with.address = address
                        this@with.imageRes = resManager.getImageResourceId(storedObject.iconName)
                        this@with.isUnknown = isUnknown
                        this@with.currentRobot = storedObject
                        // Only robots the caller marks as known are written back, and saveRobot
                        // resolves that write to a local pin.
                        if (!isUnknown) {
                            saveRobot(storedObject, DataLocation.REMOTE)
                        }
                        saveSession(this@with, callback)
                    }

                    override fun error(throwable: Throwable) {
                        // Since saveRobot skips the unknown name, this new record is kept only as
                        // the session's currentRobot.
                        if (isUnknown) {
                            Log.d(TAG, "Setting up UNknown robot RobotAttributes in session")
                            val unknownRobot = RobotAttributes().reset()
                            unknownRobot.uuid = robotUUID
                            unknownRobot.name = resManager.unknownName
                            this@with.address = address
                            this@with.imageRes = resManager.getPlaceholderAvatar()
                            this@with.isUnknown = isUnknown
                            this@with.currentRobot = unknownRobot
                            saveSession(this@with, callback)
                        } else {
                            LoggerProvider.getInstance().logUnexpectedError(TAG,
                                "Failed to set up robot RobotAttributes in session")
                            // Passes on the original load error; the session keeps its reset state
                            // and is not saved.
                            callback?.error(throwable)
                        }
                    }

                }, DataLocation.LOCAL)
            }
        }
    }

    override fun resetRobot(robotUUID: String, callback: DataStore.Callback<RobotAttributes>?) {
        loadRobot(robotUUID, object: DataStore.Callback<RobotAttributes> {
            override fun success(storedObject: RobotAttributes) {
                // A deleted flag makes saveRobot unpin the robot instead of pinning it, and the
                // caller's callback then receives the same object.
                storedObject.deleted = true
                saveRobot(storedObject, callback, DataLocation.LOCAL_AND_REMOTE)
            }

            override fun error(throwable: Throwable) {
                LoggerProvider.getInstance().logUnexpectedError(TAG,
                    "Failed loading robot data for resetting robot: "
                        + throwable.localizedMessage)

                // The original throwable is only logged; callers get a new generic Throwable.
                callback?.error(
                    Throwable("Failed to load robot from data store to reset it."))
            }
        })
    }

    /**
     * Every path ends in exactly one callback call, except the branch that waits for a remote
     * result.
     */
    override fun loadRobot(uuid: String, callback: DataStore.Callback<RobotAttributes>,
                                  dataLocation: DataStore.DataLocation) {
        Log.d(TAG, "Loading robot data: $uuid")
        // TODO: Temp solution, need to design this better.
        // TODO: For example make it possible to provide expected DataLocation choices.
        // TODO: to the caller so it can handle the callback and do its thing.
        val finalDataLoc = DataStore.DataLocation.LOCAL

        // The tests here and in the callback use the fixed LOCAL value, not the dataLocation
        // argument; REMOTE would skip the local query entirely.
        if (finalDataLoc == DataLocation.REMOTE) {
            loadRobotRemote(uuid, callback)
            return
        }

        Log.d(TAG, "Loading LOCAL robot data: $uuid")
        // fromLocalDatastore limits the query to pinned objects, so a robot that was stored only
        // remotely is not found.
        createRobotQuery(uuid).fromLocalDatastore()
            .getFirstInBackground(object : GetCallback<RobotAttributes> {
                override fun done(robot: RobotAttributes?, exception: ParseException?) {
                    // With LOCAL_AND_REMOTE, the remote load starts alongside the local result, so
                    // success can be reported twice: once locally and again when the network
                    // answers.
                    if (finalDataLoc == DataLocation.LOCAL_AND_REMOTE) {
                        loadRobotRemote(uuid, callback)
                    }

                    if (exception == null) {
                        Log.d(TAG, "Loading LOCAL robot SUCCESS")
                        // Asserts non-null on the assumption that a miss always arrives as a
                        // ParseException.
                        callback.success(robot!!)
                    } else if (finalDataLoc == DataLocation.LOCAL_OR_REMOTE) {
                        loadRobotRemote(uuid, callback)
                    } else {
                        Log.d(TAG, "Loading LOCAL robot FAIL")
                        // With LOCAL_AND_REMOTE and a network available, the local error is
                        // withheld because the remote load started above will answer.
                        if (finalDataLoc == DataLocation.LOCAL_AND_REMOTE
                            && isRemoteAvailable()
                        ) {
                            // Do nothing since we expect results shortly.
                        } else {
                            callback.error(exception)
                        }
                    }
                }
            })
    }

    private fun loadRobotRemote(uuid: String,
                                callback: DataStore.Callback<RobotAttributes>?) {
        // Without a connected network, it fails at once with a plain Throwable before any query
        // runs.
        if (!isRemoteAvailable()) {
            Log.d(TAG, "Unable to do remote-only data load due to no network connection.")
            callback?.error(Throwable("Network is not available for remote data."))
            return
        }
        Log.d(TAG, "Loading REMOTE robot data: $uuid")
        createRobotQuery(uuid).fromNetwork().getFirstInBackground(
                object : GetCallback<RobotAttributes> {
                    override fun done(robot: RobotAttributes?, exception: ParseException?) {
                        if (exception == null) {
                            // A robot fetched from the network is pinned so that later local loads
                            // find it.
                            robot!!.saveToCache()
                            // Update current session if needed
                            val session = KamigamiApplication.getApp().session
                            val currentRobot = session?.currentRobot?.uuid
                            // If the session currently holds this robot, the fresh copy replaces
                            // it, the session is marked known, and it is saved again without a
                            // callback.
                            if (currentRobot == robot.uuid) {
                                session?.currentRobot = robot
                                session?.isUnknown = false
                                saveSession(session)
                            }
                            Log.d(TAG, "Robot REMOTE load success $uuid : ${robot.uuid}, " +
                                    "${robot.name}, ${robot.iconName}")
                            callback?.success(robot)
                        } else {
                            Log.d(TAG, "Robot REMOTE load FAIL $uuid")
                            callback?.error(exception)
                        }
                    }
                }
        )
    }

    private fun createSessionQuery(): ParseQuery<RobotSession> {
        // Sessions are read only from pinned data, and loadSession takes the first match.
        return ParseQuery.getQuery(RobotSession::class.java)
            .fromLocalDatastore()
    }

    /**
     * Sets no source; callers add fromLocalDatastore or fromNetwork.
     */
    private fun createRobotQuery(uuid: String): ParseQuery<RobotAttributes> {
        return ParseQuery.getQuery(RobotAttributes::class.java)
            .whereEqualTo("uuid", uuid)
    }

    private fun isRemoteAvailable(): Boolean {
        // A network that exists but is not connected counts as unavailable.
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }
}
