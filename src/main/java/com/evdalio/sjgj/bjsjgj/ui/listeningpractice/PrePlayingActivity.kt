/*
 * Resolves a single listening item from intent extras and forwards it to PlayingActivity. The
 * loading indicator is shown, and the appropriate detail request is sent to PrePlayingViewModel.
 * When detailEntity emits, the item is wrapped in a one-element list and passed on, and this
 * screen closes. The failure and error callbacks also close the screen after reporting.
 */
package com.evdalio.sjgj.bjsjgj.ui.listeningpractice

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import com.tellevel.androidutilktx.base.BaseVMActivity
import com.tellevel.androidutilktx.ext.logd
import com.tellevel.androidutilktx.ext.toast
import com.github.mzule.activityrouter.annotation.Router
import com.evdalio.onNetError
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.service.PlayEntity

/**
 * Loads the listening detail, then opens the playing screen with it.
 */
@Router("preListen/:listenId/:free")
class PrePlayingActivity : BaseVMActivity<PrePlayingViewModel>() {
    /**
     * Each extra is read lazily and is null when the intent lacks that key.
     */
    private val id by lazy { intent.getStringExtra(LISTENING_ID) }
    private val courseId by lazy { intent.getStringExtra(COURSEID) }
    private val free by lazy { intent.getStringExtra(PLAYING_FREE) }

    override fun startObserve() {
        super.startObserve()

        // The observer is attached before the request below is issued.
        mViewModel.detailEntity.observe(this, Observer {
            // A null emission is ignored, so the loading indicator stays up until a real entity
            // arrives or a failure closes the screen.
            it?.let {
                dismissLoading()
                logd("LISTENING_ID>>>$id" + "COURSEID>>>${courseId}>>>PlayEntity>>>(id=${it.id},name=${it.name},listeningWord=${it.listeningWord},listeningAudio=${it.listeningAudio})")
                // PlayingActivity receives a list plus an index; here the list has exactly one
                // entry, so position 0 always selects it.
                val list = arrayListOf<PlayEntity>()
                list.add(it)
                val bundle = Bundle()
                bundle.putInt("position", 0)
                bundle.putBoolean("replay", true)
                bundle.putParcelableArrayList("list", list)
                startActivity(Intent(this  , PlayingActivity::class.java).apply {
                    putExtras(bundle)
                })
                // Finishing here means that going back from the playing screen skips this one.
                finish()
            }
        })
        showLoading()
        // A non-empty courseId takes precedence. For example, courseid "5" calls mediaDetail("5",
        // id) even if free is set. Without it, a present free value, even an empty one, is passed
        // on as-is, and a missing one falls back to "1".
        if (!courseId.isNullOrEmpty()) {
            mViewModel.mediaDetail(courseId!!, id)
        } else if (free != null) {
            mViewModel.knowledgeDetail(free!!, id)
        } else {
            mViewModel.knowledgeDetail("1", id)
        }
}

    override fun providerVMClass(): Class<PrePlayingViewModel>? {
        return PrePlayingViewModel::class.java
    }

    override fun getLayoutResId(): Int {
        return R.layout.pre_playing_act
    }

    override fun initView() {

    }

    override fun initData() {

    }

    /**
     * Failure and error both leave the screen, so it never stays open without data.
     */
    override fun onFail(failMsg: String) {
        super.onFail(failMsg)
        dismissLoading()
        toast(failMsg)
        finish()
    }

    override fun onError(e: Throwable) {
        super.onError(e)
        dismissLoading()
        onNetError(this, e) {}
        finish()
    }

    companion object {
        /**
         * The first two keys match the placeholders in the route pattern above, while courseid can
         * only arrive as a plain intent extra.
         */
        const val LISTENING_ID = "listenId"
        const val PLAYING_FREE = "free"
        const val COURSEID = "courseid"
    }
}
