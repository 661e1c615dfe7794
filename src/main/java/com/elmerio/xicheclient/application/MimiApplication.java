/*
 * Sets up process-wide services when the Android app starts and exposes them through static
 * getters. onCreate runs the steps in a fixed order: it registers the app instance, opens the
 * xUtils database, HTTP client and BitmapUtils, then starts the activity tracker, Baidu map SDK,
 * location client, push service and image loader. It then moves old cache files and opens ACache,
 * and finally copies stored app credentials and the saved user into ConstantVariable. Static
 * fields also hold shared flags and counters, and two activity lists let callers finish groups of
 * screens together.
 */
package com.elmerio.xicheclient.application;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.bean.User;
import com.elmerio.xicheclient.cache.ACache;
import com.elmerio.xicheclient.constant.ConstantVariable;
import com.elmerio.xicheclient.receiver.MyLocationListener;
import com.elmerio.xicheclient.utils.Mylogger;
import com.elmerio.xicheclient.utils.Sputil;
import com.elmerio.xicheclient.utils.Utils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.x;

public class MimiApplication extends Application {
    /**
     * true为打开日志，false为关闭日志
     */
    public final static boolean flag = false;
    /**
     * These static holders stay null until onCreate runs the matching set or init step. The
     * getters return them as they are, so a caller reached before onCreate gets null.
     */
    private static HttpUtils http;
    private static BitmapUtils bitmapUtils;
    private static DbManager db;
    private static DisplayImageOptions headImageOption;
    private static MimiApplication instance;
    private static ImageLoader imageLoader;
    private static ACache cache;
    /**
     * This class never reads or writes these public counters and flags after their initializers,
     * so other code decides what their values mean.
     */
    public static int payStauts = -100;
    public static int orderCheckCount = 0;
    // 是否更新trade_log缓存
    public static boolean cacheTradeLogStauts = false;
    public static int cacheTradeLogCount = 0;
    // 优惠券缓存
    public static boolean cacheCouponStauts = false;
    // 用户车辆信息列表缓存
    public static boolean cacheUsercardsStauts = false;
    // 获取过期时间
    public static int expiresTime = 36000;
    // 支付失败次数
    public static int payCount = 3;
    // 缓存城市名称、车辆型号的key
    public static int cacheCount = 100;

    // 百度地图
    public static LocationClient mLocationClient = null;

    public static int RESULT_ON = 3;
    // 天数
    public static int day = 7 * 24 * 60 * 60;

    /**
     * onCreate calls this first, so that getInstance() is non-null for setInstanceBitmap and the
     * PushManager calls that follow.
     */
    public static void setInstance(MimiApplication instance) {
        MimiApplication.instance = instance;
    }

    public static MimiApplication getInstance() {
        return instance;
    }

    /**
     * onCreate passes in the current static value, so on the first call that value is null and the
     * parameter is replaced by a new "mimidb.db", version 1 database. It depends on x.Ext.init,
     * which onCreate runs before this.
     */
    private static void setInstanceDb(DbManager db) {
        if (MimiApplication.db == null) {
            DbManager.DaoConfig daoConfig = new DbManager.DaoConfig().setDbName("mimidb.db")
                    .setDbVersion(1)
                    .setDbUpgradeListener(new DbManager.DbUpgradeListener() {

                        @Override
                        public void onUpgrade(DbManager arg0, int arg1,
                                              int arg2) {

                        }
                    });
            db = x.getDb(daoConfig);

        }
        MimiApplication.db = db;
    }

    public static DbManager getInstanceDb() {
        return db;
    }

    /**
     * Same pattern as setInstanceDb: on the first call a new client is built with a timeout of 20
     * * 1000 = 20000, and later calls store whatever was passed in.
     */
    private static void setInstanceHttp(HttpUtils http) {
        if (MimiApplication.http == null) {
            http = new HttpUtils();
            http.configTimeout(20 * 1000);
        }
        MimiApplication.http = http;
    }

    public static HttpUtils getInstanceHttp() {
        return http;
    }

