/*
 * Binds each Vocabulary to a list row: the word and British pronunciation are formatted through
 * the show_pattern string, everything after the word is shrunk to 10sp and greyed with spans, and
 * the concise explanation fills a second TextView.
 */
package com.evdalio.sjgj.bjsjgj.adapter

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tellevel.androidutilktx.ext.sp2px
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdalio.sjgj.bjsjgj.App
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.model.bean.Vocabulary

class VocabularyItemAdapter(
    layoutId: Int = R.layout.item_vocabulary
) :
    BaseQuickAdapter<Vocabulary, BaseViewHolder>(layoutId) {

    override fun convert(helper: BaseViewHolder, item: Vocabulary) {
        val str = String.format(App.CONTEXT.resources.getString(R.string.show_pattern), item.word, item.britishPronunciation)
        val spanStr = SpannableStringBuilder(str)
        // Both spans cover the same range, from word.length + 1 to the end, so they line up with
        // the pronunciation only if the pattern starts with the word and one separator.
        spanStr.setSpan(AbsoluteSizeSpan(App.CONTEXT.sp2px(10).toInt()),
            item.word.length + 1, str.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        spanStr.setSpan(ForegroundColorSpan(ContextCompat.getColor(App.CONTEXT, R.color.color_666666)),
            item.word.length + 1, str.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        helper.getView<TextView>(R.id.tvVocabularyName).text = spanStr
        helper.setText(R.id.tvVocabularyMean, item.conciseExplanationEx)
    }

}
