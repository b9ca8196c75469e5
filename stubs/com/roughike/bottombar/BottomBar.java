// Stand-in for the BottomBar library (com.roughike.bottombar) written for this project; not the
// library's code. A horizontal LinearLayout whose child views are the tabs, in order. Selecting a
// tab (selectTabAtPosition or a click on the child) marks that child selected, the others not,
// and tells the listener the child's id.
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BottomBar extends LinearLayout {

  private OnTabSelectListener onTabSelectListener;

  public BottomBar(Context context) {
    super(context);
    init();
  }

  public BottomBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    setOrientation(HORIZONTAL);
  }

  @Override
  public void onViewAdded(View child) {
    super.onViewAdded(child);
    child.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        int position = indexOfChild(v);
        if (position >= 0) {
          selectTabAtPosition(position);
        }
      }
    });
  }

  /** Stores the listener; it is not called here. */
  public void setOnTabSelectListener(OnTabSelectListener listener) {
    this.onTabSelectListener = listener;
  }

  /** Selects the tab at position and calls the listener with that tab's view id. */
  public void selectTabAtPosition(int position) {
    int count = getChildCount();
    if (position < 0 || position >= count) {
      throw new IndexOutOfBoundsException(
          "Can't select tab at position " + position + ". This BottomBar has " + count + " tabs.");
    }
    for (int i = 0; i < count; i++) {
      getChildAt(i).setSelected(i == position);
    }
    if (onTabSelectListener != null) {
      onTabSelectListener.onTabSelected(getChildAt(position).getId());
    }
  }
}
