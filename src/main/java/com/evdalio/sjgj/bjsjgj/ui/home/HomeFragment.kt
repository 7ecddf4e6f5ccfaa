/*
 * Builds a home screen list with a study-plan header, a teacher section and a course section, plus
 * pull-to-refresh and paged loading of more courses. initView sets up the list, its section
 * decoration and the adapter, and marks the refresh layout as refreshing; loadData then asks the
 * view model for home data and the study plan. Results come back through the view model's live
 * data to setHomeData, setHomeMore and the plan observer. The refresh layout's refreshing flag is
 * the shared state: setHomeData rebuilds the list only while it is set, and errors pick between
 * showing the empty view and failing load-more by reading it.
 */
package com.evdalio.sjgj.bjsjgj.ui.home

import android.content.Intent
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.tellevel.androidutilktx.ext.toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.evdalio.onNetError
import com.evdalio.sjgj.bjsjgj.App
import com.evdalio.sjgj.bjsjgj.Constants
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.adapter.HomeMultipleAdapter
import com.evdalio.sjgj.bjsjgj.adapter.itemDecoration.SectionDecoration
import com.evdalio.sjgj.bjsjgj.entity.HomeMultipleItem
import com.evdalio.sjgj.bjsjgj.event.RefreshEvent
import com.evdalio.sjgj.bjsjgj.model.bean.CoursePlan
import com.evdalio.sjgj.bjsjgj.model.bean.HomeData
import com.evdalio.sjgj.bjsjgj.model.bean.QualityCourse
import com.evdalio.sjgj.bjsjgj.ui.BrowserNormalActivity
import com.evdalio.sjgj.bjsjgj.ui.base.BaseEventFragment
import com.evdalio.sjgj.bjsjgj.ui.login.LoginAndRegsiterActivity
import com.evdalio.sjgj.bjsjgj.ui.react.MyReactActivity
import com.evdalio.sjgj.bjsjgj.ui.search.SearchActivity
import com.evdalio.sjgj.bjsjgj.widget.CustomLoadMoreView
import kotlinx.android.synthetic.main.home_frag.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : BaseEventFragment<HomeViewModel>() {
    companion object {
        /**
         * Page size sent with each load-more request; a page shorter than this ends paging, e.g. 5
         * courses back means 5 < 8 and no further pages are asked for.
         */
        const val pageSize = 8
    }
    /**
     * Page index sent by the next load-more call; reset to 0 by each refresh, and advanced by one
     * only after a full page arrives.
     */
    private var currentPage = 0
    // 学习计划
    private var studyPlanView: View? = null
    /**
     * Views inside the header; all stay null until addHeaderView inflates it, so every use goes
     * through a safe call.
     */
    private var tvCustomize: TextView? = null
    private var tvPlanTitle: TextView? = null
    private var imgIllustration: ImageView? = null
    /**
     * First plan from the latest non-empty study plan response; refreshPlan reads it.
     */
    private var planEntity: CoursePlan? = null
    /**
     * Glide shows the same illustration while loading, when the model is null and when the load
     * fails.
     */
    private var illustrationOptions = RequestOptions()
            .placeholder(R.mipmap.custom_plan_illustration)
            .fallback(R.mipmap.custom_plan_illustration)
            .error(R.mipmap.custom_plan_illustration)


    override fun getLayoutResId(): Int = R.layout.home_frag


    override fun providerVMClass(): Class<HomeViewModel>? = HomeViewModel::class.java



    /**
     * refreshStudyPlan runs here before the header exists, so at this point it can only start the
     * plan request.
     */
    override fun loadData() {
        super.loadData()
        refresh()
        refreshStudyPlan()
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.mHomeData.observe(viewLifecycleOwner, Observer {
            it?.run { setHomeData(it) }
        })

        mViewModel.mHomeMore.observe(viewLifecycleOwner, Observer {
            it?.run { setHomeMore(it) }
        })

        // Only the first plan of a non-empty list is used; a null or empty response leaves the
        // header unchanged.
        mViewModel.mStudyPlanResponse.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                if (!it.list.isEmpty()) {
                    planEntity = it.list[0]
                    refreshPlan()
                    // The illustration is loaded only if the header has been inflated.
                    imgIllustration?.let { view ->
                        planEntity?.run {
                            Glide.with(view.context).load(courseimg).apply(illustrationOptions).into(view)
                        }
                    }

                }
            }
        })

    }

    // 我的学习计划
    private fun refreshPlan() {
        // Turns the customize button into a small grey left-aligned caption naming the plan.
        tvCustomize?.run {
            // Clears the button background that refreshStudyPlan sets when the user has no plan.
            setBackgroundResource(0)
            setTextColor(ContextCompat.getColor(activity!!, R.color.color_999999))
            // The plan's course name fills the first placeholder and empty strings fill the other
            // two; the cast relies on planEntity having just been set by the observer.
            text = String.format(getString(R.string.customize_plan_content), (planEntity as CoursePlan).coursename,
                    "",
                "")
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
            gravity = Gravity.LEFT
        }
    }

    /**
     * Rebuilds the list only while a refresh is in progress; at any other time the result is
     * dropped and just the spinner is stopped.
     */
    private fun setHomeData(homeData: HomeData) {
        if (homeRefreshLayout.isRefreshing) {
            // The header view is cached, so removing and re-adding it puts the same view back in
            // first place.
            homeMultipleAdapter.removeAllHeaderView()
            addHeaderView()

            homeMultipleAdapter.data.clear()
            // Sections are added only when non-empty, so the list may hold only the header.
            if (homeData.teacher.isNotEmpty()) {
                homeMultipleAdapter.data.add(
                    HomeMultipleItem(
                        HomeMultipleItem.TYPE_TEACHER,
                        homeData.teacher,
                        getString(R.string.online_teachers)
                    )
                )
            }

            if (homeData.course.isNotEmpty()) {
                homeMultipleAdapter.data.add(
                    HomeMultipleItem(
                        HomeMultipleItem.TYPE_COURSE,
                        homeData.course,
                        null,
                        getString(R.string.quality_courses)
                    )
                )
            }
            homeMultipleAdapter.notifyDataSetChanged()
            // Re-enables the load-more that refresh turned off.
            homeMultipleAdapter.setEnableLoadMore(true)
            currentPage = 0
            homeMultipleAdapter.loadMoreComplete()

        }
        homeRefreshLayout.isRefreshing = false
    }

    /**
     * Appends a page of courses to the last list item when it is the course section, or else adds
     * a new course section after it.
     */
    private fun setHomeMore(homeMore: List<QualityCourse>) {
        val homeMultipleItem = homeMultipleAdapter.data[homeMultipleAdapter.data.size - 1]
        if (homeMultipleItem.itemType != HomeMultipleItem.TYPE_COURSE) {
            homeMultipleAdapter.data.add(HomeMultipleItem(HomeMultipleItem.TYPE_COURSE, homeMore, null,getString(R.string.quality_courses)))
        } else {
            // Builds a new list from the old one plus the page, e.g. 8 courses plus a page of 8
            // gives 16.
            homeMultipleItem.course = homeMultipleItem.course!! + homeMore
        }
        homeMultipleAdapter.notifyDataSetChanged()

        // A short page ends loading for good; a full page moves to the next page index.
        if (homeMore.size < pageSize) {
            homeMultipleAdapter.loadMoreEnd(false)
        } else {
            currentPage += 1
            homeMultipleAdapter.loadMoreComplete()
        }
    }

    override fun initView() {
        homeRecycleView.run {
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            setHasFixedSize(true)

            // Section headers come from the callback, which maps a position to its adapter item
            // and returns null for positions at or beyond the item count.
            addItemDecoration(object :
                SectionDecoration(
                    activity!!,
                    object : SectionDecoration.DecorationCallback {
                        override fun getGroup(position: Int): Any? {
                            if (position >= homeRecycleView.adapter!!.itemCount) return null
                            return (homeRecycleView.adapter as HomeMultipleAdapter).getItem(
                                position
                            )
                        }
                    }
                ) {})
        }

        initAdapter()

        homeRefreshLayout.run {
            setOnRefreshListener {
                refresh()
            }
            setColorSchemeColors(Color.rgb(254, 221, 37))
            // Starts in the refreshing state so the first setHomeData call passes its isRefreshing
            // check.
            isRefreshing = true
        }
        ll_search.setOnClickListener {
            if (activity != null){
                startActivity(Intent(activity, SearchActivity::class.java))
            }
        }
    }

    /**
     * Inflates the header only once and caches it and its child views; the click handler sends a
     * signed-out user to login, a user with a plan to the plan page in the browser, and anyone
     * else to MyReactActivity.
     */
    private fun addHeaderView() {
        if (studyPlanView == null) {
            studyPlanView =
                layoutInflater.inflate(R.layout.study_plan_view, homeRecycleView.parent as ViewGroup, false)
            tvPlanTitle = studyPlanView!!.findViewById(R.id.tvPlanTitle)
            tvCustomize = studyPlanView!!.findViewById(R.id.tvCustomize)
            imgIllustration = studyPlanView!!.findViewById(R.id.imgIllustration)
            // The header shows the user's plan from its first showing
            refreshStudyPlan()
            studyPlanView!!.setOnClickListener {
                if (App.CURRENT_USER != null) {
                    if (App.CURRENT_USER!!.ifplan) {
                        if (activity != null) {
                            startActivity(
                                Intent(activity, BrowserNormalActivity::class.java)
                                    .putExtra("url", Constants.mine_plan)
                            )
                        }
                    } else {
                        if (activity != null) {
                            startActivity(Intent(activity, MyReactActivity::class.java))
                        }
                    }
                } else {
                    if (activity != null) {
                        startActivity(Intent(activity, LoginAndRegsiterActivity::class.java))
                    }
                }
            }
        }
        homeMultipleAdapter.addHeaderView(studyPlanView)
    }

    /**
     * Turns off load-more so no page request runs during the refresh, and sets the refreshing flag
     * that setHomeData and onError check.
     */
    private fun refresh() {
        homeMultipleAdapter.setEnableLoadMore(false)
        homeRefreshLayout.isRefreshing = true
        currentPage = 0
        mViewModel.homeData()
    }

    /**
     * Created on first access; initAdapter attaches it to the list.
     */
    private val homeMultipleAdapter: HomeMultipleAdapter by lazy {
        HomeMultipleAdapter(arrayListOf())
    }

    private fun initAdapter() {
        homeMultipleAdapter.run {
            openLoadAnimation(BaseQuickAdapter.ALPHAIN)
            setLoadMoreView(CustomLoadMoreView())
            // Bound to the recycler view so that scrolling near the end calls loadMore.
            setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
                loadMore()
            }, homeRecycleView)
            homeRecycleView.adapter = this
        }
    }


    private fun loadMore() {
        mViewModel.homeMore(currentPage, pageSize)
    }

    /**
     * Shows a single empty item only when a refresh failed; current data stays when load-more
     * failed.
     */
    private fun setEmptyData() {
        if (homeRefreshLayout.isRefreshing) {
            homeMultipleAdapter.data.clear()
            homeMultipleAdapter.data.add(
                HomeMultipleItem(
                    HomeMultipleItem.TYPE_EMPTYVIEW
                )
            )
            homeMultipleAdapter.notifyDataSetChanged()
            currentPage = 0
        }
        homeRefreshLayout.isRefreshing = false
    }
    /**
     * onNetError is given a callback that shows the empty view if a refresh was running and
     * otherwise marks load-more as failed.
     */
    override fun onError(e: Throwable) {
        super.onError(e)
        activity?.let {
            onNetError(it, e, onError = {
                if (homeRefreshLayout.isRefreshing) {
                    setEmptyData()
                } else {
                    homeMultipleAdapter.loadMoreFail()
                }
            })
        }
    }
    /**
     * Shows the message, stops the spinner and marks load-more as failed, whichever request it
     * came from.
     */
    override fun onFail(failMsg: String) {
        super.onFail(failMsg)
        activity?.toast(failMsg)
        homeRefreshLayout.isRefreshing = false
        homeMultipleAdapter.loadMoreFail()
    }
    override fun onResume() {
        super.onResume()
    }
    /**
     * Runs on the main thread whenever a RefreshEvent is posted, so the header follows plan
     * changes made on other screens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eduEvent: RefreshEvent) {
        refreshStudyPlan()
    }

    /**
     * A user with a plan gets the plan title and a plan request, and the observer fills in the
     * rest; otherwise the header becomes a centered customize button with its default
     * illustration.
     */
    private fun refreshStudyPlan() {
        // Before the header is inflated the view fields are null and these calls do nothing;
        // addHeaderView calls this again once it has the views.
        if (App.CURRENT_USER != null && App.CURRENT_USER?.ifplan == true) {
            tvPlanTitle?.run { text = getString(R.string.my_study_plan) }
            mViewModel.studyPlan()
        } else {
            tvCustomize?.run {
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
                setBackgroundResource(R.drawable.login_btn_bg)
                setTextColor(App.CONTEXT.resources.getColor(R.color.color_111111))
                text = getString(R.string.go_customize)
                // Uses the same dimension for left and right padding, keeping the button text
                // centered.
                val px = App.CONTEXT.resources.getDimension(R.dimen.margin_10).toInt()
                setPadding(px, 0, px, 0)
            }
            tvPlanTitle?.run { text = getString(R.string.customize_study_plan) }
            imgIllustration?.run {
                setImageResource(R.mipmap.custom_plan_illustration)
            }
        }
    }


}
