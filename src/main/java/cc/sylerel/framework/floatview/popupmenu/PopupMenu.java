/*
 * The contract a floating ball uses to open, close, query and listen to its menu.
 */
package cc.sylerel.framework.floatview.popupmenu;

import android.view.View;

/**
 * 悬浮窗弹出菜单
 */
public interface PopupMenu {

	public void showMenu(View anchor);

	public void hideMenu();

	public  void setListener(PopupMenuClickItemListener listener);

	boolean isShowing();

}
