/*
 * Provides a group search screen: typed text is debounced, then paged results are loaded and the
 * matched text in each group name is highlighted. onTextChanged trims the text and posts a what=1
 * message after 500 ms, first removing any pending one, so a search runs only after typing pauses.
 * The handler then stores the text in keyword and calls requestPage(1); createRequest builds each
 * page's call from that stored keyword. Clearing the field drops the pending message and empties
 * the list instead. onDestroyView removes queued messages so no search fires after the view is
 * gone.
 */
package com.belvotia.community.fragment

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.OnClick
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseViewHolder
import com.belvotia.base.BaseListFragment
import com.belvotia.base.util.RetrofitClient
import com.belvotia.base.util.ScreenUtils
import com.belvotia.community.R
import com.belvotia.community.api.CommunityApi
import com.belvotia.community.model.GroupInfo
import com.belvotia.community.utils.GroupNavigator
import retrofit2.Call

class SearchGroupFragment : BaseListFragment<GroupInfo>(), TextWatcher {

  companion object

  /**
   * Created in onViewCreated rather than bound, and used by onLoadStateChanged and onTextChanged,
   * so it must exist before either runs.
   */
  private lateinit var mEmptyView: TextView
  @BindView(R.id.et_search) lateinit var mSearchEditText: EditText
  /**
   * Stays null until the first debounced search; createRequest passes it on unchanged.
   */
  private var keyword: String? = null

  override fun createRequest(page: Int): Call<out Any> {
    return RetrofitClient.createService(CommunityApi::class.java).searchGroups(keyword, page)
  }

  override fun onLoadStateChanged(isRefresh: Boolean, isEmpty: Boolean) {
    super.onLoadStateChanged(isRefresh, isEmpty)
    // Shows the no-results tip after each load; onTextChanged clears it when the field is emptied,
    // so an empty query shows no tip.
    mEmptyView.setText(R.string.no_search_tips)
  }

  override fun recyclerViewId(): Int = R.id.recycler_view

  override val itemLayoutId: Int get() = R.layout.search_group_list_item_layout

  override fun convert(helper: BaseViewHolder, item: GroupInfo) {
    // A null name becomes empty text, and the highlight below is then skipped.
    val spanStr = SpannableString(item.displayName ?: "")
    if (!keyword.isNullOrEmpty()) {
      // Only the first case-sensitive match is coloured; for example, keyword "ab" in "xabyab"
      // colours indices 1 to 3.
      if ((item.displayName?.indexOf(keyword!!) ?: -1) != -1) {
        val spanStart = item.displayName!!.indexOf(keyword!!)
        val spanEnd = spanStart + keyword!!.length
        val spanColor = Color.parseColor("#FF0000")
        spanStr.setSpan(ForegroundColorSpan(spanColor), spanStart, spanEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
      }
    }
    helper.getView<TextView>(R.id.tv_group_name).text = spanStr

    val request = Glide.with(this).load(item.icon)
    val radius = ScreenUtils.dpToPx(3f)
    // Rounds the corners of the loaded icon by the computed radius before it is shown.
    request.apply(RequestOptions.bitmapTransform(RoundedCorners(radius)))
        .into(helper.getView<ImageView>(R.id.iv_group_icon))
  }

  @OnClick(R.id.btn_cancel)
  fun onCancelBtnClicked() {
    _mActivity.onBackPressed()
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.search_group_layout,
        container, false)
  }

  private val handler = Handler(Handler.Callback {
    when (it.what) {
      1 -> {
        // The field is updated only here, after the delay, so createRequest always queries the last
        // settled, trimmed text.
        keyword = it.obj as String
        refreshResults(keyword)
      }
    }
    return@Callback true
  })

  private fun refreshResults(keyword: String?) {
    if (keyword == null) {
      return
    }
    requestPage(1)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    mSearchEditText.addTextChangedListener(this)
    mSearchEditText.requestFocus()

    // Inflated without a parent; the adapter owns where it is shown.
    mEmptyView = View.inflate(_mActivity, R.layout.group_empty_view_layout, null) as TextView
    adapter.setEmptyView(mEmptyView)
  }

  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
  }

  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    // Reads the field instead of s, and trims it, so input of only spaces counts as empty.
    val keyword = mSearchEditText.text.toString().trim()
    // Cancels the waiting search so each keystroke restarts the 500 ms wait; typing "ca" then
    // "cat" within 500 ms searches only "cat".
    handler.removeMessages(1)
    if (!TextUtils.isEmpty(keyword)) {
      handler.sendMessageDelayed(Message.obtain().also {
        it.what = 1
        it.obj = keyword
      }, 500)
    } else {
      // Clears results without a request; keyword keeps its last value.
      adapter.setNewData(null)
      this.mEmptyView.text = null
    }
  }

  override fun afterTextChanged(s: Editable?) {
  }

  override fun onItemClick(view: View, position: Int, item: GroupInfo) {
    super.onItemClick(view, position, item)
    GroupNavigator.openGroup(_mActivity, GroupDetailFragment.newInstance(item.id))
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // A null token removes every queued message, including a pending search.
    handler.removeCallbacksAndMessages(null)
  }
}
