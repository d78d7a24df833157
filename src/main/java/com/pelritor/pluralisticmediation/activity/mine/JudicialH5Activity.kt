/*
 * Loads a judicial document for an id in a WebView, picking the address from the detail response
 * and the state passed in the intent. initComponent reads the id and state first, then initData
 * fetches the detail and calls loadUrl, which configures the WebView before loading. When a signed
 * document has not yet been viewed, a modal dialog asks the user to accept, and accepting reports
 * the read to the server. The class also listens for PDF downloads and hands a finished file to a
 * pager adapter.
 */
package com.pelritor.pluralisticmediation.activity.mine

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView

import com.pelritor.pluralisticmediation.R
import com.pelritor.pluralisticmediation.activity.base.BaseActivity
import com.pelritor.pluralisticmediation.http.http.HttpUtils

import es.voghdev.pdfviewpager.library.RemotePDFViewPager
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter
import es.voghdev.pdfviewpager.library.remote.DownloadFile
import es.voghdev.pdfviewpager.library.util.FileUtil

class JudicialH5Activity : BaseActivity(), DownloadFile.Listener {
    override fun onProgressUpdate(progress: Int, total: Int) {

    }

    /**
     * Builds the adapter from the file name taken from the URL. Nothing is set while
     * remotePDFViewPager is null, which is its starting value.
     */
    override fun onSuccess(url: String?, destinationPath: String?) {
        val adapter = PDFPagerAdapter(this, FileUtil.extractFileNameFromURL(url))
        remotePDFViewPager?.setAdapter(adapter)
        updateLayout()
    }

    override fun onFailure(e: Exception?) {

    }

    private var remotePDFViewPager: RemotePDFViewPager? = null


    override fun getTintColor(): Int {
        return Color.parseColor("#004f99")
    }


    /**
     * Written by each ShowNotification constructor, so it refers to the button of the newest read
     * dialog.
     */
    private lateinit var acceptButton: Button

    private lateinit var id: String
    private lateinit var state: String

    @SuppressLint("SetJavaScriptEnabled")
    override fun initComponent() {
        this@JudicialH5Activity.findViewById<ImageView>(R.id.backImageView).setOnClickListener {
            finish()
        }


        // Both must be set before initData, whose request and callback read them; the !! throws if
        // either extra is missing.
        id = this@JudicialH5Activity.intent.getStringExtra("id")!!
        state = this@JudicialH5Activity.intent.getStringExtra("state")!!

        initData()


    }

    @SuppressLint("CheckResult")
    private fun initData() {

        // Any response code other than 200 leaves the WebView blank, and a failed request shows a
        // toast.
        HttpUtils.api.judicialDetail(this@JudicialH5Activity.id)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(io.reactivex.functions.Consumer { detail ->
                    if (detail.code == 200) {
                        // State "signed" with a non-empty file_url loads file_url. "Signed" with
                        // an empty file_url, or any other state, loads sign_url; for example,
                        // state "pending" always gets sign_url.
                        val data = detail.data

                        if (state == "signed") {

                            if (data.file_url.length > 0) {
                                loadUrl(data.file_url)
                                // The read dialog appears only when is_view equals the string "0".
                                // Any other value, including an empty one, loads the file without
                                // it.
                                if (data.is_view == "0") {
                                    showReadDialog()
                                }
                            } else {
                                loadUrl(data.sign_url)
                            }

                        } else {
                            loadUrl(data.sign_url)
                        }

                    }
                }, io.reactivex.functions.Consumer { toast("网络异常") })


    }


    /**
     * Inner so its constructor can assign the activity's acceptButton, so setOnPositiveListener
     * wires whichever dialog was built last.
     */
    inner class ShowNotification(context: Context) : Dialog(context, R.style.mydialog) {
        init {
            var root = LayoutInflater.from(this.context).inflate(R.layout.dialog_judicial_accept, null)
            acceptButton = root.findViewById<View>(R.id.acceptbtn) as Button
            this.setContentView(root)
        }

        fun setOnPositiveListener(listener: View.OnClickListener) {
            acceptButton.setOnClickListener(listener)
        }

    }

    private fun showReadDialog() {
        val myDialog = ShowNotification(this@JudicialH5Activity)
        myDialog.setOnPositiveListener(View.OnClickListener {
            doAccept()
            myDialog.dismiss()

        })

        // Outside touches are ignored, so the notice closes only through the accept button or the
        // back key.
        myDialog.setCanceledOnTouchOutside(false)
        myDialog.show()
    }

    @SuppressLint("CheckResult")
    private fun doAccept() {
        // The dialog closes whether or not the report succeeds; only a failed report shows a toast.
        HttpUtils.api.judicialRead(this@JudicialH5Activity.id)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(io.reactivex.functions.Consumer { detail ->

                }, io.reactivex.functions.Consumer { toast("网络异常") })
    }

    /**
     * Every call reapplies the settings and installs fresh clients before loading. Setting a
     * WebViewClient keeps link navigation inside this WebView instead of handing it to another
     * app. JavaScript and DOM storage are enabled so the loaded page's scripts can run.
     */
    private fun loadUrl(url: String) {
        this@JudicialH5Activity.findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true// 打开JS支持
        this@JudicialH5Activity.findViewById<WebView>(R.id.webView).settings.setSupportZoom(true)
        this@JudicialH5Activity.findViewById<WebView>(R.id.webView).settings.domStorageEnabled = true
        this@JudicialH5Activity.findViewById<WebView>(R.id.webView).webChromeClient = object : android.webkit.WebChromeClient() {

        }
        this@JudicialH5Activity.findViewById<WebView>(R.id.webView).webViewClient = object : android.webkit.WebViewClient() {

        }
        this@JudicialH5Activity.findViewById<WebView>(R.id.webView).loadUrl(url)
    }


    private fun doSign() {

    }


    private fun updateLayout() {

    }

    override fun getContentView(): Int {
        return R.layout.activity_judicial_h5
    }

}
