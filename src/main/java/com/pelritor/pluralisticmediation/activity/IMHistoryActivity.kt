/*
 * Lets the user pick a start and end time, fetch the chat history of one room within that range,
 * and show it in a list. It can also pass that history on to a record-adding screen. initComponent
 * reads the intent extras and wires up the views. doSeach replaces the shared data list, and
 * doAddRecord later forwards that list. Adding therefore only proceeds after a search has returned
 * a non-empty list.
 */
package com.pelritor.pluralisticmediation.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.pelritor.pluralisticmediation.R
import com.pelritor.pluralisticmediation.activity.base.BaseActivity
import com.pelritor.pluralisticmediation.activity.mine.AddRecordActivity
import com.pelritor.pluralisticmediation.adapter.HistoryAdapter
import com.pelritor.pluralisticmediation.http.http.HttpUtils
import com.pelritor.pluralisticmediation.model.Imhistory
import com.pelritor.pluralisticmediation.view.timepicker.TimePickerShow
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_imhistory.*
import java.io.Serializable

class IMHistoryActivity : BaseActivity() {

    private var roomId: String? = null
    private var caseid: String? = null
    private var tag: String? = null
    /**
     * Starts empty and is replaced only by a successful search; doAddRecord refuses to continue
     * while it is empty.
     */
    private var data: List<Imhistory> = ArrayList()
    private lateinit var adapter: HistoryAdapter

    override fun getContentView(): Int {
        return R.layout.activity_imhistory
    }

    override fun getTintColor(): Int {
        return Color.parseColor("#004f99")
    }

    override fun initComponent() {
        backImageView.setOnClickListener { finish() }
        roomId = intent.getStringExtra("roomId")
        caseid = intent.getStringExtra("caseId")
        tag = intent.getStringExtra("tag")
        // The add button shows only when the "tag" extra equals "add"; a missing extra (null)
        // hides it.
        if (tag == "add") {
            addRecord.visibility = View.VISIBLE
        } else {
            addRecord.visibility = View.GONE
        }
        addRecord.setOnClickListener {
            doAddRecord()
        }
        startTime.setOnClickListener {
            TimePickerShow(this).timePickerAlertDialog1(startTime)
        }
        endTime.setOnClickListener {
            TimePickerShow(this).timePickerAlertDialog1(endTime)
        }
        seach.setOnClickListener { doSeach() }
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = HistoryAdapter()
        // Inflated with no parent; the adapter shows this view whenever the list holds no history.
        val emptyView = layoutInflater.inflate(R.layout.empty_view, null)
        adapter.setEmptyView(emptyView)
        recyclerView.adapter = adapter

    }

    private fun doAddRecord() {
        if (data.isNotEmpty()) {
            // Passes the list from the last search as a Serializable extra, along with the case id
            // and the tag.
            startActivity(Intent(this, AddRecordActivity::class.java).putExtra("data", data as Serializable).putExtra("caseId", caseid).putExtra("tag", tag))
        } else {
            toast("请先选择聊天记录")
        }

    }

    @SuppressLint("CheckResult")
    private fun doSeach() {
        val start = startTime.text.toString()
        val end = endTime.text.toString()
        // Both pickers must have filled their fields first; the raw field text is sent as the time
        // bounds.
        if (start.isEmpty()) {
            toast("请选择开始时间")
            return
        }
        if (end.isEmpty()) {
            toast("请选择结束时间")
            return
        }
        // With no "roomId" extra, a search silently does nothing.
        roomId?.let {
            HttpUtils.api
                    .getHistory(it, start, end)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ list ->
                        if (list.code == 200) {
                            // A reply whose code isn't 200 leaves the previous data and list
                            // unchanged; a request error only shows a toast.
                            data = list.data
                            adapter.setNewData(data)
                        }
                    }, { toast("网络异常") })
        }

    }
}
