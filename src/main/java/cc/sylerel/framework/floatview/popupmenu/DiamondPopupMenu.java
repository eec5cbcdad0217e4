/*
 * A full-screen popup menu inflated from a named layout. Where both pressed and normal drawables
 * are found, each action image gets them as a pressed-state pair. Tapping the background container
 * or the cancel image dismisses the menu. Each of the other four images forwards a click to the
 * single listener without saying which image was tapped. The menu is shown centred in the anchor's
 * window, and isShowing comes from PopupWindow.
 */
package cc.sylerel.framework.floatview.popupmenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cc.sylerel.framework.util.ResourcesUtil;

/**
 * 全屏弹出菜单
 */
@SuppressLint("NewApi")
public class DiamondPopupMenu extends PopupWindow implements View.OnClickListener, PopupMenu {
	private ImageView iv_modify_pwd, iv_user_center, iv_cancle, iv_costumer_server, iv_hide_bar;
	private RelativeLayout container;
	private PopupMenuClickItemListener listener;
	private Context mContext;
	public DiamondPopupMenu(Context context) {
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(mContext);

		// Inflated with no parent; the popup's own width and height are set below.
		View view = inflater.inflate(ResourcesUtil.getLayoutId(mContext, "showpop_screen"), null);
		
		RelativeLayout rela_pop = view.findViewById(ResourcesUtil.getViewID(mContext, "rela_pop"));
		Drawable sidePopBgDrawable = ResourcesUtil.getDrawable("raltato_sidepop_bg");
		// The layout's own background stays unless a replacement drawable is found.
		if(sidePopBgDrawable != null){
			rela_pop.setBackgroundDrawable(sidePopBgDrawable);
		}
		
		container = view.findViewById(ResourcesUtil.getViewID(mContext, "container"));
		iv_modify_pwd = view.findViewById(ResourcesUtil.getViewID(mContext, "iv_modify_pwd"));
		Drawable modifyPwdPressDrawable = ResourcesUtil.getDrawable("modify_pwd_click");
		Drawable modifyPwdDrawable = ResourcesUtil.getDrawable("modify_pwd");
		if(modifyPwdPressDrawable != null && modifyPwdDrawable != null){
			StateListDrawable stateListDrawable = new StateListDrawable();
			// The pressed state is added first because an empty state set matches every state, and
			// the first matching entry is used.
			stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, modifyPwdPressDrawable);
			stateListDrawable.addState(new int[]{},modifyPwdDrawable);
			iv_modify_pwd.setImageDrawable(stateListDrawable);
		}
		
		iv_user_center = view.findViewById(ResourcesUtil.getViewID(mContext, "iv_user_center"));
		Drawable userCenterPressDrawable = ResourcesUtil.getDrawable("user_center_click");
		Drawable userCenterDrawable = ResourcesUtil.getDrawable("user_center");
		if(userCenterPressDrawable != null && userCenterDrawable != null){
			StateListDrawable stateListDrawable = new StateListDrawable();
			stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, userCenterPressDrawable);
			stateListDrawable.addState(new int[]{},userCenterDrawable);
			iv_user_center.setImageDrawable(stateListDrawable);
		}

		iv_cancle = view.findViewById(ResourcesUtil.getViewID(mContext, "iv_cancle"));
		Drawable btnCancelDrawable = ResourcesUtil.getDrawable("btn_cancel");
		// The cancel image has only a single drawable, with no pressed variant.
		if(btnCancelDrawable != null){
			iv_cancle.setImageDrawable(btnCancelDrawable);
		}
		
		iv_costumer_server = view.findViewById(ResourcesUtil.getViewID(mContext, "iv_costumer_server"));
		Drawable customerPressDrawable = ResourcesUtil.getDrawable("customer_service_click");
		Drawable customerDrawable = ResourcesUtil.getDrawable("customer_service");
		if(customerPressDrawable != null && customerDrawable != null){
			StateListDrawable stateListDrawable = new StateListDrawable();
			stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, customerPressDrawable);
			stateListDrawable.addState(new int[]{},customerDrawable);
			iv_costumer_server.setImageDrawable(stateListDrawable);
		}
		
		iv_hide_bar = view.findViewById(ResourcesUtil.getViewID(mContext, "iv_hide_bar"));
		Drawable hidePressDrawable = ResourcesUtil.getDrawable("hide_sidebar_click");
		Drawable hideDrawable = ResourcesUtil.getDrawable("hide_sidebar");
		if(hidePressDrawable != null && hideDrawable != null){
			StateListDrawable stateListDrawable = new StateListDrawable();
			stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, hidePressDrawable);
			stateListDrawable.addState(new int[]{},hideDrawable);
			iv_hide_bar.setImageDrawable(stateListDrawable);
		}

		// Registering the container makes a tap on empty space close the menu.
		container.setOnClickListener(this);
		iv_modify_pwd.setOnClickListener(this);
		iv_user_center.setOnClickListener(this);
		iv_cancle.setOnClickListener(this);
		iv_costumer_server.setOnClickListener(this);
		iv_hide_bar.setOnClickListener(this);

		// The size is fixed at construction from the display metrics of that moment.
		int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;

		setContentView(view);
		setWidth(screenWidth);
		setHeight(screenHeight);
	}

	@Override
	public void showMenu(View anchor) {
		// CENTER with zero offsets centres the popup in the anchor's window.
		showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}

	@Override
	public void hideMenu() {
		this.dismiss();
	}

	@Override
	public void onClick(View v) {
		// The floating ball's listener responds by hiding itself and this menu.
		if (v == container || v == iv_cancle) {
			this.hideMenu();
		} else if (this.listener != null) {
			this.listener.onClick();
		}
	}

	@Override
	public void setListener(PopupMenuClickItemListener listener) {
		this.listener = listener;
	}

}
