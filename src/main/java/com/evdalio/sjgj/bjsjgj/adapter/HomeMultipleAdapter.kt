/*
 * Binds the home screen's mixed list: title rows, a horizontal strip of teachers, a two-column
 * grid of courses, and a network-error row, each with its own layout. Teacher and course rows hold
 * a nested RecyclerView. Its manager, decoration, adapter and click listener are built on the
 * first bind, and later binds only replace the data. A tap on a nested item goes through
 * skipConfig. That method opens the detail screen at once when a user is set, or sends the user to
 * the login screen first and waits for MainActivity's login callback.
 */
package com.evdalio.sjgj.bjsjgj.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellevel.androidutilktx.ext.dp2px
import com.tellevel.androidutilktx.ext.toast
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.evdalio.sjgj.bjsjgj.App
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.callback.OnLoginCallbackListener
import com.evdalio.sjgj.bjsjgj.entity.HomeMultipleItem
import com.evdalio.sjgj.bjsjgj.model.bean.FamousTeacher
import com.evdalio.sjgj.bjsjgj.model.bean.QualityCourse
import com.evdalio.sjgj.bjsjgj.ui.MainActivity
import com.evdalio.sjgj.bjsjgj.ui.login.LoginAndRegsiterActivity
import com.evdalio.sjgj.bjsjgj.ui.onlinemaster.OnlineMasterActivity
import com.evdalio.sjgj.bjsjgj.ui.video.CourseDetailActivity
import com.evdalio.sjgj.bjsjgj.widget.GridSpaceItemDecoration
import com.evdalio.sjgj.bjsjgj.widget.HorizontalSpaceItemDecoration

class HomeMultipleAdapter(data: MutableList<HomeMultipleItem>) : BaseMultiItemQuickAdapter<HomeMultipleItem, BaseViewHolder>(data) {

    /**
     * Each view type must be mapped to a layout here before binding, because convert switches on
     * these same constants to decide how to fill a row.
     */
    init {
        addItemType(HomeMultipleItem.TYPE_TITLE, R.layout.item_type_title)
        addItemType(HomeMultipleItem.TYPE_TEACHER, R.layout.item_type_teachers)
        addItemType(HomeMultipleItem.TYPE_COURSE, R.layout.item_type_courses)
        addItemType(HomeMultipleItem.TYPE_EMPTYVIEW, R.layout.recycler_neterror_view)
    }

    override fun convert(helper: BaseViewHolder, item: HomeMultipleItem) {
        when (helper.itemViewType) {

            HomeMultipleItem.TYPE_TITLE -> {
                helper.setText(R.id.item_type_title, item.title)
                val view = helper.getView<TextView>(R.id.item_type_title)
                // The drawable resource goes on the left side only; passing 0 for the other three
                // sides leaves them without a drawable.
                view.setCompoundDrawablesWithIntrinsicBounds(item.drawable, 0, 0, 0)
            }

            HomeMultipleItem.TYPE_TEACHER -> {
                val recyclerView = helper.getView<RecyclerView>(R.id.teacherRecycleView)
                // Row views are recycled, so the setup runs only while the nested list has no
                // adapter yet; without this check every rebind would add another spacing
                // decoration and another touch listener to the same view.
                if(recyclerView.adapter == null) {
                    recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
                    recyclerView.setHasFixedSize(true)
                    // The spacing is 3 dp, converted to pixels for this view's screen density.
                    recyclerView.addItemDecoration(HorizontalSpaceItemDecoration(recyclerView.dp2px(3)))
                    recyclerView.adapter = FamousTeacherAdapter()
                    recyclerView.addOnItemTouchListener(object : com.chad.library.adapter.base.listener.OnItemClickListener() {
                        override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                            try {
                                // The context comes from the outer row view, while the course
                                // handler uses the tapped item's view; when no user is set,
                                // skipConfig casts this context to MainActivity.
                                val context = helper.itemView.context
                                skipConfig(context, OnlineMasterActivity::class.java,
                                    "teacherId" to (adapter.getItem(position) as FamousTeacher).id.toString())
                            } catch (e: Exception) {
                                // Any exception thrown while reading the item or starting the
                                // screen, including a failed cast, ends in a toast on the
                                // application context instead of a crash.
                                App.CONTEXT.toast("\u8df3\u8f6c\u5f02\u5e38")
                            }
                        }
                    })
                }
                (recyclerView.adapter as FamousTeacherAdapter).replaceData(item.teacher!!)
            }

            HomeMultipleItem.TYPE_COURSE -> {
                val recyclerView = helper.getView<RecyclerView>(R.id.courseRecycleView)
                if(recyclerView.adapter == null) {
                    // Items are laid out in two columns per row, with gaps from
                    // GridSpaceItemDecoration's defaults.
                    recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 2)
                    recyclerView.setHasFixedSize(true)
                    recyclerView.adapter = QualityCourseAdapter()
                    recyclerView.addItemDecoration(GridSpaceItemDecoration())
                    recyclerView.addOnItemTouchListener(object : com.chad.library.adapter.base.listener.OnItemClickListener() {
                        override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                            try {
                                val context = view.context
                                skipConfig(context, CourseDetailActivity::class.java,
                                    "courseId" to (adapter.getItem(position) as QualityCourse).id.toString())
                            } catch (e: Exception) {
                                App.CONTEXT.toast("\u8df3\u8f6c\u5f02\u5e38")
                            }
                        }
                    })
                }

                (recyclerView.adapter as QualityCourseAdapter).replaceData(item.course!!)
            }

            // The network-error row has nothing to bind, so its layout is shown exactly as
            // inflated.
            HomeMultipleItem.TYPE_EMPTYVIEW -> {
            }
        }
    }

    /**
     * Opens [target] with [value] as extra when a user is logged in; otherwise opens the login
     * screen and opens [target] once the login callback reports a logged-in user.
     */
    private fun skipConfig(context: Context?, target: Class<out Activity>, value: Pair<String, String>) {
        // A direct launch needs both a current user and a context. The pair becomes a string
        // extra, so tapping a course with id 42 starts CourseDetailActivity with "courseId" mapped
        // to "42".
        if (App.CURRENT_USER != null && context != null) {
            context.startActivity(Intent(context, target).putExtra(value.first, value.second))
            return
        }
        // With no user, the login screen is opened first, and the pending target waits in the
        // listener registered on the next line.
        context?.startActivity(Intent(context, LoginAndRegsiterActivity::class.java))
        (context as MainActivity).setOnLoginCallbackListener(object : OnLoginCallbackListener {
            override fun onCallBack() {
                // The user is checked again when the callback runs, so the target opens only if a
                // user is set by then; otherwise nothing else is started.
                if (App.CURRENT_USER != null) {
                    context.startActivity(Intent(context, target).putExtra(value.first, value.second))
                }
            }
        })
    }
}
