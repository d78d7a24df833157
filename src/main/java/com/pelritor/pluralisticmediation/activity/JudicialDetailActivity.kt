/*
 * Shows one judicial case, picked by the id passed in the intent, and lets the user agree to it or
 * refuse it. initComponent reads the intent extras, chooses which controls to show from the state
 * extra, wires the buttons and then calls initData, which fetches the case details through
 * HttpTask and fills the text views. Agreeing and refusing each send one request through
 * HttpUtils.api on the io scheduler and handle the reply on the main thread. The refuse dialog
 * stores its button and remark field in activity fields, so refuseCase gets its text from the most
 * recently built dialog.
 */
package com.pelritor.pluralisticmediation.activity

import android.annotation.SuppressLint
import com.pelritor.pluralisticmediation.contants.ResourceConstants
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.pelritor.pluralisticmediation.R
import com.pelritor.pluralisticmediation.activity.base.BaseActivity
import com.pelritor.pluralisticmediation.http.http.HttpUtils
import com.pelritor.pluralisticmediation.model.BaseBean
import com.pelritor.pluralisticmediation.model.CaseList
import com.pelritor.pluralisticmediation.task.HttpTask
import com.pelritor.pluralisticmediation.task.HttpTaskCallBack
import com.pelritor.pluralisticmediation.task.model.BaseResult
import com.pelritor.pluralisticmediation.task.model.HttpResult
import com.pelritor.pluralisticmediation.task.util.LoginFailure

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_judicial_detail.*

import org.json.JSONException
import org.json.JSONObject

class JudicialDetailActivity : BaseActivity() {
    private lateinit var state :String
    /**
     * Set in initComponent and sent by all three requests, so initComponent must run before
     * initData, agreeCase or refuseCase.
     */
    private lateinit var caseId :String

    override fun getTintColor(): Int
        = Color.parseColor("#004f99")

    override fun getContentView(): Int
        = R.layout.activity_judicial_detail

    override fun initComponent() {
        backImageView.setOnClickListener {
            finish()
        }
        caseId = intent.getStringExtra("id")
        // A missing state extra becomes an empty string, which takes the same path as an explicit
        // empty state below.
        state = intent.getStringExtra("state") ?: ""

        // An empty state shows commitBtn with its layout text and hides the agree and refuse
        // controls.
        if(TextUtils.isEmpty(state)){
            commitBtn.visibility = View.VISIBLE
            commitLayout.visibility = View.GONE
        }else{
            if(state == "apply"){
                // For "apply", INVISIBLE hides the button but keeps its space, while commitLayout
                // with the agree and refuse buttons appears.
                commitBtn.visibility = View.INVISIBLE
                commitLayout.visibility = View.VISIBLE
            }else{
                commitBtn.visibility = View.VISIBLE
                commitLayout.visibility = View.GONE

                // Each known state gets its own label. Any other state leaves the layout's default
                // text on the visible button.
                if(state == "wait"){
                    commitBtn.text = "审核通过等待司法确认"
                }else if(state == "sign" ){
                    commitBtn.text = "等待审判员发起发起签章"
                }else if(state == "signed" ){
                    commitBtn.text = "已签章"
                }else if(state == "service" ){
                    commitBtn.text = "已送达"
                }else if(state == "audit_failed" ){
                    commitBtn.text = "审核失败"
                }

            }
        }
        refuseBtn.setOnClickListener {
            // Each click builds a new MyDialog, which replaces negativeButton and etRemark with
            // that dialog's views.
            val dialog = MyDialog(this@JudicialDetailActivity)
            dialog.setOnNegativeListener(View.OnClickListener{
                val remark = etRemark.text.toString()
                // An empty remark only shows a toast and sends no request, so the user can type a
                // reason and press again.
                if(remark.isEmpty()){
                    toast("请输入拒绝理由")
                }else{
                    refuseCase(remark)
                }
            })
            dialog.show()
        }
        agreeBtn.setOnClickListener {
            agreeCase()
        }

        initData()
    }

