/*
 * Stores a robot session as a Parse object of class RobotSession, delegated like RobotAttributes,
 * with an optional link to a RobotAttributes record.
 */
package com.sybevan.kamigami2.models.better

import com.sybevan.kamigami2.persistence.ParseDelegate
import com.sybevan.kamigami2.persistence.ParseDelegateOptional
import com.parse.ParseClassName
import com.parse.ParseObject

@ParseClassName("RobotSession")
class RobotSession: ParseObject() {
    var address by ParseDelegate<String>()
    var imageRes: Int? by ParseDelegateOptional()
    var isUnknown by ParseDelegate<Boolean>()
    var batteryLevel by ParseDelegate<Int>()
    var firmwareVersion by ParseDelegate<String>()
    var currentRobot by ParseDelegateOptional<RobotAttributes?>()

    /**
     * Assigns every property, nulls the optional ones, marks the session unknown and sets battery
     * to -1.
     */
    fun reset(): RobotSession {
        address = ""
        imageRes = null
        isUnknown = true
        batteryLevel = -1
        firmwareVersion = ""
        currentRobot = null
        return this
    }
}
