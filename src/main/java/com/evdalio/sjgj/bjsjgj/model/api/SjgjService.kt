/*
 * Declares the app's HTTP API as a Retrofit interface, so each call is a suspend function that
 * Retrofit turns into a request against the base URL and decodes into a SjgjResponse wrapper
 * around a typed payload. Query-style reads use GET with @Query values added to the URL, while
 * writes mostly use POST with @FormUrlEncoded and @Field pairs. The terminal upload, the
 * check-update call and one profile variant send an object through @Body instead, and the avatar
 * upload sends a prebuilt MultipartBody.Part that carries its own part name and file. Retrofit
 * requires the @FormUrlEncoded marker for any method using @Field, so a new form method that omits
 * it fails when Retrofit first builds that method. Some return types are nullable and others are
 * not, so callers must null-check only the nullable ones, and changing a signature changes what
 * every caller must handle.
 */
package com.evdalio.sjgj.bjsjgj.model.api

import com.evdalio.sjgj.bjsjgj.Constants
import com.evdalio.sjgj.bjsjgj.model.bean.College
import com.evdalio.sjgj.bjsjgj.model.bean.CourseDetail
import com.evdalio.sjgj.bjsjgj.model.bean.CoursePlan
import com.evdalio.sjgj.bjsjgj.model.bean.CreatePlanEntity
import com.evdalio.sjgj.bjsjgj.model.bean.HomeData
import com.evdalio.sjgj.bjsjgj.model.bean.ImgCode
import com.evdalio.sjgj.bjsjgj.model.bean.LessonDetail
import com.evdalio.sjgj.bjsjgj.model.bean.ListenTypeEntity
import com.evdalio.sjgj.bjsjgj.model.bean.Page
import com.evdalio.sjgj.bjsjgj.model.bean.QcodeResult
import com.evdalio.sjgj.bjsjgj.model.bean.QualityCourse
import com.evdalio.sjgj.bjsjgj.model.bean.ReciteWordsEntity
import com.evdalio.sjgj.bjsjgj.model.bean.SearchEntity
import com.evdalio.sjgj.bjsjgj.model.bean.SjgjResponse
import com.evdalio.sjgj.bjsjgj.model.bean.SwipeEntity
import com.evdalio.sjgj.bjsjgj.model.bean.TeacherDetailEntity
import com.evdalio.sjgj.bjsjgj.model.bean.TerminalInfoEntity
import com.evdalio.sjgj.bjsjgj.model.bean.UcMessage
import com.evdalio.sjgj.bjsjgj.model.bean.UcSign
import com.evdalio.sjgj.bjsjgj.model.bean.User
import com.evdalio.sjgj.bjsjgj.model.bean.UserIndexEntity
import com.evdalio.sjgj.bjsjgj.model.bean.VersionEntity
import com.evdalio.sjgj.bjsjgj.model.bean.VersionResponseEntity
import com.evdalio.sjgj.bjsjgj.model.bean.VocPlanEntity
import com.evdalio.sjgj.bjsjgj.model.bean.Vocabulary
import com.evdalio.sjgj.bjsjgj.model.bean.WordPlanEntity
import com.evdalio.sjgj.bjsjgj.service.PlayEntity

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * 客户端与服务端交互接口
 */
interface SjgjService {
    /**
     * 网络请求的根路径
     */
    companion object {
        /**
         * Held in the companion so it can be read as SjgjService.BASE_URL without an instance, and
         * it starts from Constants.CURENV. It is a var, but Retrofit fixes its base URL when a
         * Retrofit instance is built, so a new value reaches only instances built after the
         * change. Every path below starts with a slash, which Retrofit resolves against the host
         * root. Only the scheme, host and port of this value shape the request, and any path
         * segment it holds is dropped; for example, a base ending in /api/ plus /wx/home/main
         * still requests /wx/home/main.
         */
        var BASE_URL: String = Constants.CURENV
    }

    /**
     * 获取首页数据
     */
    @GET("/wx/home/main")
    suspend fun homeData(): SjgjResponse<HomeData>?

    @GET("/wx/home/more")
    suspend fun homeMore(@Query("page") page: Int, @Query("limit") limit: Int): SjgjResponse<List<QualityCourse>>?

