/*
 * Gathers the user account calls behind one object: token exchange, login by password or SMS code,
 * registration, SMS code request, password reset and change, and avatar upload. Each call is
 * forwarded to one of two Retrofit interfaces, and its Observable is returned unchanged. The one
 * exception is getUid, which also stores the returned pwd and uid in MyUser as each result passes
 * through. Both interfaces are created lazily through RetrofitHelper on first use, and no request
 * runs until the caller subscribes.
 */
package com.belnovio.smarthome.module.user

import com.belnovio.smarthome.base.http.NoUuid
import com.belnovio.smarthome.base.http.RetrofitHelper
import com.belnovio.smarthome.bean.user.LoginResult
import com.belnovio.smarthome.bean.user.MotifiyPwdResult
import com.belnovio.smarthome.bean.user.PicResult
import com.belnovio.smarthome.bean.user.RegistResult
import com.belnovio.smarthome.bean.user.TokenResult
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import java.io.File

/**
 * 描述 用户模块 网络请求接口
 */

object UserService {
    private val userApi :UserApi by lazy { RetrofitHelper.create(UserApi::class)}
    private val simpleApi :SimpleApi by lazy { RetrofitHelper.create(SimpleApi::class) }
    /**
     * 获取 unionId 和密码，并缓存到 MyUser
     */
    fun getUid(token:String) = userApi.getUid(token)
            .doOnNext { MyUser.i_pwd = it.pwd ; MyUser.i_unionId = it.uid }!!
    /**
     * 通过短信验证码重设密码
     */
    fun modifyPassword(phone:String,newPwd:String,code:String)  =
        simpleApi.modifyPassword(mapOf(
                    "account" to phone,
                    "newpass" to newPwd,
                    "messageCode" to code
            ))
    /**
     * 密码修改
     */
    fun updatePassword(oldPwd:String,newPwd:String,account:String) = userApi.modifyPassword(mapOf(
            "oldpass" to oldPwd,
            "newpass" to newPwd,
            "account" to account
    ))
    /**
     * 注册请求
     */
    fun register(phone:String,pwd:String,code:String) =
        simpleApi.register(mapOf(
                    "account" to phone,
                    "password" to pwd,
                    "messageCode" to code
            ))
    /**
     * 密码登录
     */
    fun login(phone:String,pwd:String)  =
        simpleApi.login(phone, pwd)

    /**
     * 短信登录
     */
    fun smsLogin(phone:String,sms:String)  =
        simpleApi.loginSms(phone, sms)

    /**
     * 获取短信验证码
     */
    fun getSIMcode(phone:String)  =
        simpleApi.getSIMcode(phone)
    /**
     * 上传图片
     */
    fun uploadFile(uid:String,uri:String) = userApi.uploadFile(getTextRequestBody(uid), getMultipartBody(uri))

    private fun getTextRequestBody(text:String): RequestBody {
        // Wraps the union id as a plain text part, sent as the union_id field of uploadFile.
        return RequestBody.create(MediaType.parse("multipart/form-data"),text)
    }
    /**
     * Treats the uri string as a filesystem path. OkHttp reads the file only when the request body
     * is written, so a missing file makes the request fail when it is sent, not here.
     */
    private fun getMultipartBody(uri:String): MultipartBody.Part {
        val file = File(uri)
        // Labels the content image/jpeg whatever the file's real format is.
        val requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file)
        // The part is named file and carries the file's own name as its filename.
        return MultipartBody.Part.createFormData("file",file.name,requestFile)

    }
    /**
     * 需要UUID的接口
     */
    interface UserApi {
        @FormUrlEncoded
        @POST("getUnionId.php")
        fun getUid(@Field("token") token: String): Observable<TokenResult>

        /**
         * Same endpoint as SimpleApi.modifyPassword. updatePassword sends oldpass, newpass and
         * account, while modifyPassword sends account, newpass and messageCode, and the two
         * replies are parsed into different result types.
         */
        @FormUrlEncoded
        @POST("modifyPassword.php")
        fun modifyPassword(@FieldMap map: Map<String,String>): Observable<MotifiyPwdResult>

        @Multipart
        @POST("up_user_pic.php")
        fun uploadFile(@Part("union_id") uid:RequestBody,@Part data:MultipartBody.Part) :Observable<PicResult>
    }
    /*
    * 不需要UUID的接口
    * */
    @NoUuid
    interface SimpleApi {
        @FormUrlEncoded
        @POST("modifyPassword.php")
        fun modifyPassword(@FieldMap map: Map<String,String>): Observable<LoginResult>

        @FormUrlEncoded
        @POST("register.php")
        fun register(@FieldMap map: Map<String,String>): Observable<RegistResult>

        @FormUrlEncoded
        @POST("login.php")
        fun login(@Field("account") phone:String,@Field("password") pwd:String): Observable<LoginResult>

        @FormUrlEncoded
        @POST("login_by_sms.php")
        fun loginSms(@Field("account") phone:String,@Field("messageCode") sms:String): Observable<LoginResult>

        /**
         * No dedicated result type is declared for this reply.
         */
        @FormUrlEncoded
        @POST("sendMessageCode.php")
        fun getSIMcode(@Field("account") phone:String): Observable<Any>
    }

}
