/*
 * Shows one case, identified by the "id" intent extra, either as a signing web page in a WebView
 * or as a downloaded PDF, depending on the status returned by chesuDetail. initComponent wires the
 * buttons, reads the id and calls initData, which picks the view. The commit button's confirm
 * dialog leads to doGetSign, which swaps the screen to the signing page. The PDF paths create a
 * RemotePDFViewPager with the activity as its download listener, and onSuccess puts the pager into
 * root_view. The two inner dialogs write their views into the activity's fields, so the click
 * wiring and sendEmail act on whichever dialog was created last.
 */
package com.pelritor.pluralisticmediation.activity

import android.annotation.SuppressLint
import com.pelritor.pluralisticmediation.contants.ResourceConstants
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.pelritor.pluralisticmediation.R
import com.pelritor.pluralisticmediation.activity.base.BaseActivity
import com.pelritor.pluralisticmediation.http.http.HttpUtils
import com.pelritor.pluralisticmediation.model.ChesuDeatail
import com.pelritor.pluralisticmediation.task.HttpTask
import com.pelritor.pluralisticmediation.task.HttpTaskCallBack
import com.pelritor.pluralisticmediation.task.model.BaseResult
import com.pelritor.pluralisticmediation.task.model.HttpResult
import com.pelritor.pluralisticmediation.task.util.LoginFailure

import es.voghdev.pdfviewpager.library.RemotePDFViewPager
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter
import es.voghdev.pdfviewpager.library.remote.DownloadFile
import es.voghdev.pdfviewpager.library.util.FileUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Implements DownloadFile.Listener so the RemotePDFViewPager built in initData reports its
 * download back to this activity.
 */
class ChesuActivity : BaseActivity(), DownloadFile.Listener {

    /**
     * Set in initComponent before initData runs, and read by every request, so nothing may use it
     * before that assignment.
     */
    private lateinit var caseId: String
    /**
     * Assigned only when chesuDetail answers with code 200; on any other reply it stays
     * uninitialized.
     */
    private lateinit var data: ChesuDeatail.DataBean
    private var positiveButton: Button? = null
    private var negativeImageView: ImageView? = null
    /**
     * Created in initData for the PDF branches; it gets its adapter only in onSuccess, after the
     * file has downloaded.
     */
    private var remotePDFViewPager: RemotePDFViewPager? = null
    /**
     * Set by EmailDialog's init; sendEmail reads the address from whichever EmailDialog was built
     * last.
     */
    private var emailEditText: EditText? = null
    private var emailDialog: EmailDialog? = null
    /**
     * Assigned in ShowNotification's init, so it always refers to the button of the most recently
     * created notification dialog.
     */
    private lateinit var acceptButton: Button
    private var content: TextView? = null
    private var negativeButton: ImageView? = null

    /**
     * Shown when the document has not been viewed yet (is_view 0); its accept button runs doAccept
     * through showReadDialog.
     */
    inner class ShowNotification(context: Context) : Dialog(context, R.style.mydialog) {
        init {
            val view = LayoutInflater.from(this.context).inflate(R.layout.dialog_judicial_accept, null)
            // Stores the button on the outer activity rather than on the dialog, so
            // setOnPositiveListener only works after this init has run.
            acceptButton = view.findViewById(R.id.acceptbtn)
            setContentView(view)
        }

        fun setOnPositiveListener(listener: View.OnClickListener) {
            acceptButton.setOnClickListener(listener)
        }
    }

    override fun getTintColor(): Int {
        return Color.parseColor("#004f99")
    }

    override fun getContentView(): Int {
        return com.pelritor.pluralisticmediation.R.layout.activity_chesu
    }

