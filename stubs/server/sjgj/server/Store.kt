// Stand-in for the app's backend (the server behind SjgjService): every endpoint of SjgjService and
// its logic over in-memory state, seeded from the data file ("@/" there stands for the base URL).
package sjgj.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File
import java.time.LocalDate
import java.util.Base64
import java.util.Random
import java.util.UUID

class Store(file: String, val base: String) {
    internal val d: Data = Gson().fromJson(File(file).readText().replace("@/", base), Data::class.java)
    private val tokens = HashMap<String, Int>()
    /** Image captchas given out: ck -> code. */
    val captchas = HashMap<String, String>()
    /** SMS codes sent (the SMS gateway is not rebuilt): mobile -> code. */
    val sms = HashMap<String, String>()
    /** Terminal infos uploaded. */
    val terminals = ArrayList<JsonObject>()
    /** Uploaded avatars by file name. */
    val files = HashMap<String, ByteArray>()
    private val plans = ArrayList<WordPlan>()
    private val recites = ArrayList<Recite>()
    private val stars = HashSet<String>()
    private val random = Random()
    private var lastUid = d.users.maxOfOrNull { it.id } ?: 0
    val routes = HashMap<String, (Req) -> Any?>()

    init {
        d.users.forEach {
            it.password = md5(md5(it.password))
            if (it.wordType != 0) makePlan(it, it.wordType, it.perDay)
        }
        routes()
    }

    private fun get(path: String, f: (Req) -> Any?) = routes.put("GET $path", f)
    private fun post(path: String, f: (Req) -> Any?) = routes.put("POST $path", f)

