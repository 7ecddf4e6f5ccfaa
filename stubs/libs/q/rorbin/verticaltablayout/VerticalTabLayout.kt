// Stands in for VerticalTabLayout (q.rorbin): a column of tabs bound to a ViewPager, one tab per
// page title; the tab of the current page is selected, and a tap on a tab shows its page.
package q.rorbin.verticaltablayout

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager

class VerticalTabLayout(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs) {
    private val tabs = LinearLayout(context)
    private var viewPager: ViewPager? = null
    private val pageListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) = select(position)
    }

    init {
        tabs.orientation = LinearLayout.VERTICAL
        addView(tabs, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /**
     * Unlike the library, the tabs are built once from the adapter as plain TextViews with fixed
     * padding and colours, and no indicator is drawn; later adapter changes do not rebuild them.
     */
    fun setupWithViewPager(viewPager: ViewPager?) {
        this.viewPager?.removeOnPageChangeListener(pageListener)
        this.viewPager = viewPager
        tabs.removeAllViews()
        if (viewPager == null) return
        val adapter = viewPager.adapter ?: return
        val padding = (12 * resources.displayMetrics.density).toInt()
        for (i in 0 until adapter.count) {
            val tab = TextView(context)
            tab.text = adapter.getPageTitle(i)
            tab.gravity = Gravity.CENTER
            tab.setPadding(padding, padding, padding, padding)
            tab.setOnClickListener { viewPager.currentItem = i }
            tabs.addView(tab, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        viewPager.addOnPageChangeListener(pageListener)
        select(viewPager.currentItem)
    }

    private fun select(position: Int) {
        for (i in 0 until tabs.childCount) {
            val tab = tabs.getChildAt(i) as TextView
            tab.isSelected = i == position
            tab.setTextColor(if (i == position) Color.BLACK else Color.GRAY)
            tab.setBackgroundColor(if (i == position) Color.WHITE else Color.TRANSPARENT)
        }
    }
}
