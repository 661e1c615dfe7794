/*
 * Collects a feedback report made of a category, an optional mobile number, some text and a picked
 * picture, uploads the picture and then posts the report. onCreate injects the views, wires the
 * text counter and the category dialog, and attaches the picture grid. The grid's add cell opens
 * the image picker, and its result replaces mSelectPath and refreshes the grid. commit checks the
 * fields in order and shows a wait dialog. It uploads the selected images through DPUtil, posts
 * the fields with the first returned URL, and on success opens OpinionSuccessActivity and
 * finishes.
 */
package com.elmerio.xicheclient.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.constant.URLS;
import com.elmerio.xicheclient.inter.HttpRequestCallBack;
import com.elmerio.xicheclient.inter.OnDataProgressCallBack;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.ui.view.multiImageSelector.MultiImageSelectorActivity;
import com.elmerio.xicheclient.utils.DPUtil;
import com.elmerio.xicheclient.utils.DialogUtil;
import com.elmerio.xicheclient.utils.HttpUtil;
import com.elmerio.xicheclient.utils.StringUtils;
import com.elmerio.xicheclient.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OpinionActivity extends BaseActivity {
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.et_suggest)
	private EditText et_suggest;
	@ViewInject(R.id.tv_hite)
	private TextView tv_hite;
	@ViewInject(R.id.et_connect)
	private EditText et_connect;
	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;

	@ViewInject(R.id.gv_pic)
	private GridView gv_pic;
	/**
	 * Request code for the image picker, checked again in onActivityResult to recognise its
	 * result.
	 */
	private static final int REQUEST_IMAGE = 2;
	/**
	 * Used both as the picker's maximum selection and by getCount to decide whether the add cell
	 * is still shown.
	 */
	private int picLimit = 1;
	/**
	 * Replaced as a whole by each picker result; these local paths are what commit uploads.
	 */
	private List<String> mSelectPath = new ArrayList<String>();
	/**
	 * Only handed to DPUtil.uploadMulitImage; the upload success callback reads its own list,
	 * which shadows this field.
	 */
	private ArrayList<String> urls = new ArrayList<String>();
	private MyGrideViewAdapter adapter;

	/**
	 * Choices for the category dialog; the picked text is shown in tv_title and later sent as the
	 * "title" field.
	 */
	private String titles[] = { "优化建议", "营销建议", "BUG反馈", "其它" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opinion_activity);
		ViewUtils.inject(this);
		init();
		controlView();
		// Runs after injection because it needs gv_pic; this first call creates and attaches the
		// adapter.
		controlGridView();
	}

	/**
	 * 
	 * @Description 初始化数据
	 * @return void
	 */
	private void init() {
		initcontrolView();
	}

	/**
	 * 
	 * @Description 控制控件
	 * @return void
	 */
	private void controlView() {
		et_suggest.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The counter is derived from a 100-character budget, so typing 30 characters
				// shows 70 remaining; nothing here stops further input.
				tv_hite.setText("还可输入" + (100 - s.length()) + "字");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		tv_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens a single-choice dialog with the first option preselected; the chosen text
				// lands in tv_title, which commit reads, and a failure leaves the title as it was.
				DialogUtil.singleSeleteDialog(OpinionActivity.this,
						"请选择意见类别", titles, 0,
						new OnResultCallBack() {

							@Override
							public void onSuccess(Object object) {
								tv_title.setText(object.toString());
							}

							@Override
							public void onFailure(int error_code) {
							}
						}).show();
			}
		});

	}

	/**
	 * 
	 * @Description 图片适配器
	 * @return void
	 */
	private void controlGridView() {
		// The first call builds and attaches the adapter; calls from onActivityResult only tell it
		// that mSelectPath has changed.
		if (adapter == null) {
			adapter = new MyGrideViewAdapter();
			gv_pic.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 
	 * @Description 初始化控件
	 * @return void
	 */
	private void initcontrolView() {
		tv_top_title.setText("意见反馈");
	}

	/**
	 * 
	 * @Description 提交意见
	 * @param view
	 * @return void
	 */
	@OnClick(2131559036)
	private void commit(View view) {
		// Checks run as title, then mobile, then content, and each failure shows a toast and
		// returns before any dialog or upload starts.
		final String title = tv_title.getText().toString();
		if (StringUtils.isBlank(title)) {
			Utils.showToastshort(this, "请选择您的意见类别");
			return;
		}
		String mobile = et_connect.getText().toString();
		// An empty mobile is allowed and is sent as an empty string.
		if (StringUtils.isBlank(mobile)) {
			mobile = "";
		} else {
			// The pattern wants a 1 followed by exactly ten digits, so "12345678901" passes and
			// the ten-digit "1234567890" fails; the input is not trimmed, so a stray space also
			// fails.
			String regExp = "^1\\d{10}$";
			Pattern pattern = Pattern.compile(regExp);
			Matcher m = pattern.matcher(mobile);
			if (!m.find()) {
				Utils.showToastshort(this, "请输入正确的手机号");
				return;
			}
		}
		// Unlike the title and mobile, the content is trimmed, so text made only of spaces counts
		// as empty.
		final String content = et_suggest.getText().toString().trim();
		if (StringUtils.isBlank(content)) {
			Utils.showToastshort(this, "请输入您的意见");
			return;
		}

		// The wait dialog is dismissed on failure, and on success before the activity finishes.
		final Dialog dialog = DialogUtil.getWaitDialog(this, "提交中");
		dialog.show();
		// mobile is reassigned above, so the anonymous callback needs this unchanging copy.
		final String finalMobile = mobile;
		// Uploads the selected paths under the "opinions" folder name; the report is posted only
		// from the success callback, so a failed upload sends nothing.
		DPUtil.uploadMulitImage(this, urls, "opinions", mSelectPath,
				new OnDataProgressCallBack() {

					@Override
					public void onSuccess(Object o) {
						ArrayList<String> urls = (ArrayList<String>) o;
						HashMap<String, Object> postParams = new HashMap<String, Object>();
						// The "image" key is always present, empty unless the upload returned a
						// URL, and only the first URL is used.
						postParams.put("image", "");
						postParams.put("title", title);
						postParams.put("content", content);
						postParams.put("mobile", finalMobile);

						if (urls != null && !urls.isEmpty()) {
							postParams.put("image", urls.get(0));
						}
						HttpUtil.post(OpinionActivity.this,
								URLS.CAPP_REPORT_OPINION, null, postParams,
								new HttpRequestCallBack() {

									@Override
									public void onSuccess(Object o) {
										dialog.dismiss();
										Utils.startActivity(OpinionActivity.this,
												OpinionSuccessActivity.class);
										// The dialog is dismissed before finishing, so the report
										// screen is not left in the back stack behind the success
										// screen.
										OpinionActivity.this.finish();
									}

									@Override
									public void onFailure(int error_code,
											String error_message) {
										dialog.dismiss();
										Utils.showToastshort(
												OpinionActivity.this, "提交失败");
									}
								});
					}

					@Override
					public void onProgress(long count, long current) {

					}

					@Override
					public void onFailed(String msg) {
						dialog.dismiss();
						Utils.showToastshort(OpinionActivity.this, "提交失败");
					}
				});
	}

	/**
	 * 
	 * @Description 返回按钮
	 * @param view
	 * @return void
	 */
	@OnClick(R.id.rl_ico_backarrow)
	private void back(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking, paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and other request codes are ignored and keep the previous selection.
		if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
			mSelectPath = data
					.getStringArrayListExtra("select_result");
			// A missing extra becomes an empty list so that getCount and commit can always call
			// size.
			if (mSelectPath == null) {
				mSelectPath = new ArrayList<String>();
			}
			controlGridView();
		}
	}

	private class MyGrideViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Adds one add cell while fewer than picLimit images are picked: with a limit of 1, no
			// picture gives one add cell and one picture gives one image cell.
			return mSelectPath.size() >= picLimit ? mSelectPath.size()
					: mSelectPath.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled, and the ViewHolder kept in the tag avoids repeated findViewById
			// calls.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(OpinionActivity.this, R.layout.pic_show_item, null);
				viewHolder.iv_pic = (ImageView) convertView
						.findViewById(R.id.iv_pic);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.iv_pic.getLayoutParams();
			// Thumbnails are square at one eighth of the screen width, for example 135 px on a
			// screen 1080 px wide.
			layoutParams.width = Utils.getSecreenWidth(OpinionActivity.this) / 8;
			layoutParams.height = Utils.getSecreenWidth(OpinionActivity.this) / 8;
			viewHolder.iv_pic.setLayoutParams(layoutParams);
			// Positions inside mSelectPath show the local file through a file URI, and the one
			// position past the end is the add cell.
			if (position < mSelectPath.size()) {
				MimiApplication.getImageLoader().displayImage(
						"file://" + mSelectPath.get(position),
						viewHolder.iv_pic);
			} else {
				MimiApplication.getImageLoader().displayImage(
						"drawable://2130837573",
						viewHolder.iv_pic);
				// Only the add cell gets a click listener that opens the picker.
				viewHolder.iv_pic.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(OpinionActivity.this,
								MultiImageSelectorActivity.class);
						// 是否显示拍摄图片
						intent.putExtra("show_camera", true);
						// 最大可选择图片数量
						intent.putExtra("max_select_count", picLimit);
						// 选择模式
						intent.putExtra("select_count_mode", 1);
						intent.putExtra("croppic", false);
						// 默认选择
						if (mSelectPath != null && mSelectPath.size() > 0) {
							intent.putStringArrayListExtra("default_list",
									(ArrayList<String>) mSelectPath);
						}
						startActivityForResult(intent, REQUEST_IMAGE);
					}
				});
			}
			return convertView;
		}

		class ViewHolder {

			ImageView iv_pic;
		}

	}
}
