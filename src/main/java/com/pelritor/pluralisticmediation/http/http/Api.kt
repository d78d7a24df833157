/*
 * Declares the server endpoints as a Retrofit interface, which HttpUtils turns into a live client
 * whose calls return RxJava Observables parsed from JSON by Gson. GET methods send their arguments
 * as query parameters, while POST methods marked FormUrlEncoded send them as form fields. Paths
 * come from UrlConstance and are resolved against its BaseUrl. A call reaches the network only
 * when its Observable is subscribed.
 */
package com.pelritor.pluralisticmediation.http.http

import com.pelritor.pluralisticmediation.model.BannerList
import com.pelritor.pluralisticmediation.model.BaseBean
import com.pelritor.pluralisticmediation.model.ChesuDeatail
import com.pelritor.pluralisticmediation.model.ChesuSign
import com.pelritor.pluralisticmediation.model.CosultList
import com.pelritor.pluralisticmediation.model.HistoryList
import com.pelritor.pluralisticmediation.model.ImToken
import com.pelritor.pluralisticmediation.model.JudicialNotesDetail
import com.pelritor.pluralisticmediation.model.LiveSign
import com.pelritor.pluralisticmediation.model.NewsList
import com.pelritor.pluralisticmediation.model.mediationList
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Query parameters follow declaration order; for example, newsList("7", 1, 10) requests
 * /api/news/list?mediator_id=7&page=1&limit=10.
 */
interface Api {

    /**
     * 新闻列表
     */
    @GET(UrlConstance.newsList)
    fun newsList(@Query("mediator_id") mediator_id:String,
                  @Query("page") page:Int,
                  @Query("limit") limit:Int): Observable<NewsList>
    /**
     * 法律咨询列表
     */
    @GET(UrlConstance.consultList)
    fun consultList(@Query("page") page:Int,
                    @Query("limit") limit:Int): Observable<CosultList>
    /**
     * 调解公告列表
     */
    @GET(UrlConstance.medaitionList)
    fun medaitionList(@Query("page") page:Int,
                  @Query("limit") limit:Int): Observable<mediationList>

    /**
     * Http.readMsg wraps this call with the io and main-thread schedulers; the id is posted in the
     * form body.
     */
    @FormUrlEncoded
    @POST(UrlConstance.readMsg)
    fun readMsg(@Field("id") id:Int):Observable<BaseBean>

    @GET(UrlConstance.bannerList)
    fun bannerList(): Observable<BannerList>

    @GET(UrlConstance.chesuDetail)
    fun chesuDetail(@Query("case_id") case_id: String):Observable<ChesuDeatail>

    /**
     * All three chesu endpoints take case_id; detail sends it as a query parameter, while sign and
     * read post it as a form field.
     */
    @FormUrlEncoded
    @POST(UrlConstance.chesuSign)
    fun chesuSign(@Field("case_id")case_id: String):Observable<ChesuSign>

    @FormUrlEncoded
    @POST(UrlConstance.chesuRead)
    fun chesuRead(@Field("case_id") case_id: String):Observable<BaseBean>

    @GET(UrlConstance.judicialDetail)
    fun judicialDetail(@Query("case_id") case_id: String): Observable<JudicialNotesDetail>

    @FormUrlEncoded
    @POST(UrlConstance.judicialRead)
    fun judicialRead(@Field("case_id") case_id:String):Observable<BaseBean>

    /**
     * Each of the six strings is posted unchanged under its annotated field name; Retrofit does no
     * date formatting.
     */
    @FormUrlEncoded
    @POST(UrlConstance.judicialSave)
    fun judicialSave(@Field("case_id") case_id:String,
                     @Field("contract_date") contract_date:String,
                     @Field("contract_serial_no") contract_serial_no:String,
                     @Field("record_at") record_at:String,
                     @Field("content") content:String,
                     @Field("status") status:String): Observable<BaseBean>

    /**
     * 已经阅读过消息
     */
    @FormUrlEncoded
    @POST(UrlConstance.readImMsg)
    fun readImMsg(@Field("room_id") room_id: String,@Field("last_id") last_id:String):Observable<BaseBean>

    /**
     * A refusal carries a remark along with case_id, whereas agreeJudicial and judicialApplay post
     * case_id alone.
     */
    @FormUrlEncoded
    @POST(UrlConstance.refuseJudicial)
    fun refuseJudicial(@Field("case_id") case_id: String,@Field("remark") remark: String):Observable<BaseBean>

    @FormUrlEncoded
    @POST(UrlConstance.agreeJudicial)
    fun agreeJudicial(@Field("case_id") case_id: String):Observable<BaseBean>

    @FormUrlEncoded
    @POST(UrlConstance.judicialApplay)
    fun judicialApplay(@Field("case_id") case_id: String):Observable<BaseBean>

    /**
     * Both IM lookups are GETs keyed by a single id string; the replies are parsed as LiveSign and
     * ImToken.
     */
    @GET(UrlConstance.liveSign)
    fun liveSign(@Query("user_id") user_id: String):Observable<LiveSign>

    @GET(UrlConstance.getToken)
    fun getToken(@Query("member_id") member_id:String):Observable<ImToken>

    /**
     * start_at and end_at are sent as raw query strings with room_id to fetch that room's messages
     * for the range.
     */
    @GET(UrlConstance.getHisory)
    fun getHistory(@Query("room_id") room_id: String,
                   @Query("start_at") start_at: String,
                   @Query("end_at") end_at: String):Observable<HistoryList>
}