    /**
     * 检查更新
     */
    @POST("/wx/home/checkupdate")
    suspend fun checkupdate(@Body versionEntity: VersionEntity): SjgjResponse<VersionResponseEntity>?


    /**
     * 获取学习计划
     */
    @GET("/wx/plan/course")
    suspend fun studyPlan(): SjgjResponse<Page<List<CoursePlan>>>?

    /**
     *获取今日要背单词列表接口
     */
    @GET("/wx/word/recite")
    suspend fun reciteWords(): SjgjResponse<ReciteWordsEntity>?

    /**
     * 左划事件上传
     */
    @FormUrlEncoded
    @POST("/wx/word/left")
    suspend fun leftSwipe(@Field("reciteId") reciteId:Int): SjgjResponse<SwipeEntity>

    /**
     * 右划事件上传
     */
    @FormUrlEncoded
    @POST("/wx/word/right")
    suspend fun rightSwipe(@Field("reciteId") reciteId: Int): SjgjResponse<SwipeEntity>

    /**
     *获取我的掌握列表核个数接口
     */
    @GET("/wx/word/mastered")
    suspend fun getMasteredVocabulary(@Query("page") page: Int): SjgjResponse<Page<List<Vocabulary>>>?

    /**
     *获取我的没掌握列表核个数接口
     */
    @GET("/wx/word/notMastered")
    suspend fun getNotMasteredVocabulary(@Query("page") page: Int): SjgjResponse<Page<List<Vocabulary>>>?

    /**
     *扫码接口
     */
    @GET("/wx/scan/query")
    suspend fun scanQuery(@Query("qrcode") qrcode: String): SjgjResponse<QcodeResult>?

    /**
     *绑定图书接口
     */
    @FormUrlEncoded
    @POST("/wx/scan/bindbook")
    suspend fun bindbook(@Field("xlnumber") xlnumber: String,
                         @Field("xlcard") xlcard: String,
                         @Field("password") password: String): SjgjResponse<String>

    /**
     * 电台视频类型接口
     */
    @GET("/wx/course/detail")
    suspend fun courseDetail(@Query("id") type: String): SjgjResponse<CourseDetail>?

    /**
     * 电台视频列表接口
     */
    @GET("/wx/course/lessondetail")
    suspend fun lessonDetail(@Query("id") id: String, @Query("courseid") courseid: String): SjgjResponse<LessonDetail>?

    /**
     * 电台视频播放界面接口
     */
    @GET("/wx/course/mediadetail")
    suspend fun mediaDetail(@Query("courseid") courseid: String, @Query("id")id:String): SjgjResponse<PlayEntity>?


    /**
     * 知识宝库知识详情接口
     */
    @GET("/wx/book/knowledgedetail")
    suspend fun knowledgeDetail(@Query("iffree") iffree: String, @Query("id") id: String): SjgjResponse<PlayEntity>?

    /**
     * 教师详情接口
     */
    @GET("/wx/teacher/detail")
    suspend fun teacherDetail(@Query("id") id:String): SjgjResponse<TeacherDetailEntity>?

    /**
     *提交收藏按钮
     */
    @FormUrlEncoded
    @POST("/wx/word/collect")
    suspend fun collect(@Field("wordId") wordId: Int): SjgjResponse<String>?

    /**
     *取消收藏按钮
     */
    @FormUrlEncoded
    @POST("/wx/word/cancelCollection")
    suspend fun cancelCollection(@Field("wordId") wordId: Int): SjgjResponse<String>?

    /**
     *查看我收藏的单词
     */
    @GET("/wx/word/showCollect")
    suspend fun getCollection(@Query("page") page: Int): SjgjResponse<Page<List<Vocabulary>>>?

    /**
     *上传终端信息接口
     */
    @POST("/wx/user/terminal")
    suspend fun uploadTerminal(@Body terminalInfo: TerminalInfoEntity): SjgjResponse<String>

    /**
     *获取单词包类型接口
     */
    @GET("/wx/word/type/list")
    suspend fun planList(): SjgjResponse<Page<List<VocPlanEntity>>>

    /**
     *创建背单词计划接口
     */
    @POST("/wx/word/plan/create")
    @FormUrlEncoded
    suspend fun createPlan(@Field("typeId") typeId: Int, @Field("perDayCount") perDayCount:Int?): SjgjResponse<CreatePlanEntity>

