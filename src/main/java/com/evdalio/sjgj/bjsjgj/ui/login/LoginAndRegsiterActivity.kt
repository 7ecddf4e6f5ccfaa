/*
 * Builds a two-tab screen in which a ViewPager shows the login and register fragments, with a
 * TabLayout linked to it. The init block creates both fragments when the activity is constructed
 * and puts them in fragmentList. The adapter takes pages from fragmentList and titles from
 * titleList by the same index, so the two lists must keep the same order and size.
 */
package com.evdalio.sjgj.bjsjgj.ui.login

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.tellevel.androidutilktx.base.BaseActivity
import com.github.mzule.activityrouter.annotation.Router
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.ui.register.RegisterFragment
import kotlinx.android.synthetic.main.login_act.*

@Router("login/:needRest")
class LoginAndRegsiterActivity : BaseActivity() {

    // Tab titles, where titleList[i] names fragmentList[i]. Its size sets both the page count and
    // the offscreen limit.
    private val titleList = arrayOf(R.string.tab_login, R.string.tab_register)
    private val fragmentList = ArrayList<Fragment>()

    private val loginFrag: LoginFragment by lazy { LoginFragment() }
    private val registerFrag: RegisterFragment by lazy { RegisterFragment() }

    // Reading the lazy properties here builds both fragments up front, so getItem hands back the
    // same instances every time.
    init {
        fragmentList.add(loginFrag)
        fragmentList.add(registerFrag)
    }


    override fun initData() {

    }

    override fun initView() {
        initViewPager()
    }

    private fun initViewPager() {
        // A limit of 2 with two pages keeps both fragments alive when switching tabs, so text
        // typed in one tab is kept.
        viewPager.offscreenPageLimit = titleList.size
        viewPager.adapter = object : FragmentPagerAdapter(
            supportFragmentManager,
            FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
            override fun getItem(position: Int): Fragment {
                return fragmentList[position]
            }

            override fun getCount(): Int {
                return titleList.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return getString(titleList[position])
            }
        }
        // The safe call skips tab setup when tabLayout is null, and the pager still works without
        // tabs.
        tabLayout?.setupWithViewPager(viewPager)
    }


    override fun getLayoutResId() = R.layout.login_act
}
