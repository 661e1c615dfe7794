/*
 * Shows the about screen on the shared title-and-text layout, with 关于我们 in the title bar and "V"
 * plus Utils.getVersion() in the body; the back arrow acts like the system back key.
 */
package com.elmerio.xicheclient.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.utils.Utils;

/**
 * 关于我们: shows the app version.
 */
public class AboutActivity extends BaseActivity {

	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;
	@ViewInject(R.id.tv_content)
	private TextView tv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.title_text_activity);
		// Injection must come after setContentView, because it looks the annotated views up in the
		// inflated layout; before it both TextView fields are null.
		ViewUtils.inject(this);
		tv_top_title.setText("关于我们");
		tv_content.setText("V" + Utils.getVersion());
	}

	@OnClick(R.id.rl_ico_backarrow)
	private void back(View view) {
		onBackPressed();
	}
}
