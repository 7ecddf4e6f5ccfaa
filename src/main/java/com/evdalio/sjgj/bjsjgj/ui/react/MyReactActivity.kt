/*
 * Hosts the React Native root component "template" in an activity that the router opens for the
 * path "studyplan/:close". onCreate sets a white immersive status bar. The custom delegate hands
 * the service base URL and the current user's token to JavaScript as launch options, which become
 * the root component's initial props.
 */
package com.evdalio.sjgj.bjsjgj.ui.react

import android.os.Bundle
import com.tellevel.androidutilktx.ext.setImmersiveStatusBar
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.github.mzule.activityrouter.annotation.Router
import com.evdalio.sjgj.bjsjgj.App
import com.evdalio.sjgj.bjsjgj.model.api.SjgjService

@Router("studyplan/:close")
class MyReactActivity : ReactActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setImmersiveStatusBar(true, android.R.color.white)
    }


    override fun createReactActivityDelegate(): ReactActivityDelegate {
        // An anonymous delegate is used so getLaunchOptions can be overridden; it is built with
        // mainComponentName, so it renders "template".
        return object : ReactActivityDelegate(this, mainComponentName) {
            override fun getLaunchOptions(): Bundle? {
                val bundle = Bundle()
                bundle.putString("baseUrl", SjgjService.BASE_URL)
                // With no logged-in user the value is null, so the "Token" key is present but
                // empty.
                bundle.putString("Token", App.CURRENT_USER?.token)
                return bundle
            }
        }
    }

    /**
     * Returns the name of the main component registered from JavaScript.
     * This is used to schedule rendering of the component.
     */
    override fun getMainComponentName(): String {
        return "template"
    }

}
