/*
 * Builds a label pair from one cursor row, taking the type from column 0 and the left and right
 * labels from columns 1 and 2. Text that matches no enum constant throws NullPointerException
 * through the !! checks.
 */
package nyc.underway.underway.core.services.MasterDataClient.models

import android.database.Cursor

data class UnderwayDirectionLabelPair (
    val type: UnderwayDirectionLabelType,
    val leftLabel: UnderwayDirectionLabel,
    val rightLabel: UnderwayDirectionLabel) {

    companion object {
        fun initFromCursor(cursor: Cursor): UnderwayDirectionLabelPair {
            return UnderwayDirectionLabelPair(
                UnderwayDirectionLabelType.initFromString(cursor.getString(0))!!,
                UnderwayDirectionLabel.initFromString(cursor.getString(1))!!,
                UnderwayDirectionLabel.initFromString(cursor.getString(2))!!
            )
        }
    }
}
