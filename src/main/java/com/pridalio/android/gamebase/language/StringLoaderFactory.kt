/*
 * Maps a string source type to a new loader for it; no instance is cached between calls.
 */
package com.pridalio.android.gamebase.language

class StringLoaderFactory {
    companion object {
        fun create(gamebaseStringSourceType: GamebaseStringSourceType): StringLoader {
            return when (gamebaseStringSourceType) {
                GamebaseStringSourceType.RAW -> RawStringLoader()
                GamebaseStringSourceType.FILE -> FileStringLoader()
                GamebaseStringSourceType.NETWORK -> NetworkStringLoader()
            }
        }

        /**
         * Looks only at the pair's first value; the second one is ignored here.
         */
        fun create(gamebaseStringSourcePair: Pair<GamebaseStringSourceType, String>): StringLoader {
            return when (gamebaseStringSourcePair.first) {
                GamebaseStringSourceType.RAW -> RawStringLoader()
                GamebaseStringSourceType.FILE -> FileStringLoader()
                GamebaseStringSourceType.NETWORK -> NetworkStringLoader()
            }
        }
    }
}
