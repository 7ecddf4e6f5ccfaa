/*
 * Shows a static about screen: it supplies only the about_us layout and does no view setup or data
 * loading.
 */
package com.evdalio.sjgj.bjsjgj.ui.about

import com.tellevel.androidutilktx.base.BaseActivity
import com.evdalio.sjgj.bjsjgj.R

class AboutActivity : BaseActivity() {
    override fun getLayoutResId(): Int {
        return R.layout.about_us

    }

    override fun initView() {

    }

    override fun initData() {

    }
}
