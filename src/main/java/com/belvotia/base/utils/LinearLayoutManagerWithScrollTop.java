/*
 * Vertical LinearLayoutManager that reports a scroll offset built from cached item heights and
 * smooth-scrolls a target item to the top of the list. computeVerticalScrollOffset records the
 * height of whichever item is first visible and sums the heights recorded so far for the items
 * above it. smoothScrollToPosition uses TopSmoothScroller, which aligns the target to the start
 * and shifts it by scrollTopOffset.
 */
package com.belvotia.base.utils;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class LinearLayoutManagerWithScrollTop
  extends LinearLayoutManager
{
  /**
   * Maps an adapter position to its height. A position is only added while it is the first visible
   * item, and positions never seen read as 0.
   */
  private SparseIntArray childHeights = new SparseIntArray();
  
  /**
   * Pixels left between the top and the target after a smooth scroll.
   */
  public int scrollTopOffset = 0;
  
  public LinearLayoutManagerWithScrollTop(Context context)
  {
    super(context);
  }
  
  public LinearLayoutManagerWithScrollTop(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    super(context, attrs, defStyleAttr, defStyleRes);
  }
  
  @Override
  public int computeVerticalScrollOffset(RecyclerView.State state)
  {
    int childCount = getChildCount();
    if (childCount == 0) {
      return 0;
    }
    int firstPosition = findFirstVisibleItemPosition();
    if (firstPosition == -1) {
      return 0;
    }
    View firstView = findViewByPosition(firstPosition);
    if (firstView == null) {
      return 0;
    }
    // Example: first visible position 3 with top at -20, and cached heights of 100 each for 0 to
    // 2, gives 20 + 300 = 320.
    int offset = -firstView.getTop();
    childHeights.put(firstPosition, firstView.getHeight());
    // Add the remembered heights of the items above the first visible one
    for (int i = 0; i < firstPosition; i++) {
      offset += childHeights.get(i);
    }
    return offset;
  }
  
  @Override
  public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position)
  {
    TopSmoothScroller scroller = new TopSmoothScroller(recyclerView.getContext());
    scroller.setTargetPosition(position);
    startSmoothScroll(scroller);
  }
  
  final class TopSmoothScroller
    extends LinearSmoothScroller
  {
    public TopSmoothScroller(Context context)
    {
      super(context);
    }
    
    @Override
    public final int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference)
    {
      // With SNAP_TO_START the base dt is boxStart - viewStart. For a view at 500 with a box at 0,
      // that is -500. Adding an offset of 100 makes it -400, so the view stops 100 px below the
      // top.
      return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference) + LinearLayoutManagerWithScrollTop.this.scrollTopOffset;
    }
    
    @Override
    public final PointF computeScrollVectorForPosition(int targetPosition)
    {
      // Direction comes from the outer manager's own position math.
      return LinearLayoutManagerWithScrollTop.this.computeScrollVectorForPosition(targetPosition);
    }
    
    @Override
    public final int getVerticalSnapPreference()
    {
      return SNAP_TO_START;
    }
  }
}
