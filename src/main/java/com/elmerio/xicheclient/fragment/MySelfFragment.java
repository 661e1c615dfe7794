/*
 * Runs the profile tab, showing the user's name, avatar, car and city, the app version and whether
 * an update is available. Clicks on its rows open the related screens. All label updates go
 * through one Handler message, code 1, which reads the update info first and then the shared user
 * and city values. onResume sends the user info request until one succeeds, after which the
 * netSuccess flag stops further requests for the life of this instance.
 */
package com.elmerio.xicheclient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.ui.activity.AboutActivity;
import com.elmerio.xicheclient.ui.activity.FavoriteShopsActivity;
import com.elmerio.xicheclient.ui.activity.MainActivity;
import com.elmerio.xicheclient.ui.activity.MessageActivity;
import com.elmerio.xicheclient.ui.activity.OpinionActivity;
import com.elmerio.xicheclient.ui.activity.UserDetailsActivity;
import com.elmerio.xicheclient.ui.activity.VersionActivity;
import com.elmerio.xicheclient.ui.activity.WebViewActivity;
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.User;
import com.elmerio.xicheclient.constant.ConstantVariable;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.utils.AnimUtil;
import com.elmerio.xicheclient.utils.DPUtil;
import com.elmerio.xicheclient.utils.StringUtils;
import com.elmerio.xicheclient.utils.Utils;
import com.elmerio.xicheclient.ui.view.RoundImageView;
import com.umeng.update.UpdateResponse;

//此Fragment为底部导航按钮的我的界面
public class MySelfFragment extends Fragment implements MainActivity.OnFragmentInteractionListener {
    private View rootView;
    @ViewInject(R.id.tv_user_name)
    private TextView tv_user_name;
    //用户定位信息
    @ViewInject(R.id.tv_user_location)
    private TextView tv_user_location;
    //用户车辆信息
    @ViewInject(R.id.tv_user_car)
    private TextView tv_user_car;
    //用户头像信息
    @ViewInject(R.id.iv_head)
    private RoundImageView iv_head;
    //版本号
    @ViewInject(R.id.tv_version)
    private TextView tv_version;
    //版本提示
    @ViewInject(R.id.tv_version_hite)
    private TextView tv_version_hite;

    @ViewInject(R.id.iv_point_hite)
    private ImageView iv_point_hite;
    private User user;
    /**
     * Set once a user info request succeeds. While it is false, every resume sends another
     * request.
     */
    private boolean netSuccess=false;
    public MySelfFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated and injected only once, then detached from any old parent before
        // being returned, since a View may have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_self,
                    container, false);
            ViewUtils.inject(this, rootView);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }
    public void init() {
        initcontrolView();
    }
    //初始化控件
    public void initcontrolView() {
        // Shows the installed version with a V prefix. The update check compares against
        // Utils.getVersion() without the prefix.
        tv_version.setText("V" + Utils.getVersion());
    }
    //请求网络获取用户信息
    private void getUserNet() {
        DPUtil.getUserInfo(getActivity(), new OnResultCallBack() {
            @Override
            public void onSuccess(Object object) {
                // The response object is not read here. The handler redraws from
                // ConstantVariable.user, which this callback does not set itself.
                netSuccess=true;
                handler.sendEmptyMessage(1);
            }
            // A failure leaves netSuccess false, so the next resume retries.
            @Override
            public void onFailure(int error_code) {
            }

        });
    }
    //控制显示用户信息
    private void controlUser() {
        // The city comes from a static field on MainActivity, and a blank value shows a
        // placeholder.
        if(!StringUtils.isBlank(MainActivity.city)){
            tv_user_location.setText(MainActivity.city);
        }else{
            tv_user_location.setText("位置获取失败");
        }
        user = ConstantVariable.user;
        // Nothing is drawn for the user when ConstantVariable.user is null, so the earlier labels
        // stay as they were.
        if (user != null) {
            MimiApplication.getImageLoader().displayImage(user.getAvatar(), iv_head, MimiApplication.getHeadImageOption());
            if (StringUtils.isBlank(user.getName())) {
                if (StringUtils.isBlank(user.getName())) {
                    tv_user_name.setText("未知姓名");
                } else {
                    tv_user_name.setText(user.getName());
                }
            } else {
                tv_user_name.setText(user.getName());
            }
            if(StringUtils.isBlank(user.getAuto_brand())){
                tv_user_car.setText("暂无车辆信息");
            }else{
                // Brand and model are joined with no separator. A blank brand shows the no-car
                // placeholder whatever the model holds.
                tv_user_car.setText(user.getAuto_brand() + user.getAuto_model());
            }
        }
    }
    @Override
    public void onResume() {
        // The redraw is queued first so cached data shows at once. It runs later, when the looper
        // processes the message.
        handler.sendEmptyMessage(1);
        if(!netSuccess) {
            getUserNet();
        }
        super.onResume();
    }
    @Override
    public void onFragmentInteraction(int positon) {
        // Switching to this tab reruns the onResume logic: a redraw and, if no request has
        // succeeded yet, another user info request.
        onResume();
    }


    @OnClick(R.id.rl_usercenter)
    public void userDetail(View view){
        Utils.startActivity(getActivity(), UserDetailsActivity.class);
    }
    @OnClick(R.id.my_messagecenter)
    public void message(View view){
        Utils.startActivity(getContext(),MessageActivity.class);
    }
    @OnClick(R.id.my_favour)
    public void favour(View view){
        Utils.startActivity(getContext(),FavoriteShopsActivity.class);
    }
    @OnClick(R.id.my_help)
    public void help(View view){
        // Opens the in-app web view with a title and URL passed as extras, then applies a slide
        // transition.
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("title", "帮助中心");
        intent.putExtra("url", "http://help.example/pages/normal_problem");
        startActivity(intent);
        AnimUtil.leftOut(getActivity());
    }
    @OnClick(R.id.my_suggest)
    public void suggest(View view){
        Utils.startActivity(getContext(),OpinionActivity.class);
    }
    @OnClick(R.id.about_mimi)
    public void about(View view){
        Utils.startActivity(getContext(),AboutActivity.class);
    }
    @OnClick(R.id.version)
    public void version(View view){
        Utils.startActivity(getContext(),VersionActivity.class);
    }

    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    UpdateResponse updateResponse = Utils.getUpdateInfo(getActivity());
                    // Versions are compared as plain strings, so any mismatch shows the
                    // newer-version text and the hint dot. A null update info counts as up to
                    // date.
                    if (updateResponse != null && !updateResponse.version.equals(Utils.getVersion())) {//版本不同
                        tv_version_hite.setText("最新版本V" + updateResponse.version);
                        iv_point_hite.setVisibility(View.VISIBLE);
                    } else {
                        tv_version_hite.setText("已是最新版本");
                        iv_point_hite.setVisibility(View.GONE);
                    }
                    // The user labels are redrawn on every code-1 message, after the version hint.
                    controlUser();
                    break;
            }
        }
    };
}
