/*
 * Settings screen whose rows open other screens, dial a service hotline, check for app updates or
 * log the user out. onStart shows the app version and, for a logged-in user, picks a hotline
 * number from the AppTelsInfo records stored through AppTelsInfoEntityManager, matching on city
 * and company. onResume asks the server for app settings, replaces those stored records with the
 * returned phone list and saves about and share texts into preferences. Because onStart runs
 * before onResume, the number shown comes from the previous save, not from the request just sent.
 * Failed requests are retried after a one-second pause while the fragment stays attached.
 */
package com.taltanix.daijia.consumer.uyclient.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.adapter.AppManager;
import com.taltanix.daijia.consumer.uyclient.connector.HttpSender;
import com.taltanix.daijia.consumer.uyclient.data.AppTelsInfo;
import com.taltanix.daijia.consumer.uyclient.db.AppTelsInfoEntityManager;
import com.taltanix.daijia.consumer.uyclient.utils.ApiAdapterFactory;
import com.taltanix.daijia.consumer.uyclient.utils.IoUtils;
import com.taltanix.daijia.consumer.uyclient.utils.StringUtils;
import com.taltanix.daijia.consumer.uyclient.utils.Utils;
import com.taltanix.daijia.consumer.uyclient.view.activity.AboutUsActivity;
import com.taltanix.daijia.consumer.uyclient.view.activity.DaijiaAgreementActivity;
import com.taltanix.daijia.consumer.uyclient.view.activity.FeedbackActivity;
import com.taltanix.daijia.consumer.uyclient.view.activity.RecommendFriendsActivity;
import com.taltanix.daijia.consumer.uyclient.view.activity.ServicePriceActivity;
import com.taltanix.daijia.consumer.uyclient.view.activity.TwoDimensionCodeActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The preference editors here are handed to applyPreferenceChanges instead of being committed
 * directly, so the lint check for uncommitted edits is suppressed for the class.
 */
