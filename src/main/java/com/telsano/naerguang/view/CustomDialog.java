/*
 * Base centered dialog that builds its window while it is being constructed. It applies the dialog
 * style and the dialog_web layout, sizes the window to wrap its content, and calls the subclass's
 * initViews. When the context is not an Activity, it switches the window to a system alert type.
 */
package com.telsano.naerguang.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.telsano.naerguang.R;

public abstract class CustomDialog extends Dialog {
	
	private Context context;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public CustomDialog(Context context) {
		super(context, R.style.dialog);
		this.context = context;
		setContentView(R.layout.dialog_web);
		createDialog();
	}

	/**
	 * 对话框的属性设置
	 */
	public void createDialog() {

		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
		initViews();
		if (!(context instanceof Activity)) {
			getWindow().setType(
					(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
		}
	}

	/**
	 * Runs inside the constructor, before subclass fields are initialized.
	 */
	public abstract void initViews();

	public CustomDialog closeDialog() {
		this.dismiss();
		return this;
	}


}