    private fun routes() {
        // Home, courses, teachers, search
        get("/wx/home/main") {
            mapOf("teacher" to d.teachers, "book" to d.books, "course" to d.courses.take(d.homeCourses).map(::quality))
        }
        // page counts from 0 over the courses after those on the home page
        get("/wx/home/more") { r ->
            val page = r.int("page")
            val limit = r.int("limit")
            if (page < 0 || limit <= 0) throw Fail("分页参数有误", 401)
            d.courses.drop(d.homeCourses).drop(page * limit).take(limit).map(::quality)
        }
        post("/wx/home/checkupdate") { r ->
            val v = d.version
            if (v.appversion.toInt() > (r.json?.get("appversion")?.asInt ?: 0)) v else Ok(null, "已是最新版本")
        }
        get("/wx/plan/course") { r ->
            val u = need(r)
            page(u.studyPlans.mapIndexed { i, p ->
                val c = course(p.courseId)
                mapOf("id" to i + 1, "uid" to u.id, "coursename" to c.name, "courseimg" to c.img,
                    "currentplan" to p.currentplan, "progress" to p.progress)
            })
        }
        get("/wx/course/detail") { r ->
            val u = user(r)
            val c = course(r.int("id"))
            mapOf("teacher" to teacher(c.teacherId), "course" to c, "lessons" to lessons(u, c), "iforder" to bought(u, c),
                "ifpromotion" to (c.salemode == 1 && c.sprice > 0 && c.sprice < c.price),
                "ifstar" to (u != null && "${u.id}:${c.id}" in stars))
        }
        get("/wx/course/lessondetail") { r ->
            val u = user(r)
            val (c, l) = lesson(r, u)
            mapOf("teacher" to teacher(c.teacherId), "lesson" to l, "lessons" to lessons(u, c), "iforder" to bought(u, c))
        }
        get("/wx/course/mediadetail") { r ->
            val (c, l) = lesson(r, user(r))
            if (l.lessontype != 2) throw Fail("该课时不是音频")
            mapOf("id" to l.id, "name" to l.title, "remarks" to l.audioDetail, "listeningWord" to l.audioLrc,
                "listeningAudio" to l.audioUrl, "author" to teacher(c.teacherId).name, "img" to l.img, "type" to l.lessontype)
        }
        get("/wx/course/star") { r ->
            val u = need(r)
            val c = course(r.int("courseid"))
            if (!stars.add("${u.id}:${c.id}")) throw Fail("您已经点过赞了")
            c.star++
            Ok(c.star.toString(), "点赞成功")
        }
        get("/wx/teacher/detail") { r ->
            val t = d.teachers.find { it.id == r.int("id") } ?: throw Fail("老师不存在")
            mapOf("teacher" to t, "courses" to d.courses.filter { it.teacherId == t.id }.map(::quality))
        }
        get("/wx/search/search") { r ->
            val key = r.str("key").trim()
            mapOf("courses" to d.courses.filter { c ->
                key.isNotEmpty() && listOf(c.name, c.subject, teacher(c.teacherId).name).any { it.contains(key, true) }
            }.map(::quality))
        }

        // Books, scan, knowledge, listening
        get("/wx/scan/query") { r ->
            val q = r.str("qrcode")
            val b = d.books.find { it.qrcode == q }
            val a = d.knowledge.find { it.qrcode == q }
            when {
                b != null -> mapOf("type" to "1", "detail" to base + "web/#/mine/bookpoint/" + b.id, "id" to b.id)
                a != null -> mapOf("type" to "2", "detail" to a.name, "id" to a.id)
                else -> mapOf("type" to "-1", "detail" to "", "id" to 0)
            }
        }
        post("/wx/scan/bindbook") { r ->
            val u = need(r)
            val c = d.cards.find { it.xlnumber == r.str("xlnumber") && it.xlcard == r.str("xlcard") }
                ?: throw Fail("图书序列号或卡号有误")
            if (c.password != r.str("password")) throw Fail("图书密码错误")
            if (c.uid != 0 && c.uid != u.id) throw Fail("该卡已被绑定")
            if (c.bookId in u.books) throw Fail("您已绑定过该图书")
            c.uid = u.id
            u.books += c.bookId
            Ok(d.books.first { it.id == c.bookId }.name, "图书绑定成功")
        }
        get("/wx/book/knowledgedetail") { r ->
            val u = user(r)
            r.str("iffree")
            val a = d.knowledge.find { it.id == r.str("id").toLongOrNull() } ?: throw Fail("内容不存在")
            if (!a.free && (u == null || a.bookId !in u.books)) throw Fail("请先绑定图书")
            a
        }
        get("/wx/listen/type") { page(d.listenTypes) }
        get("/wx/listen/list") { r ->
            val t = r.int("type")
            if (d.listenTypes.none { it.id == t }) throw Fail("听力分类不存在")
            page(d.listens.filter { it.type == t })
        }

        // Words
        get("/wx/word/type/typeset") {
            d.wordTypes.groupBy { it.mainType }.map { (m, ts) ->
                mapOf("mainType" to m, "subList" to ts.map { mapOf("id" to it.id, "subType" to it.subType) })
            }
        }
        get("/wx/word/type/list") { r ->
            val u = need(r)
            page(d.wordTypes.map { t ->
                mapOf("id" to t.id, "total" to typeWords(t.id).size, "mainType" to t.mainType, "subType" to t.subType,
                    "masterCount" to recites.count { it.uid == u.id && it.status == 1 && word(it.wordId).typeId == t.id },
                    "isSelected" to (plan(u)?.typeId == t.id))
            })
        }
        post("/wx/word/plan/create") { r ->
            val u = need(r)
            val p = makePlan(u, r.int("typeId"), r.params["perDayCount"]?.let { r.int("perDayCount") })
            val mastered = recites.count { it.planId == p.id && it.status == 1 }
            val left = typeWords(p.typeId).size - mastered
            Ok(mapOf("id" to p.id, "uid" to u.id, "typeId" to p.typeId, "perDayCount" to p.perDayCount,
                "days" to (left + p.perDayCount - 1) / p.perDayCount, "lastUpdateDay" to p.deckDay,
                "masterCount" to mastered, "current" to 1), "单词计划已创建")
        }
        // Today's deck: the words of the current plan not mastered yet; planId is the plan's word type
        get("/wx/word/recite") { r ->
            val u = need(r)
            val p = plan(u) ?: throw Fail("请先选择单词计划")
            counts(p) + mapOf("planId" to p.typeId,
                "wordReciteVoList" to deck(p).filter { it.status != 1 }.map { voc(word(it.wordId), it, u) })
        }
        post("/wx/word/left") { r -> swipe(r, true) }
        post("/wx/word/right") { r -> swipe(r, false) }
        get("/wx/word/mastered") { r -> wordPage(r) { it.status == 1 } }
        get("/wx/word/notMastered") { r -> wordPage(r) { it.status == 2 } }
        get("/wx/word/showCollect") { r ->
            val u = need(r)
            page(u.collects.map { id -> voc(word(id), recites.find { it.uid == u.id && it.wordId == id }, u) },
                r.int("page"), d.pageLimit)
        }
        post("/wx/word/collect") { r ->
            val u = need(r)
            val w = word(r.int("wordId"))
            if (w.wordId in u.collects) throw Fail("已经收藏过该单词")
            u.collects += w.wordId
            Ok(null, "收藏成功")
        }
        post("/wx/word/cancelCollection") { r ->
            val u = need(r)
            if (!u.collects.remove(word(r.int("wordId")).wordId)) throw Fail("还没有收藏该单词")
            Ok(null, "已取消收藏")
        }
        get("/wx/word/word") { r ->
            val u = user(r)
            val w = word(r.int("wordId"))
            voc(w, recites.find { u != null && it.uid == u.id && it.wordId == w.wordId }, u)
        }

        // Accounts
        get("/wx/auth/imgcodeapk") {
            val code = (1..4).map { random.nextInt(10) }.joinToString("")
            val ck = UUID.randomUUID().toString().replace("-", "")
            captchas[ck] = code
            mapOf("img" to "data:image/png;base64," + Base64.getEncoder().encodeToString(captchaPng(code)), "ck" to ck)
        }
        post("/wx/auth/regCaptcha") { r -> sendSms(r.str("mobile")) }
        post("/wx/auth/regCode") { r ->
            val code = captchas[r.str("ck")] ?: throw Fail("图形验证码已失效，请刷新")
            if (code != r.str("imgcode").trim()) throw Fail("图形验证码错误")
            captchas.remove(r.str("ck"))
            sendSms(r.str("mobile"))
        }
        post("/wx/auth/register") { r ->
            val mobile = r.str("mobile")
            if (d.users.any { it.mobile == mobile }) throw Fail("该手机号已注册")
            checkSms(r)
            val u = User(id = ++lastUid, mobile = mobile, password = r.str("password"), nickname = "用户" + mobile.takeLast(4))
            d.users += u
            Ok(userOut(u, token(u)), "注册成功")
        }
        post("/wx/auth/login") { r ->
            val u = d.users.find { it.mobile == r.str("username") } ?: throw Fail("该手机号未注册")
            if (u.password != r.str("password")) throw Fail("密码错误")
            Ok(userOut(u, token(u)), "登录成功")
        }
        post("/wx/auth/reset") { r ->
            val u = d.users.find { it.mobile == r.str("mobile") } ?: throw Fail("该手机号未注册")
            checkSms(r)
            u.password = r.str("password")
            u.olduser = false
            Ok(null, "密码重置成功")
        }
        // Two forms: nickname and college (a signed form), or the whole user as JSON
        post("/wx/auth/profile") { r ->
            val u = need(r)
            if (r.signed) {
                val nickname = r.str("nickname").trim()
                val college = r.str("college").trim()
                if (nickname.isEmpty() || college.isEmpty()) throw Fail("请填写昵称和院校")
                u.nickname = nickname
                u.college = college
            } else {
                val j = r.json ?: throw Fail("缺少用户信息", 401)
                fun s(k: String) = j.get(k)?.takeIf { it.isJsonPrimitive }?.asString
                s("nickname")?.let { u.nickname = it }
                s("birthday")?.let { u.birthday = it }
                s("gender")?.toIntOrNull()?.let { u.gender = it }
                s("address")?.let { u.address = it }
                s("avatarurl")?.let { u.avatarurl = it }
            }
            Ok(null, "保存成功")
        }
        post("/wx/auth/cancelaccount") { r ->
            val u = need(r)
            d.users.remove(u)
            tokens.values.removeAll { it == u.id }
            d.cards.filter { it.uid == u.id }.forEach { it.uid = 0 }
            Ok(null, "账号已注销")
        }
        get("/wx/auth/info") { r -> userOut(need(r), r.token) }
        get("/wx/ai/precollege") { r ->
            val name = r.str("name").trim()
            d.colleges.filter { name.isNotEmpty() && it.collegename.contains(name) }.take(10)
        }

        // User centre
        get("/wx/user/index") { r ->
            val u = need(r)
            mapOf("courses" to u.courses.map { quality(course(it)) }, "books" to u.books.map { id -> d.books.first { it.id == id } })
        }
        get("/wx/user/msgid") { r -> messages(user(r)).maxOfOrNull { it.id } ?: 0 }
        get("/wx/user/message") { r -> messages(user(r)).sortedByDescending { it.id } }
        post("/wx/user/sign") { r ->
            val u = need(r)
            if (u.signDay == today()) throw Fail("今天已经签到过了")
            u.signDay = today()
            u.points += d.signPoints
            Ok(ucSign(u), "签到成功，积分+${d.signPoints}")
        }
        post("/wx/user/isSign") { r -> ucSign(need(r)) }
        post("/wx/user/uploadface") { r ->
            val u = need(r)
            val f = r.files["file"] ?: throw Fail("请选择图片", 401)
            val name = "${u.id}-${files.size + 1}.jpg"
            files[name] = f
            // The address becomes the user's avatar when the profile is saved with it
            Ok(base + "wx/storage/fetch/" + name, "上传成功")
        }
        post("/wx/user/terminal") { r ->
            terminals += r.json ?: throw Fail("缺少终端信息", 401)
            Ok(null, "上传成功")
        }
    }