    override fun initComponent() {
        findViewById<ImageView>(R.id.backImageView).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.commitBtn).setOnClickListener {
            // The positive choice starts doGetSign and closes the dialog at once, without waiting
            // for the reply; the negative choice only closes it.
            AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("同意撤诉调解申请，将进入撤诉在线签署环节")
                    .setPositiveButton("确定撤诉") { di, i ->
                        doGetSign()
                        di.dismiss()
                    }
                    .setNegativeButton("不撤诉") { di, i ->
                        di.dismiss()
                    }
                    .create().show()

        }
        // Must come before initData, because initData's request is built from caseId.
        caseId = intent.getStringExtra("id")
        initData()
    }

    /**
     * The lint check is suppressed because the Disposable from subscribe is not kept, so the
     * request is not cancelled if the activity finishes first.
     */
    @SuppressLint("CheckResult")
    fun doGetSign() {
        HttpUtils.api.chesuSign(caseId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Only code 200 changes the screen; other codes leave the current view as it
                    // is, and a failed request shows a network error toast.
                    if (it.code == 200) {
                        val signUrl = it.data.sign_url
                        loadUrl(signUrl)
                        val webView = findViewById<WebView>(R.id.webView)
                        webView.visibility = View.VISIBLE
                        val rootView = findViewById<LinearLayout>(R.id.root_view)
                        rootView.visibility = View.GONE
                        val commitBtn = findViewById<Button>(R.id.commitBtn)
                        commitBtn.visibility = View.GONE
                    }
                }, { Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show() })
    }

    @SuppressLint("CheckResult")
    private fun initData() {
        HttpUtils.api.chesuDetail(caseId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Any code other than 200 leaves the layout as it is, and a failed request
                    // only shows the network error toast.
                    if (it.code == 200) {
                        data = it.data
                        // Status 2 always hides the commit button. Then file_url picks the view:
                        // for example, status 2 with file_url "" shows sign_url in the WebView,
                        // and a non-empty file_url shows that PDF.
                        if (data.status == 2) {
                            val commitBtn = findViewById<Button>(R.id.commitBtn)
                            commitBtn.visibility = View.GONE
                            if (data.file_url.length > 0) {
                                remotePDFViewPager = RemotePDFViewPager(this, data.file_url, this)
                                if (remotePDFViewPager != null)
                                    // Gives the pager this id before updateLayout adds it to
                                    // root_view.
                                    remotePDFViewPager!!.id = R.id.pdfViewPager
                                val webView = findViewById<WebView>(R.id.webView)
                                webView.visibility = View.GONE
                                val rootView = findViewById<LinearLayout>(R.id.root_view)
                                rootView.visibility = View.VISIBLE
                                // is_view 0 shows the read dialog first, whose accept leads on to
                                // the email dialog; any other value opens the email dialog
                                // directly.
                                if (data.is_view == 0) {
                                    showReadDialog()
                                } else
                                    showDownload()
                            } else {
                                val signUrl = data.sign_url
                                loadUrl(signUrl)
                                val webView = findViewById<WebView>(R.id.webView)
                                webView.visibility = View.VISIBLE
                                val rootView = findViewById<LinearLayout>(R.id.root_view)
                                rootView.visibility = View.GONE
                            }
                        } else if (data.status == 1) {
                            val signUrl = data.sign_url
                            loadUrl(signUrl)
                            val webView = findViewById<WebView>(R.id.webView)
                            webView.visibility = View.VISIBLE
                            val rootView = findViewById<LinearLayout>(R.id.root_view)
                            rootView.visibility = View.GONE
                            val commitBtn = findViewById<Button>(R.id.commitBtn)
                            commitBtn.visibility = View.GONE
                        } else {
                            // Any other status shows pdf_url in the PDF viewer and, unlike status
                            // 2, keeps the commit button visible, so the user can still start the
                            // signing step.
                            remotePDFViewPager = RemotePDFViewPager(this, data.pdf_url, this)
                            if (remotePDFViewPager != null)
                                remotePDFViewPager!!.id = R.id.pdfViewPager
                            val webView = findViewById<WebView>(R.id.webView)
                            webView.visibility = View.GONE
                            val rootView = findViewById<LinearLayout>(R.id.root_view)
                            rootView.visibility = View.VISIBLE
                        }
                    }
                }, { Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show() })
    }

    /**
     * Reapplies the settings to the same WebView on every call. A plain WebViewClient keeps link
     * navigation inside this WebView instead of passing it to another app, and JavaScript and DOM
     * storage are turned on for the page.
     */
    private fun loadUrl(fileUrl: String) {
        val webSettings = findViewById<WebView>(R.id.webView).settings
        webSettings.javaScriptEnabled = true
        webSettings.setSupportZoom(true)
        webSettings.domStorageEnabled = true
        findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {}
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {}
        findViewById<WebView>(R.id.webView).loadUrl(fileUrl)
    }

    private fun showReadDialog() {
        val dialog = ShowNotification(this)
        dialog.setOnPositiveListener(View.OnClickListener {
            doAccept()
            dialog.dismiss()
        })
        // Touches outside the dialog do not close it, so it closes through its accept button or
        // the back key.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    @SuppressLint("CheckResult")
    private fun doAccept() {
        HttpUtils.api.chesuRead(caseId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ }, { Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show() })
        // showDownload() runs right away and does not wait for chesuRead to finish; only a failed
        // call shows a toast.
        showDownload()
    }

    private fun showDownload() {
        // Builds a new dialog on each call, which rebinds emailEditText, positiveButton and
        // negativeImageView to that dialog's views.
        emailDialog = EmailDialog(this)
        emailDialog?.setOnPositiveListener(View.OnClickListener {
            sendEmail()
        })
        emailDialog?.setOnNegativeListener(View.OnClickListener {
            if (emailDialog != null)
                emailDialog?.dismiss()
        })
        emailDialog?.setCanceledOnTouchOutside(false)
        emailDialog?.show()
    }

    private fun sendEmail() {
        val email = emailEditText?.text.toString()
        // An empty address shows a toast and returns without a request, and the email dialog stays
        // open.
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(this, "请您填写邮箱", Toast.LENGTH_SHORT).show()
            return
        }

        // Posts case_id and email to CHESUDOWNLOAD. The callback separates a failed request (code
        // -1) from a server reply.
        val httpTask = HttpTask(this)
        httpTask.addParam("case_id", caseId)
        httpTask.addParam("email", email)
        httpTask.execute(ResourceConstants.CHESUDOWNLOAD, "POST", object : HttpTaskCallBack {
            override fun callBack(result: HttpResult?) {
                if (result!!.code != -1) {
                    // The anonymous TypeReference subclass keeps the generic BaseResult<String>
                    // type at runtime, so fastjson can fill the typed fields.
                    val baseResult = JSON.parseObject<BaseResult<String>>(result.result, object : TypeReference<BaseResult<String>>() {

                    })
                    // The code is compared as a string. "200" shows success and closes the dialog,
                    // "401" hands over to LoginFailure, and any other code shows the server's
                    // message.
                    if (baseResult.code == "200") {
                        Toast.makeText(this@ChesuActivity, "邮件发送成功", Toast.LENGTH_SHORT).show()
                        if (emailDialog != null)
                            emailDialog?.dismiss()
                    } else {
                        if (baseResult.code == "401")
                            LoginFailure.loginFailure(this@ChesuActivity)
                        else
                            Toast.makeText(this@ChesuActivity, baseResult.message, Toast.LENGTH_SHORT).show()
                    }
                } else
                    Toast.makeText(this@ChesuActivity, "网络异常", Toast.LENGTH_SHORT).show()

            }
        })
    }


    /**
     * Like ShowNotification, it stores its views in the activity's fields, and it sets the content
     * label to fixed text.
     */
    inner class EmailDialog(context: Context) : Dialog(context, R.style.mydialog) {
        init {
            val view = LayoutInflater.from(this.context).inflate(R.layout.dialog_send_email, null)
            emailEditText = view.findViewById(R.id.emailEditText)
            positiveButton = view.findViewById(R.id.acceptbtn)
            negativeImageView = view.findViewById(R.id.refusebtn)
            content = view.findViewById(R.id.content)
            content?.text = "下载裁定书"
            setContentView(view)
        }

        fun setOnPositiveListener(listener: View.OnClickListener) {
            positiveButton?.setOnClickListener(listener)
        }

        fun setOnNegativeListener(listener: View.OnClickListener) {
            negativeImageView?.setOnClickListener(listener)
        }
    }

    override fun onProgressUpdate(progress: Int, total: Int) {

    }

    override fun onFailure(e: Exception?) {

    }

    override fun onSuccess(url: String?, destinationPath: String?) {
        // The adapter is built from the file name taken from the URL, not from destinationPath.
        val pdfPagerAdapter = PDFPagerAdapter(this, FileUtil.extractFileNameFromURL(url))
        remotePDFViewPager?.adapter = pdfPagerAdapter
        updateLayout()
    }

    /**
     * Runs after a successful download. It clears whatever root_view showed before and adds the
     * pager at full width and wrap-content height; addView then asks for the layout pass that
     * removeAllViewsInLayout skips.
     */
    private fun updateLayout() {
        findViewById<LinearLayout>(R.id.root_view).removeAllViewsInLayout()
        findViewById<LinearLayout>(R.id.root_view).addView(
                remotePDFViewPager,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)

    }
}
