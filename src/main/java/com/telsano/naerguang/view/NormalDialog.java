/*
 * Modal confirm-style dialog on the dialog_normal layout that neither back press nor an outside
 * touch can dismiss, so closing is left to the caller, for example in a button handler. Callers
 * set the message and each button's label and handler. A button and the separator line are made
 * visible only when a handler is given.
 */
package com.telsano.naerguang.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.telsano.naerguang.R;

public class NormalDialog extends Dialog {

	private TextView tv_content;
	private TextView tv_confirm;
	private TextView tv_cancel;
	private View line;

	public NormalDialog(Context context) {
		super(context,R.style.dialog);
		init();
	}

	private void init(){
		setContentView(R.layout.dialog_normal);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		line = findViewById(R.id.line);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}


	public void setContent(String content) {
		tv_content.setText(content);
	}
	

	
	public void setPositiveButton(String positive,View.OnClickListener onClickListener) {
		// An empty label keeps the layout's text; a null handler leaves the button's visibility as
		// the layout sets it.
		if (!TextUtils.isEmpty(positive)){
			tv_confirm.setText(positive);
		}
		if (onClickListener != null){
			tv_confirm.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			tv_confirm.setOnClickListener(onClickListener);
		}
	}

	public void setNegativeButton(String negative,View.OnClickListener onClickListener) {
		if (!TextUtils.isEmpty(negative)){
			tv_cancel.setText(negative);
		}
		if (onClickListener != null){
			tv_cancel.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			tv_cancel.setOnClickListener(onClickListener);
		}
	}
}
