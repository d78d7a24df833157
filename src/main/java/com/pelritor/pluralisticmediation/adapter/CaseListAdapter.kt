/*
 * Fills each item_userdetail_case row from a NewsList.DataBean, showing its title and created_at
 * text.
 */
package com.pelritor.pluralisticmediation.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelritor.pluralisticmediation.R
import com.pelritor.pluralisticmediation.model.NewsList

class CaseListAdapter : BaseQuickAdapter<NewsList.DataBean, BaseViewHolder>(R.layout.item_userdetail_case){
    override fun convert(helper: BaseViewHolder?, item: NewsList.DataBean?) {
        // setText returns the holder, so the calls chain; a null holder skips both.
        helper?.setText(R.id.title,item?.title)?.setText(R.id.time,item?.created_at)
    }
}
