/*
 * Runs the user/settings tab: it shows the app version, an update hint, the current city and the
 * signed-in user's avatar, name and car, and it opens other screens from click handlers. Each
 * onResume posts USERINFO to the handler, which redraws the update hint and the user views from
 * the static MainActivity.city and ConstantVariable.user. Until one DPUtil.getUserInfo call
 * succeeds, every onResume also starts that call. A successful call sets netSuccess and posts
 * USERINFO again. The root view is inflated once and reused when the view is recreated.
 */
package com.elmerio.xicheclient.ui.fragment;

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
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.User;
import com.elmerio.xicheclient.constant.ConstantVariable;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.ui.activity.AboutActivity;
import com.elmerio.xicheclient.ui.activity.FavoriteShopsActivity;
import com.elmerio.xicheclient.ui.activity.MainActivity;
import com.elmerio.xicheclient.ui.activity.MessageActivity;
import com.elmerio.xicheclient.ui.activity.OpinionActivity;
import com.elmerio.xicheclient.ui.activity.UserDetailsActivity;
import com.elmerio.xicheclient.ui.activity.VersionActivity;
import com.elmerio.xicheclient.ui.activity.WebViewActivity;
import com.elmerio.xicheclient.ui.view.RoundImageView;
import com.elmerio.xicheclient.utils.AnimUtil;
import com.elmerio.xicheclient.utils.DPUtil;
import com.elmerio.xicheclient.utils.StringUtils;
import com.elmerio.xicheclient.utils.Utils;
import com.umeng.update.UpdateResponse;

/**
 * A simple {@link Fragment} subclass.
 */
public class InstalledFragment extends Fragment implements MainActivity.OnFragmentInteractionListener {

    /**
     * Message code posted from two places: onResume and the success branch of getUserNet.
     */
    private static final int USERINFO = 1;
    private View rootView;
    @ViewInject(R.id.tv_user_car)
    private TextView tv_user_car;
    @ViewInject(R.id.tv_user_name)
    private TextView tv_user_name;
    @ViewInject(R.id.tv_user_location)
    private TextView tv_user_location;
    @ViewInject(R.id.iv_head)
    private RoundImageView iv_head;
    @ViewInject(R.id.tv_version)
    private TextView tv_version;
    @ViewInject(R.id.iv_point_hite)
    private ImageView iv_point_hite;
    @ViewInject(R.id.tv_version_hite)
    private TextView tv_version_hite;

