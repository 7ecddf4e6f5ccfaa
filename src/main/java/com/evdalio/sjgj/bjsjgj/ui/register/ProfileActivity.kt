/*
 * Screen where a user completes a profile by entering a nickname and picking a college. Typing in
 * the college field asks the view model for matching colleges, and their names fill a drop-down
 * suggestion list. Confirming checks both fields, shows a loading indicator and submits them. On
 * success the nickname is saved into the current user in shared preferences, the React screen
 * opens, and this screen and the login screen close. Errors and failures hide the indicator and
 * report the problem.
 */
package com.evdalio.sjgj.bjsjgj.ui.register

import android.content.Intent
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.TextView
import com.tellevel.androidutilktx.base.BaseVMActivity
import com.tellevel.androidutilktx.core.lifecycle.KtxManager
import com.tellevel.androidutilktx.ext.toast
import com.tellevel.androidutilktx.ext.listener.textWatcher
import com.tellevel.androidutilktx.ext.sharedpreferences.putSpValue
import com.github.mzule.activityrouter.annotation.Router
import com.evdalio.onNetError
import com.evdalio.sjgj.bjsjgj.App
import com.evdalio.sjgj.bjsjgj.Constants
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.ui.BrowserNormalActivity
import com.evdalio.sjgj.bjsjgj.ui.login.LoginAndRegsiterActivity
import com.evdalio.sjgj.bjsjgj.ui.react.MyReactActivity
import kotlinx.android.synthetic.main.profile_act.*

@Router("fullfill/:close")
class ProfileActivity : BaseVMActivity<ProfileViewModel>(), View.OnClickListener {
    // Built over collegeNames itself, so names added to that list become the adapter's
    // suggestions.
    private lateinit var collegeAdapter: ArrayAdapter<String?>
    private lateinit var college: String
    private lateinit var nickname: String
    private var collegeNames: ArrayList<String?> = arrayListOf()

    override fun initView() {
        findViewById<TextView>(R.id.tvAgreement).setOnClickListener(this)
        findViewById<Button>(R.id.confirmBtn).setOnClickListener(this)
        collegeAdapter = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, collegeNames)
        // Each non-empty edit starts a new college lookup, whose result arrives through
        // procollegeSuccess.
        etCollege?.textWatcher {
            afterTextChanged {
                if (it?.toString()!!.isNotEmpty())
                    mViewModel.procollege(it.toString())
            }
        }
        // Hide the suggestion list once a college has been picked
        etCollege.setOnItemClickListener { _, _, _, _ ->
            etCollege?.dismissDropDown()
            // Picking an item rewrites the text, which starts another lookup and showDropDown
            // call; a height of 0 keeps that list from popping up again.
            etCollege.dropDownHeight = 0
        }
        // Restore a wrap-content suggestion list when the field is touched again
        etCollege.setOnTouchListener { _, _ ->
            etCollege.dropDownHeight = ViewGroup.LayoutParams.WRAP_CONTENT
            // Returning false leaves the touch unconsumed, so normal focus and cursor handling
            // still happen.
            false
        }

        findViewById<TextView>(R.id.tvAgreement).setOnClickListener {
            startActivity(Intent(this, BrowserNormalActivity::class.java).apply {
                putExtra("url", Constants.user_agreement) })

        }
    }

    override fun initData() {
        findViewById<TextView>(R.id.tvAgreement)?.run {
            // The agreement name is substituted for %s inside a coloured font tag and appended to
            // the lead-in text, and Html.fromHtml renders the tag.
            text = Html.fromHtml(String.format(getString(R.string.agree_txt)+"<font color=\"#2a93ff\">%s</font>",getString(R.string.agreement)))
        }
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.profileSuccess.observe(this) {
            dismissLoading()
            if (it?.toString() != null) {
                toast(it)
                // The user is updated and saved before navigating, so the next screen reads the
                // new nickname.
                App.CURRENT_USER?.run {
                    nickname = this@ProfileActivity.nickname
                    putSpValue(Constants.USER,this)
                }
                startActivity(Intent(this, MyReactActivity::class.java))
                KtxManager.finishActivity(LoginAndRegsiterActivity::class.java)
                KtxManager.finishCurrentActivity()
            }
        }
        mViewModel.procollegeSuccess.observe(this) {
           if(it != null){
               // Each lookup's colleges replace the last ones, in an adapter that has filtered none yet
               collegeNames.clear()
               collegeAdapter = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, collegeNames)
               // With an empty result the loop never runs, so no adapter is attached and no list
               // appears.
               for (item in it) {
                   collegeNames.add( item?.collegename )
                   etCollege.setAdapter(collegeAdapter)
                   etCollege.showDropDown()
               }
           }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvAgreement -> {}
            R.id.confirmBtn -> submit()
        }
    }

    // The loading indicator shown here is hidden by the success observer, onError or onFail.
    private fun submit() {
        if (checkInput()) {
            showLoading()
            mViewModel.profile(nickname, college)
        }
    }

    // Fills the nickname and college properties that submit and the success observer read. For
    // example, an empty nickname shows its hint and returns false without reading the college.
    private fun checkInput(): Boolean {
        nickname = (etNickname?.text).toString()
        if (nickname.isEmpty()) {
            toast(R.string.nickname_edittext_hint)
            return false
        }
        college = (etCollege?.text).toString()
        if (college.isEmpty()) {
            toast(R.string.college_edittext_hint)
            return false
        }
        return true
    }


    override fun onError(e: Throwable) {
        super.onError(e)
        dismissLoading()
        // The empty callback means nothing extra runs after the network error is reported.
        onNetError(this, e) { }
    }

    override fun onFail(failMsg: String) {
        super.onFail(failMsg)
        dismissLoading()
        toast(failMsg)
    }

    override fun providerVMClass(): Class<ProfileViewModel>? = ProfileViewModel::class.java

    override fun getLayoutResId(): Int = R.layout.profile_act
}
