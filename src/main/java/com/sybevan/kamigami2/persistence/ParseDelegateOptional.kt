/*
 * Maps a nullable Kotlin property onto the ParseObject field named after that property, reading
 * and writing that key directly.
 */
package com.sybevan.kamigami2.persistence

import com.parse.ParseObject
import kotlin.reflect.KProperty

/**
 * Class delegate for optional Parse property backed by ParseObject.
 */
class ParseDelegateOptional<T> {

    operator fun getValue(parseObj: ParseObject, propertyMetadata: KProperty<*>): T? =

            parseObj.get(propertyMetadata.name) as T

    operator fun setValue(parseObj: ParseObject, propertyMetadata: KProperty<*>, value: Any?) {

        if (value != null) {

            parseObj.put(propertyMetadata.name, value)

        } else {

            // Assigning null deletes the key instead of storing a null value.
            parseObj.remove(propertyMetadata.name)

        }

    }

}
