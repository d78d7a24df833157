/*
 * Holds the server base URL, read from the mediation.server system property with a fallback,
 * together with the endpoint paths used by Api.
 */
package com.pelritor.pluralisticmediation.http.http

object UrlConstance {
    @JvmField val BaseUrl: String = System.getProperty("mediation.server", "https://api.mediation.example")

    const val ACCOUNTTYPE:Int=0
    const val APPID:Int=0
    /**
     * The paths are const because Retrofit annotations in Api need compile-time constants; their
     * leading slash resolves them from the host root.
     */
    const val newsList="/api/news/list"
    const val consultList="/api/consult/list"
    const val medaitionList="/api/notice/list"
    const val readMsg="/api/notice/read"
    const val bannerList="/api/banner/list"
    const val chesuDetail="/api/case/chesu/detail"
    const val chesuSign="/api/case/chesu/sign"
    const val chesuRead="/api/case/chesu/read"
    const val judicialDetail="/api/case/judicial_confirmation/detail"
    const val judicialRead="/api/case/judicial_confirmation/read"
    const val judicialSave="/api/case/judicial_confirmation/save"
    const val readImMsg="/api/consult/read_msg"
    const val refuseJudicial="/api/case/judicial_confirmation/audit_failed"
    const val agreeJudicial="/api/case/judicial_confirmation/wait"
    const val judicialApplay="/api/case/judicial_confirmation/apply"
    /**
     * Unlike the paths, this is a complete URL built from the same system property.
     */
    @JvmField val ai=System.getProperty("mediation.server", "http://api.mediation.example") + "/api/h5/robot/category"
    const val liveSign="/api/im/live/user_sig"
    const val getToken="/api/im/token"
    const val getHisory="/api/im/text_msg_list"
}
