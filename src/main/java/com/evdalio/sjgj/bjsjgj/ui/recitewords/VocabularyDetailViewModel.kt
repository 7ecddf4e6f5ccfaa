/*
 * Fetches one vocabulary entry by id on the IO dispatcher, then publishes either its data through
 * detailResponse or its message through mErrorMsg.
 */
package com.evdalio.sjgj.bjsjgj.ui.recitewords

import androidx.lifecycle.MutableLiveData
import com.tellevel.androidutilktx.base.BaseViewModel
import com.evdalio.executeResponse
import com.evdalio.sjgj.bjsjgj.model.bean.Vocabulary
import com.evdalio.sjgj.bjsjgj.model.repository.VocabularyDetailRespository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VocabularyDetailViewModel: BaseViewModel() {


    /**
     * Built on first access, so one repository serves every vocDetail call.
     */
    val repository:VocabularyDetailRespository by lazy { VocabularyDetailRespository() }
    var detailResponse = MutableLiveData<Vocabulary>()

    fun vocDetail(wordId:Int){
        launch {
            val result = withContext(Dispatchers.IO){
                repository.vocDetail(wordId)
            }
            // executeResponse chooses which of the two callbacks runs for this result.
            executeResponse(result,{detailResponse.value = result.data},{mErrorMsg.value = result.msg})
        }
    }

}
