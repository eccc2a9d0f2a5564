// Stand-in for the app's REST backend, for local runs and tests: a small HTTP server on loopback
// that answers the URLs the app builds from the home feed's home_item labels, working from the
// sample catalogue (catalogue.json). Users and favourites live in memory.
package stub.backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/** Favourite type ids the app sends (DataConstant videoTypeID .. jokeStudioPodcastTypeId) and the catalogue list each names. */
val FAV_TYPES = mapOf(1 to "videos", 2 to "radio_station", 3 to "podcast", 4 to "podcast_fka", 5 to "js_videos", 6 to "js_podcasts")

/** Every home_item label the app reads; each label is also the first path segment of its URL. */
val LABELS = listOf(
    "entertainment", "entertainment_photos", "videos", "micro_activity", "radio_station", "podcast", "podcast_fka",
    "entertainment_article", "entertainment_related", "photo_detail", "Video_detail", "video_related", "Radio_detail",
    "podcast_detail", "podcast_detailfka", "Filter_language", "Filter_video_category", "Filter_Article_category",
    "Add_fav", "fav_delete", "Fav_Videos", "Fav_Radios", "Fav_Podcast_Others", "Fav_Podcast_FunKaAntena",
    "NotificationFeed", "JokeStudioVideos", "JokeStudioVideosDetails", "JokeStudioPodCast", "JokeStudioLanguage",
    "login", "privacy", "cookiepolicy"
)

/** List key -> the JSON key its list model reads (EntertainmentList, VideoList, RadioList, PodcastList, MicroactivitiesList). */
private val WRAP = mapOf(
    "entertainment" to "entertainment", "entertainment_photos" to "entertainment", "videos" to "video",
    "micro_activity" to "microactivities", "radio_station" to "radio", "podcast" to "podcast", "podcast_fka" to "podcast"
)
private val FAV_LIST = mapOf("Fav_Videos" to "videos", "Fav_Radios" to "radio_station", "Fav_Podcast_Others" to "podcast", "Fav_Podcast_FunKaAntena" to "podcast_fka")
private val ANY = setOf("", "0", "all", "null")
private const val JSON = "application/json; charset=utf-8"

private class Resp(val code: Int, val type: String, val body: ByteArray)
private class Req(val method: String, val root: String, val seg: List<String>, val q: Map<String, String>) {
    fun int(i: Int) = seg.getOrNull(i)?.toIntOrNull() ?: 0
    fun qint(k: String) = q[k]?.toIntOrNull() ?: 0
}

class BackendServer(private val requestedPort: Int = 8080) {
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val cat: JsonObject = loadCatalogue()
    private val pageSize = cat.get("pageSize")?.asInt ?: 3
    private val users = ArrayList<JsonObject>() // userID = index + 1
    private val favs = HashMap<Int, MutableList<Pair<Int, Int>>>() // userID -> (type, item id), oldest first
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null

