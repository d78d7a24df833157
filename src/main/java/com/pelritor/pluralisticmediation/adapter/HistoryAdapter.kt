/*
 * Shows each Imhistory message as a row with its body text, a sender label built from member_name
 * and tag_name, and an avatar loaded by Glide.
 */
package com.pelritor.pluralisticmediation.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelritor.pluralisticmediation.R
import com.pelritor.pluralisticmediation.model.Imhistory
import com.netease.nim.uikit.common.ui.imageview.HeadImageView

class HistoryAdapter : BaseQuickAdapter<Imhistory, BaseViewHolder>(R.layout.item_im_history) {
    override fun convert(helper: BaseViewHolder?, item: Imhistory?) {
        // Kotlin's nullable-string plus turns a missing part into "null"; for example, member_name
        // "A" and tag_name "B" give "A(B)".
        helper?.setText(R.id.team_ack_msg,item?.body)?.setText(R.id.message_item_nickname,item?.member_name+"("+item?.tag_name+")")
        val imageView=helper?.getView<HeadImageView>(R.id.message_item_portrait_left)
        Glide.with(mContext).load(item?.avatar_url).into(imageView as ImageView)
    }
}
