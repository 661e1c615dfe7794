/*
 * Builds signed GET and POST requests against the host stored under "defaulthost", or
 * URLS.DEFAULT_HOST when that is blank, and sends them through the shared MimiApplication HTTP
 * client. Both public entry points first obtain an access token from getAccessToken, which uses
 * the cached token or refreshes it from the previous one. Only after that do they assemble the
 * query string and signature. Every server reply goes through controlResult, which turns the JSON
 * "rt" flag into onSuccess with the whole JSONObject or into onFailure with an error code.
 * Transport failures report code -1 and parse failures report code -2.
 */
package com.elmerio.xicheclient.utils;

import android.content.Context;
import android.net.Uri;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.cache.ACache;
import com.elmerio.xicheclient.constant.ConstantVariable;
import com.elmerio.xicheclient.constant.URLS;
import com.elmerio.xicheclient.inter.HttpRequestCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description: http帮助工具
 */
public final class HttpUtil {
    /**
     * Requests a token first, then sends the signed GET. A failed token refresh is reported via
     * onFailure; if no token exists at all, neither onSuccess nor onFailure is called.
     */
    public static void get(Context context,String api, final HashMap<String, String> params, final HttpRequestCallBack httpRequestCallBack) {
        getAccessToken(context, new HttpRequestCallBack() {
            @Override
            public void onSuccess(Object object) {

                comboGetUrl(context,api,params,httpRequestCallBack, (String) object);
            }
            @Override
            public void onFailure(int error_code,String error_message) {
                httpRequestCallBack.onFailure(error_code,error_message);
            }
        });
    }

