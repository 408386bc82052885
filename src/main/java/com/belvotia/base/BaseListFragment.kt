/*
 * Shows a vertical RecyclerView list of T, filled page by page from a Retrofit Call that the
 * subclass builds. onViewCreated runs onConfigure, binds the adapter and registers this fragment
 * as its load-more and item-click listener. Each request carries its page number in the args under
 * request code 1234. onSuccess and onError read that page back: page 1 or lower is handled as a
 * refresh that replaces the list, and higher pages as load-more that appends.
 */
package com.belvotia.base

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvotia.base.net.BaseHttpBody
import com.belvotia.base.util.LoadMoreState
import com.belvotia.base.view.LoadMoreFooter
import retrofit2.Call

/**
 * 一个基于recycleView的基础列表，
 *
 * [T] 指定一个数据类型，它代表item子项数据。
 *
 */
abstract class BaseListFragment<T> : BaseFragment() , BaseQuickAdapter.RequestLoadMoreListener
        , BaseQuickAdapter.OnItemClickListener {

    /**
     * 列表所用RecyclerView的id
     */
    abstract fun recyclerViewId():Int

    lateinit var mRecyclerView:RecyclerView
    // Page number of the last successful list response. It starts at 0, so the first load-more
    // asks for page 1, which onSuccess handles as a refresh.
    private var page = 0
    /**
     * 用于配置加载更多的一些离散的状态
     */
    private val config : LoadMoreState = LoadMoreState()

    /**
     * recyclerView的adapter
     */
    @JvmField val adapter = ItemAdapter(itemLayoutId)

    /**
     * 列表子项的布局id
     */
    abstract val itemLayoutId:Int

    /**
     * 当请求失败或是成功时。会调用这个进行通知
     */
    open fun onLoadStateChanged(success:Boolean,loadMore:Boolean){

    }

    /**
     * convert会被[adapter]调用，用于把[item]绑定到[holder]上。
     */
    @SuppressLint("ResourceType")
    abstract fun convert(holder:BaseViewHolder,item: T)

    // Builds the request for the given page. The response data must be a List of T, since
    // onSuccess treats anything else as no data.
    abstract fun createRequest(page:Int):Call<out Any>?

    /**
     * 这里用来配置一些简单的加载更多相关的状态。
     */
    open fun onConfigure(config:LoadMoreState){

    }

    // Final so that every load-more goes through the page counter: after page 2 has succeeded,
    // this asks for page 3.
    override final fun onLoadMoreRequested() {
        requestPage(page+1)
    }

    @CallSuper
    open fun onItemClick(view: View,position: Int,item:T){

    }

    @Suppress("UNCHECKED_CAST")
    override final fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        view?:return
        // A click with a null view, or at a position where the adapter gives no item, is dropped
        // before the subclass hook runs.
        onItemClick(view , position , (this.adapter.getItem(position)as T?)?:return)
    }

    @Suppress("UNCHECKED_CAST")
    fun requestPage(page:Int){
        // The page travels in the args so that onSuccess and onError can tell a refresh from a
        // load-more. Request code 1234 keeps list responses apart from other requests this
        // fragment sends.
        val map = HashMap<String, Any>().apply {
            put("page",page)
        }
        // A subclass with nothing to ask for returns null, and no request is sent.
        val call = createRequest(page) ?: return
        sendRequest(call as Call<Any> , 1234 , map)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onError(requestCode: Int, data: BaseHttpBody<Any>?, error: Throwable?, args: Map<String, Any>?): Boolean {
        if (requestCode == 1234){
            val page = args?.get("page")as Int
            // Only a failed load-more marks the footer as failed, so it can be retried. A failed
            // refresh is only reported through onLoadStateChanged, and the base class still
            // decides the return value.
            val notFirstPage = page > 1
            if (notFirstPage){
                adapter.loadMoreFail()
            }
            onLoadStateChanged(false,notFirstPage)
        }
        return super.onError(requestCode, data, error, args)
    }


    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(requestCode: Int, data: Any?, args: Map<String, Any>?) {
        super.onSuccess(requestCode, data, args)
        if (requestCode == 1234){
            val page = args!!["page"]as Int
            // The page is stored before the data is checked, so a reply that is not a list still
            // moves the counter on.
            this.page = page
            val listData = data as? List<T>
            val notFirstPage = page > 1
            if (notFirstPage){ //true是加载更多，false是刷新
                if (listData==null || listData.isEmpty()){
                    adapter.loadMoreEnd(config.loadMoreEnd)
                }else{
                    adapter.loadMoreComplete()
                }
            }else{ //刷新从这里开始
                // A refresh clears the old rows. If page 1 returns [a, b], the list ends as
                // exactly [a, b]; an empty page 1 also ends load-more.
                adapter.setNewData(null as List<T>?)
            }
            if (listData != null){
                if (listData.isEmpty()){
                    adapter.loadMoreEnd(config.loadMoreEnd)
                }else{
                    adapter.addData(listData)
                }
            }
            onLoadStateChanged(true,notFirstPage)
        }
    }
    private val tipsView = LoadMoreFooter()
    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onConfigure must run before the footer text and the loadMoreEnd flag are read from
        // config.
        onConfigure(config)
        mRecyclerView = view.findViewById(recyclerViewId())
        mRecyclerView.layoutManager = LinearLayoutManager(activity).apply {
            orientation= LinearLayoutManager.VERTICAL
        }
        adapter.openLoadAnimation()
        adapter.bindToRecyclerView(mRecyclerView)
        tipsView.endText = config.loadMoreEndTips
        adapter.setLoadMoreView(tipsView)
        adapter.setEnableLoadMore(true)
        // This needs the RecyclerView that was bound just above.
        adapter.disableLoadMoreIfNotFullPage()
        adapter.setOnLoadMoreListener(this as BaseQuickAdapter.RequestLoadMoreListener,mRecyclerView)
        adapter.setOnItemClickListener(this as BaseQuickAdapter.OnItemClickListener)
    }
    inner class ItemAdapter(itemLayoutId:Int) : BaseQuickAdapter<T, BaseViewHolder>(itemLayoutId) {
        // The layout id is read as each row is made: a subclass's stored itemLayoutId is still 0
        // while this base is constructed.
        override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int) = BaseViewHolder(
                LayoutInflater.from(parent.context).inflate(this@BaseListFragment.itemLayoutId, parent, false))
        override fun convert(helper: BaseViewHolder, item: T) {
            this@BaseListFragment.convert(helper, item)
        }
    }

    companion object

}
