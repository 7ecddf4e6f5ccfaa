/*
 * Shows a swipeable pager of four full-screen guide images, and on the last page reveals a button
 * that opens MainActivity. initData fills imgList with one ImageView per entry of guideImgs. The
 * adapter built in initView reads from imgList, so imgList must be filled before the pager asks
 * for its first page. The page listener shows or hides the tvExp button as the selected page
 * changes.
 */
package com.evdalio.sjgj.bjsjgj.ui.guide

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.tellevel.androidutilktx.base.BaseActivity
import com.tellevel.androidutilktx.ext.gone
import com.tellevel.androidutilktx.ext.sharedpreferences.putSpValue
import com.tellevel.androidutilktx.ext.visible
import com.evdalio.sjgj.bjsjgj.Constants
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.ui.MainActivity

class GuideActivity: BaseActivity() , ViewPager.OnPageChangeListener{
    /**
     * Holds one ImageView per guideImgs entry, in the same order as the pager positions; it stays
     * null until initData runs.
     */
    var imgList: ArrayList<ImageView>? = null

    companion object{
        val guideImgs = intArrayOf(R.mipmap.guide01, R.mipmap.guide02, R.mipmap.guide03, R.mipmap.guide04)
    }
    override fun initView() {
        findViewById<ViewPager>(R.id.mViewPager).adapter = object : PagerAdapter() {
            override fun getCount(): Int {
                return guideImgs.size
            }

            override fun isViewFromObject(view: View, obj: Any): Boolean {
                // instantiateItem returns the page view itself as its key, so a plain equality
                // check is enough here.
                return view == obj
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // The same ImageView instance is added again whenever its page is re-created,
                // which works because destroyItem has already removed it from the container.
                container.addView(imgList?.get(position))
                return imgList!!.get(position)
            }
        }
        findViewById<ViewPager>(R.id.mViewPager).addOnPageChangeListener(this)
    }


    override fun initData() {

        // A single LayoutParams object is shared by every image view.
        val  mLayoutParams =  ViewPager.LayoutParams()

        imgList = arrayListOf<ImageView>()

        for(index in guideImgs.indices){
            val mImageView = ImageView(this)
            mImageView.setImageResource(guideImgs[index])
            // FIT_XY stretches each image to fill the page and ignores its aspect ratio.
            mImageView.scaleType = ImageView.ScaleType.FIT_XY
            mImageView.layoutParams = mLayoutParams
            imgList!!.add(mImageView)
        }

    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        when(position){
            // Position 3 is the last of the four guide images, so the button appears only on the
            // final page.
            3 ->{
                findViewById<TextView>(R.id.tvExp).visible()
                findViewById<TextView>(R.id.tvExp).setOnClickListener {
                    startActivity(Intent(this,MainActivity::class.java))
                    finish()
                    // Stores IS_FIRST as false only when the user leaves through this button.
                    putSpValue(Constants.IS_FIRST, false)
                }

            }
            else ->{
                // The listener is cleared as well as the view hidden, so tvExp cannot start
                // navigation from any earlier page.
                findViewById<TextView>(R.id.tvExp).setOnClickListener(null)
                findViewById<TextView>(R.id.tvExp).gone()
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.guide_act
    }
}
