/*
 * Declares the persistence contract for robot sessions and robot attributes. Results come back
 * asynchronously through a Callback rather than as return values, and robot reads and writes can
 * be aimed at a DataLocation.
 */
package com.sybevan.kamigami2.persistence

import com.sybevan.kamigami2.models.better.RobotAttributes
import com.sybevan.kamigami2.models.better.RobotSession

interface DataStore {

    /**
     * Receives the outcome of an asynchronous store call, either the stored object or the failure.
     */
    interface Callback<T> {
        fun success(storedObject: T)
        fun error(throwable: Throwable)
    }

    enum class DataLocation {
        LOCAL,
        REMOTE,
        LOCAL_AND_REMOTE,
        LOCAL_OR_REMOTE
    }

    /**
     * The callback is optional on session saves, so a caller may save without waiting for an
     * outcome.
     */
    fun saveSession(session: RobotSession, callback: DataStore.Callback<RobotSession>? = null)
    fun loadSession(callback: DataStore.Callback<RobotSession>)
    fun clearSession()
    fun updateRobotBatteryLevel(level: Int)

    /**
     * Both saveRobot overloads and loadRobot default to LOCAL_AND_REMOTE when no location is
     * given.
     */
    fun saveRobot(robotInfo: RobotAttributes, dataLocation: DataLocation = DataLocation.LOCAL_AND_REMOTE)
    fun saveRobot(robotInfo: RobotAttributes, callback: DataStore.Callback<RobotAttributes>?, dataLocation: DataLocation = DataLocation.LOCAL_AND_REMOTE)
    fun loadRobot(uuid: String, callback: DataStore.Callback<RobotAttributes>, dataLocation: DataLocation = DataLocation.LOCAL_AND_REMOTE)

    fun startRobotSession(robotUUID: String, address: String, isUnknown: Boolean, callback: DataStore.Callback<RobotSession>?)

    fun resetRobot(robotUUID: String, callback: DataStore.Callback<RobotAttributes>?)
    fun saveRobotProgram(robotUUID: String, program: List<String>?)

}
