/*
 * Collects the server endpoints the app calls as static strings, each the shared base address
 * joined to a fixed path. Because the base comes from a system property, none of these are
 * compile-time constants. They are computed once, when the class is first used, so the property
 * must be set before any of them is read, and later changes to it are ignored. The base is
 * declared first because the other fields refer to it by simple name, which Java allows only after
 * the declaration.
 */
package com.pelritor.pluralisticmediation.contants;

public class ResourceConstants
{
    /**
     * Every endpoint below is built by appending a path to this base, so changing it moves all of
     * them at once; the paths start with a slash, so the base must not end with one. The system
     * property "mediation.server" overrides it.
     */
    public static final String SERVER_URL_BASE = System.getProperty("mediation.server", "https://api.mediation-service.example");
    /**
     * Resolves to the base followed by "/api/im/live/user_sig" when the class loads.
     */
    public static final String API_LIVE_SIGN = SERVER_URL_BASE + "/api/im/live/user_sig";
    public static final String API_DOWNLOAD_LAW = SERVER_URL_BASE + "/api/news/download";
    public static final String API_CASE_CATEGORY_LIST_URL = SERVER_URL_BASE + "/api/case/category/list";
    /**
     * Detail, save and agree share the /api/case/agreement prefix and differ only in the final
     * segment, so a change to that prefix on the server means editing these three fields together.
     */
    public static final String API_CASE_AGREEMENT_URL = SERVER_URL_BASE + "/api/case/agreement/detail";
    public static final String API_CASE_AGREEMENT_SAVE_URL = SERVER_URL_BASE + "/api/case/agreement/save";
    public static final String API_CASE_AGREEMENT_AGREE_URL = SERVER_URL_BASE + "/api/case/agreement/agree";
    /**
     * Several case list paths (audit, distribute, person, record) differ from this one only by the
     * segment before /list, so check the full path before reusing a field.
     */
    public static final String API_CASE_LIST_URL = SERVER_URL_BASE + "/api/case/list";
    public static final String API_CASE_ADD_URL = SERVER_URL_BASE + "/api/case/add";
    /* 用户信息更换 */
    public static final String API_USER_PROFILE_URL = SERVER_URL_BASE + "/api/user/profile";
    /* 退出登录 */
    public static final String API_USER_LOGOUT_URL = SERVER_URL_BASE + "/api/user/logout";

    /**
     * Cancel sits directly under /api/case, as add, detail, accept, back and close do further
     * down, rather than under a sub-section.
     */
    public static final String API_CASE_CANCEL_URL = SERVER_URL_BASE + "/api/case/cancel";
    /* 登录 */
    public static final String API_USER_LOGIN_URL = SERVER_URL_BASE + "/api/user/login";
    /* 验证码 */
    public static final String API_SMS_CODE_URL = SERVER_URL_BASE + "/api/sms_code/send";
    /* 访客登录 */
    public static final String API_VISITOR_LOGIN_URL = SERVER_URL_BASE + "/api/user/visitor_login";
    /* 用户注册 */
    public static final String API_USER_REGISTER_URL = SERVER_URL_BASE + "/api/user/register";
    /* 实名认证 */
    public static final String API_USER_CERTIFICATION_URL = SERVER_URL_BASE + "/api/user/certification";
    /* 人脸比对 */
    public static final String API_LINKFACE_VERIFYFACE_URL = SERVER_URL_BASE + "/api/linkface/verify_face_app";
    /* 获取用户签名 */
    public static final String API_IM_USER_SIG_URL = SERVER_URL_BASE + "/api/im/user_sig";
    /* 上传文件 */
    public static final String API_UP_IMAGEVIEW_URL = SERVER_URL_BASE + "/api/file";
    /* 资讯列表 */
    public static final String API_NEWS_LIST_URL = SERVER_URL_BASE + "/api/news/list";
    /* 资讯详情 */
    public static final String API_NEWS_DETAIL_URL = SERVER_URL_BASE + "/api/news/detail";
    /* 新闻点赞 */
    public static final String API_NEWS_LIKE_URL = SERVER_URL_BASE + "/api/news/like";
    /* 发表评论 */
    public static final String API_NEWS_COMMENT_SAVE_URL = SERVER_URL_BASE + "/api/news/comment/save";
    /* 评论列表 */
    public static final String API_NEWS_COMMENT_LIST_URL = SERVER_URL_BASE + "/api/news/comment/list";
    /**
     * Mediator list and detail share /api/member/mediator. The judge list further down also lives
     * under /api/member, but in a court branch.
     */
    public static final String API_MEMBER_MEDIATOR_LIST_URL = SERVER_URL_BASE + "/api/member/mediator/list";
    public static final String API_MEMBER_MEDIATOR_DETAIL_URL = SERVER_URL_BASE + "/api/member/mediator/detail";

    /**
     * Differs from the organ list on the next field only by plist against list, so make sure a
     * caller uses the one it needs before swapping them.
     */
    public static final String API_ORGAN_PLIST_URL = SERVER_URL_BASE + "/api/organ/plist";

    public static final String API_ORGAN_LIST_URL = SERVER_URL_BASE + "/api/organ/list";
    public static final String API_ORGAN_DETAIL_URL = SERVER_URL_BASE + "/api/organ/detail";

    /* 法院 */
    public static final String API_COURT_LIST_URL = SERVER_URL_BASE + "/api/court/list";
    /* 法官 */
    public static final String API_JUDGE_LIST_URL = SERVER_URL_BASE + "/api/member/court/list";

    /* 字段数据接口 */
    public static final String API_PARAMETER_ITEM_URL = SERVER_URL_BASE + "/api/parameter/item";

