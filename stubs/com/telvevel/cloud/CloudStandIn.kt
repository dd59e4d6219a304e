/*
 * Stand-in for the maker's cloud server, which can't be had. It does the work the app's remote use
 * cases (RemoteServerUseCase, ReportUseCase) and the Node.js environment's main.js ask of the
 * cloud, in memory, on 127.0.0.1. Start it beside the app (see README) or in a test with
 * CloudStandIn(port).start(). The app finds it through the system property "nas.cloud.url"
 * (default http://127.0.0.1:8090).
 *
 * Every JSON answer is the envelope {"code":200,"message":"ok","data":…}; a refused request has
 * another code (201 bad input, 401 bad token) and the reason in "message". Routes (bodies JSON):
 *   GET  /captcha?key=K                 PNG of a new 4-digit captcha for key K
 *   POST /sms/send   {key,phone,tn_r}   checks tn_r against captcha K (one try), makes a 6-digit
 *                                       code for the phone, valid 5 minutes, and delivers it to
 *                                       the outbox (and stdout) as an SMS gateway would
 *   GET  /sms/outbox?phone=P            data: the last SMS text delivered to P, or null
 *   POST /sms/verify {phone,code}       refuses a wrong or expired code
 *   POST /sms/clear  {phone}            drops the phone's code
 *   GET  /group/qrcode                  PNG of the group QR code (ZXing), encoding GROUP_URL
 *   GET  /web_api/weixinImage           the same picture, for the app's official group page
 *   POST /device/register {identify}    data: {remote_id, token}; the same device keeps its id
 * With "Authorization: Bearer <token>":
 *   POST /device/info {device, users[], location}   stores the device info and its users
 *   POST /file/report {records[]}       stores file records; data: how many were stored
 *   POST /nas/register {host,port,...}  stores the NAS address (sent by main.js)
 * For testers: GET /device?remote_id=R  data: {device, users, location, reports, address}
 */
package com.telvevel.cloud

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import io.ktor.application.ApplicationCall
import io.ktor.application.call
import io.ktor.http.ContentType
import io.ktor.request.header
import io.ktor.request.receiveText
import io.ktor.response.respondBytes
import io.ktor.response.respondText
import io.ktor.routing.get
import io.ktor.routing.post
import io.ktor.routing.routing
import io.ktor.server.engine.ApplicationEngine
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import java.awt.BasicStroke
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO

class CloudStandIn(val port: Int = 8090) {
    class Device(val remoteId: String, val token: String) {
        var device: Any? = null
        var location: Any? = null
        val users = ConcurrentHashMap<String, Any>()
        val reports = mutableListOf<Any>()
        var address: Any? = null
    }

    private class Sms(val code: String, val time: Long)

    private val gson = Gson()
    private val random = SecureRandom()
    val captchas = ConcurrentHashMap<String, Int>()
    private val codes = ConcurrentHashMap<String, Sms>()
    val outbox = ConcurrentHashMap<String, String>()
    val devices = ConcurrentHashMap<String, Device>()
    private var engine: ApplicationEngine? = null

