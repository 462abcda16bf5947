/*
 * Lists the player kinds a Flutter view can request and maps the integer sent from Dart onto one
 * of them.
 */
package com.example.fz_video_player_plugin

enum class FzPlayerType {
    NORMAL, VIDEO, LIST_VIDEO, LIVE, LIVE_PLAYBACK, FULLSCREEN_VIDEO, TV, FLOAT;

    companion object {
        /**
         * Codes 0 to 7 follow the order of declaration. Any other value, for example -1 or 8,
         * falls back to VIDEO and not NORMAL.
         */
        fun getFzPlayerType(value: Int): FzPlayerType {
            when (value) {
                0 -> return NORMAL
                1 -> return VIDEO
                2 -> return LIST_VIDEO
                3 -> return LIVE
                4 -> return LIVE_PLAYBACK
                5 -> return FULLSCREEN_VIDEO
                6 -> return TV
                7 -> return FLOAT
                else -> return VIDEO
            }
        }
    }
}
