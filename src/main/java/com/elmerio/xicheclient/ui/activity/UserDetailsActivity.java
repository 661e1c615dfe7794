/*
 * Shows and edits the current user's profile. The "status" extra picks the mode: 0 shows a
 * read-only view, and 1 shows an editable form. The screen works on a Gson copy of
 * ConstantVariable.user. Text watchers, pickers and activity results write into that copy, and a
 * toString snapshot taken at load detects edits. saveUserInfo posts the changed fields and then
 * publishes the copy back to ConstantVariable.user. onResume also finishes a WeChat binding once
 * LoginActivity.code holds an authorization code, and loginOut unregisters the push id before it
 * logs out.
 */
package com.elmerio.xicheclient.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.AutoLicense;
import com.elmerio.xicheclient.bean.User;
import com.elmerio.xicheclient.bean.WeachatLogin;
import com.elmerio.xicheclient.constant.ConstantVariable;
import com.elmerio.xicheclient.constant.ConstantWX;
import com.elmerio.xicheclient.constant.URLS;
import com.elmerio.xicheclient.inter.HttpRequestCallBack;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.ui.view.RoundImageView;
import com.elmerio.xicheclient.ui.view.TouchButton;
import com.elmerio.xicheclient.ui.view.multiImageSelector.MultiImageSelectorActivity;
import com.elmerio.xicheclient.utils.AnimUtil;
import com.elmerio.xicheclient.utils.DPUtil;
import com.elmerio.xicheclient.utils.DialogUtil;
import com.elmerio.xicheclient.utils.HttpUtil;
import com.elmerio.xicheclient.utils.Sputil;
import com.elmerio.xicheclient.utils.StringUtils;
import com.elmerio.xicheclient.utils.Utils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class UserDetailsActivity extends BaseActivity {

	// 姓名
	@ViewInject(R.id.et_name)
	private EditText et_name;
	// 邮箱
	@ViewInject(R.id.et_email)
	private EditText et_email;
	// 车牌号
	@ViewInject(R.id.et_auto_license_number)
	private EditText et_auto_license_number;
	// 头像
	@ViewInject(R.id.iv_head)
	private RoundImageView iv_head;
	// 完成按钮
	@ViewInject(R.id.bt_login_button)
	private Button bt_login_button;
	// 退出登录
	@ViewInject(R.id.bt_lgoin_out)
	private TouchButton bt_lgoin_out;

	// 省份
	@ViewInject(R.id.tv_province)
	private TextView tv_province;
	// 省份
	@ViewInject(R.id.tv_province_show)
	private TextView tv_province_show;
	
	// 性别
	@ViewInject(R.id.include_sex)
	private LinearLayout include_sex;

	// 女
	@ViewInject(R.id.tv_left)
	private TextView tv_left;
	// 男
	@ViewInject(R.id.tv_right)
	private TextView tv_right;
	
	// 昵称
	@ViewInject(R.id.et_nickname)
	private TextView et_nickname;
	// 性别
	@ViewInject(R.id.tv_sex)
	private TextView tv_sex;

	// 标题
	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;
	/**
	 * Shows a marker only when the "dev" preference is true.
	 */
	@ViewInject(R.id.tv_dev)
	private TextView tv_dev;
	// 电话号码
	@ViewInject(R.id.tv_phonenumber)
	private TextView tv_phonenumber;

	/**
	 * bindWx also reads this text, so its content doubles as the bound or unbound state.
	 */
	@ViewInject(R.id.tv_wxnumber)
	private TextView tv_wxnumber;
	// 车辆信息
	@ViewInject(R.id.tv_car_mes)
	private TextView tv_car_mes;

	/**
	 * Request codes 1, 2 and 3 are distinct so that onActivityResult can tell which screen
	 * returned.
	 */
	private static final int REQUEST_IMAGE = 2;
	/**
	 * Paths returned by the image selector; only the first one is used.
	 */
	private List<String> mSelectPath;

	//布局
	@ViewInject(R.id.layout_head)
	private RelativeLayout layout_head;
	@ViewInject(R.id.layout_wx)
	private RelativeLayout layout_wx;
	@ViewInject(R.id.layout_province)
	private RelativeLayout layout_province;
	@ViewInject(R.id.layout_car)
	private RelativeLayout layout_car;
	@ViewInject(R.id.layout_phone)
	private RelativeLayout layout_phone;
	@ViewInject(R.id.ll_edit)
	private LinearLayout ll_edit;

	/**
	 * Read once in onCreate. It decides the initView branch, whether onResume reloads, and whether
	 * back asks to save.
	 */
	private int status;

	/**
	 * Working copy of the user that the edits change; ConstantVariable.user gets it only after a
	 * save, a phone bind or a WeChat bind succeeds.
	 */
	private User user;
	/**
	 * Snapshot of user.toString() at load, compared later to detect edits; it stays null when
	 * there is no user.
	 */
	private String user_s;
	private final static int REQUEST_PHONE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_details_activity);
		// Injection must come before init and initView, because both touch injected views.
		ViewUtils.inject(this);
		// 0为查看模式，1为编辑模式
		status = getIntent().getIntExtra("status", 0);
		init();
		initView();
	}

	private Dialog dialog;
	/**
	 * Wait dialog that only the WeChat binding flow dismisses.
	 */
	private Dialog dialogwx;

	private void init() {
		// 初始化微信
		api = WXAPIFactory.createWXAPI(this, ConstantWX.APP_ID, true);
		// Registers the app with the WeChat SDK so the api object can be used.
		api.registerApp(ConstantWX.APP_ID);
		dialog = DialogUtil.getWaitDialog(this, "正在绑定中");
		dialogwx = DialogUtil.getWaitDialog(this, "正在绑定中");
	}

	private void initView() {

		Gson gson = new Gson();
		// The round trip through JSON builds an independent copy, so edits do not touch the shared
		// user until a save. A null ConstantVariable.user serializes to "null" and comes back as
		// null.
		user = gson.fromJson(gson.toJson(ConstantVariable.user), User.class);
		if (user != null) {
			user_s = user.toString();
		}
		tv_top_title.setText("个人信息");
		if (Sputil.getBoolean(this, "dev")) {
			tv_dev.setText("测试");
		}
		bt_login_button.setText("完成");
		if (user != null) {

			MimiApplication.getImageLoader().displayImage(user.getAvatar(),
					iv_head, MimiApplication.getHeadImageOption());
			if (user.getWechat_login()!=null&&!StringUtils.isBlank(user.getWechat_login().getNickname())) {
				et_nickname.setText(user.getWechat_login().getNickname());
			} else {
				et_nickname.setText("无");
			}
			if (StringUtils.isBlank(user.getName())) {
				et_name.setText("无");
			} else {
				et_name.setText(user.getName());
			}
			if (StringUtils.isBlank(user.getEmail())) {
				et_email.setText("无");
			} else {
				et_email.setText(user.getEmail());
			}
			// A value of 1 selects the left (female) option; 0 or any other value selects the
			// right (male) option.
			if (user.getSex() == 1) {
				tv_left.setSelected(true);
				tv_right.setSelected(false);
				tv_sex.setText("女");
			} else {
				tv_left.setSelected(false);
				tv_right.setSelected(true);
				tv_sex.setText("男");
			}
			if (StringUtils.isBlank(user.getMobile())) {
				tv_phonenumber.setText("未绑定");
			} else {
				tv_phonenumber.setText(user.getMobile());
			}
			// has_bind_wechat 1 means bound; the nickname is shown when login details exist,
			// otherwise a generic bound label.
			if (user.getHas_bind_wechat() == 1) {
				if (user.getWechat_login() == null) {
					tv_wxnumber.setText("已绑定");
				}else{
					tv_wxnumber.setText(user.getWechat_login().getNickname());
				}
			} else {
				tv_wxnumber.setText("未绑定");
			}
			// The label is brand and model joined by a dash, shown only when the model is not
			// blank; brand "A" with model "B" shows "A-B".
			if (StringUtils.isBlank(user.getAuto_model())) {
				tv_car_mes.setText("无");
			} else {
				tv_car_mes.setText(user.getAuto_brand() + "-"
						+ user.getAuto_model());
			}
		}

		// Each keystroke writes into user, which changes its toString and so marks the profile as
		// edited.
		et_name.addTextChangedListener(new TextWatcher() {
			//编辑框的内容发生改变之前的回调方法
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
			}
			//编辑框的内容正发生改变时的回调方法
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				user.setName(s.toString());
			}
			//编辑框的内容改变以后,用户没有继续输入时的回调方法
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		et_email.addTextChangedListener(new TextWatcher() {
			//编辑框的内容发生改变之前的回调方法
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			//编辑框的内容正发生改变时的回调方法
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				user.setEmail(s.toString());
			}
			//编辑框的内容改变以后,用户没有继续输入时的回调方法
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		et_auto_license_number.addTextChangedListener(new TextWatcher() {
			//编辑框的内容发生改变之前的回调方法
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
			}
			//编辑框的内容正发生改变时的回调方法
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// The license object is created lazily. The province is copied from tv_province at
				// the same time, so number and province stay paired.
				if (user.getAuto_license() == null) {
					user.setAuto_license(new AutoLicense());
				}
				user.getAuto_license().setNumber(s.toString());
				user.getAuto_license().setProvince(tv_province.getText().toString());
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		layout_province.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The province picker reports its choice through onSuccess; a failure changes
				// nothing.
				DialogUtil.provinceDialog(UserDetailsActivity.this,
						new OnResultCallBack() {

							@Override
							public void onSuccess(Object object) {
								if (user.getAuto_license() == null) {
									user.setAuto_license(new AutoLicense());
								}
								tv_province.setText(object.toString());
								user.getAuto_license().setProvince(object.toString());
							}

							@Override
							public void onFailure(int error_code) {
							}
						}).show();
			}
		});
				
		
		// Edit mode enables the inputs and the sex toggle, swaps the read-only labels for editors,
		// and shows the finish button instead of logout.
		if (status == 1) {
			// 设置获取焦点
			et_name.setFocusable(true);
			
			layout_head.setClickable(true);
			
			et_name.setEnabled(true);
			et_email.setEnabled(true);
			layout_province.setClickable(true);
			
			et_auto_license_number.setEnabled(true);
			et_auto_license_number.setVisibility(View.VISIBLE);
			tv_province_show.setVisibility(View.GONE);
			
			include_sex.setEnabled(true);
			include_sex.setVisibility(View.VISIBLE);
			tv_left.setEnabled(true);
			tv_sex.setVisibility(View.GONE);
			tv_right.setEnabled(true);
			
			layout_phone.setClickable(true);
			layout_wx.setClickable(true);
			layout_car.setClickable(true);
			
			bt_lgoin_out.setVisibility(View.GONE);
			bt_login_button.setVisibility(View.VISIBLE);
			ll_edit.setVisibility(View.GONE);
			layout_province.setVisibility(View.VISIBLE);
			
			et_auto_license_number.setGravity(Gravity.START);
			
			// With no plate number the province defaults to "京" and the number field is empty.
			if(user.getAuto_license()==null||StringUtils.isBlank(user.getAuto_license().getNumber())){
				tv_province.setText("京");
				et_auto_license_number.setText("");
			}else{
				tv_province.setText(user.getAuto_license().getProvince());
				et_auto_license_number.setText(
						user.getAuto_license().getNumber());
			}
			// The green "点击绑定" text is also the sentinel that bindphone and bindWx compare
			// against, so the label and those checks must match.
			if(StringUtils.isBlank(user.getMobile())){
				tv_phonenumber.setText("点击绑定");
				tv_phonenumber.setTextColor(getResources().getColor(R.color.col_06a863));
			}else{
				tv_phonenumber.setTextColor(getResources().getColor(R.color.col_484848));
				tv_phonenumber.setText(user.getMobile());
			}
			if(user.getHas_bind_wechat()==1){
				tv_wxnumber.setTextColor(getResources().getColor(R.color.col_484848));
				if(user.getWechat_login()==null){
					tv_wxnumber.setText("已绑定");
				}else{
					tv_wxnumber.setText(user.getWechat_login().getNickname());
				}
			}else{
				tv_wxnumber.setTextColor(getResources().getColor(R.color.col_06a863));
				tv_wxnumber.setText("点击绑定");
			}
		} else {
			
			// View mode keeps only the phone and WeChat rows clickable, so binding still works
			// without entering edit mode.
			layout_head.setClickable(false);
			et_name.setEnabled(false);
			et_email.setEnabled(false);
			
			// 无编辑按钮
			layout_province.setClickable(false);
			et_auto_license_number.setEnabled(false);
			et_auto_license_number.setVisibility(View.GONE);
			tv_province_show.setVisibility(View.VISIBLE);
			
			include_sex.setEnabled(false);
			include_sex.setVisibility(View.GONE);
			tv_sex.setVisibility(View.VISIBLE);
			
			tv_left.setEnabled(false);
			tv_right.setEnabled(false);
			layout_phone.setClickable(true);
			layout_wx.setClickable(true);
			layout_car.setClickable(false);
			
			bt_lgoin_out.setVisibility(View.VISIBLE);
			bt_login_button.setVisibility(View.GONE);
			ll_edit.setVisibility(View.VISIBLE);
			layout_province.setVisibility(View.GONE);
			// Province and number are joined directly; province "京" with number "A12345" shows
			// "京A12345".
			if(user.getAuto_license()==null||StringUtils.isBlank(user.getAuto_license().getNumber())){
				tv_province_show.setText("无");
			}else{
				tv_province_show.setText(user.getAuto_license().getProvince()+user.getAuto_license().getNumber());
			}
			tv_phonenumber.setTextColor(getResources().getColor(R.color.col_484848));
			if(StringUtils.isBlank(user.getMobile())){
				tv_phonenumber.setText("点击绑定");
				tv_phonenumber.setTextColor(getResources().getColor(R.color.col_06a863));
			}else{
				tv_phonenumber.setText(user.getMobile());
			}
			
			tv_wxnumber.setTextColor(getResources().getColor(R.color.col_484848));
			if(user.getHas_bind_wechat()==1){
				if(user.getWechat_login()==null){
					tv_wxnumber.setText("已绑定");
				}else{
					tv_wxnumber.setText(user.getWechat_login().getNickname());
				}
			}else{
				tv_wxnumber.setTextColor(getResources().getColor(R.color.col_06a863));
				tv_wxnumber.setText("点击绑定");
			}
		}
	}

	/**
	 * Opens a new instance of this screen in edit mode on top of this one. onResume reloads this
	 * instance when the user returns.
	 */
	@OnClick(R.id.tv_top_right_title)
	private void edit(View v) {

		Intent it = new Intent(this, UserDetailsActivity.class);
		it.putExtra("status", 1);
		startActivity(it);
		AnimUtil.leftOut(this);
	}

	@OnClick(R.id.layout_head)
	private void head(View v) {
		// Single selection with camera and cropping enabled; the result comes back under
		// REQUEST_IMAGE.
		Intent intent = new Intent(this, MultiImageSelectorActivity.class);
		// 是否显示调用相机拍照
		intent.putExtra("show_camera", true);
		// 最大图片选择数量
		intent.putExtra("max_select_count", 1);
		// 设置模式 (0 单选 / 1 多选)
		intent.putExtra("select_count_mode", 0);
		// 是否裁剪
		intent.putExtra("croppic", true);
		startActivityForResult(intent, REQUEST_IMAGE);
	}

	@OnClick(R.id.layout_phone)
	private void bindphone(View view) {
		String phonenumber = tv_phonenumber.getText().toString().trim();
		// Only the unbound sentinel opens the bind screen; a bound number just resets its colour.
		if ("点击绑定".equals(phonenumber)) {
			Intent intent = new Intent(this, BindPhoneActivity.class);
			startActivityForResult(intent, REQUEST_PHONE);
			AnimUtil.leftOut(this);
		} else {
			tv_phonenumber.setTextColor(getResources().getColor(
					R.color.col_484848));
		}
	}

	@OnClick(R.id.layout_wx)
	private void bindWx(View view) {
		String wxnumber = tv_wxnumber.getText().toString().trim();
		// While unbound, tapping only shows a toast; binding itself runs through the code that
		// onResume checks.
		if ("点击绑定".equals(wxnumber)) {
			Utils.showToastshort(this, "绑定微信即将上线");
		} else {
			tv_wxnumber.setTextColor(getResources().getColor(R.color.col_484848));
		}
	}

	private IWXAPI api;
	@OnClick(R.id.include_sex)
	private void sex(View v) {
		// Flips the selection; if the left (female) option was selected, sex becomes 0 and the
		// right one is selected.
		if (tv_left.isSelected()) {
			user.setSex(0);
			tv_left.setSelected(false);
			tv_right.setSelected(true);
		} else {
			user.setSex(1);
			tv_left.setSelected(true);
			tv_right.setSelected(false);
		}
	}

	// 选择车辆
	@OnClick(R.id.layout_car)
	private void car(View v) {
		Intent it = new Intent(this, SelectAutoActivity.class);
		startActivityForResult(it, REQUEST_CAR);
		AnimUtil.leftOut(this);
	}

	// 更改
	@OnClick({ R.id.tv_top_left_title, R.id.bt_login_button })
	private void change(View v) {
		// Spaces are removed before the check. "A 12345" becomes "A12345" (6) and passes, an empty
		// field passes, and "A1234" (5) is rejected.
		String number = et_auto_license_number.getText().toString()
				.replace(" ", "");
		if (number.length() != 6&&number.length()!=0) {
			Utils.showToastlong(this, "您输入的车牌号位数不对");
		} else {
			saveUserInfo();
		}
	}

	private final static int REQUEST_CAR = 1;

	@OnClick(R.id.iv_back)
	private void back(View v) {
		this.onBackPressed();
	}

	@OnClick(R.id.iv_2)
	private void iv_2(View v) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on request code; each branch acts only on RESULT_OK.
		if (requestCode == REQUEST_IMAGE) {
			if (resultCode == RESULT_OK) {
				mSelectPath = data
						.getStringArrayListExtra("select_result");
				StringBuilder sb = new StringBuilder();
				for (String p : mSelectPath) {
					sb.append(p);
					sb.append("\n");
				}

				if (mSelectPath != null && !mSelectPath.isEmpty()) {
					MimiApplication.getImageLoader().displayImage(
							"file://" + mSelectPath.get(0), iv_head);
					DPUtil.uploadImage(this, mSelectPath.get(0), "avatar",
							new OnResultCallBack() {

								@Override
								public void onSuccess(Object object) {
									user.setAvatar(object.toString());
									handler.sendEmptyMessage(1);
								}

								@Override
								public void onFailure(int error_code) {
									handler.sendEmptyMessage(1);
								}
							});
				}
			}
		} else {
			if (requestCode == REQUEST_CAR) {
				if (resultCode == RESULT_OK) {
					// The car picker returns the brand under "car" and the model under "model".
					String car = data.getStringExtra("car");
					String model = data.getStringExtra("model");
					tv_car_mes.setText(car + "-" + model);
					user.setAuto_brand(car);
					user.setAuto_model(model);
				}
			} else {
				if (requestCode == REQUEST_PHONE) {
					if (resultCode == RESULT_OK) {
						String mobile = data.getStringExtra("mobile");
						// A blank mobile is ignored. A bound number is published to
						// ConstantVariable.user right away, unlike the other edits.
						if(!StringUtils.isBlank(mobile)){
							Utils.showToastshort(this, "绑定成功");
							user.setMobile(mobile);
							ConstantVariable.user=user;
							tv_phonenumber.setTextColor(getResources().getColor(R.color.col_484848));
							tv_phonenumber.setText(user.getMobile());
						}
					}
				}

			}
		}
		
	}

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there; the
	 * upload callbacks send work here to update the view.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				MimiApplication.getImageLoader().displayImage(user.getAvatar(),
						iv_head);
				break;
			}
		};
	};

	/**
	 * 保存用户信息并返回
	 */
	private void saveUserInfo() {
		
		// The request is sent only when toString differs from the load snapshot; otherwise the
		// screen goes back.
		if (user != null && !user.toString().equals(user_s)) {

			HashMap<String, Object> postParams = new HashMap<String, Object>();
			postParams.put("name", user.getName());
			postParams.put("email", user.getEmail());
			postParams.put("avatar", user.getAvatar());
			// Sex is sent as a string, for example "1".
			postParams.put("sex", user.getSex() + "");
			postParams.put("auto_brand", user.getAuto_brand());
			postParams.put("auto_model", user.getAuto_model());
			// Province and number are sent only when a plate number exists, which matches the
			// 0-or-6 check in change.
			if (user.getAuto_license() != null
					&& !StringUtils.isBlank(user.getAuto_license().getNumber())) {
				postParams.put("auto_license.province", user.getAuto_license()
						.getProvince());
				postParams.put("auto_license.number", user.getAuto_license()
						.getNumber());
			}

			// This local wait dialog is separate from the field of the same name.
			final Dialog dialog = DialogUtil.getWaitDialog(this, "保存中");
			dialog.show();
			HttpUtil.post(this, URLS.CAPP_UPDATE_USER_INFO, null, postParams,
					new HttpRequestCallBack() {

						@Override
						public void onSuccess(Object o) {
							// On success the copy becomes the shared user and the screen closes;
							// on failure only the dialog closes, so the edits stay on screen.
							ConstantVariable.user=user;
							dialog.dismiss();
							finish();
						}

						@Override
						public void onFailure(int error_code, String error_message) {
							dialog.dismiss();
						}
					});
		} else {
			// With nothing changed this defers to onBackPressed, which then finishes without
			// asking.
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// Unsaved edits in edit mode prompt first: confirm saves through saveUserInfo, decline
		// finishes and drops the edits.
		if (status == 1) {
			if (user != null && !user.toString().equals(user_s)) {
				DialogUtil.getConfimDialog(this, "修改用户信息", "用户信息已发生变化,是否保存？",
						new OnResultCallBack() {
							@Override
							public void onSuccess(Object object) {
								saveUserInfo();
							}

							@Override
							public void onFailure(int error_code) {
								finish();
							}
						}).show();
			}else{
				finish();
				super.onBackPressed();
			}
		} else {
			finish();
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		// View mode reloads from ConstantVariable.user on every resume, so changes saved by an
		// edit instance appear here.
		if (status == 0) {
			initView();
		}
		super.onResume();
		MobclickAgent.onResume(this);
		// LoginActivity.code is static state shared with the login flow. Null or empty means
		// nothing pending, "fail" means authorization failed, and any other value is treated as an
		// authorization code.
		if(LoginActivity.code == null || LoginActivity.code.equals("")){
			if(dialogwx != null) dialogwx.dismiss();
		}else{
			if(LoginActivity.code.equals("fail")){
				if(dialogwx != null){
					dialogwx.dismiss();
					Utils.showToastshort(this, "授权失败!");
					LoginActivity.code = "";
				}
		}else{
		//第二步：通过code获取access_token;
		MimiApplication.getInstanceHttp().send(HttpRequest.HttpMethod.GET,
				"https://api.weixin.qq.com/sns/oauth2/access_token?appid="
				+ ConstantWX.APP_ID + "&secret="
				+ ConstantWX.APPSECRET + "&code="
				+ LoginActivity.code + "&grant_type=authorization_code",
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						//解析access_token 和 openid
						try {
							// A response without access_token or openid throws here and takes the
							// failure path below.
							JSONObject ob = new JSONObject(responseInfo.result);
							String access_token = ob.getString("access_token");
							String openid = ob.getString("openid");
							//第三步：通过access_token 和 openid获取用户信息;
							MimiApplication.getInstanceHttp().send(HttpRequest.HttpMethod.GET,
									"https://api.weixin.qq.com/sns/userinfo?access_token="+access_token+"&openid="+openid,
									new RequestCallBack<String>() {
										@Override
										public void onSuccess(
												ResponseInfo<String> responseInfo) {
											// The code is cleared once used, so a later resume
											// does not repeat the exchange.
											LoginActivity.code = "";
											concleWxMes(responseInfo.result);
										}
										@Override
										public void onFailure(
												HttpException error, String msg) {
											if(dialogwx != null){
												LoginActivity.code = "";
												Utils.showToastshort(UserDetailsActivity.this, "请检查网络！");
												dialogwx.dismiss();
											}
										}
									});
						} catch (Exception e) {
							if(dialogwx != null){
								dialogwx.dismiss();
								LoginActivity.code = "";
								Utils.showToastshort(UserDetailsActivity.this, "授权失败！");
							}
						}
					}
					@Override
					public void onFailure(HttpException error,
							String msg) {
						if(dialogwx != null){
							LoginActivity.code = "";
							Utils.showToastshort(UserDetailsActivity.this, "请检查网络！");
							dialogwx.dismiss();
						}
					}
				});
		}
	}
}
	/**
	 * 处理微信登录返回的数据
	 * @param mes
	 */
	public void concleWxMes(String mes){
		try {

			JSONObject object = new JSONObject(mes);
			// All five fields are required; any missing key throws and ends in the failure branch.
			String unionid = object.getString("unionid");
			String img = object.getString("headimgurl");
			String name = object.getString("nickname");
			String openid = object.getString("openid");
			int sex =object.getInt("sex");
			bind(unionid,openid,img,name,sex);
		} catch (Exception e) {
			LoginActivity.code = "";
			Utils.showToastshort(this, "授权失败！");
			if(dialogwx != null) dialogwx.dismiss();
			e.printStackTrace();
		}

	}
	private void bind(final String unionid,final String openid ,final String headimgurl,
			final String nickname,final int sex){
		// The unionid goes in the query parameters and again in the bracket-keyed body fields.
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("unionid", unionid);
		HashMap<String, Object> postParams = new HashMap<String, Object>();
		postParams.put("wechat_login[unionid]", unionid);
		postParams.put("wechat_login[openid]", openid);
		postParams.put("wechat_login[headimgurl]", headimgurl);
		postParams.put("wechat_login[nickname]", nickname);
		postParams.put("wechat_login[sex]", sex+"");
		HttpUtil.post(this, URLS.CAPP_BIND_WX, parmas, postParams, new HttpRequestCallBack() {
			
			@Override
			public void onSuccess(Object o) {
				// On success the label, the user's login details and the shared user are all
				// updated; the WeChat head image is used only when the user has no avatar yet.
				tv_wxnumber.setTextColor(getResources().getColor(R.color.col_484848));
				tv_wxnumber.setText(nickname);
				WeachatLogin weachatLogin = new WeachatLogin();
				weachatLogin.setOpenid(openid);
				weachatLogin.setUnionid(unionid);
				weachatLogin.setNickname(nickname);
				weachatLogin.setSex(sex);
				user.setWechat_login(weachatLogin);
				ConstantVariable.user=user;
				if(StringUtils.isBlank(user.getAvatar())){
					user.setAvatar(headimgurl);
					MimiApplication.getImageLoader().displayImage(user.getAvatar(), iv_head, MimiApplication.getHeadImageOption());
				}
				dialogwx.dismiss();
			}
			
			@Override
			public void onFailure(int error_code, String error_message) {
				dialogwx.dismiss();
			}
		});
		
	}
	/**
	 * Logout runs two requests in order: unregister the push client id, then log out. If either
	 * fails, the dialog closes and the session is kept.
	 */
	public void loginOut(View view) {
		DialogUtil.getConfimDialog(this, "退出登录", "确定要退出登录吗？", new OnResultCallBack() {

			@Override
			public void onSuccess(Object object) {
				// The stored car type is cleared as soon as the user confirms, before either
				// request runs.
				Sputil.put(UserDetailsActivity.this, "cartype", "");
				final Dialog dialog = DialogUtil.getWaitDialog(
						UserDetailsActivity.this, "正在退出");
				dialog.show();

				HashMap<String, String> getParams = new HashMap<String, String>();
				getParams.put("provider", "igetui");
				getParams.put("cid", ConstantVariable.cid);
				HttpUtil.get(UserDetailsActivity.this,
						URLS.CAPP_CANCWL_PUSH_CID, getParams,
						new HttpRequestCallBack() {

							@Override
							public void onSuccess(Object o) {
								HttpUtil.get(UserDetailsActivity.this,
										URLS.CAPP_LOGOUT, null,
										new HttpRequestCallBack() {

											@Override
											public void onSuccess(Object o) {
												dialog.dismiss();
												// After a successful logout the cache is cleared and
												// the database dropped, ignoring any exception. The
												// login screen then starts and the other tracked
												// activities are finished.
												MimiApplication.getCache()
														.clear();
												try {
													MimiApplication
															.getInstanceDb()
															.dropDb();
												} catch (Exception e) {

												}
												Utils.startActivity(
														UserDetailsActivity.this,
														LoginActivity.class);
												MimiApplication
														.viewActivityFinish();
												MimiApplication
														.viewMainActivityFinish();
											}

											@Override
											public void onFailure(
													int error_code,
													String error_message) {
												dialog.dismiss();
											}
										});

							}

							@Override
							public void onFailure(int error_code,
									String error_message) {
								dialog.dismiss();
							}
						});

			}

			@Override
			public void onFailure(int error_code) {
			}
		}).show();
	}
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume in onResume, so the analytics session covers the time
		// this screen is visible.
		MobclickAgent.onPause(this);
	}

}
