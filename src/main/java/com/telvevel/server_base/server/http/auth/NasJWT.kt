/*
 * Issues HS256 tokens for accounts and keeps, per account, the identities of issued tokens in
 * SharedPreferences, AES-encrypted with key and IV bytes from NativeLib. The record map is loaded
 * at construction; sign adds a record and clear removes an account, and both persist through save.
 * verify accepts a token only while its identity is still recorded, so re-signing or clear can
 * revoke tokens.
 */
package com.telvevel.server_base.server.http.auth

import timber.log.Timber
import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.auth0.jwt.encodeBase64
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.telvevel.base.util.time.currentTime
import com.telvevel.nativelib.NativeLib
import com.auth0.jwt.JWT
import com.auth0.jwt.algorithms.Algorithm
import io.ktor.auth.UserIdPrincipal
import io.ktor.auth.jwt.JWTCredential
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit
import com.auth0.jwt.interfaces.JWTVerifier
import util.CipherUtil

@OptIn(ExperimentalStdlibApi::class)
class NasJWT(private val context: Context, private val sp: SharedPreferences, private val gson: Gson) {
    /**
     * Fixed strings: issuer and audience go into every signed token and are demanded by the
     * verifier, while realm is the label JWT.kt hands to Ktor.
     */
    companion object {
        const val audience = "jwt.audience"
        const val realm = "jwt.realm"
        const val issuer = "jwt.issuer"
    }

    /**
     * The same string is the HMAC secret for signing and verifying, and its bytes are the AES key
     * for the stored records.
     */
    private val secret: String =
        NativeLib.gk(context)
    private val algorithm: Algorithm = Algorithm.HMAC256(secret)

    // HS256 verifier requiring the audience and the issuer, with no leeway on exp, nbf and iat
    val verifier: JWTVerifier = JWT.require(Algorithm.HMAC256(secret)).withAudience(audience).withIssuer(issuer).build()

    data class UserHolder(
        val account: String,
        val pwd: String,
        val uuid: String
    )
    /**
     * Loaded once at construction: the hex text is decoded, AES/CBC-decrypted and parsed as JSON
     * keyed by account name; any exception yields an empty map, and then every earlier token fails
     * verify.
     */
    private val users: MutableMap<String, MutableList<UserHolder>> = run {
        val data = sp.getString("KEY_TOKEN_HOLDER", null)
        Timber.tag("NasJWT:${hashCode()}").i("init: $data")
        try {
            if (data != null && data.isNotEmpty()) {
                val gk = NativeLib.gk(context)
                val bytes = gk.toByteArray()
                val giv = NativeLib.giv(context).toByteArray()
                val decrypt = CipherUtil.crypt(data.hexToByteArray(), bytes, "AES", "AES/CBC/PKCS5Padding", giv, false)!!
                val string: String =  decrypt.let {
                    String(it)
                }
                Timber.tag("NasJWT").i("解密完成")
                gson.fromJson<MutableMap<String, MutableList<UserHolder>>>(
                    string,
                    object : TypeToken<MutableMap<String, MutableList<UserHolder>>>(){}.type
                )
            } else mutableMapOf()
        } catch (e: Exception) {
            Timber.tag("NasJWT").e(e, "解析失败: $data")
            mutableMapOf()
        }
    }
    /**
     * Rewrites the whole map as encrypted hex; every change to users must be followed by it,
     * because the map is read back only at construction.
     */
    private fun save() {
        val str = gson.toJson(users)
        val bytes = str.toByteArray()
        val gk = NativeLib.gk(context)
        val gkBytes = gk.toByteArray()
        val giv = NativeLib.giv(context).toByteArray()
        val encrypt = CipherUtil.crypt(bytes, gkBytes, "AES", "AES/CBC/PKCS5Padding", giv, true)!!
        val encryptHex = encrypt.toHexString()
        Timber.tag("NasJWT").i("加密完成")

        sp.edit {
            putString("KEY_TOKEN_HOLDER", encryptHex)
        }
    }

    fun sign(name: String, pwd: String): String {
        val uuid = UUID.randomUUID().toString()
        val list = users.getOrPut(name) {
            mutableListOf()
        }
        // Keeps only records with the same password, so signing with a new password revokes older
        // tokens; a list of 6 is then cut to its newest 4 before the add, so 5 grows to 6 and the
        // next call goes 6 to 4 to 5.
        list.removeAll { it.pwd != pwd }
        if (list.size > 5) {
            val recent = list.takeLast(4)
            list.clear()
            list.addAll(recent)
        }
        list.add(UserHolder(name, pwd, uuid))
        save()


        val payloadClaims: MutableMap<String, Any?> = HashMap()
        val headerClaims: MutableMap<String, Any?> = HashMap()
        val currentTimeMillis = currentTime
        // Expiry is 30 days ahead in seconds: a current time of 1,000,000,000,000 ms gives exp
        // 1,002,592,000.
        val exp = TimeUnit.DAYS.toMillis(30)
        val finish = currentTimeMillis + exp
        val date = Date(finish)
        payloadClaims["exp"] = date.time / 1000
        if(name == null) payloadClaims.remove("name") else payloadClaims["name"] = name
        payloadClaims["identity"] = uuid
        payloadClaims["iss"] = issuer
        payloadClaims["aud"] = arrayOf(audience)
        if (algorithm == null) {
            throw IllegalArgumentException("The Algorithm cannot be null.")
        }
        headerClaims["alg"] = algorithm.name
        if (!headerClaims.containsKey("typ")) {
            headerClaims["typ"] = "JWT"
        }
        // Header and payload JSON are each run through encodeBase64, the algorithm signs those two
        // encoded parts, and the three parts are joined with dots.
        val sign = run {
            val headerJson = encodeBase64(
                gson.toJson(headerClaims)
            )
            val payloadJson =  encodeBase64(
                gson.toJson(payloadClaims)
            )
            val headerBytes = headerJson.toByteArray(Charsets.UTF_8)
            val payloadBytes = payloadJson.toByteArray(Charsets.UTF_8)
            // throws SignatureGenerationException when the key or the algorithm is refused
            val signed: ByteArray = algorithm.sign(headerBytes, payloadBytes)
            String.format("%s.%s.%s", headerJson, payloadJson, encodeBase64(signed))
        }
        Timber.tag("NasJWT:${hashCode()}").i("sign: user:$name, identity:$uuid")
        return sign
    }

    /**
     * Drops every record for the name, so all of its tokens fail verify from then on.
     */
    fun clear(name: String ) {
        users.remove(name)
        save()
    }

    /**
     * Runs after the verifier has accepted signature, audience and issuer; it returns null to
     * reject, so the token's name and identity claim must also match a stored record.
     */
    fun verify(credential: JWTCredential): UserIdPrincipal? {
        val payload = credential.payload
        val name = payload.getClaim("name").asString()
        val uuid = payload.getClaim("identity").asString()
        Timber.tag("NasJWT:${hashCode()}").i("verify: user:$name, uuid:$uuid, temp:${users[name]?.size}")
        if (currentTime > payload.expiresAt.time) return null
        val list = users[name] ?: return null
        if (list.none { it.uuid == uuid }) return null
        return UserIdPrincipal(name)
    }

}
