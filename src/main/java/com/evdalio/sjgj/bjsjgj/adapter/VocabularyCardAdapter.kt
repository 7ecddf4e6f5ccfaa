/*
 * Binds each Vocabulary to a recycled card: the word, both pronunciations with an optional sound
 * icon and tap-to-play, the example sentence, mastered and not-mastered buttons, a plan-change
 * link and a tabbed detail area. Each bind resets the example and detail sections, rewires every
 * click and tab listener around the current item, then selects the first tab. The mastered buttons
 * only forward a direction to onSwipeCallback, and the plan link reads the host fragment's
 * reciteWordsEntity at bind time. The word and plan links open other activities, the word passing
 * the whole item as a serialized extra.
 */
package com.evdalio.sjgj.bjsjgj.adapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper

import com.tellevel.androidutilktx.ext.gone
import com.tellevel.androidutilktx.ext.visible
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.tabs.TabLayout
import com.evdalio.sjgj.bjsjgj.App
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.callback.OnSwipeCallbackListener
import com.evdalio.sjgj.bjsjgj.model.bean.Vocabulary
import com.evdalio.sjgj.bjsjgj.ui.recitewords.VocabularyDetailActivity
import com.evdalio.sjgj.bjsjgj.ui.recitewords.main.VocabularyHomeFrag
import com.evdalio.sjgj.bjsjgj.ui.recitewords.plan.MyVocabularyPlanActivity
import com.evdalio.sjgj.bjsjgj.utils.PronunciationMediaPlayer
import com.evdalio.sjgj.bjsjgj.widget.MyJzvdStd

import cn.jzvd.Jzvd

/**
 * frag is read on every bind and click, so the plan name shown is whatever reciteWordsEntity held
 * when the card was last bound.
 */
