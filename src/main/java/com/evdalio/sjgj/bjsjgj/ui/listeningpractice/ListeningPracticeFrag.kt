/*
 * Asks the view model for a list of types and shows each item as one page of a vertical pager,
 * with a vertical tab strip beside it. The listTypeResponse observer decides between two layouts.
 * An empty list shows the clLayout placeholder; otherwise it builds one ListeningFrag per item
 * inside llLayout. onFail and the network-error path also switch to the placeholder, each with its
 * own image and text. Tapping the placeholder calls loadData again, which starts the same
 * request–observe cycle.
 */
package com.evdalio.sjgj.bjsjgj.ui.listeningpractice

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import com.tellevel.androidutilktx.base.BaseFragment
import com.tellevel.androidutilktx.base.BaseVMFragment
import com.tellevel.androidutilktx.ext.gone
import com.tellevel.androidutilktx.ext.toast
import com.tellevel.androidutilktx.ext.visible
import com.evdalio.onNetError
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.widget.VerticalViewPager
import q.rorbin.verticaltablayout.VerticalTabLayout

class ListeningPracticeFrag:BaseVMFragment<ListeningPracticeViewModel>() {

    /**
     * Assigned only when a non-empty list arrives; the adapter that reads it is created right
     * after that assignment.
     */
    lateinit var  fragmentList : MutableList<BaseFragment>
    override fun getLayoutResId(): Int {
        return R.layout.listening_practice_frag
    }
    override fun loadData() {
        mViewModel.getListType()
    }

    override fun providerVMClass(): Class<ListeningPracticeViewModel>? {
        return ListeningPracticeViewModel::class.java
    }

    override fun startObserve() {
        super.startObserve()
        // Binding to viewLifecycleOwner stops delivery when the fragment's view is destroyed, so
        // requireView() below only runs while a view exists.
        mViewModel.listTypeResponse.observe(viewLifecycleOwner, Observer {pageInfo->

            pageInfo?.let { pageInfo ->
                var list = pageInfo.list
                // An empty list hides the content area and shows the placeholder with the empty
                // image and the no-content text.
                if(list.isEmpty()){
                    requireView().findViewById<LinearLayout>(R.id.llLayout).gone()
                    requireView().findViewById<ConstraintLayout>(R.id.clLayout).visible()
                    requireView().findViewById<ImageView>(R.id.img).setImageResource(R.drawable.empty)
                    requireView().findViewById<TextView>(R.id.tvContent).text = activity?.getText(R.string.no_content)

                }else {
                    requireView().findViewById<LinearLayout>(R.id.llLayout).visible()
                    requireView().findViewById<ConstraintLayout>(R.id.clLayout).gone()
                    // A fresh list is created for each response, so a reload replaces the pages
                    // instead of adding to them.
                    fragmentList  = mutableListOf()

                    for(item in list){
                        fragmentList.add(ListeningFrag.getInstance(item))
                    }

                    requireView().findViewById<VerticalViewPager>(R.id.viewpager).adapter =
                        object :FragmentPagerAdapter(childFragmentManager,FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT){
                            override fun getItem(position: Int): BaseFragment {
                                return fragmentList[position]

                            }

                            override fun getCount(): Int {
                                return fragmentList.size
                            }

                            override fun getPageTitle(position: Int): CharSequence? {

                                // The titles index the same list that built fragmentList, in the
                                // same order; for example, three items give pages 0–2, each titled
                                // with its item's name.
                                return list[position].name
                            }

                        }
                    // The vertical tabs take their count and labels from this pager's adapter.
                    requireView().findViewById<VerticalTabLayout>(R.id.verticalTabLayout).setupWithViewPager(requireView().findViewById<VerticalViewPager>(R.id.viewpager))


                }
            }

        })
    }

    override fun initView() {
        requireView().findViewById<TextView>(R.id.tvTitle).text = activity?.getString(R.string.title_listening_practice)
        // The placeholder doubles as a retry button.
        requireView().findViewById<ConstraintLayout>(R.id.clLayout).setOnClickListener {
            loadData()
        }

    }

    override fun onError(e: Throwable) {
        super.onError(e)
        // The block passed to onNetError switches to the no-network placeholder; onNetError
        // decides whether it runs.
        activity?.onNetError(e){
            requireView().findViewById<LinearLayout>(R.id.llLayout).gone()
            requireView().findViewById<ConstraintLayout>(R.id.clLayout).visible()
            requireView().findViewById<ImageView>(R.id.img).setImageResource(R.drawable.net)
            requireView().findViewById<TextView>(R.id.tvContent).text = activity?.getText(R.string.no_net)
        }
    }

    /**
     * A failure message is shown as a toast, and the screen then falls back to the same empty
     * placeholder used for an empty list.
     */
    override fun onFail(failMsg: String) {
        super.onFail(failMsg)
        activity?.toast(failMsg)
        requireView().findViewById<LinearLayout>(R.id.llLayout).gone()
        requireView().findViewById<ConstraintLayout>(R.id.clLayout).visible()
        requireView().findViewById<ImageView>(R.id.img).setImageResource(R.drawable.empty)
        requireView().findViewById<TextView>(R.id.tvContent).text = activity?.getText(R.string.no_content)

    }

}
