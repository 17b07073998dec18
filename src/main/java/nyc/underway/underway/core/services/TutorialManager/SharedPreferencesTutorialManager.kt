/*
 * Counts how many times each tutorial action has been performed, storing the count in private
 * shared preferences keyed by the action's enum name. A tutorial keeps showing until its action
 * has been marked three times. Both methods look up the preferences again on every call, through
 * the weak context.
 */
package nyc.underway.underway.core.services.TutorialManager

import android.content.Context
import android.content.SharedPreferences

import java.lang.ref.WeakReference

class SharedPreferencesTutorialManager(
    private val weakContext: WeakReference<Context>
): TutorialManager {

    companion object {
        const val maxCount = 3
    }

    private val underwayPreferences: SharedPreferences?
        get() = weakContext.get()?.getSharedPreferences("nyc.underway.Underway", Context.MODE_PRIVATE)

    /**
     * If the context has been collected, there are no preferences, so this answers true and the
     * tutorial stays visible.
     */
    override fun needsTutorial(tutorialAction: TutorialAction): Boolean =
        underwayPreferences?.run {
            this.getInt(tutorialAction.name, 0) < maxCount
        } ?: true

    override fun markAction(tutorialAction: TutorialAction) {
        underwayPreferences?.run {
            val current = this.getInt(tutorialAction.name, 0)
            // The stored count stops at maxCount, so extra marks do not write anything; after
            // three marks needsTutorial answers false.
            if (current < maxCount) {
                this.edit()
                        .putInt(tutorialAction.name, current + 1)
                        .apply()
            }
        }
    }
}
