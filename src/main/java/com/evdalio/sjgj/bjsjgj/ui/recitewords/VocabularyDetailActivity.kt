/*
 * Shows one vocabulary word: its spelling, British and American pronunciations with tap-to-play
 * audio, and a tabbed pager of explanation fragments. The word comes either from a serialized
 * Vocabulary extra or, when that is absent, from the view model's fetch by id. Both paths set
 * curWord and then run initFragment, initViewPager and viewInit in that order, because the pages
 * and the header read curWord. A loading indicator is shown only while fetching and is dismissed
 * on response, error or failure.
 */
package com.evdalio.sjgj.bjsjgj.ui.recitewords

import android.text.TextUtils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.viewpager.widget.PagerAdapter

import com.tellevel.androidutilktx.base.BaseVMActivity
import com.tellevel.androidutilktx.ext.logd
import com.tellevel.androidutilktx.ext.toast
import com.github.mzule.activityrouter.annotation.Router
import com.evdalio.onNetError
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.model.bean.Vocabulary
import com.evdalio.sjgj.bjsjgj.utils.PronunciationMediaPlayer
import kotlinx.android.synthetic.main.voc_detail_act.*

@Router("wordDetail/:wordId")
class VocabularyDetailActivity : BaseVMActivity<VocabularyDetailViewModel>() {
    companion object {
        const val WORD_ID = "wordId"
        const val VOCABULARY_OBJ = "wordObj"
    }

    // An id that is missing or not numeric becomes 0.
    private val wordId by lazy {
        // A route link carries the id as a string
        intent.getStringExtra(WORD_ID)?.toIntOrNull() ?: 0
    }

    // If the extra cannot be cast, the failure is logged and the word is treated as absent, so
    // startObserve fetches by id instead.
    private val vocabulary: Vocabulary? by lazy {
        if (null != intent.getSerializableExtra(VOCABULARY_OBJ)) {
            try {
                intent.getSerializableExtra(VOCABULARY_OBJ) as Vocabulary
            } catch (e: ClassCastException) {
                e.message?.logd()
                null
            }
        } else {
            null
        }
    }

    // Holds the word on display, whether it came from the extra or from the fetched response.
    private var curWord: Vocabulary? = null

    private val fragmentList = ArrayList<Fragment>()
    // Titles are matched to pages by position, so the order here must match the order in
    // initFragment. The fourth title is only read when the video page exists, because the tabs ask
    // only for positions below the page count.
    private val titleList = arrayOf(
        R.string.concise_explanation,
        R.string.oxford_dictionary,
        R.string.langwen_explanation,
        R.string.video_explanation
    )

    override fun initView() {
        mToolbar.setNavigationIcon(R.mipmap.arraw_back)
        mToolbar.setNavigationOnClickListener { view -> onBackPressed() }
        // British playback first checks that the mp3 exists, while the American listener passes
        // its URL through even when it is null.
        tvPronunciationEn.setOnClickListener { v ->
            if (null != curWord && null != curWord!!.britishPronunciationMp3) {
                PronunciationMediaPlayer.play(
                    curWord?.britishPronunciationMp3,
                    this,
                    tvPronunciationEn
                )
            }
        }
        tvPronunciationAm.setOnClickListener { v ->
            PronunciationMediaPlayer.play(
                curWord?.americanPronunciationMp3,
                this,
                tvPronunciationAm
            )
        }
    }

    private fun initViewPager() {
        mViewPager.adapter = object : FragmentStatePagerAdapter(
            supportFragmentManager,
            FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
            override fun getItem(position: Int): Fragment {
                return fragmentList[position]
            }

            override fun getCount(): Int {
                return fragmentList.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return getString(titleList[position])
            }

            // Pages still to be rebuilt after the last data change
            private var mChildCount = 0

            // Each notifyDataSetChanged sets the counter to the page count. The next that many
            // lookups return POSITION_NONE, so the pager rebuilds existing pages instead of
            // keeping old fragments. With four pages, the first four lookups return NONE and later
            // ones fall back to the default.
            override fun getItemPosition(`object`: Any): Int {
                if (mChildCount > 0) {
                    mChildCount--
                    return PagerAdapter.POSITION_NONE
                }
                return super.getItemPosition(`object`)
            }

            override fun notifyDataSetChanged() {
                mChildCount = count
                super.notifyDataSetChanged()
            }
        }
        // The tabs take their labels from getPageTitle.
        tabLayout?.setupWithViewPager(mViewPager)
    }

    // Builds the screen only when a word was passed in; otherwise startObserve fetches it.
    override fun initData() {
        if (vocabulary != null) {
            curWord = vocabulary
            initFragment()
            initViewPager()
            viewInit()
        }
    }

    // The list is cleared first so a second build does not append duplicate pages. There are
    // always three pages, plus a fourth when videoExplanation is not empty, so the count is 3 or
    // 4.
    private fun initFragment() {
        fragmentList.clear()
        fragmentList.add(ConciseExplanationFrag.getInstance(curWord!!))
        fragmentList.add(CommonVocFrag.getInstance(curWord!!, CommonVocFrag.TYPE_OXFORD))
        fragmentList.add(CommonVocFrag.getInstance(curWord!!, CommonVocFrag.TYPE_LANGWEN))
        if (!TextUtils.isEmpty(curWord!!.videoExplanation)) fragmentList.add(
            VideoExplainFrag.getInstance(curWord!!)
        )
    }

    private fun viewInit() {
        curWord?.let {
            tvTitle.text = it.word
            tvVocabulary.text = it.word
            tvPronunciationEn.text = it.britishPronunciation
            // The sound icon appears only when there is audio to play.
            if (it.britishPronunciationMp3 != null) tvPronunciationEn.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.drawable.sound, 0
            )
            if (it.americanPronunciationMp3 != null) tvPronunciationAm.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.drawable.sound, 0
            )
            tvPronunciationAm.text = it.americanPronunciation
        }
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.detailResponse.observe(this, Observer {
            dismissLoading()
            // A null response only dismisses the loading indicator and leaves the screen as it
            // was.
            it?.let { voc ->
                curWord = voc
                initFragment()
                initViewPager()
                viewInit()
            }
        })

        if (vocabulary == null) {
            showLoading()
            mViewModel.vocDetail(wordId)
        }
    }

    override fun onError(e: Throwable) {
        super.onError(e)
        dismissLoading()
        onNetError(e) { }
    }

    override fun onFail(failMsg: String) {
        super.onFail(failMsg)
        dismissLoading()
        toast(failMsg)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the shared pronunciation player when the screen goes away.
        PronunciationMediaPlayer.release()
    }

    override fun providerVMClass(): Class<VocabularyDetailViewModel>? {
        return VocabularyDetailViewModel::class.java
    }

    override fun getLayoutResId(): Int {
        return R.layout.voc_detail_act
    }
}
