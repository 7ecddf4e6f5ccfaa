/*
 * Binds each PlayEntity's name and remarks into a listening row, with no width sizing or image
 * loading.
 */
package com.evdalio.sjgj.bjsjgj.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.service.PlayEntity

class ListeningItemAdapter(layoutResId: Int = R.layout.listening_item) : BaseQuickAdapter<PlayEntity, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: PlayEntity) {
        helper.setText(R.id.tvName, item.name)
            .setText(R.id.tvRemarks, item.remarks)
    }

}
