/*
 * Shows a word's video explanation in a fragment. getInstance packs the Vocabulary into the
 * arguments Bundle as a Serializable, and curVocabulary lazily reads it back. initView then either
 * sets up the player with the video and the word as title, or hides the player and shows a hint.
 * Views are found with requireView, so initView has to run once the fragment's view exists.
 * onDestroyView releases every Jzvd player.
 */
package com.evdalio.sjgj.bjsjgj.ui.recitewords

import android.os.Bundle
import android.widget.TextView
import cn.jzvd.Jzvd
import com.tellevel.androidutilktx.base.BaseFragment
import com.tellevel.androidutilktx.ext.gone
import com.tellevel.androidutilktx.ext.visible
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.model.bean.Vocabulary
import com.evdalio.sjgj.bjsjgj.widget.MyJzvdStd

class VideoExplainFrag : BaseFragment() {

    companion object {
        const val VOCABULARYOBJ = "vocabulary_obj"

        fun getInstance(vocabulary: Vocabulary?): VideoExplainFrag {
            val videoExplainFrag = VideoExplainFrag()
            // With a null vocabulary no arguments are set, so curVocabulary stays null and
            // initView leaves both views as the layout defines them.
            if (vocabulary != null) {
                val bundle = Bundle()
                bundle.putSerializable(VOCABULARYOBJ, vocabulary)
                videoExplainFrag.arguments = bundle
            }
            return videoExplainFrag
        }
    }

    val curVocabulary by lazy {
        arguments?.getSerializable(VOCABULARYOBJ) as Vocabulary?
    }

    override fun getLayoutResId(): Int {
        return R.layout.video_explain_frag
    }

    override fun initView() {
        if (curVocabulary != null) {
            if (curVocabulary?.videoExplanation != null) {
                requireView().findViewById<MyJzvdStd>(R.id.mVideoPlay).visible()
                requireView().findViewById<MyJzvdStd>(R.id.mVideoPlay).setUp(
                    curVocabulary?.videoExplanation,
                    curVocabulary?.word
                )
                requireView().findViewById<TextView>(R.id.tvVideoHint).gone()
            } else {
                requireView().findViewById<MyJzvdStd>(R.id.mVideoPlay).gone()
                requireView().findViewById<TextView>(R.id.tvVideoHint).visible()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        //使用完后重置播放状态
        Jzvd.releaseAllVideos()
    }

}
