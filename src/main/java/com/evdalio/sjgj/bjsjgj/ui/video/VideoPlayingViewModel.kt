/*
 * Fetches one lesson's details by id and course id through a lazily created repository, then
 * publishes either the returned data to lessonDetailResponse or the returned message to mErrorMsg
 * for observers.
 */
package com.evdalio.sjgj.bjsjgj.ui.video

import androidx.lifecycle.MutableLiveData
import com.tellevel.androidutilktx.base.BaseViewModel
import com.evdalio.executeResponse
import com.evdalio.sjgj.bjsjgj.model.bean.LessonDetail
import com.evdalio.sjgj.bjsjgj.model.repository.VideoPlayingRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VideoPlayingViewModel : BaseViewModel() {

    private val repository by lazy { VideoPlayingRepository() }

    var lessonDetailResponse = MutableLiveData<LessonDetail>()

    fun lessonDetail(id: String,
                     courseid: String) {
        launch {
            val result = withContext(Dispatchers.IO) { repository.lessonDetail(id, courseid) }
            result.executeResponse({
                // Assigning value rather than posting requires the main thread, so only the
                // repository call is moved to the IO dispatcher.
                lessonDetailResponse.value = result.data
            }, {
                mErrorMsg.value = result.msg
            })
        }
    }

}
