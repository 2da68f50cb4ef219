/*
 * Pairs a load status and an optional exception with a string container that is never null.
 * Factories take either a ready container or raw JSON text, which the secondary constructor parses
 * into a new container. A null container or null raw text gives an empty one.
 */
package com.pridalio.android.gamebase.language

/**
 * A class representing the result of loading a [LocalizedStringContainer].
 */
class LocalizedStringsResult private constructor(
    container: LocalizedStringContainer?,
    val status: Status,
    val exception: Exception?
) {
    enum class Status {
        SUCCESS,
        FAIL
    }

    val container: LocalizedStringContainer = container ?: LocalizedStringContainer()

    val isSuccess: Boolean
        get() = status == Status.SUCCESS

    /**
     * Null raw text skips parsing. The given status is kept as passed, not derived from whether
     * parsing yielded any tables.
     */
    private constructor(raw: String?, status: Status, exception: Exception?) : this(
        LocalizedStringContainer().also { data ->
            raw?.let { data.loadRawStrings(it) }
        },
        status,
        exception
    )

    companion object {
        fun success(gamebaseLocalizedStringContainer: LocalizedStringContainer) =
            LocalizedStringsResult(
                gamebaseLocalizedStringContainer,
                Status.SUCCESS,
                null
            )

        fun failure(
            container: LocalizedStringContainer? = null,
            exception: Exception? = null
        ) =
            LocalizedStringsResult(
                container,
                Status.FAIL,
                exception
            )

        fun success(localizedStringsRaw: String) =
            LocalizedStringsResult(
                localizedStringsRaw,
                Status.SUCCESS,
                null
            )

        // Callers name the argument, as in failure(raw = null), to choose this overload over the
        // container one.
        fun failure(
            raw: String? = null,
            exception: Exception? = null
        ) =
            LocalizedStringsResult(
                raw,
                Status.FAIL,
                exception
            )
    }
}
