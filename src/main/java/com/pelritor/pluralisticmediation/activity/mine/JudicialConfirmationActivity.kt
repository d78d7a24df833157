/*
 * Shows a judicial confirmation screen that opens with a modal notice, reads an id and a state
 * from the launching intent, and labels the commit button by that state. The notice dialog writes
 * its buttons into the activity's fields, so its listener setters must run right after it is
 * built. Submission works only when state is empty and the checkbox flag is set. It posts the id
 * to the server and reports the result with a toast and, on success, a new button label.
 */
package com.pelritor.pluralisticmediation.activity.mine

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.pelritor.pluralisticmediation.R
import com.pelritor.pluralisticmediation.activity.base.BaseActivity
import com.pelritor.pluralisticmediation.http.http.HttpUtils

class JudicialConfirmationActivity : BaseActivity() {

    override fun getContentView(): Int {
        return R.layout.activity_judicial_confirmation
    }


    override fun getTintColor(): Int {
        return Color.parseColor("#004f99")
    }


    /**
     * Set by each ShowNotification constructor, so they always point at the buttons of the most
     * recently built dialog.
     */
    private lateinit var acceptButton: Button
    private lateinit var closeButton: ImageView

    private lateinit var id: String
    private lateinit var state: String

    /**
     * Starts true, so the agreement counts as given until the user unchecks the box.
     */
    private var isCheck: Boolean = true

    override fun initComponent() {

        // The notice is shown every time the screen opens, and tapping the detail text builds and
        // shows a new one.
        doShowDialog()

        this@JudicialConfirmationActivity.findViewById<TextView>(R.id.detail).setOnClickListener {
            doShowDialog()
        }

        // The !! throws if the launcher did not pass these extras. An empty state is accepted, and
        // it is the only value that lets the commit button submit.
        id = this@JudicialConfirmationActivity.intent.getStringExtra("id")!!
        state = this@JudicialConfirmationActivity.intent.getStringExtra("state")!!

        this@JudicialConfirmationActivity.findViewById<ImageView>(R.id.backImageView).setOnClickListener {
            finish()
        }

        this@JudicialConfirmationActivity.findViewById<Button>(R.id.commitBtn).setOnClickListener {
            // Taps do nothing once state is non-empty, for example "apply" or "wait".
            if (TextUtils.isEmpty(state)) {
                if (isCheck) {
                    confrim()
                } else {
                    toast("请先同意电子送达确认书")
                }
            }
        }

        // An empty state gets the application label, "apply" the pending-review label and "wait"
        // the awaiting-confirmation label. Any other value keeps the text from the layout.
        if (TextUtils.isEmpty(state)) {
            this@JudicialConfirmationActivity.findViewById<Button>(R.id.commitBtn).text = "我要申请"
        } else {
            if (state == "apply") {
                this@JudicialConfirmationActivity.findViewById<Button>(R.id.commitBtn).text = "申请司法确认待审核"
            } else if (state == "wait") {
                this@JudicialConfirmationActivity.findViewById<Button>(R.id.commitBtn).text = "审核通过等待司法确认"
            }
        }

        // Keeps isCheck in step with the box; only the second argument, the new checked state, is
        // used.
        this@JudicialConfirmationActivity.findViewById<CheckBox>(R.id.cb).setOnCheckedChangeListener { compoundButton, b ->
            isCheck = b
        }

    }


    /**
     * Inner so it can assign the activity's acceptButton and closeButton. Building a second dialog
     * overwrites them, which points the setters below at the newer dialog.
     */
    inner class ShowNotification(context: Context) : Dialog(context, R.style.mydialog) {
        init {
            var root = LayoutInflater.from(this.context).inflate(R.layout.dialog_judicial, null)
            acceptButton = root.findViewById<View>(R.id.acceptbtn) as Button
            closeButton = root.findViewById<View>(R.id.close) as ImageView
            this.setContentView(root)
        }

        fun setOnPositiveListener(listener: View.OnClickListener) {
            acceptButton.setOnClickListener(listener)
        }

        fun setOnCloseListener(listener: View.OnClickListener) {
            closeButton.setOnClickListener(listener)
        }
    }

    /**
     * Both buttons only dismiss the dialog. Outside touches are ignored, but the back key can
     * still cancel because cancelable is left at its default.
     */
    private fun doShowDialog() {
        val myDialog = ShowNotification(this@JudicialConfirmationActivity)
        myDialog.setOnPositiveListener(View.OnClickListener {
            myDialog.dismiss()
        })
        myDialog.setOnCloseListener(View.OnClickListener {
            myDialog.dismiss()
        })
        myDialog.setCanceledOnTouchOutside(false)
        myDialog.show()
    }


    /**
     * Only code 200 counts as success. Any other code toasts the server's message and keeps the
     * label; for example, a 500 response shows bean.message.
     */
    @SuppressLint("CheckResult")
    private fun confrim() {
        // A network failure shows a toast. The button text changes on success, but state stays
        // empty, so the button can submit again.
        HttpUtils.api.judicialApplay(this.id)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(io.reactivex.functions.Consumer { bean ->
                    if (bean.code == 200) {
                        toast("申请成功")
                        this@JudicialConfirmationActivity.findViewById<Button>(R.id.commitBtn).setText("已申请")
                    } else {
                        toast(bean.message)
                    }
                }, io.reactivex.functions.Consumer { toast("网络异常") })

    }

}