    /* 地区数据接口 */
    public static final String API_REGION_PLIST_URL = SERVER_URL_BASE + "/api/region/plist";
    /* 新闻评论点赞接口 */
    public static final String API_NEWS_COMMRNT_URL = SERVER_URL_BASE + "/api/news/comment/like";
    /* 重置密码接口 */
    public static final String API_USER_PASSWORD_RESET_URL = SERVER_URL_BASE + "/api/user/password_reset";
    /* 修改密码接口 */
    public static final String API_USER_PASSWORD_URL = SERVER_URL_BASE + "/api/user/password";
    /* 新闻资讯轮播列表 */
    public static final String API_NEWS_BANNER_URL = SERVER_URL_BASE + "/api/news/banner/list";
    /* 案件添加审核机构 */
    public static final String API_CASE_AUDIT_ORGAN_URL = SERVER_URL_BASE + "/api/case/audit/organ";
    /* 案件列表审核调解 */
    public static final String API_CASE_AUDIT_LIST_URL = SERVER_URL_BASE + "/api/case/audit/list";
    /* 案件审核不通过 */
    public static final String API_CASE_AUDIT_FAILED_URL = SERVER_URL_BASE + "/api/case/audit/failed";
    /* 案件分配调解员 */
    public static final String API_CASE_DISTRIBUTE_MEDIATOR_URL = SERVER_URL_BASE + "/api/case/distribute/mediator";

    /**
     * Shares the /api/case/distribute prefix with the mediator assignment path above and the back
     * path near the end.
     */
    public static final String API_CASE_DISTRIBUTE_LIST_URL = SERVER_URL_BASE + "/api/case/distribute/list";
    /* 新闻资讯轮播列表 */
    public static final String API_NEWS_BANNER_LIST_URL = SERVER_URL_BASE + "/api/news/banner/list";
    /* 消息列表 */
    public static final String API_IM_MSG_LIST_URL = SERVER_URL_BASE + "/api/im/msg_list";
    /* 私聊房间号 */
    public static final String API_IM_PRIVATE_CHAT_URL = SERVER_URL_BASE + "/api/im/private_chat/room_id";
    /* 私聊房间号 */
    public static final String API_IM_PRIVATE_CHAT_ROOM_ID_URL = SERVER_URL_BASE + "/api/im/private_chat/room_id";
    /* 私聊成员列表 */
    public static final String API_IM_PRIVATE_CHAT_MEMBER_LIST_URL = SERVER_URL_BASE + "/api/im/private_chat/member_list";
    /* 消息已读 */
    public static final String API_IM_READ_MSG_URL = SERVER_URL_BASE + "/api/im/read_msg";

    /**
     * The path ends in save_msg_log rather than in a send segment, so search by the path text when
     * matching this field to server requests.
     */
    public static final String API_IM_SEND_MSG_URL = SERVER_URL_BASE + "/api/im/save_msg_log";
    public static final String API_DOWNLOAD_AUTH_TEMPLATE_URL = SERVER_URL_BASE + "/api/case/download_auth_template";
    /**
     * Add, list, audit, delete, perfect and detail for case persons share /api/case/person. The
     * call path under the same prefix is declared a few fields later, after the record paths.
     */
    public static final String API_CASE_PERSON_ADD_URL = SERVER_URL_BASE + "/api/case/person/add";
    public static final String API_CASE_PERSON_LIST_URL = SERVER_URL_BASE + "/api/case/person/list";
    public static final String API_CASE_PERSON_AUDIT_URL = SERVER_URL_BASE + "/api/case/person/audit";
    public static final String API_CASE_PERSON_DELETE_URL = SERVER_URL_BASE + "/api/case/person/delete";
    public static final String API_CASE_PERSON_PERFECT_URL = SERVER_URL_BASE + "/api/case/person/perfect";
    public static final String API_CASE_PERSON_DETAIL_URL = SERVER_URL_BASE + "/api/case/person/detail";
    public static final String API_CASE_START_SIGN_URL = SERVER_URL_BASE + "/api/case/start_sign";
    public static final String API_CASE_MEDIATOR_SIGN_URL = SERVER_URL_BASE + "/api/case/mediator_sign";
    public static final String API_CASE_DETAIL_URL = SERVER_URL_BASE + "/api/case/detail";
    public static final String API_CASE_BACK_URL = SERVER_URL_BASE +"/api/case/back";
    public static final String API_CASE_ACCEPT_URL = SERVER_URL_BASE + "/api/case/accept";
    /**
     * Record list, save, person and detail share the /api/case/record prefix.
     */
    public static final String API_CASE_RECORD_LIST_URL = SERVER_URL_BASE + "/api/case/record/list";
    public static final String API_CASE_RECORD_SAVE_URL = SERVER_URL_BASE + "/api/case/record/save";
    public static final String API_CASE_RECORD_PERSON_URL = SERVER_URL_BASE + "/api/case/record/person";
    public static final String API_CASE_RECORD_DETAIL_URL = SERVER_URL_BASE + "/api/case/record/detail";
    public static final String API_CASE_PERSON_CALL_URL = SERVER_URL_BASE + "/api/case/person/call";
    /**
     * Lacks the API_ prefix and _URL suffix that the other endpoint fields use, so a search for
     * that naming pattern will not find it. Its value follows the same base-plus-path rule.
     */
    public static final String CHESUDOWNLOAD = SERVER_URL_BASE + "/api/case/chesu/download";
    public static final String API_CASE_DISTRIBUTE_BACK_URL = SERVER_URL_BASE +"/api/case/distribute/back";
    /**
     * New endpoints can be added after this one. Build them from the base in the same way so that
     * they follow the mediation.server override.
     */
    public static final String API_CASE_CLOSE_URL = SERVER_URL_BASE + "/api/case/close";

}
