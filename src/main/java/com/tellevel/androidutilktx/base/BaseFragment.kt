/*
 * Abstract fragment base that inflates getLayoutResId, runs initView as soon as the view exists,
 * and logs each lifecycle callback under the tag "frag". It tracks the first resume of each view:
 * that resume calls loadData, and later ones call onSecondLoad. onDestroyView resets this, so a
 * view built again loads its data again.
 */
package com.tellevel.androidutilktx.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.tellevel.androidutilktx.ext.logd

/**
 *  Can be used without ViewModel
 */
abstract class BaseFragment : Fragment() {

    /**
     * Simple class name, used only in the log lines.
     */
    var className = javaClass.simpleName
    /**
     * True until the first onResume of the current view, and set back to true in onDestroyView.
     */
    private var isFirstVisible = true

    abstract fun getLayoutResId(): Int

    abstract fun initView()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        "onAttach>>>>>>>>>$className".logd("frag")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        "onCreate>>>>>>>>>$className".logd("frag")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        "onCreateView>>>>>>>>>$className".logd("frag")
        // Passing false means the view is not attached to container here; the fragment manager
        // adds it.
        return inflater.inflate(getLayoutResId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // initView runs before super.onViewCreated, right after inflation.
        initView()
        "onViewCreated>>>>>>>>>$className".logd("frag")
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        "onActivityCreated>>>>>>>>>$className".logd("frag")
    }

    override fun onStart() {
        super.onStart()
        "onStart>>>>>>>>>$className".logd("frag")
    }

    override fun onResume() {
        super.onResume()
        "onResume>>>>>>>>>$className".logd("frag")
        // Example: the view is created and resumed, so loadData runs; then pause and resume call
        // onSecondLoad; then the view is destroyed and built again, and the next resume calls
        // loadData again.
        if (isFirstVisible) {
            loadData()
            isFirstVisible = false
        } else {
            onSecondLoad()
        }
    }

    override fun onPause() {
        super.onPause()
        "onPause>>>>>>>>>$className".logd("frag")
    }

    override fun onStop() {
        super.onStop()
        "onStop>>>>>>>>>$className".logd("frag")
    }


    /**
     * By default this only logs; subclasses override it to load data the first time.
     */
    open fun loadData() {
        "loadData>>>>>>>>>$className".logd("frag")
    }

    /**
     * Called on every resume after the first one for the current view.
     */
    open fun onSecondLoad() {}

    override fun onDestroyView() {
        super.onDestroyView()
        "onDestroyView>>>>>>>>>$className".logd("frag")
        isFirstVisible = true
    }

    override fun onDestroy() {
        super.onDestroy()
        "onDestroy>>>>>>>>>$className".logd("frag")
    }

    override fun onDetach() {
        super.onDetach()
        "onDetach>>>>>>>>>$className".logd("frag")
    }

}
