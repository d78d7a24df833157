package com.pelritor.pluralisticmediation.model;

import java.util.List;

/**
 * A case as the case list and detail calls return it.
 */
public class CaseList {

    private String id;
    private String status;
    private String tag_id;
    private String tag_name;
    private String node_id;
    private String node_name;
    private String status_name;
    private String case_no;
    private String category_name;
    private String dispute_name;
    private String content;
    private String summary;
    private String created_at;
    private String mediate_at;
    private String member_name;
    private String mediator_name;
    private String organ_id;
    private String organ_name;
    private String intention_organ_name;
    private String intention_mediator_name;
    private String view_url;
    private String sign_url;
    private String case_agreement_status;
    private String judicial_confirmation;
    private String room_id;
    private String video_room_id;
    private String is_forbid;
    private List<Defendant> defendant;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTag_id() {
        return tag_id;
    }

    public void setTag_id(String tag_id) {
        this.tag_id = tag_id;
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    public String getNode_id() {
        return node_id;
    }

    public void setNode_id(String node_id) {
        this.node_id = node_id;
    }

    public String getNode_name() {
        return node_name;
    }

    public void setNode_name(String node_name) {
        this.node_name = node_name;
    }

    public String getStatus_name() {
        return status_name;
    }

    public void setStatus_name(String status_name) {
        this.status_name = status_name;
    }

    public String getCase_no() {
        return case_no;
    }

    public void setCase_no(String case_no) {
        this.case_no = case_no;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getDispute_name() {
        return dispute_name;
    }

    public void setDispute_name(String dispute_name) {
        this.dispute_name = dispute_name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getMediate_at() {
        return mediate_at;
    }

    public void setMediate_at(String mediate_at) {
        this.mediate_at = mediate_at;
    }

    public String getMember_name() {
        return member_name;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public String getMediator_name() {
        return mediator_name;
    }

    public void setMediator_name(String mediator_name) {
        this.mediator_name = mediator_name;
    }

    public String getOrgan_id() {
        return organ_id;
    }

    public void setOrgan_id(String organ_id) {
        this.organ_id = organ_id;
    }

    public String getOrgan_name() {
        return organ_name;
    }

    public void setOrgan_name(String organ_name) {
        this.organ_name = organ_name;
    }

    public String getIntention_organ_name() {
        return intention_organ_name;
    }

    public void setIntention_organ_name(String intention_organ_name) {
        this.intention_organ_name = intention_organ_name;
    }

    public String getIntention_mediator_name() {
        return intention_mediator_name;
    }

    public void setIntention_mediator_name(String intention_mediator_name) {
        this.intention_mediator_name = intention_mediator_name;
    }

    public String getView_url() {
        return view_url;
    }

    public void setView_url(String view_url) {
        this.view_url = view_url;
    }

    public String getSign_url() {
        return sign_url;
    }

    public void setSign_url(String sign_url) {
        this.sign_url = sign_url;
    }

    public String getCase_agreement_status() {
        return case_agreement_status;
    }

    public void setCase_agreement_status(String case_agreement_status) {
        this.case_agreement_status = case_agreement_status;
    }

    public String getJudicial_confirmation() {
        return judicial_confirmation;
    }

    public void setJudicial_confirmation(String judicial_confirmation) {
        this.judicial_confirmation = judicial_confirmation;
    }

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public String getVideo_room_id() {
        return video_room_id;
    }

    public void setVideo_room_id(String video_room_id) {
        this.video_room_id = video_room_id;
    }

    public String getIs_forbid() {
        return is_forbid;
    }

    public void setIs_forbid(String is_forbid) {
        this.is_forbid = is_forbid;
    }

    public List<Defendant> getDefendant() {
        return defendant;
    }

    public void setDefendant(List<Defendant> defendant) {
        this.defendant = defendant;
    }
}
