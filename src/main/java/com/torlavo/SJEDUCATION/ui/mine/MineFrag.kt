/*
 * Shows the current user's profile area: nickname, avatar, study time and points, a daily sign-in
 * button, a message bell, and horizontal lists of books and courses. Every onResume and every
 * RefreshEvent calls refreshUserInfo, which reads App.CURRENT_USER again. If a user is set, it
 * fills the header and asks the view model for user info, the newest message id and the sign
 * state. If not, it resets the header to a logged-out look and asks only for the message id.
 * Observers registered in startObserve apply each LiveData result to the views, and onClick routes
 * taps, mostly through skipConfig.
 */
package com.torlavo.SJEDUCATION.ui.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.tellevel.androidutilktx.ext.dp2px
import com.tellevel.androidutilktx.ext.gone
import com.tellevel.androidutilktx.ext.visible
import com.tellevel.androidutilktx.ext.sharedpreferences.getSpValue
import com.tellevel.androidutilktx.ext.sharedpreferences.putSpValue
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.evdalio.sjgj.bjsjgj.App
import com.evdalio.sjgj.bjsjgj.Constants
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.adapter.MineBookAdapter
import com.evdalio.sjgj.bjsjgj.adapter.MineCourseAdapter
import com.evdalio.sjgj.bjsjgj.callback.OnLoginCallbackListener
import com.evdalio.sjgj.bjsjgj.event.RefreshEvent
import com.evdalio.sjgj.bjsjgj.model.bean.User
import com.evdalio.sjgj.bjsjgj.ui.BrowserNormalActivity
import com.evdalio.sjgj.bjsjgj.ui.MainActivity
import com.evdalio.sjgj.bjsjgj.ui.base.BaseEventFragment
import com.evdalio.sjgj.bjsjgj.ui.login.LoginAndRegsiterActivity
import com.evdalio.sjgj.bjsjgj.ui.setting.SettingActivity
import com.evdalio.sjgj.bjsjgj.ui.userinfo.UserInfoActivity
import com.evdalio.sjgj.bjsjgj.ui.video.CourseDetailActivity
import com.evdalio.sjgj.bjsjgj.utils.GlideImageLoader
import com.evdalio.sjgj.bjsjgj.widget.HorizontalSpaceItemDecoration
import java.io.Serializable
import kotlinx.android.synthetic.main.mine_frag.view.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineFrag : BaseEventFragment<MineViewModel>(), View.OnClickListener {

    /**
     * Copy of App.CURRENT_USER taken in refreshUserInfo; the ucSign observer reads its studytime
     * when it rebuilds the info line.
     */
    private var user: User? = null

    override fun providerVMClass(): Class<MineViewModel>? = MineViewModel::class.java

    override fun getLayoutResId() = R.layout.mine_frag

    override fun loadData() {
        super.loadData()

    }

    override fun startObserve() {
        super.startObserve()
        // Each list is hidden when its data is empty; otherwise it is shown and its adapter
        // contents are replaced. The adapter casts depend on initView having attached bookAdapter
        // and courseAdapter.
        mViewModel.userIndexResponse.observe(viewLifecycleOwner, Observer {
            it?.apply {

                if (books.isEmpty())
                    requireView().bookRecycleView.gone()
                else {
                    requireView().bookRecycleView.visible()
                    (requireView().bookRecycleView.adapter as MineBookAdapter).replaceData(books)
                }

                if (courses.isEmpty())
                    requireView().courseRecycleView.gone()
                else {
                    requireView().courseRecycleView.visible()
                    (requireView().courseRecycleView.adapter as MineCourseAdapter).replaceData(courses)
                }
            }

        })

        mViewModel.ucIsSign.observe(viewLifecycleOwner, Observer {
            it?.apply {
                // When sign is 0 the button gets black text, the today_sign label, the active
                // background and this fragment as click listener. Any other value gets white text,
                // the signed label, the grey background and no listener, so further taps do
                // nothing.
                if (it.sign == 0){
                    requireView().tv_sign.setTextColor(ContextCompat.getColor(App.CONTEXT, R.color.color_000000))
                    requireView().tv_sign.text = getText(R.string.today_sign)
                    requireView().tv_sign.setBackgroundResource(R.drawable.login_btn_bg)
                    requireView().tv_sign.setOnClickListener(this@MineFrag)
                } else {
                    requireView().tv_sign.setTextColor(ContextCompat.getColor(App.CONTEXT, com.tellevel.androidutilktx.R.color.color_ffffff))
                    requireView().tv_sign.text = getText(R.string.signed)
                    requireView().tv_sign.setBackgroundResource(R.drawable.login_btn_grey_bg)
                    requireView().tv_sign.setOnClickListener(null)
                }

            }
        })

        // Result of mViewModel.sign(). It uses the same styling as ucIsSign but leaves the click
        // listener unchanged.
        mViewModel.ucSign.observe(viewLifecycleOwner, Observer {
            it?.apply {
                if (it.sign == 0){
                    requireView().tv_sign.setTextColor(ContextCompat.getColor(App.CONTEXT, R.color.color_000000))
                    requireView().tv_sign.text = getText(R.string.today_sign)
                    requireView().tv_sign.setBackgroundResource(R.drawable.login_btn_bg)
                } else {
                    requireView().tv_sign.setTextColor(ContextCompat.getColor(App.CONTEXT, com.tellevel.androidutilktx.R.color.color_ffffff))
                    requireView().tv_sign.text = getText(R.string.signed)
                    requireView().tv_sign.setBackgroundResource(R.drawable.login_btn_grey_bg)
                    // Rebuilds the info line from the cached user's studytime and the point value
                    // in this response rather than user.points.
                    requireView().tvInfoDetail.setText(String.format(getText(R.string.study_time_and_points).toString(),user?.studytime,it.point.toString()))
                }
            }
        })

        // Stores the newest message id in btnRight's tag so onClick can mark it as seen. The icon
        // comes from comparing that id with the last seen id in shared preferences, default 0. For
        // example, newest 12 with stored 10 shows unmessage, while stored 12 shows message.
        mViewModel.ucMessageId.observe(viewLifecycleOwner, Observer {
            it?.apply {
                requireView().btnRight.tag = this
                if (App.CURRENT_USER == null) {
                    // Anonymous users share one preference key, Constants.ANONYMOUS; logged-in
                    // users are keyed by their mobile.
                    val num = activity?.let { getSpValue<Int>(it, Constants.ANONYMOUS, 0) }
                    if (this > num!!) requireView().btnRight.setBackgroundResource(R.mipmap.unmessage) //messageId > 本地的id 小红点显示
                    else requireView().btnRight.setBackgroundResource(R.mipmap.message)

                } else {
                    val num = activity?.let { getSpValue<Int>(it, App.CURRENT_USER!!.mobile, 0) }
                    if (this > num!!) requireView().btnRight.setBackgroundResource(R.mipmap.unmessage) //messageId > 本地的id 小红点显示
                    else requireView().btnRight.setBackgroundResource(R.mipmap.message)
                }
            }
        })
    }

    /**
     * imgHead is not wired here; refreshUserInfo sets its listener only when a user is present.
     */
    override fun initView() {
        requireView().apply {
            ll_systemset.setOnClickListener(this@MineFrag)
            ll_mybook.setOnClickListener(this@MineFrag)
            ll_mycourse.setOnClickListener(this@MineFrag)
            ll_mypzlife.setOnClickListener(this@MineFrag)
            ll_myorder.setOnClickListener(this@MineFrag)
            tv_sign.setOnClickListener(this@MineFrag)
            tvNickname.setOnClickListener(this@MineFrag)
            ll_info.setOnClickListener(this@MineFrag)
            btnRight.setOnClickListener(this@MineFrag)


            bookRecycleView.apply {
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                adapter = bookAdapter
                setHasFixedSize(true)
                // Converts 3 dp to pixels for the gap between horizontal items; the course list
                // below uses the same value.
                val horizontalSpace = dp2px(3)
                addItemDecoration(HorizontalSpaceItemDecoration(horizontalSpace))
                addOnItemTouchListener(object : OnItemClickListener() {
                    override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int){
                        // Opens the browser page at Constants.book_detail with the tapped book's
                        // id appended, for example id 57 adds "57".
                        startAnkoActivity(arrayListOf("url" to Constants.book_detail + (adapter as MineBookAdapter).getItem(position)!!.id.toString()),BrowserNormalActivity::class.java)
                    }
                })

            }

            courseRecycleView.apply {
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                adapter = courseAdapter
                setHasFixedSize(true)
                val horizontalSpace = dp2px(3)
                addItemDecoration(HorizontalSpaceItemDecoration(horizontalSpace))
                addOnItemTouchListener(object : OnItemClickListener() {
                    override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int){
                        // The course id is passed as a String under the key "courseId".
                        startAnkoActivity(arrayListOf("courseId" to (adapter as MineCourseAdapter).getItem(position)!!.id.toString()),CourseDetailActivity::class.java)
                    }
                })
            }
        }
    }

    //选择我的图书的懒加载
    private val bookAdapter: MineBookAdapter by lazy { MineBookAdapter() }

    //选择我的课程的懒加载
    private val courseAdapter: MineCourseAdapter by lazy { MineCourseAdapter() }

    //按值的类型把参数放进Intent
    private fun fillIntentArguments(intent: Intent, params: List<Pair<String, Any?>>): Intent {
        params.forEach {
            val value = it.second
            // Branches are checked in order, so a String matches before CharSequence and a
            // Parcelable before Serializable. Arrays and ArrayLists are put as Serializable, and
            // an Intent value is put as Parcelable. Null values and types that match no branch add
            // no extra.
            when (value) {
                is Int -> intent.putExtra(it.first, value)
                is Byte -> intent.putExtra(it.first, value)
                is Char -> intent.putExtra(it.first, value)
                is Short -> intent.putExtra(it.first, value)
                is Boolean -> intent.putExtra(it.first, value)
                is Long -> intent.putExtra(it.first, value)
                is Float -> intent.putExtra(it.first, value)
                is Double -> intent.putExtra(it.first, value)
                is String -> intent.putExtra(it.first, value)
                is CharSequence -> intent.putExtra(it.first, value)
                is Parcelable -> intent.putExtra(it.first, value)
                is Array<*> -> intent.putExtra(it.first, value as Serializable)
                is ArrayList<*> -> intent.putExtra(it.first, value as Serializable)
                is Serializable -> intent.putExtra(it.first, value)
                is BooleanArray -> intent.putExtra(it.first, value)
                is ByteArray -> intent.putExtra(it.first, value)
                is ShortArray -> intent.putExtra(it.first, value)
                is CharArray -> intent.putExtra(it.first, value)
                is IntArray -> intent.putExtra(it.first, value)
                is LongArray -> intent.putExtra(it.first, value)
                is FloatArray -> intent.putExtra(it.first, value)
                is DoubleArray -> intent.putExtra(it.first, value)
                is Bundle -> intent.putExtra(it.first, value)
                is Intent -> intent.putExtra(it.first, value as Parcelable)
            }
        }
        return intent
    }

    //带参数跳转到指定页面
    private fun startAnkoActivity(params: List<Pair<String, Any?>>, clazz: Class<out Activity>) {
        // Does nothing when the fragment is not attached to an activity.
        val context = activity ?: return
        startActivity(fillIntentArguments(Intent(context, clazz), params))
    }

    //已登录直接跳到目标页面，未登录先跳到登陆页面，登录成功后再跳转
    private fun skipConfig(context: Context?, clazz: Class<out Activity>, params: List<Pair<String, Any?>> = emptyList()) {
        // With a user and a non-null context, the target opens at once with the given params.
        if (App.CURRENT_USER != null && context != null) {
            context.startActivity(fillIntentArguments(Intent(context, clazz), params))
            return
        }
        // Otherwise the login page opens and a callback is registered on MainActivity. That
        // callback opens the same target with the same params, but only when isLoginSuccess is
        // true.
        context?.startActivity(Intent(context, LoginAndRegsiterActivity::class.java))
        (context as MainActivity).setOnLoginCallbackListener(object : OnLoginCallbackListener {
            override fun setOnLoginCallbackListener(isLoginSuccess: Boolean) {
                if (isLoginSuccess) {
                    context.startActivity(fillIntentArguments(Intent(context, clazz), params))
                }
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The settings entry, like the other list entries, goes through skipConfig, so it
            // needs a login first.
            R.id.ll_systemset -> {             //跳到系统设置或登陆页面
                skipConfig(activity, SettingActivity::class.java)
            }

            //跳转到我的图书或登陆页面
            R.id.ll_mybook -> skipConfig(activity, BrowserNormalActivity::class.java, arrayListOf("url" to Constants.mine_book))

            //跳转到我的课程或登陆页面
            R.id.ll_mycourse -> skipConfig(activity, BrowserNormalActivity::class.java, arrayListOf("url" to Constants.mine_course))

            //跳转到我的品质学院或登陆页面
            R.id.ll_mypzlife -> skipConfig(activity, BrowserNormalActivity::class.java, arrayListOf("url" to Constants.mine_pzlife))

            //跳转到我的订单或登陆页面
            R.id.ll_myorder -> skipConfig(activity, BrowserNormalActivity::class.java, arrayListOf("url" to Constants.mine_order))

            //个人图像，积分跳转到个人信息页面
            R.id.imgHead, R.id.ll_info -> skipConfig(activity, UserInfoActivity::class.java)

            //小铃铛，跳转到消息中心
            R.id.btnRight -> {
                // Before the newest message id has come, none is marked as seen
                (requireView().btnRight.tag as? Int)?.let { messageId ->
                    if (App.CURRENT_USER == null)
                        // Saves under the same key the ucMessageId observer reads, so the bell
                        // shows the plain icon until a higher message id arrives.
                        activity?.let { putSpValue(it, Constants.ANONYMOUS, messageId) }
                    else
                        activity?.let { putSpValue(it, App.CURRENT_USER!!.mobile, messageId) }
                }
                // The message center opens whether or not a user is logged in, unlike the entries
                // that go through skipConfig.
                startAnkoActivity(arrayListOf("url" to Constants.message_center), BrowserNormalActivity::class.java)
            }

            //签到
            R.id.tv_sign -> {
                // Signing in needs a user. Without one, the login page opens and sign() runs only
                // after a successful login.
                if (App.CURRENT_USER != null) {
                    mViewModel.sign()
                } else {
                    activity?.let { it.startActivity(Intent(it, LoginAndRegsiterActivity::class.java)) }
                    (activity as MainActivity).setOnLoginCallbackListener(object : OnLoginCallbackListener {
                        override fun setOnLoginCallbackListener(isLoginSuccess: Boolean) {
                            if (isLoginSuccess) {
                                mViewModel.sign()
                            }
                        }
                    })
                }
            }
        }
    }

    /**
     * POSTING delivers the event on the thread that posted it. The refresh then reloads the header
     * and starts the view model requests.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onEvent(eduEvent: RefreshEvent) {
        refreshUserInfo()
    }

    /**
     * Rebuilds the whole header from App.CURRENT_USER, so login, logout and profile edits all show
     * here after a resume or a RefreshEvent.
     */
    private fun refreshUserInfo() {
        user = App.CURRENT_USER
        if (null != user) {
            // The avatar becomes clickable only for a logged-in user and then opens
            // UserInfoActivity through onClick.
            requireView().imgHead.setOnClickListener(this)

            requireView().tvNickname.setText(user!!.nickname)

            // Loads the avatar URL into imgHead through GlideImageLoader, using the host activity
            // as context.
            GlideImageLoader().displayImage(activity!!, user!!.avatarurl, requireView().imgHead)

            // Shows the cached points first; ucSign may overwrite this line later with the points
            // returned by a sign-in.
            requireView().tvInfoDetail.setText(String.format(getText(R.string.study_time_and_points).toString(),user!!.studytime,user!!.points.toString()))

            // These requests answer through userIndexResponse, ucMessageId and ucIsSign, observed
            // in startObserve.
            mViewModel.getUserInfo()
            mViewModel.getMessageId()
            mViewModel.getIsSign()
        } else {
            // Restores the active sign button and its listener, since an earlier ucIsSign result
            // may have greyed it out and removed the listener.
            requireView().tv_sign.setText(R.string.today_sign)
            requireView().tv_sign.setTextColor(ContextCompat.getColor(App.CONTEXT, R.color.color_000000))
            requireView().tv_sign.setBackgroundResource(R.drawable.login_btn_bg)
            requireView().tv_sign.setOnClickListener(this)
            //隐藏recycleView
            requireView().courseRecycleView.visibility = View.GONE
            requireView().bookRecycleView.visibility = View.GONE
            requireView().tvNickname.setText(getText(R.string.please_login))
            requireView().imgHead.setImageResource(R.mipmap.user)
            // Clears the study time and points so no earlier user's figures remain after logout.
            requireView().tvInfoDetail.setText("")
            // The message id is still fetched, so logged-out users also see the red dot, compared
            // against the anonymous key.
            mViewModel.getMessageId()
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on every resume picks up changes made while another screen was in front, such
        // as login, settings or user info.
        refreshUserInfo()
    }
}
