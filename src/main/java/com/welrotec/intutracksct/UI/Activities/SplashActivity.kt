/*
 * Shows a full-screen splash and, after one second, sends a logged-in user to DashboardActivity
 * when the WAREHOUSE preference is empty or to MainActivity otherwise; everyone else goes to
 * LoginActivity. It finishes itself on each path, so Back does not return to the splash.
 */
package com.welrotec.intutracksct.UI.Activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.UI.Activities.IPT.MainActivity
import com.welrotec.intutracksct.prefs.Preferences

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title feature must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_splash_screen)
        // This method will be executed once the timer is over
        Handler().postDelayed({

                // Runs on the thread that created the Handler, after the 1000 ms delay.
                if (Preferences.getBoolean(this,"IS_LOGIN")) {
                    startActivity(Intent(this, if (Preferences.getString(this, "WAREHOUSE").isEmpty()) DashboardActivity::class.java else MainActivity::class.java))
                    finish()
                }else{
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }


        },  1000)
    }
}