    /**
     * Appends appid, ver, access_token and timestamp to the caller's map, so a non-null map passed
     * to get is changed in place. After the call it holds appid, access_token, timestamp and
     * appsecret, but not ver.
     */
    private static void comboGetUrl(Context context, String api, HashMap<String, String> params, final HttpRequestCallBack httpRequestCallBack, String accessToken) {
        // A blank saved host falls back to the constant host; the "?" is always added because at
        // least the four standard parameters follow.
        String url = (StringUtils.isBlank(Sputil.getString(context,"defaulthost"))?URLS.DEFAULT_HOST:Sputil.getString(context,"defaulthost"))+api+"?";
        String urlParams="";
        if (params == null){
            params=new HashMap<>();
        }
        params.put("appid", ConstantVariable.appid);
        params.put("ver", Utils.getVersionCode()+"");
        params.put("access_token", accessToken);
        params.put("timestamp", DateUtil.phpTime(System.currentTimeMillis()));
        // HashMap iteration order is unspecified, so the order of parameters in the URL may differ
        // between calls; the signature does not depend on it because it is computed from the map
        // separately.
        for(String key:params.keySet()){
            String value = params.get(key);
            urlParams +=key +"="+Uri.encode(value)+"&";
        }
        // The signature covers a different set than the URL: ver is sent but not signed, and
        // appsecret is signed but never sent. That is why ver is removed and appsecret added only
        // after the query string is built.
        params.remove("ver");
        params.put("appsecret", ConstantVariable.appsecret);
        // signature is always the last query parameter, so the URL never ends with a trailing "&".
        urlParams += "signature="+StringUtils.getSignature(params);
        url+=urlParams;
        // Parameter values are escaped above; this escapes spaces in the host and path.
        url=url.replace(" ","%20");
        Mylogger.httpGetV(url);
        // Only transport errors reach onFailure below; any HTTP reply, including a server-side
        // error, is handed to controlResult.
        MimiApplication.getInstanceHttp().send(HttpRequest.HttpMethod.GET,url,new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                controlResult(responseInfo,httpRequestCallBack);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A toast is shown and the caller also receives -1, so callers need not show their
                // own network message.
                Utils.showToastshort(MimiApplication.getInstance(), ErrorCode.getError("-1"));
                httpRequestCallBack.onFailure(-1,"请检查网络");
            }
        });
    }

    public static void post(final Context context, final String api, final HashMap<String, String> getParams, final HashMap<String, Object> postParams, final HttpRequestCallBack httpRequestCallBack) {
        getAccessToken(context, new HttpRequestCallBack() {
            @Override
            public void onSuccess(Object object) {
                comboPostUrl(context,api,getParams,postParams,httpRequestCallBack, (String) object);
            }

            @Override
            public void onFailure(int error_code,String error_message) {
                httpRequestCallBack.onFailure(error_code,error_message);
            }
        });
    }

    /**
     * Same query-string and signature steps as comboGetUrl, except that no space escaping is
     * applied to the URL. Here the caller's getParams map is changed in place, and postParams
     * becomes the multipart/form body.
     */
    private static void comboPostUrl(Context context, String api, HashMap<String, String> getParams, HashMap<String, Object> postParams, final HttpRequestCallBack httpRequestCallBack, String accessToken) {
        String url = (StringUtils.isBlank(Sputil.getString(context,"defaulthost"))? URLS.DEFAULT_HOST:Sputil.getString(context,"defaulthost"))+api+"?";
        String urlParams="";
        if (getParams == null){
            getParams=new HashMap<>();
        }
        if (postParams == null){
            postParams=new HashMap<>();
        }
        getParams.put("appid",ConstantVariable.appid);
        getParams.put("ver", Utils.getVersionCode()+"");
        getParams.put("access_token", accessToken);
        getParams.put("timestamp", DateUtil.phpTime(System.currentTimeMillis()));
        for(String key:getParams.keySet()){
            String value = getParams.get(key);
            urlParams +=key +"="+Uri.encode(value)+"&";
        }
        getParams.remove("ver");
        getParams.put("appsecret", ConstantVariable.appsecret);
        urlParams += "signature="+StringUtils.getSignature(getParams);
        url+=urlParams;
        Mylogger.httpPostV(url);
        RequestParams requestParams = new RequestParams();
        // Each body value becomes a file part when it is a File; every other value is sent as its
        // string form. For example, the Integer 5 is sent as "5".
        for (Map.Entry<String, Object> entry : postParams.entrySet()) {
            String k = entry.getKey();
            Object v = entry.getValue();
            // A non-File value makes this cast throw ClassCastException, which the catch below
            // uses to choose the string form.
            try {
                File file= (File) v;
                requestParams.addBodyParameter(k, file);
            }catch (Exception e){
                requestParams.addBodyParameter(k, v+"");
            }
        }
        MimiApplication.getInstanceHttp().send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                controlResult(responseInfo,httpRequestCallBack);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Utils.showToastshort(MimiApplication.getInstance(), ErrorCode.getError("-1"));
                httpRequestCallBack.onFailure(-1,"请检查网络");
            }
        });
    }

    /**
     * Shared by both request paths and by the token refresh. Any exception inside the try goes to
     * the -2 branch, including missing JSON keys, a non-JSON body, or an exception thrown by the
     * caller's own onSuccess.
     */
    private static void controlResult(ResponseInfo<Object> responseInfo, HttpRequestCallBack httpRequestCallBack) {
        try {
            Mylogger.v("TTTTTTTTTTTTTTTTT", responseInfo.result.toString());
            JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
            // Only "rt" equal to 1 counts as success; any other value, or a reply without
            // "error_code" and "error_message", ends in onFailure.
            if (jsonObject.getInt("rt")==1){
                httpRequestCallBack.onSuccess(jsonObject);
            }else {
                int error_code = jsonObject.getInt("error_code");
                String error_message = jsonObject.getString("error_message");
                // Codes 10013 and 40014 are passed on without a toast, leaving the message to the
                // caller; every other code shows the text ErrorCode maps it to.
                if (error_code != 10013 && error_code != 40014) {
                    Utils.showToastshort(MimiApplication.getInstance(), ErrorCode.getError(error_code+""));
                }
                // For 40014 the caller gets the reply's "hint" field instead of "error_message";
                // if "hint" is absent, the lookup throws and the -2 branch runs.
                if (error_code==40014){
                    String hint = jsonObject.getString("hint");
                    error_message=hint;
                }
                httpRequestCallBack.onFailure(error_code,error_message);
            }
        } catch (Exception e) {
            // A parse failure shows the -2 toast and reports -2, whichever stage failed.
            Mylogger.e("httpRequestCallBack",e);
            Utils.showToastshort(MimiApplication.getInstance(), ErrorCode.getError("-2"));
            httpRequestCallBack.onFailure(-2,"数据解析错误");
        }
    }


    /**
     * Returns a token through the callback, either synchronously when "access_token" is still
     * cached or asynchronously after a refresh request. If appid or appsecret is blank, it returns
     * without calling back.
     */
    private static void getAccessToken(Context context, final HttpRequestCallBack httpRequestCallBack) {
        if (StringUtils.isBlank(ConstantVariable.appid) || StringUtils.isBlank(ConstantVariable.appsecret)){
            return;
        }
        // One timestamp is shared by the signature and the refresh URL, so both carry the same
        // value.
        final String timestamp = DateUtil.phpTime(System.currentTimeMillis());
        final ACache cache = MimiApplication.getCache();
        String accessToken = cache.getAsString("access_token");
        String accessTokenOld = cache.getAsString("access_token_OLD");
        // The refresh signature is the SHA-1 of old token + appid + timestamp. It is computed even
        // when the cached token is valid and the value goes unused.
        String signature = DecriptUtil.SHA_1(accessTokenOld + ConstantVariable.appid + timestamp);
        // If both tokens are blank, the callback is never invoked; a failed refresh or one that
        // returns rt != 1 is reported via onFailure.
        if (StringUtils.isBlank(accessToken)){
            // cached token expired: refresh it using the previous one
            if (!StringUtils.isBlank(accessTokenOld)){
                // The refresh URL joins its values without Uri.encode, unlike the request builders
                // above.
                String url = (StringUtils.isBlank(Sputil.getString(context,"defaulthost"))? URLS.DEFAULT_HOST:Sputil.getString(context,"defaulthost"))+URLS.CAPP_REFRESH_ACCESS_TOKEN+"?appid="+ConstantVariable.appid+"&access_token="+accessTokenOld+"&timestamp="+timestamp+"&signature="+signature;
                MimiApplication.getInstanceHttp().send(HttpRequest.HttpMethod.GET,url,new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        try {
                            JSONObject result = new JSONObject(responseInfo.result.toString());
                            if (result.getInt("rt")==1){
                                String access_token = result.getString("access_token");
                                int expires_in = result.getInt("expires_in");
                                // The lifetime passed to the cache is expires_in minus 432000
                                // (3600 * 120). For example, expires_in 604800 keeps the token for
                                // 172800 seconds.
                                cache.put("access_token", access_token, expires_in - 3600 * 120);
                                // The same token is also stored under "access_token_OLD" without a
                                // lifetime, so a later refresh can still sign with it after
                                // "access_token" has expired.
                                cache.put("access_token_OLD", access_token);
                                httpRequestCallBack.onSuccess(access_token);
                            }else {
                                // Reusing controlResult means a rejected refresh reports the
                                // server's error code and shows its toast just like a normal
                                // request.
                                controlResult(responseInfo,httpRequestCallBack);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            httpRequestCallBack.onFailure(-2,"数据解析错误");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        httpRequestCallBack.onFailure(-1,"请检查网络");
                    }
                });
            }
        }else {
            // A cached token is returned directly, with no network call.
            httpRequestCallBack.onSuccess(accessToken);
        }
    }
}
