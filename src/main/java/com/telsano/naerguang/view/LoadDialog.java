/*
 * A loading dialog that shows a DoughnutProgress view and cannot be cancelled by the user. While
 * it is visible, the host activity's window alpha is lowered to 0.8, and it is set back to 1.0
 * when the dialog is dismissed.
 */
package com.telsano.naerguang.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.telsano.naerguang.R;

public class LoadDialog extends Dialog {
	private Context mContext;
	private WindowManager.LayoutParams params;

	/**
	 * The context must be an Activity, since init casts it to reach its window.
	 */
	public LoadDialog(Context context, int theme) {
		super(context,theme);
		init(context);
	}

	/**
	 * Uses R.style.dialog as the default theme.
	 */
	public LoadDialog(Context context) {
		this(context, R.style.dialog);
	}

	private void init(final Context context){
		DoughnutProgress progress = new DoughnutProgress(context);

		setContentView(progress);
		mContext = context;
		setCanceledOnTouchOutside(false);
		setCancelable(false);

		// make the host activity's window translucent while the dialog shows
		params = ((Activity) mContext).getWindow().getAttributes();
		// The show and dismiss listeners both change alpha on the same attributes object and pass
		// it back through setAttributes so that the new alpha takes effect.
		setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				if (params != null){
					params.alpha = 0.8f;
					((Activity)mContext).getWindow().setAttributes(params);
				}
			}
		});
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (params != null){
					params.alpha = 1.0f;
					((Activity)mContext).getWindow().setAttributes(params);
				}
			}
		});
	}
}