    private fun today() = LocalDate.now().toString()

    private fun user(r: Req) = r.token?.let { tokens[it] }?.let { id -> d.users.find { it.id == id } }

    private fun need(r: Req) = user(r) ?: throw Fail("请先登录", 501)

    private fun token(u: User) = UUID.randomUUID().toString().replace("-", "").also { tokens[it] = u.id }

    private fun userOut(u: User, token: String?) = obj(u, "token" to token, "ifword" to (u.plan != 0))

    /** src as JSON (without its @Hidden fields) with more fields. */
    private fun obj(src: Any, vararg more: Pair<String, Any?>) =
        out.toJsonTree(src).asJsonObject.apply { more.forEach { add(it.first, out.toJsonTree(it.second)) } }

    /** A Page of all; page counts from 1. */
    private fun page(all: List<Any>, page: Int = 1, limit: Int = maxOf(all.size, 1)) =
        mapOf("total" to all.size, "pages" to (all.size + limit - 1) / limit, "limit" to limit, "page" to page,
            "list" to all.drop((maxOf(page, 1) - 1) * limit).take(limit))

    private fun sendSms(mobile: String): Ok {
        if (!mobile.matches(Regex("\\d{11}"))) throw Fail("请输入正确的手机号码")
        val code = (1..6).map { random.nextInt(10) }.joinToString("")
        sms[mobile] = code
        // The code is only printed here, not texted to the phone as a real SMS backend would do,
        // so a tester reads it from the console or from sms.
        println("[sjgj server] SMS code for $mobile: $code")
        return Ok(null, "验证码已发送")
    }