class VocabularyCardAdapter(
    layoutResId: Int = R.layout.item_cardview,
    data: MutableList<Vocabulary>,
    val frag: VocabularyHomeFrag
) :
    BaseQuickAdapter<Vocabulary, BaseViewHolder>(layoutResId, data) {
    /**
     * Mastered sends ItemTouchHelper.LEFT and not-mastered sends RIGHT; while this is null both
     * buttons do nothing.
     */
    var onSwipeCallback: OnSwipeCallbackListener? = null

    /**
     * Listeners below capture this item, so a recycled card always plays, opens and shows the data
     * of its latest bind.
     */
    override fun convert(helper: BaseViewHolder, item: Vocabulary) {
        val tvPronunciationEn = helper.getView<TextView>(R.id.tvPronunciationEn)
        val tvPronunciationAm = helper.getView<TextView>(R.id.tvPronunciationAm)
        val llExample = helper.getView<LinearLayout>(R.id.llExample)
        val llDetail = helper.getView<LinearLayout>(R.id.llDetail)
        val tabLayout = helper.getView<TabLayout>(R.id.tabLayout)
        val tvDetail = helper.getView<TextView>(R.id.tvDetail)
        val llVideo = helper.getView<LinearLayout>(R.id.llVideo)
        val mVideoPlay = helper.getView<MyJzvdStd>(R.id.mVideoPlay)
        val tvVideoHint = helper.getView<TextView>(R.id.tvVideoHint)
        // Every bind calls visible() on llExample and gone() on llDetail, so a recycled card
        // starts in the same state whatever it showed before.
        llExample.visible()
        llDetail.gone()

        // The sound drawable goes in the end slot only when a British mp3 exists; the click passes
        // that mp3, the card's context and the same TextView to the player.
        if (item.britishPronunciationMp3 != null) {
            tvPronunciationEn.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                ContextCompat.getDrawable(App.CONTEXT, R.drawable.sound),
                null
            )
            tvPronunciationEn.setOnClickListener {
                PronunciationMediaPlayer.play(
                    item.britishPronunciationMp3,
                    helper.itemView.context,
                    helper.getView<TextView>(R.id.tvPronunciationEn)
                )
            }

        } else {
            // A recycled card keeps no other word's sound
            tvPronunciationEn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            tvPronunciationEn.setOnClickListener(null)
        }
        // The American row mirrors the British one, keyed on americanPronunciationMp3.
        if (item.americanPronunciationMp3 != null) {
            tvPronunciationAm.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                ContextCompat.getDrawable(App.CONTEXT, R.drawable.sound),
                null
            )
            tvPronunciationAm.setOnClickListener {
                PronunciationMediaPlayer.play(
                    item.americanPronunciationMp3,
                    helper.itemView.context,
                    helper.getView<TextView>(R.id.tvPronunciationAm)
                )
            }
        } else {
            tvPronunciationAm.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            tvPronunciationAm.setOnClickListener(null)
        }

        helper
            .setText(R.id.tvWord, item.word)
            .setText(R.id.tvPronunciationEn, item.britishPronunciation)
            .setText(R.id.tvPronunciationAm, item.americanPronunciation)
            .setText(R.id.tvExample, item.exampleSentence)
            .setOnClickListener(R.id.tvLeftMastered) {
                onSwipeCallback?.onSwipe(ItemTouchHelper.LEFT)
            }
            .setOnClickListener(R.id.tvRightNotMastered) {
                onSwipeCallback?.onSwipe(ItemTouchHelper.RIGHT)
            }
            .setText(
                R.id.tvChangePlan,
                String.format(App.CONTEXT.resources.getString(R.string.plan_change),
                    frag.reciteWordsEntity?.planName ?: "获取失败"
                )
            )
            .setOnClickListener(R.id.tvChangePlan) {
                val context: Context = helper.itemView.context
                val intent = Intent(context, MyVocabularyPlanActivity::class.java)
                // With no entity the plan screen gets planId 0.
                intent.putExtra("planId", frag.reciteWordsEntity?.planId ?: 0)
                context.startActivity(intent)
            }
            .setOnClickListener(R.id.tvWord) {
                // putSerializable only compiles because Vocabulary is Serializable; the detail
                // screen reads it back under the key "wordObj".
                val bundle = Bundle()
                bundle.putSerializable("wordObj", item)  // 传递对象
                val intent = Intent(helper.itemView.context, VocabularyDetailActivity::class.java)
                intent.putExtras(bundle)
                helper.itemView.context.startActivity(intent)
            }
        //选项卡变化监听
        tabLayout.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            // All videos are released first, so leaving the video tab, or switching between any
            // tabs, stops playback. A null tab or a position above 3 matches no branch and leaves
            // the views as they were.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                Jzvd.releaseAllVideos() // 停止播放
                when (tab?.position) {
                    // Tabs 0 to 2 differ only in which text field fills tvDetail; each hides the
                    // video area and its hint.
                    0 -> {
                        tvDetail.visible()
                        llVideo.gone()
                        tvDetail.text = item.conciseExplanation
                        tvVideoHint.gone()
                    }

                    1 -> {
                        tvDetail.visible()
                        llVideo.gone()
                        tvDetail.text = item.oxfordDictionary
                        tvVideoHint.gone()
                    }

                    2 -> {
                        tvDetail.visible()
                        llVideo.gone()
                        tvDetail.text = item.langwenExplanation
                        tvVideoHint.gone()
                    }

                    3 -> {
                        // A null or empty videoExplanation shows the hint instead of the player.
                        if (item.videoExplanation.isNullOrEmpty()) {
                            llVideo.gone()
                            tvVideoHint.visible()
                        } else {
                            llVideo.visible()
                            // The player gets the video source and an empty title.
                            mVideoPlay.setUp(item.videoExplanation, "")
                            tvVideoHint.gone()
                        }
                        tvDetail.gone()
                    }
                }
            }

        })
        // On a recycled card tab 0 may already be selected, in which case TabLayout calls
        // onTabReselected, a no-op here, rather than onTabSelected.
        tabLayout.getTabAt(0)?.select()
        // Setting the text directly covers that reselect case, so tvDetail still gets this item's
        // concise explanation.
        tvDetail.text = item.conciseExplanation
    }

}
