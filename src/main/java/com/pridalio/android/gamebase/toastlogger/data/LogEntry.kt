/*
 * Holds one log record as a map keyed "logType", "logLevel", "body", "createTime" and
 * "transactionID", plus a separate, lazily created map of user fields. An entry is made either
 * through Builder, which fills defaults and checks the required values in build, or by converting
 * a com.pridalio.android.logger.LogEntry. After construction only the user fields can change,
 * through the setters. toString renders the record as indented JSON, with the level written as its
 * name and the user fields nested.
 */
package com.pridalio.android.gamebase.toastlogger.data

import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.Validate
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap
import java.util.UUID

class LogEntry {

    /**
     * Filled once by a constructor with all five keys; nothing in this class changes it later.
     */
    private val mData: MutableMap<String, Any?>
    private var mUserField: MutableMap<String, Any>?

    internal val allData: Map<String, Any?>
        get() = mData

    val logType: String
        get() = mData["logType"] as String

    val logLevel: LogLevel
        get() = mData["logLevel"] as LogLevel

    val logMessage: String
        get() = mData["body"] as String

    val createTime: Long
        get() = mData["createTime"] as Long

    val transactionId: String
        get() = mData["transactionID"] as String

    val userFields: Map<String, Any>?
        get() = mUserField

    private constructor(builder: Builder) {
        mData = HashMap()
        mData["logType"] = builder.mLogType
        mData["logLevel"] = builder.mLogLevel
        mData["body"] = builder.mLogMessage
        // Stamped when the entry is constructed (epoch milliseconds), not when its Builder was
        // created.
        mData["createTime"] = System.currentTimeMillis()
        mData["transactionID"] = builder.mTransactionId
        // The entry takes a copy of the Builder's map, so user fields set later on the Builder or
        // on another entry stay apart.
        mUserField = builder.mUserField?.let { HashMap(it) }
    }

    constructor(log: com.pridalio.android.logger.LogEntry) {
        mData = HashMap()
        mData["logType"] = log.logType
        mData["logLevel"] = toGbLogLevel(log.logLevel)
        mData["body"] = log.logMessage
        mData["createTime"] = System.currentTimeMillis()
        mData["transactionID"] = log.transactionId
        mUserField = log.userFields
    }

    internal fun getData(key: String): Any? {
        return mData.get(key)
    }

    /**
     * Returns null when no user field was ever set or the key is null.
     */
    fun getUserField(key: String?): Any? {
        return if (mUserField == null || key == null) {
            null
        } else mUserField!![key]

    }

    /**
     * A null key or value is ignored rather than stored, and the map is only created on the first
     * real write.
     */
    fun setUserField(key: String?, value: Any?) {
        if (key == null || value == null) {
            return
        }
        if (mUserField == null) {
            mUserField = HashMap()
        }

        mUserField!![key] = value
    }

    /**
     * A null or empty map is ignored; otherwise entries are merged and existing keys are
     * overwritten.
     */
    fun setUserFields(userFields: Map<String, Any>?) {
        if (userFields == null || userFields.isEmpty()) {
            return
        }

        if (mUserField == null) {
            mUserField = HashMap()
        }

        mUserField!!.putAll(userFields)
    }

    /**
     * mData is copied into a JSONObject, then the "logLevel" entry is replaced by the level's
     * name, and "userFields" is added only when the map exists, because putOpt skips nulls. On a
     * JSONException the stack trace is printed and the default Object text is returned.
     */
    override fun toString(): String {
        try {
            val dataObject = JSONObject(mData)
            val userFieldObject = if (mUserField == null) null else JsonUtil.toJSONObject(mUserField)
            dataObject.putOpt("logLevel", logLevel.name)
            dataObject.putOpt("userFields", userFieldObject)
            return dataObject.toString(2)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return super.toString()
    }

    /**
     * Starts with usable defaults: type "NORMAL", an empty message, a fresh random UUID as
     * transaction id and the level converted from NONE. Each setter ignores null, and the type and
     * transaction id setters also ignore empty strings, so a bad argument keeps the default.
     * Setters return this for chaining.
     */
    class Builder internal constructor() {
        var mLogType: String? = "NORMAL"
        var mLogLevel: LogLevel? = toGbLogLevel(com.pridalio.android.logger.LogLevel.NONE)
        var mLogMessage: String? = ""
        var mUserField: MutableMap<String, Any>? = null
        var mTransactionId: String? = UUID.randomUUID().toString()

        fun setLogType(logType: String?): Builder {
            if (logType != null && logType.isNotEmpty()) {
                mLogType = logType
            }
            return this
        }

        fun setLogLevel(logLevel: LogLevel?): Builder {
            if (logLevel != null) {
                mLogLevel = logLevel
            }
            return this
        }

        fun setLogMessage(logMessage: String?): Builder {
            if (logMessage != null) {
                mLogMessage = logMessage
            }
            return this
        }

        fun setUserField(key: String?, value: Any?): Builder {
            if (key == null || value == null) {
                return this
            }
            if (mUserField == null) {
                mUserField = HashMap()
            }
            mUserField!![key] = value

            return this
        }

        fun setUserFields(userFields: Map<String, Any>?): Builder {
            if (userFields == null || userFields.isEmpty()) {
                return this
            }
            if (mUserField == null) {
                mUserField = HashMap()
            }
            mUserField!!.putAll(userFields)
            return this
        }

        fun setTransactionId(transactionId: String?): Builder {
            if (transactionId != null && transactionId.isNotEmpty()) {
                mTransactionId = transactionId
            }
            return this
        }

        /**
         * Each required value is checked through Validate before the entry is made, so the getters
         * of a built entry find all their keys.
         */
        fun build(): LogEntry {
            Validate.checkNotEmpty(mLogType, "Log type cannot be null or empty.")
            Validate.checkNotNull(mLogLevel, "Log level cannot be null.")
            Validate.checkNotNull(mLogMessage, "Log message cannot be null.")
            Validate.checkNotEmpty(mTransactionId, "Log transaction id cannot be null or empty.")
            return LogEntry(this)
        }
    }

    companion object {

        /**
         * Builder's constructor is internal, so outside this module this is the way to obtain one.
         */
        fun newBuilder(): Builder {
            return Builder()
        }
    }

}
