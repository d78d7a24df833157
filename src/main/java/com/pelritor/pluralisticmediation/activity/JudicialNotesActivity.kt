/*
 * Shows and edits one record fetched by the id passed in the launching intent. initComponent reads
 * the extras and wires the buttons, then initData fetches the record and setView fills the form.
 * setView also shows each of the two litigants' signing state, and either a status button or the
 * commit buttons depending on the record status. The send and commit buttons both go through
 * doSave, which posts the fields back and closes the screen on a 200 response.
 */
package com.pelritor.pluralisticmediation.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.pelritor.pluralisticmediation.R
import com.pelritor.pluralisticmediation.activity.base.BaseActivity
import com.pelritor.pluralisticmediation.http.http.HttpUtils
import com.pelritor.pluralisticmediation.model.JudicialNotesDetail
import com.zhy.autolayout.AutoLinearLayout
import com.zhy.autolayout.AutoRelativeLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class JudicialNotesActivity: BaseActivity() {

    /**
     * Read from the intent in initComponent before initData runs, because both initData and doSave
     * send it to the server.
     */
    private lateinit var id:String
    private lateinit var state:String

    override fun initComponent() {
        id = intent.getStringExtra("id")
        state = intent.getStringExtra("state")
        findViewById<ImageView>(R.id.backImageView).setOnClickListener { finish() }

        findViewById<AutoRelativeLayout>(R.id.answerLayout).setOnClickListener { addAnswer() }
        // Send passes "1" and commit passes "0". doSave uses this flag both as the request's state
        // argument and to pick the success toast.
        findViewById<Button>(R.id.sendBtn).setOnClickListener { doSave("1") }
        findViewById<Button>(R.id.commitBtn).setOnClickListener { doSave("0") }

        initData()
    }

    @SuppressLint("CheckResult")
    private fun doSave(state:String){
        val judicialDateNo = findViewById<EditText>(R.id.etJudicialDateNo).text.toString()

        val judicialNo = findViewById<EditText>(R.id.etJudicialNo).text.toString()

        val caseReason = findViewById<EditText>(R.id.caseCause).text.toString()

        val address = findViewById<EditText>(R.id.addressEditText).text.toString()

        val caseDescription = findViewById<EditText>(R.id.recordEditText).text.toString()

        val time = findViewById<TextView>(R.id.timeTextView).text.toString()

        // Only the first number field is checked, so every other field may be sent empty.
        if(judicialDateNo.isEmpty()){
            toast("请填写编号")
            return
        }

        // The request runs on the io scheduler and its result is handled on the main thread, so
        // toast and finish touch the UI from the right thread.
        HttpUtils.api.judicialSave(
            id,
            judicialDateNo,
            judicialNo,
            time,
            caseDescription,
            state
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
            // Any other code is ignored: the screen stays open with no message. Only errors raised
            // by the stream reach the second consumer.
            if(it.code == 200){
                if(state == "1") toast("发送成功") else toast("保存成功")
                finish()
            }
        }, Consumer { toast("网络异常") })

    }

    @SuppressLint("CheckResult")
    private fun initData() {
        HttpUtils.api.judicialDetail(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
            // A non-200 response leaves the form as laid out, unfilled.
            if(it.code == 200) setView(it.data)
        }, Consumer { toast("网络异常") })
    }

    @SuppressLint("SetTextI18n")
    private fun setView(data: JudicialNotesDetail.DataBean?) {
        findViewById<EditText>(R.id.etJudicialDateNo).setText(data?.contract_prefix)
        findViewById<EditText>(R.id.etJudicialNo).setText(data?.contract_serial_no)
        findViewById<EditText>(R.id.caseCause).setText(data?.title)
        findViewById<TextView>(R.id.timeTextView).text = data?.record_at
        findViewById<EditText>(R.id.addressEditText).setText(data?.address)
        findViewById<TextView>(R.id.trior).text = data?.trior_name
        findViewById<EditText>(R.id.recordEditText).setText(data?.content)
        val litigant_list = data?.litigant_list

        // getOrNull keeps a short list from crashing. With a one-entry list, the second label
        // becomes "null" plus the unsigned marker, because a template prints null as text. Only
        // is_sign equal to "1" counts as signed.
        if(litigant_list?.getOrNull(0)?.is_sign == "1") findViewById<TextView>(R.id.dangshiren1).text = "${litigant_list[0]?.realname}(已签署)" else findViewById<TextView>(R.id.dangshiren1).text = "${litigant_list?.getOrNull(0)?.realname}(未签署)"
        if(litigant_list?.getOrNull(1)?.is_sign == "1") findViewById<TextView>(R.id.dangshiren2).text = "${litigant_list[1]?.realname}(已签署)" else findViewById<TextView>(R.id.dangshiren2).text = "${litigant_list?.getOrNull(1)?.realname}(未签署)"

        // Statuses "1" and "2" show the status button and hide the commit layout while keeping its
        // space. Any other value, null included, removes the button and shows the commit buttons.
        when (data?.status) {
            "1" -> {
                findViewById<Button>(R.id.stateBtn).visibility = View.VISIBLE
                findViewById<AutoLinearLayout>(R.id.commitLayout).visibility = View.INVISIBLE
                findViewById<Button>(R.id.stateBtn).text = "等待当事人签署"
            }
            "2" -> {
                findViewById<Button>(R.id.stateBtn).visibility = View.VISIBLE
                findViewById<AutoLinearLayout>(R.id.commitLayout).visibility = View.INVISIBLE
                findViewById<Button>(R.id.stateBtn).text = "当事人已全部签署"
            }
            else -> {
                findViewById<Button>(R.id.stateBtn).visibility = View.GONE
                findViewById<AutoLinearLayout>(R.id.commitLayout).visibility = View.VISIBLE
            }
        }
    }

    private fun addAnswer(){
        val mEditText = findViewById<EditText>(R.id.recordEditText)
        // selectionStart is -1 when the field has no cursor.
        val cursorPosition = mEditText.selectionStart  //1、获得光标所在的位置
        val editable = findViewById<EditText>(R.id.recordEditText).editableText
        // Only a cursor strictly inside the text inserts at that spot. For text "abc", a cursor at
        // 3 (equal to the length) or at -1 appends the three lines instead.
        if (cursorPosition >= 0 && cursorPosition < editable.length) editable.insert(cursorPosition, "\n审:\n申请人1\n申请人2") else {
            editable.append("\n审:")
            editable.append("\n申请人1:")
            editable.append("\n申请人2:")
        }
    }

    override fun getTintColor() = Color.parseColor("#004f99")

    /**
     * This layout must contain every view id looked up in this class.
     */
    override fun getContentView() = R.layout.activity_judicial_notes

}