    fun start(): CloudStandIn = apply {
        engine = embeddedServer(Netty, port = port, host = "127.0.0.1") {
            routing {
                get("/captcha") {
                    val key = call.parameters["key"] ?: return@get call.answer(201, "key不能为空")
                    val text = 1000 + random.nextInt(9000)
                    captchas[key] = text
                    call.respondBytes(png(drawDigits(text.toString())), ContentType.Image.PNG)
                }
                post("/sms/send") {
                    val body = call.body()
                    val phone = body.string("phone") ?: return@post call.answer(201, "手机号不能为空")
                    val expected = body.string("key")?.let { captchas.remove(it) }
                    if (expected == null || body.string("tn_r")?.toDoubleOrNull()?.toInt() != expected)
                        return@post call.answer(201, "图形验证码错误")
                    val code = (100000 + random.nextInt(900000)).toString()
                    codes[phone] = Sms(code, System.currentTimeMillis())
                    outbox[phone] = "【NAS】验证码 $code，5分钟内有效"
                    println("SMS to $phone: ${outbox[phone]}")
                    call.answer(200, "ok")
                }
                get("/sms/outbox") { call.answer(200, "ok", outbox[call.parameters["phone"]]) }
                post("/sms/verify") {
                    val body = call.body()
                    val sms = body.string("phone")?.let { codes[it] }
                    if (sms == null || sms.code != body.string("code") || System.currentTimeMillis() - sms.time > CODE_TTL)
                        return@post call.answer(201, "验证码错误")
                    call.answer(200, "ok")
                }
                post("/sms/clear") {
                    call.body().string("phone")?.let { codes.remove(it) }
                    call.answer(200, "ok")
                }
                for (path in listOf("/group/qrcode", "/web_api/weixinImage")) get(path) {
                    val matrix = QRCodeWriter().encode(GROUP_URL, BarcodeFormat.QR_CODE, 300, 300)
                    val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
                    for (x in 0 until matrix.width) for (y in 0 until matrix.height)
                        image.setRGB(x, y, if (matrix[x, y]) 0x000000 else 0xFFFFFF)
                    call.respondBytes(png(image), ContentType.Image.PNG)
                }
                post("/device/register") {
                    val identify = call.body().string("identify") ?: return@post call.answer(201, "identify不能为空")
                    val device = devices.getOrPut(identify) {
                        Device(UUID.randomUUID().toString().replace("-", ""), UUID.randomUUID().toString())
                    }
                    call.answer(200, "ok", mapOf("remote_id" to device.remoteId, "token" to device.token))
                }
                post("/device/info") {
                    val device = call.device() ?: return@post call.answer(401, "token无效")
                    val body = call.body()
                    device.device = body.get("device")
                    device.location = body.get("location")
                    body.getAsJsonArray("users")?.forEach { user ->
                        user.asJsonObject.get("account")?.asString?.let { device.users[it] = user }
                    }
                    call.answer(200, "ok")
                }
                post("/file/report") {
                    val device = call.device() ?: return@post call.answer(401, "token无效")
                    val records = call.body().getAsJsonArray("records")?.toList() ?: emptyList()
                    synchronized(device) { device.reports.addAll(records) }
                    call.answer(200, "ok", records.size)
                }
                post("/nas/register") {
                    val device = call.device() ?: return@post call.answer(401, "token无效")
                    device.address = call.body()
                    call.answer(200, "ok")
                }
                get("/device") {
                    val device = devices.values.firstOrNull { it.remoteId == call.parameters["remote_id"] }
                        ?: return@get call.answer(201, "设备不存在")
                    call.answer(200, "ok", mapOf("device" to device.device, "users" to device.users.values,
                        "location" to device.location, "reports" to device.reports, "address" to device.address))
                }
            }
        }.start(wait = false)
    }

    fun stop() {
        engine?.stop(0, 1000)
    }

    private suspend fun ApplicationCall.body(): JsonObject =
        gson.fromJson(receiveText(), JsonObject::class.java) ?: JsonObject()

    private fun JsonObject.string(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString

    private fun ApplicationCall.device(): Device? {
        val token = request.header("Authorization")?.removePrefix("Bearer ") ?: return null
        return devices.values.firstOrNull { it.token == token }
    }

    private suspend fun ApplicationCall.answer(code: Int, message: String, data: Any? = null) {
        val envelope = JsonObject().apply {
            addProperty("code", code)
            addProperty("message", message)
            add("data", gson.toJsonTree(data))
        }
        respondText(gson.toJson(envelope), ContentType.Application.Json)
    }

    private fun png(image: BufferedImage): ByteArray =
        ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()

    /** Draws the digits as seven-segment figures with some noise, so no font is needed. */
    private fun drawDigits(text: String): BufferedImage {
        val image = BufferedImage(30 * text.length + 20, 60, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color.WHITE
        g.fillRect(0, 0, image.width, image.height)
        g.color = Color.LIGHT_GRAY
        repeat(6) { g.drawLine(random.nextInt(image.width), random.nextInt(60), random.nextInt(image.width), random.nextInt(60)) }
        g.stroke = BasicStroke(3f)
        g.color = Color.DARK_GRAY
        text.forEachIndexed { i, c ->
            val x = 12 + 30 * i
            val y = 10 + random.nextInt(6)
            // segments a b c d e f g as (x1, y1, x2, y2) on a 18 x 36 figure
            val segments = listOf(
                intArrayOf(0, 0, 18, 0), intArrayOf(18, 0, 18, 18), intArrayOf(18, 18, 18, 36), intArrayOf(0, 36, 18, 36),
                intArrayOf(0, 18, 0, 36), intArrayOf(0, 0, 0, 18), intArrayOf(0, 18, 18, 18)
            )
            SEGMENTS[c - '0'].forEach { s -> segments[s - 'a'].let { g.drawLine(x + it[0], y + it[1], x + it[2], y + it[3]) } }
        }
        g.dispose()
        return image
    }

    companion object {
        const val GROUP_URL = "http://127.0.0.1/nas/group"
        private const val CODE_TTL = 5 * 60 * 1000L
        private val SEGMENTS = listOf("abcdef", "bc", "abged", "abgcd", "fgbc", "afgcd", "afgedc", "abc", "abcdefg", "abcdfg")
    }
}

/** Starts the stand-in on 127.0.0.1, on the port given as the first argument (8090 if none). */
fun main(args: Array<String>) {
    val cloud = CloudStandIn(args.firstOrNull()?.toInt() ?: 8090).start()
    println("cloud stand-in on http://127.0.0.1:${cloud.port}")
    Thread.currentThread().join()
}
