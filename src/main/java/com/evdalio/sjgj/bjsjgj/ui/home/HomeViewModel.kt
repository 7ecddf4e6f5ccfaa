/*
 * Fetches three kinds of data through a lazily created HomeRepository and publishes each to its
 * own LiveData. Every loader runs its repository call on the IO dispatcher inside launch, then
 * passes the result to executeResponse, which writes result.data to the loader's LiveData on
 * success or result.msg to mErrorMsg on error. All three loaders share mErrorMsg.
 */
package com.evdalio.sjgj.bjsjgj.ui.home

import androidx.lifecycle.MutableLiveData
import com.tellevel.androidutilktx.base.BaseViewModel
import com.evdalio.executeResponse
import com.evdalio.sjgj.bjsjgj.model.bean.CoursePlan
import com.evdalio.sjgj.bjsjgj.model.bean.HomeData
import com.evdalio.sjgj.bjsjgj.model.bean.Page
import com.evdalio.sjgj.bjsjgj.model.bean.QualityCourse
import com.evdalio.sjgj.bjsjgj.model.repository.HomeRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HomeViewModel : BaseViewModel() {

    /**
     * The repository is only built when the first loader runs.
     */
    private val repository: HomeRepository by lazy { HomeRepository() }
    val mHomeData = MutableLiveData<HomeData>()
    val mHomeMore = MutableLiveData<List<QualityCourse>>()
    val mStudyPlanResponse = MutableLiveData<Page<List<CoursePlan>>>()


    fun homeData() {
        launch {
            // withContext suspends until the call returns, so the LiveData writes below run after
            // it and not on the IO dispatcher.
            val result = withContext(Dispatchers.IO) {
                repository.homeData()
            }
            executeResponse(
                result,
                success = { mHomeData.value = result.data },
                error = { mErrorMsg.value = result.msg }
            )
        }
    }

    /**
     * page and limit go to the repository unchanged.
     */
    fun homeMore(page: Int, limit: Int) {
        launch {
            val result = withContext(Dispatchers.IO) {
                repository.homeMore(page, limit)
            }
            executeResponse(
                result,
                success = { mHomeMore.value = result.data },
                error = { mErrorMsg.value = result.msg }
            )
        }
    }

    fun studyPlan() {
        launch {
            val result = withContext(Dispatchers.IO) {
                repository.studyPlan()
            }
            executeResponse(
                result,
                success = { mStudyPlanResponse.value = result.data },
                error = { mErrorMsg.value = result.msg }
            )
        }
    }
}
