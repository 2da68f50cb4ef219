/*
 * Identifies a resource by name and Android type, and EmptyResource signals a failed lookup.
 */
package com.pridalio.android.gamebase.base

internal sealed class Resource(val name: String, val type: String) {
    object EmptyResource : Resource("", "")
    class BooleanResource(name: String, val value: Boolean = false) : Resource(name, "bool")
    class StringResource(name: String, val value: String = "") : Resource(name, "string")
}
