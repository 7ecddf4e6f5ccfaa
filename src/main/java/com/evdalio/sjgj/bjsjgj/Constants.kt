/*
 * Holds preference keys, fixed values and web page addresses built from a base URL. Each page
 * variable is joined from CURENV once, when the companion object is first initialized. Assigning a
 * new CURENV later therefore leaves every page variable unchanged, and each one must be reassigned
 * to follow it.
 */
package com.evdalio.sjgj.bjsjgj

class Constants {
    enum class Environment(val url: String) {
        DEV("http://10.10.188.160"),
        ONLINE("https://app.company.example/"),
    }

    companion object {
        const val WX_APP_ID = "YOUR_WX_APP_ID"


        const val IS_FIRST = "isFirst"
        const val USER = "user"
        const val ANONYMOUS = "anonymous"
        const val PLATFORM = "android"
        const val IS_SHOW_DIALOG = "isShowDialog"
        /**
         * Reads ONLINE by default; switching to DEV means assigning this before the companion
         * object is first used.
         */
        var CURENV: String = Environment.ONLINE.url

        var mine_plan: String = CURENV + "/web/#/mine/myplan?v=1.1"
        var mine_book: String = CURENV + "/web/#/mine/mybook"
        var mine_course: String = CURENV + "/web/#/mine/mycourse"
        var mine_pzlife: String = CURENV + "/web/#/mine/pinzhi"
        var integral_rule: String = CURENV + "/web/#/mine/scorerule"
        var about_us: String = CURENV + "/web/#/mine/aboutus"
        var mine_order: String = CURENV + "/web/#/user/order/list/0"
        var message_center: String = CURENV + "/web/#/mine/message"
        var buy_center: String = CURENV + "/web/#/course/checkout/"
        var shipping_address: String = CURENV + "/web/#/user/address"
        var book_detail: String = CURENV + "/web/#/mine/bookpoint/"
        var user_agreement: String = CURENV + "/web/#/agreement/reg"
        /**
         * The one page address that does not depend on CURENV.
         */
        var private_policy: String = "https://www.company.example/agreement/privacy.aspx"
    }
}
