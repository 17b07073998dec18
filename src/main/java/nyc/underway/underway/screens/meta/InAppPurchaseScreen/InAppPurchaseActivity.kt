/*
 * Hosts the in-app purchase screen. On creation it inflates its layout and sets the window title,
 * and does nothing else.
 */
package nyc.underway.underway.screens.meta.InAppPurchaseScreen

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import nyc.underway.underway.R

class InAppPurchaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.inapppurchase_layout)
        title = "In App Purchase"
    }
}
