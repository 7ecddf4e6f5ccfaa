/*
 * Shows the day's vocabulary as a swipeable card deck, with mastered and not-mastered counts, a
 * progress bar and a collect toggle. loadData asks the view model for the word list. The
 * reciteWordsResponse observer then stores the entity, replaces vocabularys and rebuilds the deck
 * through initRecyclerView, while onError and onFail show a network or empty panel only when no
 * entity has arrived yet. Card swipes pass through CardItemTouchHelperCallback, whose listener
 * re-queues cards by reciteCount and leftCount, reports swipes to the view model and moves curWord
 * to the next card. curWord is shared by the collect button, the back button and the collection
 * observer, and setCollectState keeps the icon in step with it.
 */
package com.evdalio.sjgj.bjsjgj.ui.recitewords.main

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

import androidx.lifecycle.Observer
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.Jzvd

import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.tellevel.androidutilktx.base.BaseActivity
import com.tellevel.androidutilktx.ext.gone
import com.tellevel.androidutilktx.ext.invisible
import com.tellevel.androidutilktx.ext.logd
import com.tellevel.androidutilktx.ext.toast
import com.tellevel.androidutilktx.ext.visible
import com.evdalio.onNetError
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.adapter.VocabularyCardAdapter
import com.evdalio.sjgj.bjsjgj.callback.OnSwipeCallbackListener
import com.evdalio.sjgj.bjsjgj.cardswipelayout.CardItemTouchHelperCallback
import com.evdalio.sjgj.bjsjgj.cardswipelayout.CardLayoutManager
import com.evdalio.sjgj.bjsjgj.cardswipelayout.OnSwipeListener
import com.evdalio.sjgj.bjsjgj.event.ReloadVocEvent
import com.evdalio.sjgj.bjsjgj.model.bean.ReciteWordsEntity
import com.evdalio.sjgj.bjsjgj.model.bean.Vocabulary
import com.evdalio.sjgj.bjsjgj.ui.base.BaseEventFragment
import com.evdalio.sjgj.bjsjgj.ui.recitewords.MasteredActivity
import com.evdalio.sjgj.bjsjgj.ui.recitewords.MyCollectionActivity
import com.evdalio.sjgj.bjsjgj.ui.recitewords.NotMasteredActivity
import com.evdalio.sjgj.bjsjgj.ui.recitewords.plan.MyVocabularyPlanActivity
import com.evdalio.sjgj.bjsjgj.utils.PronunciationMediaPlayer

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.vocabulary_home_frag.view.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VocabularyHomeFrag : BaseEventFragment<VocabularyHomeViewModel>() {

    private lateinit var vocabularyAdapter: VocabularyCardAdapter
    private lateinit var cardCallback: CardItemTouchHelperCallback<Vocabulary>
    private var cardTouchHelper: ItemTouchHelper? = null
    /**
     * Replaced wholesale when data arrives; the adapter and the card callback are given this list
     * object when built, so a new list reaches them only after initRecyclerView runs again.
     */
    var vocabularys = mutableListOf<Vocabulary>()
    /**
     * Set by loadData() and cleared by the response observer or a thrown request; together with a
     * null reciteWordsEntity it decides whether a failure replaces the screen with an error panel.
     */
    var loadData = false
    var reciteWordsEntity: ReciteWordsEntity? = null
    /**
     * Today's date as yyyy-MM-dd, refreshed on each response; onSecondLoad compares it with the
     * current date to decide on a reload.
     */
    var requestDate: String? = SimpleDateFormat("yyyy-MM-dd").format(Date())
    /**
     * The card currently on top, used by the collect button and the collection observer; null when
     * the deck is empty or no next card exists.
     */
    var curWord: Vocabulary? = null

    /**
     * The fragment's view, for the synthetic `view.x` calls below, which run only while it exists.
     */
    private val view: View
        /**
         * The JVM getter is renamed so this property does not clash with Fragment.getView();
         * requireView() throws if called outside the view's lifetime.
         */
        @JvmName("requireFragmentView") get() = requireView()

    /**
     * Null when the fragment has no arguments; if arguments exist but lack the key, Bundle.getInt
     * gives 0.
     */
    private val planId: Int? by lazy {
        arguments?.getInt(
            PLAN_ID
        )
    }

    override
    fun onError(e: Throwable) {
        super.onError(e)
        activity?.let { fragmentActivity ->
            onNetError(fragmentActivity, e) {
                (activity as BaseActivity).dismissLoading()
                // Only a first load that never produced data swaps in the network panel; after one
                // success the existing deck stays on screen.
                if (loadData && reciteWordsEntity == null) {
                    view.llLayout.gone()
                    view.clLayout.visible()
                    view.img.setImageResource(R.drawable.net)
                    view.tvContent.text = getString(R.string.no_net)
                }
            }
        }
    }

    override
    fun onFail(failMsg: String) {
        super.onFail(failMsg)
        (activity as BaseActivity).dismissLoading()
        activity?.toast(failMsg)
        // Same gate as onError, but shows the empty image and text instead of the network ones.
        if (loadData && reciteWordsEntity == null) {
            view.llLayout.gone()
            view.clLayout.visible()
            view.img.setImageResource(R.drawable.empty)
            view.tvContent.text = getString(R.string.no_content)
        }
    }

    companion object {
        const val PLAN_ID = "plan_id"
    }

    override fun getLayoutResId(): Int {
        return R.layout.vocabulary_home_frag;
    }

    override fun initView() {
        this.view.tvTitle.text = getText(R.string.title_recite_words)

        //点击重新加载
        this.view.clLayout.setOnClickListener{
            // The error panel doubles as a retry button.
            loadData()
        }

        //初始化RecyclerView
        initRecyclerView()

        //不会的单词
        this.view.llNotMastered.setOnClickListener {
            if (activity != null) {
                startActivity(Intent(activity, NotMasteredActivity::class.java))
            }
        }

        //已学会的单词
        this.view.llMastered.setOnClickListener {
            if (activity != null) {
                startActivity(Intent(activity, MasteredActivity::class.java))
            }
        }
        //我的收藏
        this.view.tvCollection.setOnClickListener {
            if (activity != null) {
                startActivity(Intent(activity, MyCollectionActivity::class.java))
            }
        }

        //收藏或取消收藏当前单词
        this.view.imgCollect.setOnClickListener {
            try {
                // With no current word the `!!` throws and the catch turns the tap into a no-op;
                // the icon itself changes only when collectionResponse answers.
                mViewModel.collectVocab(curWord!!.wordId, curWord!!.collected)
            }catch (e:NullPointerException){

            }
        }

        //上一个
        this.view.llLast.setOnClickListener {
            view.recyclerView.visible()
            view.llComplete.gone()
            view.recyclerView.visible()
            // Brings back the last swiped card with a 300 duration and returns it, or null when
            // none was brought back.
            val handlerCardBack = cardCallback.handlerCardBack(300)
            //没有可返回的卡片则隐藏返回按钮
            if (cardCallback.returnSize == 0) {
                view.llLast.invisible()
            }
            // The returned card becomes the top card, so the collect icon follows it.
            handlerCardBack?.let {t->
                curWord = t
                curWord?.let {
                    setCollectState(it)
                }
            }
        }
    }

    fun initRecyclerView() {
        this.view.recyclerView.itemAnimator = DefaultItemAnimator()
        // The adapter keeps a reference to this fragment and the list as it is at this moment.
        vocabularyAdapter = VocabularyCardAdapter(data = vocabularys, frag = this)
        this.view.recyclerView.adapter = vocabularyAdapter
        vocabularyAdapter.onSwipeCallback = object : OnSwipeCallbackListener {
            override fun onSwipe(direction: Int) {
                // Swipes started from the adapter stop any playing video and pronunciation before
                // the card is animated away.
                Jzvd.releaseAllVideos()
                PronunciationMediaPlayer.release()
                cardCallback.handleCardSwipe(direction, 300)
            }
        }

        //设计删除效果
        cardCallback = CardItemTouchHelperCallback(this.view.recyclerView, vocabularyAdapter, vocabularys)
        cardCallback.setOnSwipedListener(object : OnSwipeListener<Vocabulary> {
            override fun onSwiping(viewHolder: RecyclerView.ViewHolder, ratio: Float, direction: Int) {
                val itemView = viewHolder.itemView
                // Fades the card as it is dragged: a ratio of 0.5 gives alpha 0.9, a full ratio of
                // 1 gives 0.8.
                itemView.alpha = 1 - Math.abs(ratio) * 0.2f
            }

            override fun onBackProcess(t: Vocabulary, direction: Int) {
                // Marks the card so that its next swipe is neither re-queued by onLogincalProcess
                // nor reported by onSwiped.
                t.isReturned = true
                when (direction) {
                    ItemTouchHelper.LEFT -> {
                        when {
                            // 掌握
                            t.reciteCount != 0 -> {
                                when (t.leftCount) {
                                    1 -> {
                                    }
                                    else -> {
                                        t.leftCount
                                    }
                                }
                            }
                        }
                    }
                    ItemTouchHelper.RIGHT -> {
                        when {
                            // 掌握
                            t.reciteCount != 0 -> {
                                t.reciteCount
                            }
                        }
                    }
                }
            }

            override fun onLogincalProcess(t: Vocabulary, direction: Int) {
                // Branches are tried in order. Example: a card with reciteCount 1 swiped right
                // gets leftCount 2 and is appended again; swiped left next time it drops to
                // leftCount 1 and is appended once more; a further left swipe sets leftCount 0 and
                // it leaves the deck.
                if (!t.isReturned) {
                    when (direction) {
                        ItemTouchHelper.LEFT -> {
                            when {
                                // 掌握
                                t.reciteCount == 0 -> {
                                    t.leftCount = 0
                                }
                                t.leftCount == 1 -> {
                                    t.leftCount = 0
                                }
                                t.leftCount == 2 -> {
                                    t.leftCount = 1
                                    cardCallback.addData(t)
                                }
                            }
                        }
                        ItemTouchHelper.RIGHT -> {
                            when {
                                // 不掌握
                                t.reciteCount == 0 -> {
                                    // A word with no recite count keeps returning to the end of
                                    // the deck on each right swipe.
                                    cardCallback.addData(t)
                                }
                                // 不掌握(第一次)
                                t.reciteCount == 1 ||
                                        t.reciteCount == 2 -> {
                                    t.leftCount = 2
                                    cardCallback.addData(t)
                                }
                            }
                        }
                    }
                } else if (t.isReturned) {
                    // One swipe after a return is skipped, then the flag is cleared so later
                    // swipes count again.
                    t.isReturned = false
                }
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, t: Vocabulary, nextData: Vocabulary?, direction: Int) {
                //取消所有单词视频
                Jzvd.releaseAllVideos()
                // After any swipe a card exists to go back to, so the back button reappears.
                view.llLast.visible()
                val itemView = viewHolder.itemView
                itemView.alpha = 1f
                // Swipes of a card brought back with the back button are not sent to the view
                // model. These directions use the callback's SWIPED_LEFT and SWIPED_RIGHT
                // constants, not ItemTouchHelper's.
                if (!t.isReturned) {
                    when (direction) {
                        // 不掌握左滑后的操作
                        CardItemTouchHelperCallback.SWIPED_LEFT -> {
                            mViewModel.leftSwipe(t.reciteId)
                        }
                        // 右滑后的操作
                        CardItemTouchHelperCallback.SWIPED_RIGHT ->
                            mViewModel.rightSwipe(t.reciteId)
                    }
                }
                // When nextData is null, curWord becomes null and the collect icon is left as it
                // was.
                curWord = nextData
                curWord?.let {
                    setCollectState(it)
                }
            }

            override fun onSwipedClear() {
                // An emptied deck gives way to the completion panel.
                view.recyclerView.gone()
                view.llComplete.visible()
            }
        })

        //设计删除效果
        val touchHelper = ItemTouchHelper(cardCallback)
        // The last deck's helper lets go of the list that the new one takes
        cardTouchHelper?.attachToRecyclerView(null)
        cardTouchHelper = touchHelper
        val cardLayoutManager = CardLayoutManager(this.view.recyclerView, touchHelper)
        this.view.recyclerView.layoutManager = cardLayoutManager
        touchHelper.attachToRecyclerView(this.view.recyclerView)

    }

    override fun loadData() {
        super.loadData()
        try {
            // The flag is set before the request so that onError and onFail can see a first load
            // in progress.
            loadData = true
            (activity as BaseActivity).showLoading()
            //获取单词列表
            mViewModel.reciteWords()
        } catch (e: Exception) {
            "获取单词列表".logd("VocabularyHomeFrag")
            e.printStackTrace()
            // A request that throws right away is not treated as pending.
            loadData = false
        }

        // The guide is requested on every loadData call and lists its six pages in the order they
        // are shown, anchored to ll_vocmain.
        NewbieGuide.with(this)
            .anchor(view.ll_vocmain)//	设置蒙层的锚点View, 如不设置, 则为全屏蒙层
            .setLabel("page")//	设置引导层标签, 用于区分不同引导层, 不可重复, 必传参数
            .addGuidePage(
                GuidePage.newInstance()
                    .setLayoutRes(R.layout.view_guide_last)
            )
            .addGuidePage(
                GuidePage.newInstance()
                    .setLayoutRes(R.layout.view_guide_mine_collection)
            )
            .addGuidePage(
                GuidePage.newInstance()
                    .setLayoutRes(R.layout.view_guide_left)
            )
            .addGuidePage(
                GuidePage.newInstance()
                    .setLayoutRes(R.layout.view_guide_right)
            )
            .addGuidePage(
                GuidePage.newInstance()
                    .setLayoutRes(R.layout.view_guide_collection)
            )
            .addGuidePage(
                GuidePage.newInstance()
                    .setLayoutRes(R.layout.view_guide_voc)
            )
            .show()
    }

    override fun onSecondLoad() {
        super.onSecondLoad()
        // requestDate starts as today's date, so this reloads only once the calendar day has
        // changed since the last response.
        if (requestDate!= null){
            //判断是否存在今日数据，日期变化则重新加载
            val d = SimpleDateFormat("yyyy-MM-dd").format(Date())
            if (!requestDate.equals(d))
                loadData()
        }
    }

    override fun startObserve() {
        super.startObserve()
        //获取背单词列表数据
        mViewModel.reciteWordsResponse.observe(viewLifecycleOwner, Observer {
            // Any response, even null, ends the loading state and restores the main layout; the
            // empty image and text are set back as the panel's default.
            loadData = false
            (activity as BaseActivity).dismissLoading()
            view.llLayout.visible()
            view.clLayout.gone()
            view.img.setImageResource(R.drawable.empty)
            view.tvContent.text = getString(R.string.no_content)
            it?.let { entity ->
                requestDate = SimpleDateFormat("yyyy-MM-dd").format(Date())
                reciteWordsEntity = entity
                // The new list is only picked up by the deck because initRecyclerView runs right
                // after, building a fresh adapter, callback and helper.
                vocabularys = entity.wordReciteVoList
                initRecyclerView()

                //设置卡片列表及收藏图标状态
                if (vocabularys.isEmpty()) {
                    view.recyclerView.gone()
                    view.llComplete.visible()
                    view.imgCollect.setBackgroundResource(R.drawable.collection_before)
                } else {
                    view.recyclerView.visible()
                    view.llComplete.gone()
                    // The first card in the list is the one shown on top.
                    curWord = vocabularys[0]
                    setCollectState(curWord!!)
                }

                view.changePlanBtn.text = entity.planName
                view.changePlanBtn.setOnClickListener {
                    // The plan id is stored under "planId" and passed by its runtime type; the
                    // branches run in order, so the first matching type picks the putExtra
                    // overload, and a null value adds no extra.
                    val pair = "planId" to entity.planId
                    if (activity != null) {
                        val intent = activity?.let { context ->
                            Intent(context, MyVocabularyPlanActivity::class.java).apply {
                                val key = pair.first
                                //按值的类型放入参数
                                when (val value: Any? = pair.second) {
                                    is Int -> putExtra(key, value)
                                    is Byte -> putExtra(key, value)
                                    is Char -> putExtra(key, value)
                                    is Short -> putExtra(key, value)
                                    is Boolean -> putExtra(key, value)
                                    is Long -> putExtra(key, value)
                                    is Float -> putExtra(key, value)
                                    is Double -> putExtra(key, value)
                                    is String -> putExtra(key, value)
                                    is CharSequence -> putExtra(key, value)
                                    is Parcelable -> putExtra(key, value)
                                    is Array<*> -> putExtra(key, value as Serializable)
                                    is ArrayList<*> -> putExtra(key, value as Serializable)
                                    is Serializable -> putExtra(key, value)
                                    is BooleanArray -> putExtra(key, value)
                                    is ByteArray -> putExtra(key, value)
                                    is ShortArray -> putExtra(key, value)
                                    is CharArray -> putExtra(key, value)
                                    is IntArray -> putExtra(key, value)
                                    is LongArray -> putExtra(key, value)
                                    is FloatArray -> putExtra(key, value)
                                    is DoubleArray -> putExtra(key, value)
                                    is Bundle -> putExtra(key, value)
                                    is Intent -> putExtra(key, value as Parcelable)
                                }
                            }
                        }
                        startActivity(intent)
                    }
                }

                //界面显示
                view.tvNotMasteredNum.text = entity.notMasteredCount.toString()
                view.tvMasteredNum.text = entity.masterCount.toString()
                // The pending count is placed into the day_pending_vocabulary template as a
                // string.
                view.tvCompletedPendingProgress.text = String.format(getString(R.string.day_pending_vocabulary),entity.incompleteCount.toString())

                view.progressbar.progress = entity.percentage
            }
        })
        //滑动卡片后刷新数量回调
        mViewModel.swipeResponse.observe(viewLifecycleOwner, Observer {
            // Each swipe response refreshes only the counts and progress; the deck is left as it
            // is.
            it?.let {
                view.tvNotMasteredNum.text = it.notMasteredCount.toString()
                view.tvMasteredNum.text = it.masterCount.toString()
                view.tvCompletedPendingProgress.text = String.format(getString(R.string.day_pending_vocabulary),it.incompleteCount.toString())
                view.progressbar.progress = it.percentage
            }
        })
        mViewModel.collectionResponse.observe(viewLifecycleOwner, Observer {
            it?.let {
                //提醒收藏成功or取消成功
                activity?.toast(it)
                //更换收藏状态
                curWord?.let {
                    // The flag is flipped locally once the server answers, then the icon is
                    // redrawn from it.
                    it.collected = !it.collected
                    setCollectState(curWord!!)
                }
            }
        })
    }

    /**
     * 设置收藏图标状态
     */
    fun setCollectState(word: Vocabulary) {
        // The background drawable mirrors the word's collected flag.
        if (word.collected) {
            this.view.imgCollect.setBackgroundResource(R.drawable.collection_after)
        } else {
            this.view.imgCollect.setBackgroundResource(R.drawable.collection_before)
        }
    }

    /**
     * Runs on the thread that posts the event; it requests the list again without the loading
     * dialog or the loadData flag, so a failure here does not show an error panel.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onEvent(event: ReloadVocEvent) {
        mViewModel.reciteWords()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops pronunciation and any video so neither keeps playing after the view is gone.
        PronunciationMediaPlayer.release()
        Jzvd.releaseAllVideos()
    }

    /**
     * Tells the base fragment which view model class to create for mViewModel.
     */
    override fun providerVMClass(): Class<VocabularyHomeViewModel>? = VocabularyHomeViewModel::class.java

}
