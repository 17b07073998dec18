/*
 * Builds the settings screen in code: a Settings category with dock position, PATH toggle and
 * auto-refresh choices, and a Help category with a feedback entry. Each preference's key binds it
 * to a shared-preferences value, so the preference library reads and writes the values itself. The
 * fragment only formats titles and summaries. A change listener registered during creation
 * rewrites those texts after every stored change and is unregistered in onDestroy.
 */
package nyc.underway.underway.screens.meta.SettingsScreen

import android.content.ActivityNotFoundException
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Toast
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreference
import nyc.underway.underway.core.models.TransitSystem
import nyc.underway.underway.screens.MtaMapScreen.DockPosition

class SettingsFragment : PreferenceFragmentCompat() {
    lateinit var dockPositionPreference: ListPreference
    /**
     * Kept in a field because SharedPreferences keeps registered listeners only weakly, so an
     * otherwise unreferenced lambda could be collected and stop firing. onDestroy also needs this
     * same instance to unregister it.
     */
    lateinit var preferenceListener: SharedPreferences.OnSharedPreferenceChangeListener

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Set up the preference screen.
        val context = preferenceManager.context
        val preferenceScreen = preferenceManager.createPreferenceScreen(context)
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)


        val settingsCategory = PreferenceCategory(context)
        settingsCategory.key = "settings_category"
        settingsCategory.title = "Settings"
        preferenceScreen.addPreference(settingsCategory)



        // Dock position preference
        val initialDockPositionValue = sharedPreferences.getString(DockPosition.preferenceKey, DockPosition.defaultValue.rawValue)
        dockPositionPreference = ListPreference(context)
        dockPositionPreference.key = DockPosition.preferenceKey
        // The title and summary show the stored raw value, not the readable description used in
        // the list entries. When nothing is stored yet, the default's raw value is shown.
        dockPositionPreference.title = String.format("Dock position: %s", initialDockPositionValue)
        dockPositionPreference.summary = String.format("Show dock on %s side of 'Map' screen", initialDockPositionValue)
        // entries and entryValues both follow allCases order, so the Nth label shown maps to the
        // Nth stored value.
        dockPositionPreference.entries = DockPosition.allCases.map {
            it.description
        }.toTypedArray()
        dockPositionPreference.entryValues = DockPosition.allCases.map {
            it.rawValue
        }.toTypedArray()
        settingsCategory.addPreference(dockPositionPreference)

        // PATH system preference
        val pathPreference = SwitchPreference(context)
        // The switch stores its boolean under this key; no default value is set here.
        pathPreference.key = TransitSystem.isPathEnabledPreferenceKey
        pathPreference.title = "PATH system"
        pathPreference.summary = "Load PATH arrivals for stations with PATH trains"
        settingsCategory.addPreference(pathPreference)

        // Auto-refresh frequency preference
        val initialBackgroundValue = AutorefreshFrequency.load(sharedPreferences)
        val backgroundPreference = ListPreference(context)
        backgroundPreference.key = AutorefreshFrequency.preferenceKey
        backgroundPreference.title = initialBackgroundValue.settingsTitle
        backgroundPreference.summary = initialBackgroundValue.settingsSummary
        // Labels and stored values are the same strings, so the value written is exactly what
        // AutorefreshFrequency.parse matches against.
        backgroundPreference.entries = arrayOf(AutorefreshFrequency.Never().preferencesValue, AutorefreshFrequency.EveryMinute().preferencesValue)
        backgroundPreference.entryValues = arrayOf(AutorefreshFrequency.Never().preferencesValue, AutorefreshFrequency.EveryMinute().preferencesValue)
        settingsCategory.addPreference(backgroundPreference)

        val helpCategory = PreferenceCategory(context)
        helpCategory.key = "help_category"
        helpCategory.title = "Help"
        preferenceScreen.addPreference(helpCategory)

        // Feedback preference
        val feedbackPreference = Preference(context)
        feedbackPreference.key = "feedback_preference"
        feedbackPreference.title = "Feedback"
        feedbackPreference.summary = "Report bugs and suggest features"
        feedbackPreference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            val sendIntent = EmailUsIntent()
            // Without an app that handles the mailto intent, startActivity throws
            // ActivityNotFoundException; catching it shows a toast instead of crashing.
            try {
                startActivity(sendIntent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, "No e-mail app to send feedback with", Toast.LENGTH_LONG).show()
            }
            // Returning true marks the click as handled.
            true
        }
        helpCategory.addPreference(feedbackPreference)

        // Refresh titles and summaries when preferences change.
        preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
            val dockPositionPreferenceValue = sharedPreferences.getString(DockPosition.preferenceKey, DockPosition.defaultValue.rawValue)
            dockPositionPreference.title = String.format("Dock position: %s", dockPositionPreferenceValue)
            dockPositionPreference.summary = String.format("Show dock on %s side of 'Map' screen", dockPositionPreferenceValue)

            val backgroundPreferenceValue = AutorefreshFrequency.load(sharedPreferences)
            backgroundPreference.title = backgroundPreferenceValue.settingsTitle
            backgroundPreference.summary = backgroundPreferenceValue.settingsSummary
        }
        sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceListener)


        // The screen is attached only after all categories and preferences have been added to it.
        setPreferenceScreen(preferenceScreen)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Uses the same default SharedPreferences as onCreatePreferences, so this unregisters the
        // listener registered there.
        PreferenceManager.getDefaultSharedPreferences(requireContext()).unregisterOnSharedPreferenceChangeListener(preferenceListener)
    }
}
