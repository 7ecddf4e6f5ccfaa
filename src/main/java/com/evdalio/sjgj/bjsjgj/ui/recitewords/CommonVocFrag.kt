/*
 * Fragment that shows one rich-text dictionary entry of a Vocabulary in tvDetail, rendered by
 * HtmlText. The entry is either the Oxford text or the Langwen explanation. getInstance packs the
 * word and the type into arguments. curType and curVocabulary read them lazily the first time
 * initView runs, so the arguments must be set before the view is created.
 */
package com.evdalio.sjgj.bjsjgj.ui.recitewords

import android.os.Bundle
import android.widget.TextView
import com.tellevel.androidutilktx.base.BaseFragment
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.model.bean.Vocabulary
import com.evdalio.sjgj.bjsjgj.utils.HtmlText

class CommonVocFrag : BaseFragment() {
    val curType by lazy {
        // Bundle.getString returns TYPE_OXFORD when the key is missing or its value is null. If
        // there are no arguments at all, curType is null and nothing is shown.
        arguments?.getString(TYPE, TYPE_OXFORD)
    }
    val curVocabulary by lazy {
        arguments?.getSerializable(VOCABULARYOBJ) as Vocabulary?
    }

    override fun getLayoutResId(): Int {
        return R.layout.common_frag
    }

    override fun initView() {
        // A type that matches neither constant leaves tvDetail untouched. A word without text for
        // the chosen type is skipped in the same way.
        when (curType) {
            TYPE_OXFORD -> curVocabulary?.oxfordDictionary?.let {
                HtmlText.from(it)!!.into(requireView().findViewById<TextView>(R.id.tvDetail))
            }
            TYPE_LANGWEN -> curVocabulary?.langwenExplanation?.let {
                HtmlText.from(it)!!.into(requireView().findViewById<TextView>(R.id.tvDetail))
            }
        }
    }

    companion object {
        const val VOCABULARYOBJ = "vocabulary_obj"
        const val TYPE = "type"
        const val TYPE_OXFORD = "oxford"
        const val TYPE_LANGWEN = "langwen"
        fun getInstance(vocabulary: Vocabulary?, type: String?): CommonVocFrag {
            return CommonVocFrag().apply {
                // A null vocabulary leaves arguments unset, so the type is lost as well and the
                // fragment shows nothing.
                vocabulary?.let {
                    arguments = Bundle().apply {
                        putSerializable(VOCABULARYOBJ, it)
                        putString(TYPE, type)
                    }
                }
            }
        }
    }
}
