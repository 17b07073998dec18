package nyc.underway.underway.screens.meta.SettingsScreen

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import nyc.underway.underway.R

/**
 * Hosts SettingsFragment under the nav bar; both come from the layout.
 */
class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_screen)
    }
}