    private fun checkSms(r: Req) {
        if (sms[r.str("mobile")] != r.str("code")) throw Fail("短信验证码错误")
        sms.remove(r.str("mobile"))
    }

    private fun messages(u: User?) = d.messages.filter { it.uid == 0 || it.uid == u?.id }

    private fun ucSign(u: User) = mapOf("uid" to u.id, "point" to u.points, "sign" to if (u.signDay == today()) 1 else 0)

    private fun course(id: Int) = d.courses.find { it.id == id } ?: throw Fail("课程不存在")

    private fun teacher(id: Int) = d.teachers.first { it.id == id }

    private fun quality(c: Course) = obj(c, "teachername" to teacher(c.teacherId).name)

    private fun bought(u: User?, c: Course) = u != null && c.id in u.courses

    // saletype: 3 bought, 2 free course or free trial, 1 to pay
    private fun lessons(u: User?, c: Course) = c.lessons.map {
        it.copy(saletype = if (bought(u, c)) 3 else if (c.salemode == 2 || it.trial) 2 else 1)
    }

    /** The lesson id of course courseid, if the user may play it. */
    private fun lesson(r: Req, u: User?): Pair<Course, Lesson> {
        val c = course(r.int("courseid"))
        val l = lessons(u, c).find { it.id == r.int("id") } ?: throw Fail("课时不存在")
        if (l.saletype == 1) throw Fail("请先购买该课程")
        return c to l
    }

