/*
 * A popup menu built in code as a horizontal row of icon-and-label items on a background, sized to
 * its content. It is shown just right of the anchor at the anchor's y. The default constructor
 * uses four fixed items, while the other takes parallel arrays of drawable names and labels. Every
 * item click calls the one listener and passes no item identity.
 */
package cc.sylerel.framework.floatview.popupmenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.sylerel.framework.util.CommonUtils;
import cc.sylerel.framework.util.ResourcesUtil;

/**
 * 水平弹出菜单
 */
@SuppressLint("NewApi")
public class HorizontalPopupMenu extends PopupWindow implements PopupMenu {

	private Context mContext;
	private PopupMenuClickItemListener listener;

	public HorizontalPopupMenu(Context context) {
		mContext = context;
		createHorizontalView();
	}

	/**
	 * textNames needs at least as many entries as imgNames, because both are indexed by the same
	 * loop.
	 */
	public HorizontalPopupMenu(Context context, String[] imgNames, String[] textNames) {
		mContext = context;
		createHorizontalView(imgNames, textNames);
	}

	/**
	 * 水平方式显示菜单
	 * 
	 * @param anchor
	 */
	@Override
	public void showMenu(View anchor) {
		int xPos = (int) anchor.getX();
		// The popup overlaps the ball by 10dp. Example: x 0, width 180, left padding 0 and 10dp
		// converting to 30 px give xPos 150.
		xPos = xPos + anchor.getWidth() - CommonUtils.dip2px(mContext, 10) + anchor.getPaddingLeft();
		int yPos = (int) anchor.getY();
		// NO_GRAVITY makes xPos and yPos offsets from the window's top-left corner.
		this.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	@Override
	public void hideMenu() {
		this.dismiss();
	}

	@Override
	public void setListener(PopupMenuClickItemListener listener) {
		this.listener = listener;
	}

	/**
	 * 创建水平菜单
	 */
	private void createHorizontalView() {
		LinearLayout popmenuLayout = new LinearLayout(mContext);
		// 20dp of right padding, with 5dp margins above, below and left of the item row.
		popmenuLayout.setPadding(0, 0, CommonUtils.dip2px(mContext, 20), 0);
		LayoutParams popmenuLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popmenuLayoutParams.topMargin = CommonUtils.dip2px(mContext, 5);
		popmenuLayoutParams.bottomMargin = CommonUtils.dip2px(mContext, 5);
		popmenuLayoutParams.leftMargin = CommonUtils.dip2px(mContext, 5);
		LinearLayout itemLayout = new LinearLayout(mContext);
		itemLayout.setGravity(Gravity.CLIP_VERTICAL);
		itemLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		// Four default items, where the first and last share an icon; the two arrays pair by
		// position.
		String[] imgNames = new String[] { "raltato_my", "raltato_bbs", "raltato_service", "raltato_my"};
		String[] textNames = new String[] { "账户", "论坛", "联系客服", "切换账号",};

		for (int i = 0; i < imgNames.length; i++) {
			createItemView(itemLayout, imgNames[i], textNames[i], i);
		}
		popmenuLayout.addView(itemLayout, popmenuLayoutParams);
		popmenuLayout.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "raltato_popwindow_bg"));
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setContentView(popmenuLayout);
	}
	
	/**
	 * Builds the same way as the default constructor, from caller arrays; empty arrays give a
	 * background with no items.
	 */
	private void createHorizontalView(String[] imgNames, String[] textNames) {
		LinearLayout popmenuLayout = new LinearLayout(mContext);
		popmenuLayout.setPadding(0, 0, CommonUtils.dip2px(mContext, 20), 0);
		LayoutParams popmenuLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popmenuLayoutParams.topMargin = CommonUtils.dip2px(mContext, 5);
		popmenuLayoutParams.bottomMargin = CommonUtils.dip2px(mContext, 5);
		popmenuLayoutParams.leftMargin = CommonUtils.dip2px(mContext, 5);
		LinearLayout itemLayout = new LinearLayout(mContext);
		itemLayout.setGravity(Gravity.CLIP_VERTICAL);
		itemLayout.setOrientation(LinearLayout.HORIZONTAL);

		for (int i = 0; i < imgNames.length; i++) {
			createItemView(itemLayout, imgNames[i], textNames[i], i);
		}
		popmenuLayout.addView(itemLayout, popmenuLayoutParams);
		popmenuLayout.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "raltato_popwindow_bg"));
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setContentView(popmenuLayout);
	}

	/**
	 * 创建水平菜单项
	 * 
	 * @param itemLayout
	 */
	public void createItemView(LinearLayout itemLayout, String imgName, String text, int index) {
		// Each item is a 50dp square vertical box with a centred 30dp icon above its label.
		LayoutParams itemIvParams = new LayoutParams(CommonUtils.dip2px(mContext, 30), CommonUtils.dip2px(mContext, 30));
		LayoutParams itemLinParams = new LayoutParams(CommonUtils.dip2px(mContext, 50), CommonUtils.dip2px(mContext, 50));
		
		LinearLayout verticallin = new LinearLayout(mContext);
		verticallin.setOrientation(LinearLayout.VERTICAL);
		verticallin.setLayoutParams(itemLinParams);
		
		ImageView itemIv = new ImageView(mContext);
		itemIv.setImageResource(ResourcesUtil.getDrawableId(mContext, imgName));
		itemIvParams.gravity = Gravity.CENTER_HORIZONTAL;
		verticallin.addView(itemIv, itemIvParams);
		
		// This params object is both the item box's layout params and the label's, so these
		// margins apply to both.
		itemLinParams.topMargin = CommonUtils.dip2px(mContext, 2);
		itemLinParams.rightMargin = CommonUtils.dip2px(mContext, 5);
		
		TextView itemTv = new TextView(mContext);
		itemTv.setText(text);
		// The single-argument setTextSize takes scaled pixels.
		itemTv.setTextSize(10);
		itemTv.setGravity(Gravity.CENTER_HORIZONTAL);
		verticallin.addView(itemTv, itemLinParams);
		
		itemLayout.addView(verticallin);
		
		// The whole item box is the tap target, not just the icon.
		verticallin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick();
				}
			}
		});
	}

}
