/*
 * Fragment that shows a Vocabulary's concise explanation as HTML in tvDetail and its example
 * sentence as plain text in tvExample. getInstance stores the word in arguments, and curVocabulary
 * reads it lazily during initView.
 */
package com.evdalio.sjgj.bjsjgj.ui.recitewords

import android.os.Bundle
import android.widget.TextView
import com.tellevel.androidutilktx.base.BaseFragment
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.model.bean.Vocabulary
import com.evdalio.sjgj.bjsjgj.utils.HtmlText

class ConciseExplanationFrag : BaseFragment() {
    val curVocabulary by lazy {
        arguments?.getSerializable(VOCABULARYOBJ) as Vocabulary?
    }
    override fun getLayoutResId(): Int {
        return R.layout.concise_explain_frag
    }

    override fun initView() {
        // A null word, for example from getInstance(null), leaves both views as the layout defines
        // them.
        if (curVocabulary != null) {
            // A missing explanation skips only tvDetail; the example sentence is still set.
            curVocabulary?.conciseExplanation?.let {
                HtmlText.from(it)!!.into(requireView().findViewById<TextView>(R.id.tvDetail))
            }
            requireView().findViewById<TextView>(R.id.tvExample).text =
                curVocabulary?.exampleSentence
        }

    }

    companion object {
        const val VOCABULARYOBJ = "vocabulary_obj"
        fun getInstance(vocabulary: Vocabulary?): ConciseExplanationFrag {
            return ConciseExplanationFrag().apply {
                vocabulary?.let {
                    arguments = Bundle().apply {
                        // A null vocabulary leaves arguments unset, so curVocabulary is null.
                        putSerializable(VOCABULARYOBJ, it)
                    }
                }
            }
        }
    }
}
