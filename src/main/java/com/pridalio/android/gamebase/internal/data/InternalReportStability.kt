package com.pridalio.android.gamebase.internal.data

import com.pridalio.android.gamebase.launching.data.LaunchingStability

/**
 * The stability report settings of each zone, as in the raw file defaultstability.json.
 */
data class InternalReportStability(
    val alpha: LaunchingStability,
    val beta: LaunchingStability,
    val real: LaunchingStability
)
