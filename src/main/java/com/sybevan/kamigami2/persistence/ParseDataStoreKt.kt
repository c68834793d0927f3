/*
 * Extension helpers that pin and unpin any ParseObject in the background under the shared
 * LOCAL_PARSE_CACHE_NAME label.
 */
@file:JvmName("ParseDataStoreKt")

package com.sybevan.kamigami2.persistence

import com.parse.ParseObject

const val LOCAL_PARSE_CACHE_NAME = "localDataCache"
const val SESSION_TABLE = "RobotSession"
const val ROBOT_TABLE = "KG2RobotModel"

fun ParseObject.saveToCache() {
    pinInBackground(LOCAL_PARSE_CACHE_NAME)
}

fun ParseObject.removeFromCache() {
    unpinInBackground(LOCAL_PARSE_CACHE_NAME)
}
