/*
 * A property delegate that stores the language-table source pair and swaps in the default on any
 * write whose name is blank, so after a set a read never sees a blank name.
 * DeviceLanguageCodeProvider is a function object that returns the device's language code.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.language.GamebaseStringSourceType
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Holds where the language table is loaded from; a source with a blank name falls back to the
 * default one.
 */
internal class SourceInfoPairDelegate(
    private val default: Pair<GamebaseStringSourceType, String>,
    initial: Pair<GamebaseStringSourceType, String>,
    owner: GamebaseLanguage
) : ReadWriteProperty<GamebaseLanguage, Pair<GamebaseStringSourceType, String>> {
    private var value = initial

    override fun getValue(thisRef: GamebaseLanguage, property: KProperty<*>) = value

    override fun setValue(thisRef: GamebaseLanguage, property: KProperty<*>, value: Pair<GamebaseStringSourceType, String>) {
        this.value = if (value.second.isBlank()) default else value
    }
}

/**
 * The device's language code, such as "en".
 */
internal object DeviceLanguageCodeProvider : () -> String {
    override fun invoke(): String = com.pridalio.android.util.LocaleUtil.getLanguage()
}
