// Stand-in for the app's backend (the server behind SjgjService): the records it keeps. Field names
// are those of the beans in model/bean, so a record is sent as it is; @Hidden fields stay inside.
package sjgj.server

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Hidden

class Teacher(val id: Int = 0, val name: String = "", val college: String = "", val domain: String = "",
              val subject: String = "", val faceimg: String = "", val detail: String = "")

class Book(val id: Int = 0, val name: String = "", val brief: String = "", val picUrl: String = "",
           val isNew: Boolean = false, val isHot: Boolean = false, val counterPrice: Double = 0.0,
           val retailPrice: Double = 0.0, @Hidden val qrcode: String = "")

// A book's registration card: serial number, card number and password, bound to one user (uid).
class Card(val xlnumber: String = "", val xlcard: String = "", val password: String = "", val bookId: Int = 0,
           var uid: Int = 0)

// salemode 1 = paid, 2 = free; sent as VideoCourse, and with teachername as QualityCourse.
class Course(val id: Int = 0, val name: String = "", val subject: String = "", val img: String = "",
             val salemode: Int = 1, val sprice: Double = 0.0, val price: Double = 0.0, val preVideo: String = "",
             val buynum: Int = 0, var star: Int = 0, val detail: String = "", @Hidden val teacherId: Int = 0,
             @Hidden val lessons: List<Lesson> = listOf())

// lessontype 2 = audio, 3 = video; saletype (1 pay, 2 free trial, 3 bought) is set per user.
data class Lesson(val id: Int = 0, val title: String = "", val subject: String = "", val lessontype: Int = 3,
                  val audioUrl: String = "", val videoUrl: String = "", val saletype: Int = 0,
                  val audioLrc: String = "", val img: String = "", val videoDetail: String = "",
                  val audioDetail: String = "", @Hidden val trial: Boolean = false)

// An audio item (PlayEntity): a book's knowledge item or a listening item (type = listening type).
class Audio(val id: Long = 0, val name: String = "", val remarks: String = "", val listeningWord: String = "",
            val listeningAudio: String = "", val author: String = "", val img: String = "", val type: Int? = null,
            @Hidden val bookId: Int = 0, @Hidden val free: Boolean = true, @Hidden val qrcode: String = "")

class ListenType(val id: Int = 0, val name: String = "")

class WordType(val id: Int = 0, val mainType: String = "", val subType: String = "")

class Word(val wordId: Int = 0, val typeId: Int = 0, val word: String = "", val britishPronunciation: String = "",
           val britishPronunciationMp3: String = "", val americanPronunciation: String = "",
           val americanPronunciationMp3: String = "", val exampleSentence: String = "",
           val conciseExplanationEx: String = "", val conciseExplanation: String = "",
           val oxfordDictionary: String = "", val langwenExplanation: String = "", val videoExplanation: String = "")

class College(val id: Int = 0, val provincename: String = "", val collegename: String = "")

// uid 0 = for everyone.
class Message(val id: Int = 0, val uid: Int = 0, val img: String = "", val title: String = "", val msg: String = "",
              val ctime: String = "", val url: String = "")

class Version(val id: Int = 0, val appid: String = "", val appname: String = "", val applat: String = "",
              val appversion: String = "0", val updatetitle: String = "", val updatemsg: String = "",
              val appchannel: String = "", val updateurl: String = "", val updatetype: Int = 0, val ctime: String = "")

class StudyPlan(val courseId: Int = 0, val currentplan: String = "", val progress: Int = 0)

// password: the hash the app sends (the data file holds plain text, hashed on loading);
// courses bought, books bound, words collected; wordType/perDay: a word plan made on loading.
class User(@Hidden var id: Int = 0, var mobile: String = "", @Hidden var password: String = "",
           var nickname: String = "", var birthday: String = "", var gender: Int = 0, var avatarurl: String = "",
           var studytime: String = "0", var points: Int = 0, var olduser: Boolean = false, var address: String = "",
           var ifplan: Boolean = false, @Hidden var college: String = "",
           @Hidden val courses: MutableList<Int> = mutableListOf(), @Hidden val books: MutableList<Int> = mutableListOf(),
           @Hidden val studyPlans: List<StudyPlan> = listOf(), @Hidden val collects: MutableList<Int> = mutableListOf(),
           @Hidden var signDay: String = "", @Hidden val wordType: Int = 0, @Hidden val perDay: Int = 0,
           @Hidden var plan: Int = 0)

// A user's word plan; deck: today's recite records (ids), built on deckDay.
class WordPlan(val id: Int, val uid: Int, val typeId: Int, var perDayCount: Int, var deckDay: String = "",
               var deck: List<Int> = listOf())

// A word in a user's plan; status 0 = new, 1 = mastered (left swipe), 2 = not mastered (right swipe).
class Recite(val id: Int, val uid: Int, val planId: Int, val wordId: Int, var reciteCount: Int = 0,
             var leftCount: Int = 0, var rightCount: Int = 0, var updateDay: Int = 0, var status: Int = 0)

class Data(val homeCourses: Int = 4, val pageLimit: Int = 10, val signPoints: Int = 5,
           val teachers: List<Teacher> = listOf(), val books: List<Book> = listOf(), val cards: List<Card> = listOf(),
           val courses: List<Course> = listOf(), val knowledge: List<Audio> = listOf(),
           val listenTypes: List<ListenType> = listOf(), val listens: List<Audio> = listOf(),
           val wordTypes: List<WordType> = listOf(), val words: List<Word> = listOf(),
           val users: MutableList<User> = mutableListOf(), val colleges: List<College> = listOf(),
           val messages: List<Message> = listOf(), val version: Version = Version())
