/*
 * Shows a record's file as a paged PDF on this screen. initComponent wires the back button, reads
 * the "id" extra and starts a detail request, whose reply builds a RemotePDFViewPager for the
 * record's file_url, with this activity as its download listener. When the download finishes,
 * onSuccess builds a PDFPagerAdapter for the file, attaches it to the pager and puts the pager into
 * root_view. A failed download is only logged, and the adapter is closed in onDestroy.
 */
package com.pelritor.pluralisticmediation.activity.mine

import android.annotation.SuppressLint
import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.ViewGroup

import com.pelritor.pluralisticmediation.R
import com.pelritor.pluralisticmediation.activity.base.BaseActivity
import com.pelritor.pluralisticmediation.http.http.HttpUtils
import com.pelritor.pluralisticmediation.model.JudicialNotesDetail

import es.voghdev.pdfviewpager.library.RemotePDFViewPager
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter
import es.voghdev.pdfviewpager.library.remote.DownloadFile
import es.voghdev.pdfviewpager.library.util.FileUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_judicial_pdf.*

class JudicialPDFActivity : BaseActivity(),DownloadFile.Listener {

    private var adapter: PDFPagerAdapter? = null
    // Set in initComponent before initData runs, because initData sends it as the request
    // parameter.
    private lateinit var id: String
    private var remotePDFViewPager: RemotePDFViewPager? = null

    override fun getContentView(): Int {
        return R.layout.activity_judicial_pdf
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initComponent() {
        backImageView.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
               finish()
            }

        })
        id = intent.getStringExtra("id")
        initData()
    }

    @SuppressLint("CheckResult")
    private fun initData() {
        // The detail request runs on the io scheduler, and its result is delivered on the main
        // thread.
        HttpUtils
            .api
            .judicialDetail(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<JudicialNotesDetail>{
                override fun accept(t: JudicialNotesDetail) {
                   when(t.code){
                       200 -> {
                           // The pager is not in any layout yet; it is only added to root_view by
                           // updateLayout once onSuccess has run.
                           remotePDFViewPager = RemotePDFViewPager(this@JudicialPDFActivity, t.data.file_url, this@JudicialPDFActivity)
                           // Gives the code-built pager the layout id R.id.pdfViewPager.
                           remotePDFViewPager?.setId(R.id.pdfViewPager)
                       }
                   }
                }

            }, object : Consumer<Throwable>{
                override fun accept(t: Throwable) {
                    toast("网络异常")
                }

            })
    }

    override fun getTintColor(): Int {
        return Color.parseColor("#004f99")
    }

    override fun onSuccess(url: String?, destinationPath: String?) {
        // The adapter gets the file name taken from the URL, not destinationPath.
        adapter = PDFPagerAdapter(this, FileUtil.extractFileNameFromURL(url))

        remotePDFViewPager?.setAdapter(this.adapter)
        updateLayout()
    }

    override fun onProgressUpdate(progress: Int, total: Int) {

    }

    private fun updateLayout() {
        // Clears root_view's current children first, so the pager replaces them and does not sit
        // beside them.
        root_view.removeAllViewsInLayout()
        root_view.addView(remotePDFViewPager, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onFailure(e: Exception?) {
        Log.e("error...",e.toString())
    }

    override fun onDestroy() {
        super.onDestroy()
        // adapter stays null unless onSuccess ran, so the ?. call then skips close.
        adapter?.close()
    }

}
