// Stands in for NewbieGuide's GuidePage: one page of a guide, a layout shown over the anchor.
package com.app.hubert.guide.model

import androidx.annotation.LayoutRes

class GuidePage private constructor() {
    @LayoutRes
    internal var layoutRes = 0

    fun setLayoutRes(@LayoutRes resId: Int): GuidePage {
        layoutRes = resId
        return this
    }

    companion object {
        fun newInstance() = GuidePage()
    }
}
