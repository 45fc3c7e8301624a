/*
 * Names heart-rate zones, each pairing a display title with a color.
 */
package net.ralnovio.viefit.activities

import net.ralnovio.viefit.R

/**
 * color holds an R.color resource id, not an ARGB value, so it must be resolved through a Context
 * before drawing.
 */
enum class HRStatus(val title : String, val color: Int) {
    EXTREMITY("Extremity", R.color.extremityColor),
    ANAEROBIC("Anaerobic", R.color.anaerobicColor),
    CARDIOPALMONARY("Cardiopalmonary", R.color.cardiopalmonaryColor),
    FATBURNING("Fat Burning", R.color.fatBurningColor),
    STRESSRELIEVING("Stress Relieving", R.color.stressRelievingColor),
    TRANQUILIZATION("Tranquilization", R.color.tranquilizationColor)
}