@SuppressLint("CommitPrefEdits")
public class SetUpFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Root of the inflated layout, returned from onCreateView and used only there for view
     * lookups.
     */
    private View view;
    /**
     * Created in onCreateView, so onCreateView must run before onStart and before the
     * getAppSetting callback uses it.
     */
    private AppTelsInfoEntityManager appTelsInfoEntityManager;
    /**
     * Replaced with the full stored list on each onStart; the lookup loops index into it.
     */
    private List<AppTelsInfo> appTelsInfos = new ArrayList<AppTelsInfo>();
    /**
     * Scratch reference reused by every lookup loop; after a search it points at the last record
     * examined, not always at the match.
     */
    private AppTelsInfo appTelsInfo;
    /**
     * service_phone holds the chosen hotline number and is also read when the hotline row is
     * clicked; versions_code shows the app version.
     */
    private TextView service_phone, versions_code;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SetUpFragment.
     */
    public static SetUpFragment newInstance() {
        // Takes no arguments and sets no argument bundle; all state comes from preferences and the
        // local table.
        SetUpFragment fragment = new SetUpFragment();
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null parent means the root's own layout attributes are not applied; the
        // view is attached by the fragment framework after return.
        view = inflater.inflate(R.layout.set_up_fragment, null);
        appTelsInfoEntityManager = new AppTelsInfoEntityManager(
                getActivity());
        //服务价格
        view.findViewById(R.id.service_price).setOnClickListener(this);
        //分享有奖
        view.findViewById(R.id.share_friends).setOnClickListener(this);
        //反馈意见
        view.findViewById(R.id.feedback).setOnClickListener(this);
        //关于我们
        view.findViewById(R.id.about_us).setOnClickListener(this);
        //代驾协议
        view.findViewById(R.id.driving_agreement).setOnClickListener(this);
        //服务热线
        view.findViewById(R.id.service_hotline).setOnClickListener(this);
        //二维码
        view.findViewById(R.id.two_dimension_code).setOnClickListener(this);
        // 版本号  new_versions
        view.findViewById(R.id.new_versions).setOnClickListener(this);
        //退出
        view.findViewById(R.id.exit).setOnClickListener(this);

        // Both text views start with their layout values and are filled in onStart.
        versions_code = (TextView) view.findViewById(R.id.versions_code);
        service_phone = (TextView) view.findViewById(R.id.service_phone);
        return view;
    }

    public void onStart() {
        super.onStart();
        // onStart runs on the main thread, where runOnUiThread runs the Runnable at once, so the
        // texts are set before onStart returns.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                versions_code.setText(getVersionName());
                SharedPreferences sharePrences = getMyPreferences();
                // Defaults when nothing is stored: company 0, empty city and logged out; when
                // logged out, service_phone keeps whatever text it already had.
                Long companyID = sharePrences.getLong("companyID", 0L);
                String customerCity = sharePrences.getString("city", "");
                Boolean isLogin = sharePrences.getBoolean("login", false);
                appTelsInfos = appTelsInfoEntityManager.findAll();

                Log.d("datadata", "companyId---" + companyID);
                // Search order: same city and company, then the city's main record, then any other
                // record in the city, then the first main record in any city. Example: city A,
                // company 5, records [{A, 7, main}, {A, 5, not main}] picks the second record in
                // the first loop; with company 9 the second loop picks the first record.
                if (isLogin) {
                    String tel = "";
                    if (StringUtils.isBlank(tel)) {
                        for (int i = 0; i < appTelsInfos.size(); i++) {
                            appTelsInfo = appTelsInfos.get(i);
                            // Each record must have a non-null city or equals throws; records with
                            // a null tel are passed over in every loop.
                            if (appTelsInfo.city.equals(customerCity)
                                    && companyID == appTelsInfo.companyID
                                    && appTelsInfo.tel != null) {
                                tel = appTelsInfo.tel;
                                break;
                            }
                        }
                        if (StringUtils.isBlank(tel)) {
                            for (int i = 0; i < appTelsInfos.size(); i++) {
                                appTelsInfo = appTelsInfos.get(i);
                                if (appTelsInfo.city.equals(customerCity)
                                        && appTelsInfo.isMain && appTelsInfo.tel != null) {
                                    tel = appTelsInfo.tel;

                                    break;
                                }
                            }
                        }
                        if (StringUtils.isBlank(tel)) {
                            for (int i = 0; i < appTelsInfos.size(); i++) {
                                appTelsInfo = appTelsInfos.get(i);
                                if (appTelsInfo.city.equals(customerCity)
                                        && !appTelsInfo.isMain
                                        && appTelsInfo.tel != null) {
                                    tel = appTelsInfo.tel;
                                    break;
                                }
                            }
                        }

                    } else {
                        appTelsInfos = appTelsInfoEntityManager.findAll();
                        appTelsInfo = appTelsInfos.get(0);
                        if (appTelsInfo.tel != null)
                            tel = appTelsInfo.tel;
                    }

                    // Last fallback ignores city; if no main record has a tel, tel stays empty and
                    // the text view is cleared.
                    if (StringUtils.isBlank(tel)) {
                        for (int i = 0; i < appTelsInfos.size(); i++) {
                            appTelsInfo = appTelsInfos.get(i);
                            if (appTelsInfo.isMain && appTelsInfo.tel != null) {
                                tel = appTelsInfo.tel;
                                break;
                            }
                        }
                    }
                    service_phone.setText(tel);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored once the fragment is detached, since every branch needs a context.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.feedback:
                Intent feedbackIntent = new Intent(getActivity(), FeedbackActivity.class);
                activity.startActivity(feedbackIntent);
                break;
            case R.id.share_friends:
                Intent shareIntent = new Intent(getActivity(), RecommendFriendsActivity.class);
                activity.startActivity(shareIntent);
                break;
            case R.id.service_price:
                Intent priceIntent = new Intent(getActivity(), ServicePriceActivity.class);
                activity.startActivity(priceIntent);

                break;
            case R.id.about_us:
                Intent aboutIntent = new Intent(getActivity(), AboutUsActivity.class);
                activity.startActivity(aboutIntent);
                break;
            case R.id.driving_agreement:
                Intent daijiaAgreementIntent = new Intent(getActivity(), DaijiaAgreementActivity.class);
                activity.startActivity(daijiaAgreementIntent);
                break;
            case R.id.service_hotline:
                // Dials whatever number onStart last displayed, so it is empty if the user was
                // never logged in or no record matched.
                Utils.call(getActivity(), service_phone.getText().toString());
                break;
            case R.id.two_dimension_code:
                Intent intent = new Intent();
                intent.setClass(getActivity(), TwoDimensionCodeActivity.class);
                startActivity(intent);
                break;
            case R.id.new_versions: // 版本更新；
                // Allows the check on mobile data as well as Wi-Fi; the listener is registered
                // before update is called so the result reaches it.
                UmengUpdateAgent.setUpdateOnlyWifi(false);
                UmengUpdateAgent.forceUpdate(getActivity());
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

                    @Override
                    public void onUpdateReturned(int updateStatus,
                                                 UpdateResponse updateInfo) {
                        // The activity is fetched again because the fragment may have been
                        // detached between request and reply.
                        Activity activity = getActivity();
                        // Only statuses 0, 1 and 3 give feedback; any other status is ignored
                        // silently.
                        switch (updateStatus) {
                            case 0: // has update
                                if (activity != null) {
                                    UmengUpdateAgent.showUpdateDialog(getActivity(),
                                            updateInfo);
                                }
                                break;
                            case 1: // has no update
                                if (activity != null) {
                                    Toast.makeText(activity, "您使用的是最新版本，不需要更新", Toast.LENGTH_SHORT)
                                            .show();
                                }
                                break;
                            case 3: // time out
                                if (activity != null) {
                                    Toast.makeText(activity, "请求超时，请稍后再试", Toast.LENGTH_SHORT)
                                            .show();
                                }
                                break;
                        }
                    }
                });
                if (activity != null) {
                    UmengUpdateAgent.update(activity);
                }
                break;
            case R.id.exit: // 退出帐号待处理事宜
                // Confirming clears the login and agreement flags and closes all activities
                // tracked by AppManager; cancelling does nothing beyond the dialog's own
                // dismissal.
                Dialog dialog = new AlertDialog.Builder(getActivity()).setTitle("信息提示")// 设置对话框标题
                        .setMessage("确定要退出系统吗?")// 设置显示的内容
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {// 添加确定按钮

                            @Override
                            public void onClick(DialogInterface dialog, int which) {// 确定按钮的响应事件
                                SharedPreferences.Editor edit = getPreferencesEditor();
                                // With login false, the next onStart skips the hotline lookup.
                                edit.putBoolean("login", false);
                                edit.putBoolean("isAgreed", false);
                                ApiAdapterFactory.getApiAdapter().applyPreferenceChanges(edit);
                                AppManager.getAppManager().finishAllActivity();
                            }

                        }).setNeutralButton("取消", new DialogInterface.OnClickListener() {// 添加返回按钮

                            @Override
                            public void onClick(DialogInterface dialog, int which) {// 响应事件
                            }

                        }).create();// 创建
                dialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Reads versionName from the running app's own package info; flag 0 requests no extra package
     * data.
     */
    private String getVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = getActivity().getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getActivity()
                    .getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String version = packInfo.versionName;

        return version;
    }

    public void onResume() {
        super.onResume();
        // Page tracking is paired with onPause, and both use the same page name so the start and
        // end match.
        MobclickAgent.onPageStart("MainScreen");
        // The settings request is sent on every resume, so returning to this screen refreshes the
        // stored phone list for the next onStart.
        getAppSetting();
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UmengUpdateAgent.setUpdateListener(null); // 更新回调是静态的，页面销毁时不再持有本页
    }

    private void getAppSetting() {

        SharedPreferences sharePreferences = getMyPreferences();
        // Defaults are company 0 and -1 for latitude and longitude when no location is stored.
        long companyId = sharePreferences.getLong("companyID", 0);
        // Stored as floats and widened to double, so a stored 39.9f is sent as 39.900001525878906.
        double latitude = sharePreferences.getFloat("lat", -1);
        double longitude = sharePreferences.getFloat("lng", -1);
        String url = HttpSender.getTargetV3URL("getAppSetting");
        // 创建参数列表
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("acKey", ""));
        // Numbers are sent as text by concatenation; the defaults go out as "-1.0", "-1.0" and
        // "0".
        params.add(new BasicNameValuePair("longitude", longitude + ""));
        params.add(new BasicNameValuePair("latitude", latitude + ""));
        params.add(new BasicNameValuePair("companyId", companyId + ""));

        HttpSender.me().httpPost(url, params, new HttpSender.HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                // A non-200 status is dropped without a retry; only onException retries.
                int code = response.getStatusLine().getStatusCode();
                try {
                    if (code == 200) {
                        String json = IoUtils.readInputStream(response
                                .getEntity().getContent());
                        JSONObject jsob = new JSONObject(json);
                        if (jsob.optInt("code") == 0) {
                            // data, share, about and tels are required: a missing one throws
                            // inside the try and is caught below, so nothing is deleted or saved.
                            JSONObject shareMessage = jsob.optJSONObject("data").getJSONObject("share");
                            JSONObject ahoutMessage = jsob.optJSONObject(
                                    "data").getJSONObject("about");
                            JSONArray telsMessage = jsob.optJSONObject(
                                    "data").getJSONArray("tels");
                            // Every stored record is deleted before the new ones are inserted, so
                            // an empty tels array leaves the table empty, and an error part way
                            // through the loop leaves only the records inserted so far.
                            appTelsInfoEntityManager.delete().execute();
                            if (telsMessage != null) { // 空的电话列表也是答复，不再重新请求

                                // optJSONObject returns null for entries that are not objects; any
                                // entry fromJson turns into null is skipped.
                                for (int i = 0; i < telsMessage.length(); i++) {
                                    JSONObject jsonObject = telsMessage
                                            .optJSONObject(i);
                                    AppTelsInfo appTelsInfo = AppTelsInfo
                                            .fromJson(jsonObject,
                                                    getActivity());
                                    if (appTelsInfo != null) {
                                        appTelsInfoEntityManager
                                                .create(appTelsInfo);
                                    }
                                }
                            } else {
                                // Pauses the callback's thread for one second before sending the
                                // request again; the about and share values below are still saved
                                // from this reply.
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                getAppSetting();
                            }
                            // optString returns an empty string for a missing key, so absent
                            // fields overwrite earlier values with empty text.
                            String aboutImage = ahoutMessage.optString("image");
                            String aboutWeb = ahoutMessage.optString("web");
                            String aboutTel = ahoutMessage.optString("tel");

                            String shareContent = shareMessage.optString("content");
                            String shareImage = shareMessage.optString("image");
                            String shareTitle = shareMessage.optString("title");
                            String shareURL = shareMessage.optString("shareURL");

                            // All seven keys go into one editor and are applied together, so
                            // readers see either all old or all new values.
                            SharedPreferences.Editor edit = getPreferencesEditor();
                            edit.putString("aboutImage", aboutImage);
                            edit.putString("aboutWeb", aboutWeb);
                            edit.putString("aboutTel", aboutTel);
                            edit.putString("shareContent", shareContent);
                            edit.putString("shareImage", shareImage);
                            edit.putString("shareTitle", shareTitle);
                            edit.putString("shareURL", shareURL);
                            ApiAdapterFactory.getApiAdapter()
                                    .applyPreferenceChanges(edit);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onException(Exception e) {
                // Network failures retry indefinitely with a one-second pause that blocks the
                // callback's thread; each retry rebuilds its parameters from current preferences.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                if (isAdded()) { // 页面已关闭则不再请求
                    getAppSetting();
                }
            }
        });
    }
}