    @SuppressLint("CheckResult")
    private fun agreeCase(){
        // The screen closes only when the server returns code 200; otherwise its message, or a
        // network error for a failed request, is shown and the screen stays open.
        HttpUtils.api.agreeJudicial(caseId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<BaseBean>{
            override fun accept(bean: BaseBean) {
                if(bean.code == 200){
                    toast("已同意")
                    finish()
                }else{
                    toast(bean.message)
                }
            }
        }, Consumer { toast("网络异常") })
    }

    @SuppressLint("CheckResult")
    fun refuseCase(remark: String){
        // Works like agreeCase but also sends the remark. The screen closes only on code 200.
        HttpUtils.api.refuseJudicial(caseId,remark).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<BaseBean>{
            override fun accept(bean: BaseBean) {
                if(bean.code == 200){
                    toast("已拒绝")
                    finish()
                }else{
                    toast(bean.message)
                }
            }
        }, Consumer { toast("网络异常") })
    }

    /**
     * Assigned only in MyDialog's init, so reading either field before the first dialog is built
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var negativeButton:Button
    private lateinit var etRemark: EditText

    /**
     * Declared inner so its init can assign the enclosing activity's negativeButton and etRemark.
     */
    inner class MyDialog(context: Context) : Dialog(context, R.style.mydialog) {
        init {
            setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_refuse_remark, null).also {
                negativeButton = it.findViewById(R.id.negativeButton)
                etRemark = it.findViewById(R.id.remark)
            })
        }
        fun setOnNegativeListener(listener: View.OnClickListener){
            negativeButton.setOnClickListener(listener)
        }
    }


    private fun initData(){
        val httpTask = HttpTask(this)

        httpTask.addParam("id", caseId)

        httpTask.execute(ResourceConstants.API_CASE_DETAIL_URL, "GET", object : HttpTaskCallBack {
            override fun callBack(result: HttpResult?) {
                // A code of -1 from HttpTask is handled as a network failure in the else branch.
                if (result?.code != -1){
                    var code : String
                    var message : String
                    // If the body can't be parsed, code and message both fall back to an empty
                    // string. That leads to the last else branch, which shows an empty toast. A
                    // missing message alone also gives an empty string.
                    try {
                        val jsonObject = JSONObject(result?.result)
                        code = jsonObject.getString("code")
                        try {
                            message = jsonObject.getString("message")
                        }catch (e: JSONException){
                            e.printStackTrace()
                            message = ""
                        }
                    }catch (e: JSONException){
                        code = ""
                        e.printStackTrace()
                        message = ""
                    }

                    if (code == "200") {
                        // The body is parsed a second time, now with fastjson, to get the typed
                        // CaseList that the org.json pass above does not produce.
                        val baseResult: BaseResult<CaseList> = JSON.parseObject(result?.result, object : TypeReference<BaseResult<CaseList>>() {

                        })
                        val caseList: CaseList? = baseResult.data

                        anjianlaiyuan.text = caseList?.organ_name
                        tiaojieleixing.text = caseList?.category_name
                        jiufenleixing.text = caseList?.dispute_name
                        dangshiren1.text = caseList?.mediator_name
                        val defendant = caseList?.defendant
                        // Each name is followed by the separator and the last character is then
                        // cut off. For example, names A and B give "A、B、", which becomes "A、B". An
                        // empty or null defendant list leaves the field empty.
                        val stringBuffer = StringBuffer()
                        var defendantNames = ""
                        if (defendant != null) {
                            if(defendant.size>0){
                                for (element in defendant){
                                    stringBuffer.append("${element.name}、");
                                }
                                if(stringBuffer.isNotEmpty()){
                                    defendantNames = stringBuffer.substring(0, stringBuffer.length -1)
                                }
                            } else defendantNames = ""
                        }
                        dangshiren2.text = defendantNames
                        jianyaoqingkuang.text = caseList?.summary
                        shenshushixiang.text = caseList?.content
                    } else if (code == "401") {
                        // A 401 code goes to LoginFailure instead of showing the server message.
                        LoginFailure.loginFailure(this@JudicialDetailActivity)
                    } else {
                        Toast.makeText(this@JudicialDetailActivity, message, Toast.LENGTH_SHORT).show()
                    }
                }else{
                    Toast.makeText(this@JudicialDetailActivity, "网络异常", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }
}