    val port: Int get() = server?.address?.port ?: requestedPort
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    fun start(): BackendServer {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0)
        val p = Executors.newCachedThreadPool { r -> Thread(r, "stub-backend").apply { isDaemon = true } }
        s.executor = p
        s.createContext("/") { serve(it) }
        s.start()
        server = s; pool = p
        return this
    }

    fun stop() {
        server?.stop(0); pool?.shutdownNow()
        server = null; pool = null
    }

    private fun loadCatalogue(): JsonObject {
        val text = BackendServer::class.java.getResourceAsStream("/catalogue.json")?.use { String(it.readBytes(), Charsets.UTF_8) }
            ?: listOf("stubs/backend/catalogue.json", "catalogue.json").map { File(it) }.first { it.isFile }.readText()
        return JsonParser.parseString(text).asJsonObject
    }

    // ---- HTTP plumbing ----

    private fun serve(ex: HttpExchange) {
        val r = try {
            val q = HashMap<String, String>()
            form(ex.requestURI.rawQuery, q)
            if (ex.requestMethod == "POST") form(String(ex.requestBody.readBytes(), Charsets.UTF_8), q)
            val seg = ex.requestURI.rawPath.trim('/').split('/').map { dec(it) } // an empty segment keeps its place
            val host = ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port"
            route(Req(ex.requestMethod, "http://$host/", seg, q))
        } catch (e: Exception) {
            fail(500, e.toString())
        }
        try {
            ex.responseHeaders.set("Content-Type", r.type)
            if (ex.requestMethod == "HEAD" || r.body.isEmpty()) ex.sendResponseHeaders(r.code, -1)
            else { ex.sendResponseHeaders(r.code, r.body.size.toLong()); ex.responseBody.write(r.body) }
        } finally { ex.close() }
    }

    private fun form(s: String?, into: MutableMap<String, String>) {
        s?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            val i = it.indexOf('=')
            if (i < 0) into[dec(it)] = "" else into[dec(it.substring(0, i))] = dec(it.substring(i + 1))
        }
    }

    private fun dec(s: String) = URLDecoder.decode(s, "UTF-8")
    private fun json(e: JsonElement, code: Int = 200) = Resp(code, JSON, gson.toJson(e).toByteArray(Charsets.UTF_8))
    private fun fail(code: Int, msg: String) = json(obj("status" to false, "message" to msg), code)

    private fun route(r: Req): Resp {
        val a = r.seg.getOrNull(0) ?: return fail(404, "try /homefeed")
        val post = a == "login" || a == "Add_fav" || a == "fav_delete"
        if (post != (r.method == "POST")) return fail(405, "${r.method} not allowed on /$a")
        return when (a) {
            "homefeed" -> json(homeFeed(r.root))
            in WRAP.keys -> json(paged(a, items(a).filter { catOk(it, r.int(1)) && langOk(it, r.seg.getOrNull(2)) }.map { render(r.root, a, it) }, r.int(3)))
            "entertainment_article" -> detail(r, "entertainment")
            "Video_detail" -> detail(r, "videos")
            "Radio_detail" -> detail(r, "radio_station")
            "entertainment_related" -> related(r, "entertainment", 1)
            "video_related" -> related(r, "videos", r.int(3))
            "photo_detail" -> find("entertainment_photos", r.int(1))?.let { photoDetail(r.root, it) } ?: fail(404, "no gallery ${r.int(1)}")
            "podcast_detail" -> podcastDetail(r, "podcast")
            "podcast_detailfka" -> podcastDetail(r, "podcast_fka")
            "Filter_language" -> json(obj("language" to listOf(obj("lang" to "All", "id" to "0")) +
                    langs().map { obj("lang" to it.second, "id" to it.first.toString()) }))
            "Filter_video_category" -> categories("videos")
            "Filter_Article_category" -> categories("entertainment", "entertainment_photos")
            "JokeStudioLanguage" -> json(obj("languages" to obj("language" to langs().filter { l ->
                (items("js_contents") + items("js_podcasts")).any { langId(str(it, "lang")) == l.first }
            }.map { obj("language_id" to it.first.toString(), "language_name" to it.second) })))
            "JokeStudioVideos" -> {
                val kind = if (r.qint("type") == 6) "audio" else "video"
                jsContents(r, items("js_contents").filter { str(it, "type") == kind && langOk(it, r.q["language_id"]) })
            }
            "JokeStudioVideosDetails" -> {
                val item = items("js_contents").firstOrNull { it.get("id").asInt == r.qint("id") } ?: return fail(404, "no item ${r.q["id"]}")
                val rel = items("js_contents").filter { it !== item && str(it, "type") == str(item, "type") && str(it, "lang") == str(item, "lang") }
                json(obj("contents" to obj("content" to (listOf(item) + rel).map { jsContent(it) })))
            }
            "JokeStudioPodCast" ->
                if (r.q.containsKey("category_id")) jsContents(r, items("js_contents").filter { str(it, "type") == "audio" && it.get("cat").asInt == r.qint("category_id") })
                else json(obj("categories" to obj("content" to page(items("js_podcasts").filter { langOk(it, r.q["language_id"]) }, r.qint("page"))
                    .map { jsPodcast(it) })))
            "NotificationFeed" -> json(JsonArray().apply {
                items("notifications").forEach { n ->
                    val at = str(n, "at")
                    add(obj("articleid" to str(n, "id"), "createdDate" to at.take(10), "datetime" to at,
                        "newstitle" to (findAny(n.get("id").asInt)?.let { str(it, "title") } ?: ""), "type" to str(n, "type")))
                }
            })
            "login" -> login(r.q)
            "Add_fav", "fav_delete" -> favourite(r.q, a == "Add_fav")
            in FAV_LIST.keys -> favList(r, FAV_LIST.getValue(a))
            "privacy" -> html("Privacy Policy", "This local stand-in keeps users and favourites in memory only; nothing leaves this machine.")
            "cookiepolicy" -> html("Cookie Policy", "This local stand-in sets no cookies.")
            "aboutus", "about" -> html("About Us", "A radio app's sample content, served by a local stand-in backend.")
            "pages" -> findAny(r.int(2))?.let { html(str(it, "title"), str(it, "summary") + str(it, "body")) } ?: fail(404, "no page")
            "media" -> media(r.seg.getOrNull(1), r.seg.drop(2).joinToString("/"))
            else -> fail(404, "unknown path /${r.seg.joinToString("/")}")
        }
    }

    // ---- catalogue helpers ----

    private fun items(key: String): List<JsonObject> = cat.getAsJsonArray(key)?.map { it.asJsonObject } ?: emptyList()
    private fun str(o: JsonObject, k: String): String = o.get(k)?.takeIf { !it.isJsonNull }?.asString ?: ""
    private fun find(key: String, id: Int) = items(key).firstOrNull { it.get("id").asInt == id }
    private fun findAny(id: Int): JsonObject? =
        cat.entrySet().filter { it.value.isJsonArray && it.key != "notifications" }.asSequence().mapNotNull { find(it.key, id) }.firstOrNull()

    private fun langs() = items("languages").map { it.get("id").asInt to str(it, "name") }
    private fun langId(v: String): Int = v.toIntOrNull() ?: langs().firstOrNull { it.second.equals(v, true) }?.first ?: -1
    private fun langOk(it: JsonObject, want: String?) = want == null || want.lowercase() in ANY || langId(want) == langId(str(it, "lang"))
    private fun catOk(it: JsonObject, c: Int) = c == 0 || it.get("cat")?.asInt == c
    private fun catName(id: Int) = items("categories").firstOrNull { it.get("id").asInt == id }?.let { str(it, "name") } ?: ""

    /** Catalogue paths ("media/...", "pages/...") become absolute with the address the request reached; ids and names stay. */
    private fun abs(root: String, v: String) = if (v.isEmpty() || "://" in v || '/' !in v) v else root + v

    private fun <T> page(rows: List<T>, p: Int): List<T> = rows.drop((maxOf(p, 1) - 1) * pageSize).take(pageSize)
    private fun paged(key: String, rows: List<JsonObject>, p: Int) =
        obj("loadmore" to (maxOf(p, 1) * pageSize < rows.size), WRAP.getValue(key) to page(rows, p))

    /** One list item in the shape of Entertainment / Video / Radio / Podcast / Microactivities. */
    private fun render(root: String, key: String, it: JsonObject): JsonObject {
        val o = obj(
            "item_id" to it.get("id").asInt, "title" to str(it, "title"), "category" to catName(it.get("cat")?.asInt ?: 0),
            "summary" to str(it, "summary"), "date" to str(it, "date"), "img_url" to abs(root, str(it, "img")),
            "media_url" to abs(root, str(it, "url")), "lang" to str(it, "lang"), "banner_ad_Id" to "", "viewIyemtype" to ""
        )
        when (key) {
            "entertainment", "entertainment_photos" -> {
                o.addProperty("type", if (key == "entertainment") "article" else "photos")
                o.addProperty("body", str(it, "body")); o.addProperty("entertainType", "")
            }
            "videos" -> o.addProperty("type", "youtube")
            "podcast", "podcast_fka" -> o.addProperty("podcastType", "")
            "micro_activity" -> listOf("category", "lang", "banner_ad_Id", "viewIyemtype").forEach { k -> o.remove(k) }
        }
        return o
    }

    private fun detail(r: Req, key: String): Resp =
        find(key, r.int(1))?.let { json(render(r.root, key, it)) } ?: fail(404, "no $key item ${r.int(1)}")

    /** Other items of the same list sharing the category or language, same category first. */
    private fun related(r: Req, key: String, p: Int): Resp {
        val item = find(key, r.int(1)) ?: return fail(404, "no $key item ${r.int(1)}")
        val rows = items(key).filter { it !== item && (it.get("cat") == item.get("cat") || str(it, "lang") == str(item, "lang")) }
            .sortedBy { if (it.get("cat") == item.get("cat")) 0 else 1 }
        return json(paged(key, rows.map { render(r.root, key, it) }, p))
    }

    private fun photoDetail(root: String, g: JsonObject) = json(obj(
        "media_url" to abs(root, str(g, "url")), "title" to str(g, "title"),
        "photos" to g.getAsJsonArray("photos").map { it.asJsonObject }.map {
            obj("item_id" to it.get("id").asInt, "title" to str(it, "title"), "date" to str(g, "date"), "img_url" to abs(root, str(it, "img")),
                "lang" to str(g, "lang"), "banner_ad_Id" to "", "viewIyemtype" to "")
        }))

    /** PoadcastDetail: the podcast's own fields plus one page of its episodes as songs. */
    private fun podcastDetail(r: Req, key: String): Resp {
        val pc = find(key, r.int(1)) ?: return fail(404, "no $key item ${r.int(1)}")
        val eps = pc.getAsJsonArray("episodes")?.map { it.asJsonObject } ?: emptyList()
        val o = render(r.root, key, pc).apply { listOf("banner_ad_Id", "viewIyemtype", "podcastType").forEach { remove(it) } }
        o.addProperty("loadmore", maxOf(r.int(3), 1) * pageSize < eps.size)
        o.add("songs", toArray(page(eps, r.int(3)).map {
            obj("item_id" to it.get("id").asInt, "title" to str(it, "title"), "category" to o.get("category").asString,
                "date" to str(it, "date"), "media_url" to abs(r.root, str(it, "url")), "lang" to str(pc, "lang"),
                "summary" to str(pc, "title"), "banner_ad_Id" to "", "viewIyemtype" to "")
        }))
        return json(o)
    }

    /** CategoryItem: the categories the given lists actually use. */
    private fun categories(vararg keys: String): Resp {
        val used = keys.flatMap { k -> items(k).mapNotNull { it.get("cat")?.asInt } }.toSet()
        return json(obj("category" to items("categories").filter { it.get("id").asInt in used }
            .map { obj("cat" to str(it, "name"), "id" to it.get("id").asString) }))
    }

    // ---- Joke Studio (JokeStudioContents / JokeStudioPodcastContents; file names go after the feed's prefixes) ----

    private fun jsContents(r: Req, rows: List<JsonObject>) =
        json(obj("contents" to obj("content" to page(rows, r.qint("page")).map { jsContent(it) })))

    private fun jsContent(it: JsonObject): JsonObject {
        val id = it.get("id").asInt
        val likes = synchronized(this) { favs.values.sumOf { l -> l.count { f -> f.second == id && f.first == 5 } } }
        return obj(
            "id" to id, "category_id" to it.get("cat").asInt,
            "category_name" to (find("js_podcasts", it.get("cat").asInt)?.let { p -> str(p, "title") } ?: "Videos"),
            "title" to str(it, "title"), "type" to str(it, "type"), "file_name" to str(it, "file"), "description" to str(it, "summary"),
            "image" to str(it, "img"), "like_count" to likes.toString(), "play_count" to "0", "tag" to "", "user_download" to "0",
            "user_like" to "0", "user_view" to "0", "user_share" to "0", "banner_ad_Id" to "", "viewIyemtype" to "", "language_id" to str(it, "lang")
        )
    }

    private fun jsPodcast(it: JsonObject) = obj(
        "category_id" to it.get("id").asInt, "category_name" to str(it, "title"), "language_id" to it.get("lang").asInt,
        "tag_id" to "", "position" to (items("js_podcasts").indexOf(it) + 1).toString(), "category_image" to str(it, "img"),
        "category_discription" to str(it, "summary"), "follow_artist_url" to "", "banner_ad_Id" to "", "viewIyemtype" to ""
    )

    // ---- users and favourites ----

    private fun login(f: Map<String, String>): Resp = synchronized(this) {
        val email = f["email"].orEmpty().trim(); val fb = f["firebaseID"].orEmpty().trim()
        if (email.isEmpty() && fb.isEmpty()) return fail(400, "email or firebaseID required")
        var u = users.firstOrNull { email.isNotEmpty() && str(it, "email").equals(email, true) }
            ?: users.firstOrNull { email.isEmpty() && str(it, "firebaseID") == fb }
        if (u == null) { u = obj("userID" to users.size + 1); users.add(u) }
        for (k in listOf("firebaseID", "email", "name", "phone", "image", "gender", "dob")) {
            val v = f[k].orEmpty().trim()
            if (v.isNotEmpty() || !u.has(k)) u.addProperty(k, v)
        }
        u.addProperty("status", true)
        json(u)
    }

    private fun favourite(f: Map<String, String>, add: Boolean): Resp = synchronized(this) {
        val user = f["userid"]?.toIntOrNull() ?: 0; val iid = f["iid"]?.toIntOrNull() ?: 0; val type = f["type"]?.toIntOrNull() ?: 0
        val list = FAV_TYPES[type]?.let { k -> if (k == "js_videos") items("js_contents").filter { str(it, "type") == "video" } else items(k) }
        val (ok, msg) = when {
            user <= 0 -> false to "Please log in first"
            list == null -> false to "Unknown type $type"
            list.none { it.get("id").asInt == iid } -> false to "No item $iid of type $type"
            add -> favs.getOrPut(user) { ArrayList() }.let { l ->
                if (l.contains(type to iid)) true to "Already in your favourites" else { l.add(type to iid); true to "Added to favourites" }
            }
            favs[user]?.remove(type to iid) == true -> true to "Removed from favourites"
            else -> false to "Not in your favourites"
        }
        json(obj("userID" to user, "item_id" to iid.toString(), "type" to type.toString(), "message" to msg, "status" to ok))
    }

    /** <Fav_* url>/<userId>/<typeId>/<page>: that user's favourites of that type, newest first, in the list's shape. */
    private fun favList(r: Req, key: String): Resp {
        val type = r.int(2); val tk = FAV_TYPES[type]
        val mine = synchronized(this) { favs[r.int(1)]?.toList().orEmpty() }
        val rows = if (tk == null || WRAP[tk] != WRAP[key]) emptyList()
        else mine.filter { it.first == type }.reversed().mapNotNull { f -> find(tk, f.second)?.let { render(r.root, tk, it) } }
        return json(paged(key, rows, r.int(3)))
    }

    // ---- home feed, pages, media ----

    private fun homeFeed(root: String) = obj(
        "base_url" to root, "GDPR_url" to root + "privacy",
        "Interstitial_Android" to "ca-app-pub-3940256099942544/1033173712",
        "Add320x50_Android" to "ca-app-pub-3940256099942544/6300978111", "Add320x100_Android" to "ca-app-pub-3940256099942544/6300978111",
        "notification_base_url" to root, "jokestudio_base_url" to root, "jokestudio_image_url" to root + "media/img/",
        "jokestudio_video_thumbnil_url" to root + "media/thumb/", "jokestudio_audio_url" to root + "media/audio/",
        "youtube_video_share_url" to "https://youtu.be/",
        // privacy and cookiepolicy are relative: ActivityGDPR prefixes them with base_url itself.
        "home_item" to LABELS.map { obj("label" to it, "media_url" to if (it == "privacy" || it == "cookiepolicy") it else root + it) }
    )

    private fun html(title: String, body: String): Resp {
        val esc = title.replace("&", "&amp;").replace("<", "&lt;")
        return Resp(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$esc</title></head><body><h1>$esc</h1><p>$body</p></body></html>".toByteArray(Charsets.UTF_8))
    }

    private fun media(kind: String?, name: String): Resp = when {
        name.isEmpty() -> fail(404, "no media name")
        kind == "img" || kind == "thumb" -> Resp(200, "image/png", png(name))
        kind == "audio" -> Resp(200, "audio/mpeg", mp3())
        else -> fail(404, "unknown media kind $kind")
    }

    /** A 96x96 striped placeholder whose colour follows the name. */
    private fun png(name: String): ByteArray {
        val img = BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB)
        val c = (name.hashCode() and 0xFFFFFF) or 0x404040
        for (y in 0 until 96) for (x in 0 until 96) img.setRGB(x, y, if ((x + y) / 12 % 2 == 0) c else c xor 0x303030)
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    /**
     * Thirty seconds of MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, silent). Players keep time by
     * the frames' duration, so playback lasts as long as on a phone; the name picks nothing.
     */
    private fun mp3(): ByteArray {
        val frame = ByteArray(417).also { it[0] = 0xFF.toByte(); it[1] = 0xFB.toByte(); it[2] = 0x90.toByte(); it[3] = 0x64.toByte() }
        return ByteArrayOutputStream().apply { repeat(30 * 44100 / 1152) { write(frame) } }.toByteArray()
    }
}

private fun toArray(l: List<*>) = JsonArray().apply { l.forEach { add(it as JsonElement) } }

private fun obj(vararg kv: Pair<String, Any?>) = JsonObject().apply {
    for ((k, v) in kv) when (v) {
        is JsonElement -> add(k, v)
        is String -> addProperty(k, v)
        is Number -> addProperty(k, v)
        is Boolean -> addProperty(k, v)
        is List<*> -> add(k, toArray(v))
        null -> {}
        else -> addProperty(k, v.toString())
    }
}

/** Starts the stand-in backend (args[0]: port, default 8080, 0 = any free port) and blocks. */
fun main(args: Array<String>) {
    val s = BackendServer(args.getOrNull(0)?.toInt() ?: 8080).start()
    Runtime.getRuntime().addShutdownHook(Thread { s.stop() })
    println("Stub backend at ${s.baseUrl} (home feed: ${s.baseUrl}homefeed)")
    Thread.currentThread().join()
}
