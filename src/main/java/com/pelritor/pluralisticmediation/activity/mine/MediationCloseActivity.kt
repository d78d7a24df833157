/*
 * Shows one mediation case, fetched by the "id" extra. initComponent wires the back button and
 * calls initData, which sends a GET through HttpTask with the id as its only parameter. The
 * callback reads "code" and "message" from the JSON reply. On "200" it fills the detail TextViews,
 * on "401" it hands off to LoginFailure, and on any other code it toasts the message. A result
 * code of -1 shows a network-error toast instead.
 */
package com.pelritor.pluralisticmediation.activity.mine

import android.graphics.Color
import com.pelritor.pluralisticmediation.contants.ResourceConstants
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.pelritor.pluralisticmediation.R
import com.pelritor.pluralisticmediation.activity.base.BaseActivity
import com.pelritor.pluralisticmediation.model.CaseList
import com.pelritor.pluralisticmediation.task.HttpTask
import com.pelritor.pluralisticmediation.task.HttpTaskCallBack
import com.pelritor.pluralisticmediation.task.model.BaseResult
import com.pelritor.pluralisticmediation.task.model.HttpResult
import com.pelritor.pluralisticmediation.task.util.LoginFailure

import kotlinx.android.synthetic.main.activity_mediation_close.*

import org.json.JSONException
import org.json.JSONObject

class MediationCloseActivity : BaseActivity() {
    override fun initComponent() {
        backImageView.setOnClickListener{
            finish()
        }
        initData()
    }

    private fun initData() {
       var id = intent.getStringExtra("id")
        val task = HttpTask(this@MediationCloseActivity)
        task.addParam("id",id)
        task.execute(ResourceConstants.API_CASE_DETAIL_URL,"GET",object : HttpTaskCallBack{
            override fun callBack(result: HttpResult) {
                var errcode = "";
                var errMsg = ""
                // A code of -1 from HttpResult marks a request that produced no usable reply, so
                // the body is not parsed.
                if (result.code != -1) {
                    try {
                        // If the body is not JSON or has no "code", errcode stays "" and the flow
                        // falls to the toast branch, possibly with an empty message.
                        val jsonObj = JSONObject(result.result)
                        errcode = jsonObj.getString("code")
                        // "message" is read in its own try, so a reply without it still keeps the
                        // code already read.
                        try {
                            errMsg = jsonObj.getString("message")
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    if (errcode == "200") {
                        // Parses the whole body again with fastjson; the anonymous TypeReference
                        // keeps the generic BaseResult<CaseList> type. This local result hides the
                        // callback parameter.
                        var result = JSON.parseObject(result.result, object : TypeReference<BaseResult<CaseList>>(){})
                        var data = result.data
                        // With data null, every ?. read gives null and the TextViews are set to
                        // empty text.
                        tiaojietype.text = data?.category_name
                        jiufentype.text = data?.dispute_name
                        des.text = data?.summary
                        shensushixiang.text = data?.content
                        shensuTime.text = data?.created_at
                        tiaojiejindu.text = data?.status_name
                        tiaojieyuan.text = data?.mediator_name
                    } else if (errcode == "401") {
                        LoginFailure.loginFailure(this@MediationCloseActivity)
                    } else {
                        Toast.makeText(this@MediationCloseActivity, errMsg, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this@MediationCloseActivity, "网络异常", Toast.LENGTH_SHORT).show()
                }
            }

        })

    }

    override fun getTintColor(): Int {
        return Color.parseColor("#004f99")
    }

    override fun getContentView(): Int {
        return R.layout.activity_mediation_close
    }
}
