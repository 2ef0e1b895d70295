/*
 * Dialog that shows a titled message with a close icon in the dialog_line_info layout. The
 * three-argument constructor stores the string resource id and header text that onCreate later
 * reads, and tapping the icon dismisses the dialog.
 */
package com.zalvadex.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvadex.activity.R;

public class CustomDialog extends Dialog {

	public Activity activity;
	public ImageView iv_close_notification;

	String title;
	TextView tv_notification;
	GothamHTFCondensedBoldTextView tv_notification_header;
	int string_resource;

	public CustomDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	public CustomDialog(Activity activity, int string_resource, String title) {
		super(activity);
		this.activity = activity;
		this.string_resource = string_resource;
		this.title = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The framework requires window features to be requested before setContentView; the
		// transparent background lets only the layout's own drawing show.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		setContentView(R.layout.dialog_line_info);
		iv_close_notification = (ImageView) findViewById(R.id.iv_close_notification);
		tv_notification = (TextView) findViewById(R.id.tv_notification);
		tv_notification_header = (GothamHTFCondensedBoldTextView) findViewById(R.id.tv_notification_header);
		tv_notification_header.setText(title);
		tv_notification_header.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		iv_close_notification.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// string_resource must name a real string resource, as with the one-argument constructor
		// it stays 0; the text is parsed as HTML, so markup tags render as styling.
		tv_notification.setText(Html.fromHtml(activity.getString(string_resource)));
	}
}