    /**
     * Builds BitmapUtils from getInstance()'s context, so setInstance must already have run; once
     * the field is set, the passed-in value is stored instead.
     */
    private static void setInstanceBitmap(BitmapUtils bitmapUtils) {
        MimiApplication.bitmapUtils = MimiApplication.bitmapUtils == null ? new BitmapUtils(
                getInstance().getApplicationContext())
                : bitmapUtils;
    }

    public static BitmapUtils getInstanceBitmap() {
        return bitmapUtils;
    }

    /**
     * The order matters: setInstance comes before the helpers that call getInstance(), and
     * initCache comes before initConfig, which reads getCache().
     */
    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        setInstance(this);
        setInstanceDb(db);
        setInstanceHttp(http);
        setInstanceBitmap(bitmapUtils);
        init();
        initBaiDuMap();
        initLocation();
        initImageLoader();
        initCache();
        checkReceiver();
        initConfig();
    }

    private void initBaiDuMap() {
        SDKInitializer.initialize(getApplicationContext());
    }

    /**
     * Initializes push and turns it on, then starts a background thread that never exits. Every
     * 60000 ms it checks whether push is on, and if not it initializes and enables it again.
     */
    private void checkReceiver() {
        PushManager.getInstance().initialize(MimiApplication.getInstance());
        PushManager.getInstance().turnOnPush(MimiApplication.getInstance());

        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        boolean isconnect = PushManager.getInstance().isPushTurnedOn(
                                MimiApplication.getInstance());
                        if (!isconnect) {

                            PushManager.getInstance().initialize(
                                    MimiApplication.getInstance());
                            PushManager.getInstance().turnOnPush(
                                    MimiApplication.getInstance());
                        }
                        // 每隔1分钟监听一次
                        Thread.sleep(1000 * 60);

                    } catch (Exception e) {
                        // Every exception is logged and the loop goes on, including an
                        // interruption during sleep, so the check repeats until the process ends.
                        Mylogger.e("MimiApplication", e);
                    }
                }
            }
        }).start();
    }

    private void init() {
        registerActivityLifecycleCallbacks(Utils.activityTracker);
    }

    /**
     * Copies appid and appsecret from ACache into ConstantVariable, then uses appid as the
     * preference key that holds the user's JSON. If no JSON is stored, Gson returns null, so
     * ConstantVariable.user ends up null.
     */
    private void initConfig() {
        ACache cache = getCache();
        String appid = cache.getAsString("appid");
        String appsecret = cache.getAsString("appsecret");
        ConstantVariable.appid = appid;
        ConstantVariable.appsecret = appsecret;
        // 用户信息
        Gson gson = new Gson();
        ConstantVariable.user = gson.fromJson(
                Sputil.getString(getInstance(), ConstantVariable.appid),
                User.class);
    }

    /**
     * The move runs before ACache.get is called.
     */
    private void initCache() {
        // 临时转移缓存池
        romeAcacheDir();
        cache = ACache.get(this);
    }

    /**
     * 将缓存目录下的ACache文件转移到应用私有目录的ACache下
     */
    private void romeAcacheDir() {
        try {
            File file = new File(getApplicationContext().getCacheDir(),
                    "ACache");
            Mylogger.v("childFile", "file:" + file.getAbsoluteFile());
            if (file.exists()) {
                File[] files = file.listFiles();
                File fileDir = new File(getApplicationContext().getDir(
                        "ACache", 0), "ACache");
                // getDir already creates the parent directory, so a single-level mkdir is enough.
                if (!fileDir.exists()) {
                    // 创建目录
                    fileDir.mkdir();
                } else {
                    Mylogger.v("childFile", "创建fileDir");
                }
                // 将file转移到fileDir下删除file
                for (File childFile : files) {
                    Mylogger.v("childFile", childFile.getName());
                    FileInputStream inputStream = null;
                    FileOutputStream outputStream = null;
                    try {
                        inputStream = new FileInputStream(childFile);
                        outputStream = new FileOutputStream(new File(
                                fileDir.getAbsoluteFile(), childFile.getName()));
                        int byt;
                        // Copies one byte at a time until read returns -1 at end of file.
                        while ((byt = inputStream.read()) != -1) {
                            outputStream.write(byt);
                        }
                        // Both streams are closed before the delete so the source is no longer
                        // held open; the second close in finally has no effect on an already
                        // closed stream.
                        inputStream.close();
                        outputStream.close();
                        boolean isDelete = childFile.delete();
                        Mylogger.v("childFile", "文件删除子文件:" + isDelete);
                    } catch (IOException e) {
                        // A failed copy skips the delete, so that source file stays where it is.
                        Mylogger.e("IOException", e);
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                Mylogger.e("IOException", e);
                            }
                        }
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                Mylogger.e("IOException", e);
                            }
                        }
                    }
                }
                // File.delete removes a directory only when it is empty, so any file left by a
                // failed copy keeps the old directory in place.
                boolean isDelete = file.delete();
                Mylogger.v("childFile", "文件删除" + isDelete);
            }
        } finally {

        }
    }

    /**
     * 初始化地图数据
     *
     */
    public void initLocation() {
        // locationListener is a static field that is set during class initialization, so it is
        // already non-null here even though it is declared further down.
        mLocationClient = new LocationClient(this.getApplicationContext());
        mLocationClient.registerLocationListener(locationListener); // 注册监听函数

        LocationClientOption option = new LocationClientOption();

        // The client is set to high accuracy with bd09ll coordinates and address lookup, and the
        // options must be set before startLocation so the first fix uses them.
        option
                .setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系
        option.setIsNeedAddress(true);// 返回定位地址
        mLocationClient.setLocOption(option);

        startLocation();
    }

    /**
     * 停止定位
     */
    public static void stopLocation() {
        mLocationClient.stop();
    }

    /**
     * 开始定位
     */
    public static void startLocation() {
        mLocationClient.start();
    }

    public static MyLocationListener locationListener = new MyLocationListener();

    /**
     * The loader runs at normal thread priority, keeps one size of each image in memory and names
     * disk files by MD5. Its disk cache is 50 * 1024 * 1024 = 52428800 bytes, and its LIFO queue
     * loads the newest requests first.
     */
    private void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this)
                .threadPriority(Thread.NORM_PRIORITY)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();

        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();

        // Shows the launcher icon while loading, for an empty URI and on failure. RGB_565 uses 2
        // bytes per pixel instead of the 4 that ARGB_8888 uses.
        headImageOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer()).build();

    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    public static DisplayImageOptions getHeadImageOption() {
        return headImageOption;
    }

    public static ACache getCache() {
        return cache;
    }

    // 声明一个静态ArrayList
    private static List<Activity> viewActivity = new ArrayList<Activity>();
    private static List<Activity> viewMainActivity = new ArrayList<Activity>();

    // 添加Activity
    public static void addActivity(Activity activity) {
        viewActivity.add(activity);
    }

    // 移除Activity
    public static void removeActivity(Activity activity) {
        // ArrayList.remove(Object) removes only the first equal entry, so an activity added twice
        // needs two calls.
        try {
            viewActivity.remove(activity);
        } catch (Exception e) {
            Mylogger.e("MimiApplication", e);
        }
    }

    // 遍历所有Activity并finish
    public static void viewActivityFinish() {
        // The null check matters because add accepts null entries. Finishing does not remove
        // entries from the list.
        for (int i = 0; i < viewActivity.size(); i++) {
            if (viewActivity.get(i) != null) {
                viewActivity.get(i).finish();
            }
        }
    }

    // 添加MainActivity
    public static void addMainActivity(Activity activity) {
        // This class has no method that removes entries from this list.
        viewMainActivity.add(activity);
    }

    // 遍历所有MainActivity并finish
    public static void viewMainActivityFinish() {
        for (int i = 0; i < viewMainActivity.size(); i++) {
            if (viewMainActivity.get(i) != null) {
                viewMainActivity.get(i).finish();
            }
        }
    }

}
