/*
 * Lists the top-level group categories on one side and shows the subcategory list of the selected
 * category in a child fragment. The category list is loaded with getSubCategories("0"). Clicking a
 * row stores it in selectedCategory, redraws the list so convert highlights that row in white and
 * the others in light grey, and swaps in GroupSubCategoryListFragment for its id. After loading,
 * the first row is clicked in code, so a category is selected without user input.
 */
package com.belvotia.community.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvotia.base.BaseFragment
import com.belvotia.base.util.RetrofitClient
import com.belvotia.community.R
import com.belvotia.community.api.CommunityApi
import com.belvotia.community.model.GroupCategory

class FoundGroupFragment: BaseFragment(), BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.recycler_view)
    lateinit var mRecyclerView: RecyclerView

    private val adapter = CategoryAdapter()

    /**
     * This is null until the first click, and convert compares by id, not by object identity.
     */
    private var selectedCategory: GroupCategory? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.found_group_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        mRecyclerView.layoutManager = layoutManager
        adapter.bindToRecyclerView(mRecyclerView)
        adapter.setOnItemClickListener(this)

        val call = RetrofitClient.createService(CommunityApi::class.java).getSubCategories("0")
        // The response is handled in onSuccess under request id 1.
        sendRequest(call, 1)
    }

    override fun onSuccess(reqId: Int, data: Any?, extData: Map<String, Any?>?) {
        super.onSuccess(reqId, data, extData)
        if (reqId == 1) {
            @Suppress("UNCHECKED_CAST")
            val list = data as List<GroupCategory>
            adapter.setNewData(list)

            // Select the first category once the list has been laid out
            mRecyclerView.post {
                // The holder is null when the list is empty or row 0 is not yet laid out, and then
                // no category is selected.
                val holder = mRecyclerView.findViewHolderForAdapterPosition(0)
                holder?.itemView?.performClick()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // If the item is not a GroupCategory, the selection becomes null and the child fragment is
        // created with a null id.
        selectedCategory = adapter.getItem(position) as? GroupCategory
        // A full redraw is needed so the previously selected row also loses its highlight.
        this.adapter.notifyDataSetChanged()

        // Replace removes any earlier subcategory list, so only one is shown in fragment_container
        // at a time.
        childFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, GroupSubCategoryListFragment.getInstance(selectedCategory?.id), null)
                .commit()
    }

    inner class CategoryAdapter: BaseQuickAdapter<GroupCategory, BaseViewHolder>(R.layout.main_group_category_item_layout) {
        override fun convert(helper: BaseViewHolder, item: GroupCategory?) {
            // Null items are not bound.
            val category = item ?: return
            helper.setText(R.id.title, category.displayName)
            val selected = category.id == selectedCategory?.id
            helper.itemView.isSelected = selected
            helper.itemView.setBackgroundColor(if(selected) Color.WHITE else Color.parseColor("#F7F7F7"))
        }
    }

    companion object
}
