/*
 * Runs a settings screen that shows the app version and the cached data size, and sends taps
 * either to a browser activity or to confirmation dialogs for clearing the cache, logging out and
 * cancelling the account. initView registers the activity itself as the click listener, and
 * onClick dispatches by view id. Logging out clears the current user at once. Account cancellation
 * clears the user only after cancelAccountResponse, observed in startObserve, emits a non-null
 * value.
 */
package com.evdalio.sjgj.bjsjgj.ui.setting

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import com.tellevel.androidutilktx.base.BaseVMActivity
import com.tellevel.androidutilktx.ext.getVersionName
import com.tellevel.androidutilktx.ext.toast
import com.tellevel.androidutilktx.ext.sharedpreferences.putSpValue
import com.github.mzule.activityrouter.annotation.Router
import com.evdalio.sjgj.bjsjgj.App
import com.evdalio.sjgj.bjsjgj.Constants
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.event.RefreshEvent
import com.evdalio.sjgj.bjsjgj.ui.BrowserNormalActivity
import com.evdalio.sjgj.bjsjgj.utils.DataCleanManager
import org.greenrobot.eventbus.EventBus

@Router("setting")
class SettingActivity : BaseVMActivity<SettingViewModel>(), View.OnClickListener{
    /**
     * Each dialog stays null until its first use and is then kept, so later taps show the same
     * instance again.
     */
    var clearCacheDialog: AlertDialog? = null
    var logoutDialog: AlertDialog? = null
    var cancelAccountDialog: AlertDialog? = null
    override fun initData() {
       
    }

    override fun initView() {
        val mToolbar = findViewById<Toolbar>(R.id.mToolbar)
        mToolbar.title = getString(R.string.systemset)
        mToolbar.setNavigationIcon(R.mipmap.arraw_back)
        mToolbar.setNavigationOnClickListener { onBackPressed() }
        // The version name gets a "V" prefix, so 1.2.0 is shown as V1.2.0.
        findViewById<TextView>(R.id.tvVersion).text = "V" + this.getVersionName()
        findViewById<TextView>(R.id.tv_integrationRules).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_clearcache).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_about_us).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_versionupdate).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_cancelaccount).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_pirvate_policy).setOnClickListener(this)
        findViewById<Button>(R.id.btnLogout).setOnClickListener(this)
        // If reading the cache size throws, the exception is printed and tvData keeps its layout
        // text, so initView still finishes.
        try {
            val totalCacheSize =  DataCleanManager.getTotalCacheSize(this)
            findViewById<TextView>(R.id.tvData).text = totalCacheSize
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onClick(v: View?) {
        when(v?.id) {
            // Each browser row passes its page address to BrowserNormalActivity under the extra
            // key "url".
            R.id.tv_integrationRules -> startActivity(Intent(this, BrowserNormalActivity::class.java).putExtra("url", Constants.integral_rule))
            R.id.ll_clearcache -> showClearCacheDialog()
            R.id.tv_about_us -> startActivity(Intent(this, BrowserNormalActivity::class.java).putExtra("url", Constants.about_us))
            R.id.tv_versionupdate -> {}
            R.id.btnLogout -> showLogOutDialog()
            R.id.ll_pirvate_policy -> startActivity(Intent(this, BrowserNormalActivity::class.java).putExtra("url", Constants.private_policy))
            R.id.ll_cancelaccount -> showCancelAccountDialog()
        }
    }

    override fun providerVMClass(): Class<SettingViewModel>? {
        return SettingViewModel::class.java
    }

    override fun startObserve() {
        super.startObserve()
        // A null value is ignored. A non-null one completes the request made by the positive
        // button in showCancelAccountDialog: it hides the loading shown there, clears the user
        // from memory and preferences, posts RefreshEvent and closes the screen.
        mViewModel.cancelAccountResponse.observe(this, Observer {
            if (it != null) {
                dismissLoading()
                App.CURRENT_USER = null
                putSpValue(Constants.USER, null)
                EventBus.getDefault().post(RefreshEvent())
                finish()
            }
        })
    }


    override fun getLayoutResId(): Int {
        return R.layout.setting_act
    }


    private fun showCancelAccountDialog() {
        // An existing dialog is dismissed if it is showing and then shown again. Otherwise it is
        // built with the AnimDialog style, stored and shown, and the !! after run is safe because
        // the field was just assigned.
        cancelAccountDialog?.let {
            if (it.isShowing)
                it.dismiss()
            it.show()
        } ?: run {
            cancelAccountDialog = AlertDialog.Builder(this, R.style.AnimDialog)
                .setMessage("您确定要注销账户吗？")
                .setNegativeButton("取消") { dialog, _ ->
                    dialog.dismiss()
                }
                .setPositiveButton("确定") { _, _ ->
                    showLoading()
                    // The result does not come back here; it arrives later through
                    // cancelAccountResponse.
                    mViewModel.cancelAccount()
                }
                .setTitle("重要提醒")
                .create()
            cancelAccountDialog!!.show()
        }
    }

    private fun showLogOutDialog() {
        logoutDialog?.let {
            if (it.isShowing)
                it.dismiss()
            it.show()
        } ?: run {
            logoutDialog = AlertDialog.Builder(this, R.style.AnimDialog)
                .setMessage("您确定要退出吗？")
                .setNegativeButton("取消") { dialog, _ ->
                    dialog.dismiss()
                }
                .setPositiveButton("确定") { _, _ ->
                    App.CURRENT_USER = null
                    // RefreshEvent is posted only after both the in-memory and the persisted user
                    // are cleared, so subscribers that read either one see no user.
                    putSpValue(Constants.USER, null)
                    EventBus.getDefault().post(RefreshEvent())
                    finish()
                }
                .setTitle("提示")
                .create()
            logoutDialog!!.show()
        }
    }

    private fun showClearCacheDialog() {
        clearCacheDialog?.let {
            if (it.isShowing)
                it.dismiss()
            it.show()
        } ?: run {
            clearCacheDialog = AlertDialog.Builder(this, R.style.AnimDialog)
                .setMessage("您确定要清楚缓存吗？")
                .setNegativeButton("取消") { dialog, _ ->
                    dialog.dismiss()
                }
                .setPositiveButton("确定") { _, _ ->
                    DataCleanManager.clearAllCache(this)
                    // After clearing, the label is set to the fixed text "0.0M" and is not
                    // measured again with getTotalCacheSize.
                    findViewById<TextView>(R.id.tvData).text = "0.0M"
                    toast("缓存已清理")

                }
                .setTitle("提示")
                .create()
            clearCacheDialog!!.show()
        }
    }
}