    private User user;
    /**
     * Set true only in the success callback, and no code here sets it back to false. A failed
     * fetch therefore leaves it false, so the next onResume tries again.
     */
    private boolean netSuccess=false;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, so the
     * view updates in handleMessage run there even when a network callback posts the message.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case USERINFO:
                    // A null response, or one whose version equals the running version, shows the
                    // up-to-date text and hides the dot. For example, running 1.2 with a response
                    // of 1.3 shows the text ending in "V1.3" and makes the dot visible.
                    UpdateResponse updateResponse = Utils.getUpdateInfo(getActivity());
                    if (updateResponse == null || updateResponse.version.equals(Utils.getVersion())) {
                        tv_version_hite.setText("已是最新版本");
                        iv_point_hite.setVisibility(View.GONE);
                    } else {
                        tv_version_hite.setText("最新版本V" + updateResponse.version);
                        iv_point_hite.setVisibility(View.VISIBLE);
                    }
                    controlUser();
                    break;
            }
        }
    };

    public InstalledFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            // attachToRoot is false because the fragment manager attaches the returned view
            // itself.
            rootView = inflater.inflate(R.layout.installed_fagment, container, false);
            // Fills the @ViewInject fields and binds the @OnClick methods, so every field use
            // depends on this having run first.
            ViewUtils.inject(this, rootView);
        }
        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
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

    @Override
    public void onFragmentInteraction(int positon) {
        // The position is ignored. The call reruns the onResume path: redraw, plus a network fetch
        // if none has succeeded yet.
        onResume();
    }

    public void init() {
        initcontrolView();
    }

    public void initcontrolView() {
        // For example, a version of 1.0 shows "V1.0".
        tv_version.setText("V" + Utils.getVersion());
    }

    private void getUserNet(){
        // The result object is not read here. The success path only flips the flag and posts
        // USERINFO, and controlUser then reads ConstantVariable.user.
        DPUtil.getUserInfo(getActivity(), new OnResultCallBack() {
            @Override
            public void onSuccess(Object object) {
                 netSuccess=true;
                handler.sendEmptyMessage(USERINFO);
            }
            @Override
            public void onFailure(int error_code) {

            }
        });
    }

    private void controlUser(){
        //更新地址
        if (!StringUtils.isBlank(MainActivity.city)) {
            tv_user_location.setText(MainActivity.city);
        } else {
            tv_user_location.setText("位置获取失败");
        }

        //更新用户信息
         user = ConstantVariable.user;
        // When there is no user, the avatar, name and car views keep whatever they showed before.
        if (user != null) {
            MimiApplication.getImageLoader().displayImage(user.getAvatar(), iv_head, MimiApplication.getHeadImageOption());
            // A blank name gets the placeholder text; any other name is shown as-is.
            if (StringUtils.isBlank(user.getName())) {
                if (StringUtils.isBlank(user.getName())) {
                    tv_user_name.setText("未知姓名");
                } else {
                    tv_user_name.setText(user.getName());
                }
            } else {
                tv_user_name.setText(user.getName());
            }
            if (StringUtils.isBlank(user.getAuto_brand())) {
                tv_user_car.setText("暂无车辆信息");
            } else {
                // Brand and model are joined with no separator, so "A" and "B" show as "AB".
                tv_user_car.setText(user.getAuto_brand() + user.getAuto_model());
            }
        }
    }

    /**
     * 切换到当前页面则调用此方法
     */
    @Override
    public void onResume() {
        // Posting before the fetch lets the cached user show at once; a successful fetch posts a
        // second redraw.
        handler.sendEmptyMessage(USERINFO);
        if (!netSuccess){
            getUserNet();
        }
        super.onResume();
    }

    /**
     * 跳转到用户个人信息页
     * @param view
     */
    @OnClick(R.id.layout_user)
    public void userDetail(View view) {
        Utils.startActivity(getActivity(), UserDetailsActivity.class);
    }

    /**
     * 跳转到消息页
     * @param view
     */
    @OnClick(R.id.layout_information)
    public void message(View view) {
        Utils.startActivity(getContext(), MessageActivity.class);
    }

    /**
     * 跳转到收藏页
     * @param view
     */
    @OnClick(R.id.layout_collection)
    public void favour(View view) {
        Utils.startActivity(getContext(), FavoriteShopsActivity.class);
    }

    @OnClick(R.id.layout_help)
    public void help(View view) {
        // WebViewActivity receives its page title and address through the "title" and "url"
        // extras.
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("title", "帮助中心");
        intent.putExtra("url", "http://help.example/pages/normal_problem");
        startActivity(intent);
        // Applies the slide transition to the host activity right after the launch.
        AnimUtil.leftOut(getActivity());
    }

    /**
     * 跳转到意见反馈页
     * @param view
     */
    @OnClick(R.id.layout_suggest)
    public void suggest(View view) {
        Utils.startActivity(getContext(), OpinionActivity.class);
    }

    /**
     * 跳转到关于我们页
     * @param view
     */
    @OnClick(R.id.layout_about)
    public void about(View view) {
        Utils.startActivity(getContext(), AboutActivity.class);
    }

    /**
     * 跳转到版本版本更新页
     * @param view
     */
    @OnClick(R.id.layout_version)
    public void version(View view) {
        Utils.startActivity(getContext(), VersionActivity.class);
    }

}
