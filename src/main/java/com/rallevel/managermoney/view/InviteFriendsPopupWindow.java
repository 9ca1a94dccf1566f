/*
 * A full-width popup with two WeChat share buttons and a cancel button. The caller supplies the
 * share buttons' click handler through setMoreOnclickListener. Each share button is tagged with
 * the popup, so that handler can reach the popup and its Activity through getContext. Cancel
 * dismisses the popup, and so does a touch released above the pop_layout panel.
 */
package com.rallevel.managermoney.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.rallevel.managermoney.R;

public class InviteFriendsPopupWindow extends PopupWindow{

	private Activity context;
	
    private View mMenuView;
    
	private ImageButton btnWXFriends,btnWXCircle;
	
	private Button btnCancel;
	
	private View.OnClickListener mListener;
	
	public InviteFriendsPopupWindow(Context context) {
		super(context);
		// The context must be an Activity; any other Context makes this cast throw.
		this.context = (Activity) context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.layout_wx_share_popupwindow, null);
		btnWXFriends = (ImageButton) mMenuView.findViewById(R.id.ib_weixinfriends);
		btnWXCircle = (ImageButton) mMenuView.findViewById(R.id.ib_weixin_circle);
		// The tag lets a shared click handler get back to this popup from the clicked view.
		btnWXFriends.setTag(this);
		btnWXCircle.setTag(this);
		//取消按钮
		btnCancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		//取消按钮监听
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//销毁弹出窗口
				dismiss();
			}
		});
		this.setContentView(mMenuView);
		//设置宽度
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		//设置高度
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		//设置弹出窗体可点击
		this.setFocusable(true);
		// Being focusable lets the popup take touches and key events away from the window
		// underneath.
		this.setTouchable(true);
		//实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		//触摸外部
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches arrive on the whole content view. A release above pop_layout's top edge
				// dismisses the popup; for example, with the panel top at 800, a release at y 300
				// dismisses and one at 900 keeps it open.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Every touch is consumed, including those inside the panel.
				return true;
			}
		});
	}

	public void setMoreOnclickListener(View.OnClickListener listener){
		btnWXFriends.setOnClickListener(listener);
		btnWXCircle.setOnClickListener(listener);
	}

	public Activity getContext(){
		return this.context;
	}
}
