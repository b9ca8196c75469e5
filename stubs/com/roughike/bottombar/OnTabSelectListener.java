// Stand-in for the BottomBar library (com.roughike.bottombar) written for this project; not the
// library's code. Callback told the view id of the tab that was selected.
package com.roughike.bottombar;

public interface OnTabSelectListener {
  void onTabSelected(int tabId);
}
