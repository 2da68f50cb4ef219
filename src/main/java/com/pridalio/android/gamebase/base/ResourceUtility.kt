package com.pridalio.android.gamebase.base

import android.content.Context
import android.content.res.Resources
import com.pridalio.android.gamebase.base.log.Logger

private val identifierLookup: (Context, String, String) -> Int =
    { context, name, type -> Utility.getResourceId(context, name, type) }
private val stringLookup: (Context, Int) -> String =
    { context, resId -> context.resources.getString(resId) }
private val booleanLookup: (Context, Int) -> Boolean =
    { context, resId -> context.resources.getBoolean(resId) }

/**
 * Resolve the value of a resource.
 *
 * @param context Context
 * @param res Resource
 * @param isV PrintStackTrace
 * @return Resource
 */
internal fun resolveResource(context: Context, res: Resource, isV: Boolean = true): Resource {
    // The id lookup runs before the try. Only a NotFoundException thrown while reading the value
    // becomes EmptyResource.
    val resId = identifierLookup(context, res.name, res.type)
    return try {
        // Any other subtype, including EmptyResource, is returned unchanged.
        when (res) {
            is Resource.BooleanResource -> Resource.BooleanResource(res.name, booleanLookup(context, resId))
            is Resource.StringResource -> Resource.StringResource(res.name, stringLookup(context, resId))
            else -> res
        }
    } catch (e: Resources.NotFoundException) {
        // isV chooses between a full stack trace and a single verbose log line.
        if (isV) {
            e.printStackTrace()
        } else {
            Logger.v("ResourceUtility", "${res.name} is not exist : ${e.message}")
        }
        Resource.EmptyResource
    }
}

/**
 * Read the value of a string resource and return GamebaseException and display a warning or verbose log.
 *
 * @param context Context
 * @param key Key of the resource
 * @param defaultValue Default value to return if resource is not found
 * @return Pair<T, GamebaseException> Resource value or GamebaseException
 */
internal fun readString(context: Context,
               key: String,
               defaultValue: String?,
               isV: Boolean = true): Pair<String?, GamebaseException?> {
    val resource = resolveResource(context, Resource.StringResource(key), isV)
    // A failed lookup arrives here as EmptyResource and becomes null.
    val value = if (resource is Resource.StringResource) resource.value else null

    // Blank strings count as missing. For example, a value of "  " returns defaultValue together
    // with an error.
    return if (value.isNullOrBlank().not()) {
        value to null
    } else {
        val message = "Failed to read '$key'."
        // isV only chooses the log level; the result is the same either way.
        if (isV) {
            Logger.w("ResourceUtility", message)
        } else {
            Logger.v("ResourceUtility", message)
        }
        val errorCode = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.base.ResourceUtility",
                                                       GamebaseError.INVALID_PARAMETER,
                                                       message)

        // Returns the fallback and the error together, so callers get a usable value and also
        // learn why it was used.
        defaultValue to errorCode
    }
}

/**
 * Read the value of a boolean resource and return a default value, and displays a warning or verbose log.
 *
 * @param context Context
 * @param key Key of the resource
 * @param defaultValue Default value to return if resource is not found
 * @return Boolean Resource value or default value if resource is not found
 */
internal fun readBoolean(context: Context, key: String, defaultValue: Boolean, isV: Boolean = true): Boolean {
    val resource = resolveResource(context, Resource.BooleanResource(key), isV)
    // Unlike readString, no error is returned. A missing boolean falls back to defaultValue after
    // logging.
    return if (resource is Resource.BooleanResource) resource.value else {
        if (isV) {
            Logger.w("ResourceUtility", "Failed to read '$key'.")
        } else {
            Logger.v("ResourceUtility", "Failed to read '$key'.")
        }

        defaultValue
    }
}
