/*
 * A single callback fired when a menu item is chosen; it carries no item identity.
 */
package cc.sylerel.framework.floatview.popupmenu;

/**
 * 弹出菜单项点击监听
 */
public interface PopupMenuClickItemListener {

	public void onClick();

}
