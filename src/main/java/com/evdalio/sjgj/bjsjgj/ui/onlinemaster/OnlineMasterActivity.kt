/*
 * Shows one teacher's profile and courses for a route that carries teacherId. initView sets up a
 * two-column grid backed by onlineCourseAdapter. startObserve then subscribes to the view model's
 * teacherDetail and asks it to load the teacher, and each result fills the face image, name,
 * subject and course list. Tapping a course opens CourseDetailActivity with that course's id as a
 * string.
 */
package com.evdalio.sjgj.bjsjgj.ui.onlinemaster

import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.tellevel.androidutilktx.base.BaseVMActivity
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.github.mzule.activityrouter.annotation.Router
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.adapter.QualityCourseAdapter
import com.evdalio.sjgj.bjsjgj.model.bean.QualityCourse
import com.evdalio.sjgj.bjsjgj.ui.video.CourseDetailActivity
import com.evdalio.sjgj.bjsjgj.widget.GridSpaceItemDecoration
import kotlinx.android.synthetic.main.online_master_act.*

@Router("onlineteacher/:teacherId")
class OnlineMasterActivity : BaseVMActivity<OnlineMasterViewModel>() {

    companion object {
        const val TEACHER_ID = "teacherId"
    }

    // Read lazily from the intent extra; getStringExtra gives null when the extra is missing.
    private val teacherId by lazy {
        intent.getStringExtra(TEACHER_ID)
    }

    val onlineCourseAdapter: QualityCourseAdapter by lazy {
        QualityCourseAdapter()
    }

    override fun initView() {

        tvTitle.text = getText(R.string.online_master)
        mToolbar.setNavigationIcon(R.mipmap.arraw_back)
        mToolbar.setNavigationOnClickListener { onBackPressed() }

        // Two columns; setHasFixedSize tells RecyclerView that changes to the items do not resize
        // the list itself.
        recyclerView.layoutManager = GridLayoutManager(this, 2)
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = onlineCourseAdapter
        recyclerView.addItemDecoration(GridSpaceItemDecoration())
        // The listener is attached to the RecyclerView rather than the adapter, and it receives
        // the adapter and position of the tapped item.
        recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The items come from entity.courses, which startObserve hands to the adapter.
                val videoItem = adapter.getItem(position) as QualityCourse
                val intent = Intent(
                    this@OnlineMasterActivity,
                    CourseDetailActivity::class.java
                )
                intent.putExtra("courseId", videoItem.id.toString())
                startActivity(intent)
            }
        })
    }

    override fun startObserve() {
        super.startObserve()
        // The activity is the lifecycle owner here, and each emission replaces the header views
        // and the whole course list.
        mViewModel.teacherDetail.observe(this, Observer { entity ->
            Glide.with(this@OnlineMasterActivity).load(entity.teacher.faceimg)
                .into(imgFace)
            tvName.text = entity.teacher.name
            tvSubject.text = entity.teacher.subject
            onlineCourseAdapter.setNewData(entity.courses)
        })
        // The load is triggered only after the observer is in place; teacherId may be null when
        // the extra is absent.
        mViewModel.teacherDetail(teacherId)
    }

    // Supplies the view model class that the base activity uses for mViewModel.
    override fun providerVMClass(): Class<OnlineMasterViewModel>? = OnlineMasterViewModel::class.java

    override fun getLayoutResId(): Int = R.layout.online_master_act

    override fun initData() {
    }
}
