/*
 * Checks the profile step that follows registration. A new user is logged in, and the login screen
 * is built first so that its finishing can be checked. The college field's suggestions come from a
 * lookup and are replaced by each new lookup. Saving with a field empty shows that field's hint as
 * a toast; a full save stores the nickname in memory and in preferences, finishes both screens and
 * starts the study-plan screen with the user's token.
 */
package com.evdalio.sjgj.bjsjgj.ui.register

import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import com.tellevel.androidutilktx.ext.sharedpreferences.getSpValue
import com.evdalio.sjgj.bjsjgj.App
import com.evdalio.sjgj.bjsjgj.AppTest
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.model.bean.User
import com.evdalio.sjgj.bjsjgj.ui.login.LoginAndRegsiterActivity
import com.evdalio.sjgj.bjsjgj.ui.react.MyReactActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ProfileActivityTest : AppTest() {

    @Test
    fun savingTheProfileStoresTheNicknameAndOpensTheStudyPlan() {
        val user = login("13800000003") // as registering leaves it
        // Built before the profile, so the test can check that saving finishes it too.
        val loginScreen = Robolectric.buildActivity(LoginAndRegsiterActivity::class.java).setup().get()
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        val nickname = profile.findViewById<EditText>(R.id.etNickname)
        val college = profile.findViewById<AutoCompleteTextView>(R.id.etCollege)
        val save = profile.findViewById<View>(R.id.confirmBtn)

        college.setText("北京")
        // The popup opens only when the lookup's answer arrives.
        waitFor { college.isPopupShowing }
        val names = (0 until college.adapter.count).map { college.adapter.getItem(it).toString() }
        assertEquals(listOf("北京大学", "北京师范大学", "北京外国语大学", "北京航空航天大学"), names)
        // Another lookup's colleges replace them
        college.setText("上海")
        // Waits until the suggestions from the second lookup have replaced the first.
        waitFor { college.isPopupShowing && (0 until college.adapter.count).map { college.adapter.getItem(it).toString() } == listOf("上海交通大学") }

        // Both fields are needed
        college.setText("")
        // With both fields empty the nickname hint comes first, so the nickname is checked before
        // the college.
        save.performClick()
        assertEquals(profile.getString(R.string.nickname_edittext_hint), ShadowToast.getTextOfLatestToast())
        nickname.setText("小新")
        save.performClick()
        assertEquals(profile.getString(R.string.college_edittext_hint), ShadowToast.getTextOfLatestToast())
        // A save that failed a check leaves the screen open.
        assertFalse(profile.isFinishing)

        college.setText("北京大学")
        save.performClick()
        // Finishing marks that the save went through.
        waitFor { profile.isFinishing }
        assertEquals("小新", App.CURRENT_USER!!.nickname)
        assertEquals("小新", app.getSpValue<User?>("user", null)!!.nickname)
        assertTrue(loginScreen.isFinishing)
        val started = shadowOf(profile).nextStartedActivity
        assertEquals(MyReactActivity::class.java.name, started.component!!.className)

        // The study-plan screen, on the React Native stand-in
        val plan = Robolectric.buildActivity(MyReactActivity::class.java, started).setup().get()
        assertEquals("template", (plan.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView).text)
        // The user's token is handed to the study-plan screen as the initial property "Token".
        assertEquals(user.token, plan.reactActivityDelegate.initialProperties!!.getString("Token"))
    }
}