    /**
     * 查看单词详情
     */
    @GET("/wx/word/word")
    suspend fun vocDetail(@Query("wordId") wordId:Int): SjgjResponse<Vocabulary>

    /**
     *  登录
     */
    @FormUrlEncoded
    @POST("/wx/auth/login")
    suspend fun login(@Field("username") username: String, @Field("password") passWord: String): SjgjResponse<User>

    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("/wx/auth/register")
    suspend fun register(
        @Field("mobile") mobile: String,
        @Field("password") password: String,
        @Field("code") code: String
    ): SjgjResponse<User>

    /**
     * 修改密码 与 register 区别就是url不同
     */
    @FormUrlEncoded
    @POST("/wx/auth/reset")
    suspend fun resetPwd(
        @Field("mobile") mobile: String,
        @Field("password") password: String,
        @Field("code") code: String
    ): SjgjResponse<String>

    /**
     * 修改用户信息
     */
    @POST("/wx/auth/profile")
    suspend fun profile(
        @Body user: User
    ): SjgjResponse<String>

    @FormUrlEncoded
    @POST("/wx/auth/profile")
    suspend fun profile(
        @Field("nickname") nickname: String,
        @Field("college") college: String
    ): SjgjResponse<String>

    /**
     * 注销账号
     */
    @POST("/wx/auth/cancelaccount")
    suspend fun cancelaccount(): SjgjResponse<String>

    /**
     *  获取用户信息
     */
    @GET("/wx/auth/info")
    suspend fun getUserInfo(): SjgjResponse<User>?

    /**
     * 获取消息条数
     */
    @GET("/wx/user/msgid")
    suspend fun getMessageId(): SjgjResponse<Int>?

    /**
     * 获取消息详情
     */
    @GET("/wx/user/message")
    suspend fun getMessage(): SjgjResponse<List<UcMessage>>?


    /**
     * 获取验证码
     */
    @FormUrlEncoded
    @POST("/wx/auth/regCaptcha")
    suspend fun reqCaptcha(@Field("mobile") mobile: String): SjgjResponse<String>?

    /**
     * 获取验证码
     */
    @FormUrlEncoded
    @POST("/wx/auth/regCode")
    suspend fun reqCaptchaCk(
        @Field("mobile") mobile: String,
        @Field("ck") ck: String,
        @Field("imgcode") imgCode: String
    ): SjgjResponse<String>?


    /**
     * 获取图形验证码
     */
    @GET("/wx/auth/imgcodeapk")
    suspend fun imgCode(): SjgjResponse<ImgCode>?


    /**
     * 获取听力分类
     */
    @GET("/wx/listen/type")
    suspend fun listenType(): SjgjResponse<Page<List<ListenTypeEntity>>>?

    /**
     * 获取听力分类播放列表
     */
    @GET("/wx/listen/list")
    suspend fun getListenByType(@Query("type") type: Int): SjgjResponse<Page<List<PlayEntity>>>?

    /**
     * 签到
     */
    @POST("/wx/user/sign")
    suspend fun sign(): SjgjResponse<UcSign>?

    /**
     * 获取签到信息
     */
    @POST("/wx/user/isSign")
    suspend fun getIsSign(): SjgjResponse<UcSign>?

    /**
     * 获取用户信息
     */
    @GET("/wx/user/index")
    suspend fun getUserIndex(): SjgjResponse<UserIndexEntity>?


    /**
     * 上传头像  用户统一设置
     */
    @Multipart
    @POST("/wx/user/uploadface")
    suspend fun uploadface(@Part file: MultipartBody.Part): SjgjResponse<String>?


    /**
     * 按名称查询院校
     */
    @GET("/wx/ai/precollege")
    suspend fun procollege(@Query("name") name: String): SjgjResponse<MutableList<College>>?

    /**
     * 获取单词包数量接口
     */
    @GET("/wx/word/type/typeset")
    suspend fun typeset(): SjgjResponse<MutableList<WordPlanEntity>>?

    /**
     * 搜索
     */
    @GET("/wx/search/search")
    suspend fun search(@Query("key") key: String): SjgjResponse<SearchEntity>?


    /**
     *  收藏
     */
    @GET("/wx/course/star")
    suspend fun star(@Query("courseid") courseid: Int): SjgjResponse<String>

}
