/*
 * Models a robot record as a Parse object of class KG2RobotModel, with every property read and
 * written through delegates from the persistence package, and reset() returning the same object so
 * it can be chained after construction.
 */
package com.sybevan.kamigami2.models.better

import com.sybevan.kamigami2.persistence.ParseDelegate
import com.sybevan.kamigami2.persistence.ParseDelegateOptional
import com.parse.ParseClassName
import com.parse.ParseObject

const val ROBOT_UUID_PLACEHOLDER = "00000000-0000-0000-0000-000000000000"

@ParseClassName("KG2RobotModel")
class RobotAttributes: ParseObject() {
    var uuid by ParseDelegate<String>()
    var name by ParseDelegate<String>()
    var iconName by ParseDelegate<String>()
    var program by ParseDelegate<List<String>>()
    var achievements: List<String>? by ParseDelegateOptional()

    var drivingTime by ParseDelegate<Double>()
    var drivingDistance by ParseDelegate<Double>()
    var deleted by ParseDelegateOptional<Boolean>()
    var buildStep: Int? by ParseDelegateOptional()


    /**
     * Assigns defaults to seven properties but leaves deleted and buildStep as they were.
     */
    fun reset(): RobotAttributes {
        uuid = ROBOT_UUID_PLACEHOLDER
        name = ""
        iconName = ""
        program = listOf()
        achievements = listOf()

        drivingTime = 0.0
        drivingDistance = 0.0

        return this
    }
}
