package via.rider.features.user_engagement.in_app_messages.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.braze.ui.contentcards.ContentCardsFragment

/**
 * The rider's inbox (the side menu's notification center and its deep link): the messages Braze
 * holds for the rider, as content cards.
 */
class InboxBrazeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, ContentCardsFragment()).commit()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
