/*
 * Shows a long, centered toast for a tutorial action, translating the action into its localized
 * text before display.
 */
package nyc.underway.underway.ui

import android.content.Context
import android.view.Gravity
import android.widget.Toast
import nyc.underway.underway.R
import nyc.underway.underway.core.services.TutorialManager.TutorialAction

/**
 * Keeps a strong reference to the Context, so the text lookup and the toast need no null handling.
 */
class TutorialToast(val context: Context) {
    public fun show(action: TutorialAction) {
        val actionRes = when (action) {
            TutorialAction.pullToRefresh -> R.string.tutorialAction_pullToRefresh
            TutorialAction.tapStationOnMap -> R.string.tutorialAction_tapStationOnMap
        }
        val localizedString = context.getString(actionRes)
        show(localizedString)
    }

    private fun show(text: String) {
        val toast = Toast.makeText(context, text, Toast.LENGTH_LONG)
        toast.setGravity(Gravity.CENTER, 0,0)
        toast.show()
    }
}
