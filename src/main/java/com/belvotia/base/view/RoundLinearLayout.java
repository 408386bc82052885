/*
 * LinearLayout whose drawing is limited to a rounded rectangle with the radius taken from the
 * corner attribute. The constructor creates a RoundHelper holding the radius, bounds and two
 * paints. onLayout keeps the bounds equal to the view size. draw composites the mask shape and the
 * children in separate layers using those paints.
 */
package com.belvotia.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.belvotia.base.R;

public class RoundLinearLayout
  extends LinearLayout
{
  private RoundHelper roundHelper;
  
  public RoundLinearLayout(Context context)
  {
    this(context, null);
  }
  
  public RoundLinearLayout(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }
  
  public RoundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundLinearLayout);
    // Corner radius in pixels, default 0.
    int corner = array.getDimensionPixelOffset(R.styleable.RoundLinearLayout_corner, 0);
    array.recycle();
    if (roundHelper == null)
    {
      getContext();
      roundHelper = new RoundHelper(this);
      RoundHelper helper = roundHelper;
      // The radius is written directly, then the view is invalidated so the next draw uses it.
      helper.radius = corner;
      if (helper.view != null) {
        helper.view.invalidate();
      }
    }
  }
  
  @Override
  public void draw(Canvas canvas)
  {
    RoundHelper helper = roundHelper;
    // First layer: the rounded rect is drawn with maskPaint. The second layer holds the children
    // and is merged onto it with contentPaint when restored.
    canvas.saveLayer(helper.bounds, helper.maskPaint, Canvas.ALL_SAVE_FLAG);
    canvas.drawRoundRect(helper.bounds, helper.radius, helper.radius, helper.maskPaint);
    canvas.saveLayer(helper.bounds, helper.contentPaint, Canvas.ALL_SAVE_FLAG);
    super.draw(canvas);
    // One restore for each of the two saveLayer calls.
    canvas.restore();
    canvas.restore();
  }
  
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);
    int width = getWidth();
    int height = getHeight();
    // Bounds start at 0,0 and match the current size after every layout, so the mask follows
    // resizes.
    roundHelper.bounds.set(0.0F, 0.0F, width, height);
  }
}