    private fun word(id: Int) = d.words.find { it.wordId == id } ?: throw Fail("单词不存在")

    private fun typeWords(typeId: Int) = d.words.filter { it.typeId == typeId }

    private fun plan(u: User) = plans.find { it.id == u.plan }

    /** Makes (or picks again) the user's plan for a word type and makes it current. */
    private fun makePlan(u: User, typeId: Int, perDay: Int?): WordPlan {
        if (d.wordTypes.none { it.id == typeId }) throw Fail("单词包不存在")
        val old = plans.find { it.uid == u.id && it.typeId == typeId }
        val count = perDay ?: old?.perDayCount ?: 20
        if (count <= 0) throw Fail("每日单词数有误")
        val p = old ?: WordPlan(plans.size + 1, u.id, typeId, count).also { plans += it }
        if (p.perDayCount != count || u.plan != p.id) {
            p.perDayCount = count
            p.deckDay = ""
        }
        u.plan = p.id
        return p
    }

    /** Today's deck: words not mastered first, then new ones, perDayCount in all; made once a day. */
    private fun deck(p: WordPlan): List<Recite> {
        if (p.deckDay != today()) {
            val mine = recites.filter { it.planId == p.id }
            val picked = (mine.filter { it.status == 2 } + mine.filter { it.status == 0 }).toMutableList()
            for (w in typeWords(p.typeId)) {
                if (picked.size >= p.perDayCount) break
                if (mine.none { it.wordId == w.wordId }) picked += Recite(recites.size + 1, p.uid, p.id, w.wordId).also { recites += it }
            }
            p.deck = picked.take(p.perDayCount).map { it.id }
            p.deckDay = today()
        }
        return p.deck.map { id -> recites.first { it.id == id } }
    }

    private fun counts(p: WordPlan): Map<String, Any> {
        val t = d.wordTypes.first { it.id == p.typeId }
        val mastered = recites.count { it.planId == p.id && it.status == 1 }
        return mapOf("masterCount" to mastered, "notMasteredCount" to recites.count { it.planId == p.id && it.status == 2 },
            "incompleteCount" to deck(p).count { it.status != 1 },
            "percentage" to mastered * 100 / maxOf(typeWords(p.typeId).size, 1), "planName" to t.mainType + t.subType)
    }

    // left = mastered, right = not mastered
    private fun swipe(r: Req, left: Boolean): Map<String, Any> {
        val u = need(r)
        val rec = recites.find { it.id == r.int("reciteId") && it.uid == u.id } ?: throw Fail("背词记录不存在")
        rec.reciteCount++
        rec.updateDay = today().replace("-", "").toInt()
        if (left) rec.leftCount++ else rec.rightCount++
        rec.status = if (left) 1 else 2
        return counts(plans.first { it.id == rec.planId })
    }

    private fun wordPage(r: Req, which: (Recite) -> Boolean): Any {
        val u = need(r)
        return page(recites.filter { it.uid == u.id && which(it) }.map { voc(word(it.wordId), it, u) }, r.int("page"), d.pageLimit)
    }

    /** A Vocabulary: the word with the user's recite record and collected flag. */
    private fun voc(w: Word, rec: Recite?, u: User?): JsonObject {
        val x = rec ?: Recite(0, 0, 0, w.wordId)
        return obj(w, "reciteId" to x.id, "planId" to x.planId, "reciteCount" to x.reciteCount, "leftCount" to x.leftCount,
            "rightCount" to x.rightCount, "updateDay" to x.updateDay, "collected" to (u != null && w.wordId in u.collects))
    }
}
