/*
 * Backs a Kotlin property with the ParseObject key of the same name; reads cast without a check,
 * and assigning null removes the key instead of storing it.
 */
package com.sybevan.kamigami2.persistence

import com.parse.ParseObject

import kotlin.reflect.KProperty

class ParseDelegate<T> {
    operator fun getValue(parseObj: ParseObject, propertyMetadata: KProperty<*>): T {
        return parseObj.get(propertyMetadata.name) as T
    }

    operator fun setValue(parseObj: ParseObject, propertyMetadata: KProperty<*>, a: Any?) {
        if (a != null) {
            parseObj.put(propertyMetadata.name, a)
        } else {
            parseObj.remove(propertyMetadata.name)
        }
    }
}
