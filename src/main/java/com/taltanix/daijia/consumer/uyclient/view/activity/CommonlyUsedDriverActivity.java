/*
 * Loads the user's usual drivers from the getUsuallyDriver endpoint, using the phone number and
 * last coordinates kept in the app preferences, and shows them in a pull-to-refresh XListView.
 * onLoad sends the request, onResponse parses the reply into the drivers field, and the handler
 * then stops the list's indicators and hands that list to the adapter. Each row shows name,
 * counts, status, a round-cropped avatar and a star rating. Tapping a row opens the driver detail
 * screen, a horizontal swipe toggles its delete button, and a delete request reloads the whole
 * list on success.
 */
package com.taltanix.daijia.consumer.uyclient.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.adapter.AppManager;
import com.taltanix.daijia.consumer.uyclient.connector.HttpSender;
import com.taltanix.daijia.consumer.uyclient.data.Driver;
import com.taltanix.daijia.consumer.uyclient.params.ApiResult;
import com.taltanix.daijia.consumer.uyclient.utils.DateFormatUtils;
import com.taltanix.daijia.consumer.uyclient.utils.IoUtils;
import com.taltanix.daijia.consumer.uyclient.utils.SecurityUtils;
import com.taltanix.daijia.consumer.uyclient.utils.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.litesuits.http.data.Json;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.maxwin.view.XListView;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.droidparts.net.image.ImageFetchListener;
import org.droidparts.net.image.ImageFetcher;
import org.json.JSONObject;

/**
 * 常用司机
 */
public class CommonlyUsedDriverActivity extends BaseActivity implements HttpSender.HttpCallback, XListView.IXListViewListener {

    private CommonlyUsedDriverAdapter adapter;

    private XListView commUsedDriverList;

    /**
     * Replaced as a whole on each successful load rather than edited in place; after setList the
     * adapter holds this same reference.
     */
    private List<Driver> drivers = new ArrayList<Driver>();

    private ImageFetcher imageFetcher;

    /**
     * Plain handler used only to delay the reload started by a pull to refresh.
     */
    private Handler mHandler;

    /**
     * 本地线程处理
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String date = DateFormatUtils.format(System.currentTimeMillis(),
                            "yyyy-MM-dd HH:mm");
                    commUsedDriverList.stopRefresh();
                    commUsedDriverList.stopLoadMore();
                    commUsedDriverList.setRefreshTime(date);
                    adapter.setList(drivers);
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commonly_used_driver);
        AppManager.getAppManager().addActivity(this);
        imageFetcher = new ImageFetcher(this);

        commUsedDriverList = (XListView) findViewById(R.id.comm_used_driver_list);
        // Load-more is switched off, which is why onLoadMore does nothing; only the first load and
        // pull-to-refresh fetch data.
        commUsedDriverList.setPullLoadEnable(false);
        adapter = new CommonlyUsedDriverAdapter(this);
        commUsedDriverList.setAdapter(adapter);
        commUsedDriverList.setPullLoadEnable(false);
        commUsedDriverList.setXListViewListener(this);
        mHandler = new Handler();
        // The first load runs straight from onCreate; the list stays empty until the reply
        // arrives.
        onLoad();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void backAction(View view) {
        this.finish();
    }

    private void onLoad() {
        SharedPreferences sp = getMyPreferences();
        // Coordinates fall back to 0 when never saved and are sent as the string form of the float
        // values.
        float lat = sp.getFloat("lat", 0f);
        float lng = sp.getFloat("lng", 0f);
        String phoneNumber = sp.getString("phone", "");
        String url = HttpSender.getTargetV3URL("getUsuallyDriver");
        List<NameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("phone", phoneNumber));
        params.add(new BasicNameValuePair("longitude", String.valueOf(lng)));
        params.add(new BasicNameValuePair("latitude", String.valueOf(lat)));
        params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
        params.add(new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis())));
        // As in the other signed requests, the token covers the parameters added before it, so any
        // new parameter must be added above this line.
        String token = SecurityUtils.getToken(params);
        params.add(new BasicNameValuePair("token", token));
        HttpSender.me().httpPost(url, params, this);
    }

    @Override
    public void onResponse(HttpResponse response) {
        if (response.getStatusLine().getStatusCode() == 200) {
            try {
                String content = IoUtils.readInputStream(response.getEntity().getContent());
                ApiResult result = Json.get().toObject(content, ApiResult.class);
                // Non-zero codes leave drivers unchanged but still fall through to the handler
                // message below.
                if (result.code == 0) {
                    List<Driver> temp = new LinkedList<>();
                    JsonArray array;
                    // getAsJsonArray throws when data is not an array; that lands in the catch
                    // below, which still refreshes the list with the old data.
                    array = result.data.getAsJsonArray();
                    if (!(array == null || array.isJsonNull())) {
                        for (JsonElement je : array) {
                            // Each element is turned back into text and parsed again as a Driver.
                            Driver driver = Json.get().toObject(je.toString(), Driver.class);
                            temp.add(driver);
                        }
                    }
                    // The new list is built fully before being assigned, so an exception midway
                    // keeps the previous list.
                    drivers = temp;
                }
                handler.sendEmptyMessage(0);
            } catch (Exception e) {
                handler.sendEmptyMessage(0);
            }
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onException(Exception ex) {
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onRefresh() {
        // 延时后重新加载
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
    }


    // 显示动画
    public void ShowAnimation(View v) {
        // Fades from 10% to full opacity over one second. setAnimation sets the view's next
        // animation rather than starting it at once as startAnimation would.
        Animation Ani_Alpha = new AlphaAnimation(0.1f, 1.0f);
        Ani_Alpha.setDuration(1000);
        v.setAnimation(Ani_Alpha);
    }

    // 隐藏动画
    public void HideAnimation(View v) {
        // Mirror of ShowAnimation, fading from full to 10% opacity over one second.
        Animation Ani_Alpha = new AlphaAnimation(1.0f, 0.1f);
        Ani_Alpha.setDuration(1000);
        v.setAnimation(Ani_Alpha);
    }

    /**
     * 删除常用司机
     *
     * @param driverId 司机id
     */
    private void deleteDriver(long driverId) {
        String phone = getMyPreferences().getString("phone", "");
        String url = HttpSender.getTargetV3URL("deleteUsuallyDriver");
        List<NameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("driverId", String.valueOf(driverId)));
        params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
        params.add(new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis())));
        String token = SecurityUtils.getToken(params);
        params.add(new BasicNameValuePair("token", token));
        // Uses its own callback instead of the activity's, so a delete reply never reaches the
        // list handler directly; success reloads through onLoad.
        HttpSender.me().httpPost(url, params, new HttpSender.HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                if (response.getStatusLine().getStatusCode() == 200) {
                    try {
                        String content = IoUtils.readInputStream(response.getEntity().getContent());
                        JSONObject result = new JSONObject(content);
                        if (result.optInt("code") == 0) {
                            Toast.makeText(CommonlyUsedDriverActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                            // Reloading fetches the full list again instead of removing the row
                            // locally.
                            onLoad();
                        } else {
                            Toast.makeText(CommonlyUsedDriverActivity.this, result.optString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        onException(e);
                    }
                } else {
                    // A non-200 status is reported with the same network toast as a failed
                    // connection or an unreadable body.
                    onException(null);
                }
            }

            @Override
            public void onException(Exception ex) {
                Toast.makeText(CommonlyUsedDriverActivity.this, "您的网络不稳定或无法连接", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CommonlyUsedDriverScreen");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CommonlyUsedDriverScreen");
        MobclickAgent.onPause(this);
    }

    /**
     * 适配器
     */
    class CommonlyUsedDriverAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * mDownX, mUpX, BtnDelete and IsShowButton belong to the adapter, not to a row, so every
         * row's touch listener shares one swipe state.
         */
        private float mDownX;                    // 移动的起点位置
        private float mUpX;                        // 移动后的位置
        private Button BtnDelete;                // 要删除的button布局
        private boolean IsShowButton;            // 当前项删除按钮是否显示

        /**
         * Separate from the activity's field of the same name until setList replaces it.
         */
        private List<Driver> drivers = new ArrayList<Driver>();

        CommonlyUsedDriverAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Takes the caller's list by reference and redraws; the activity passes its drivers field.
         */
        private void setList(List<Driver> lis) {
            this.drivers = lis;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return drivers.size();
        }

        @Override
        public Object getItem(int position) {
            return drivers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id does not follow a driver across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are inflated and their children looked up once; recycled rows reuse the
            // ViewHolder stored in the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_commonly_used_driver, null);
                ViewHolder holder = new ViewHolder();
                holder.nameTextView = (TextView) convertView.findViewById(R.id.item_comm_driver_name);
                holder.messageTextView = (TextView) convertView.findViewById(R.id.item_comm_driver_message);
                holder.stateTextView = (TextView) convertView.findViewById(R.id.item_comm_driver_stste);
                holder.driverImageView = (ImageView) convertView.findViewById(R.id.item_comm_driver_photo);
                holder.numberTextView = (TextView) convertView.findViewById(R.id.item_comm_driver_number);
                holder.deleteButton = (Button) convertView.findViewById(R.id.item_comm_driver_delete);
                holder.star_01 = (ImageView) convertView.findViewById(R.id.item_comm_driver_star_01);
                holder.star_02 = (ImageView) convertView.findViewById(R.id.item_comm_driver_star_02);
                holder.star_03 = (ImageView) convertView.findViewById(R.id.item_comm_driver_star_03);
                holder.star_04 = (ImageView) convertView.findViewById(R.id.item_comm_driver_star_04);
                holder.star_05 = (ImageView) convertView.findViewById(R.id.item_comm_driver_star_05);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            final Driver driver = drivers.get(position);

            if (!TextUtils.isEmpty(driver.driverName)) {
                holder.nameTextView.setText(driver.driverName);
            } else {
                holder.nameTextView.setText("");
            }
            // Every bind makes the delete button visible again, whatever a swipe did to this
            // recycled row before.
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.numberTextView.setText("(" + driver.driverUserName + ")");// 用户名
            holder.messageTextView.setText("代驾:" + driver.driverTimes + "次    驾龄:" + driver.driverJialing + "    距离:" + driver.driverDistance);
            // 司机状态
            if (driver.driverStatus == 0) {
                holder.stateTextView.setText("空闲中");
                holder.stateTextView.setTextColor(getResources().getColor(R.color.dri_state));
            } else if (driver.driverStatus == 1) {
                holder.stateTextView.setText("忙碌中");
                holder.stateTextView.setTextColor(getResources().getColor(R.color.eva_text));
            }
            // 司机头像
            if (driver.driverHead != null) {
                imageFetcher.attachImage(holder.driverImageView, driver.driverHead,
                        0, null, new ImageFetchListener() {
                    @Override
                    public void onFetchCompleted(ImageView view, String url, Bitmap bitmap) {
                        view.setImageBitmap(Utils.getCroppedRoundBitmap(
                                bitmap, 55));
                    }

                    @Override
                    public void onFetchProgressChanged(ImageView view,
                                                       String url, int kBTotal, int kBReceived) {
                    }

                    @Override
                    public void onFetchFailed(ImageView view, String url, Exception exc) {
                    }

                    @Override
                    public void onFetchAdded(ImageView view, String url) {
                    }
                });
            }
            // 星星显示
            ImageView[] starts = new ImageView[]{holder.star_01, holder.star_02, holder.star_03, holder.star_04, holder.star_05};
            for (ImageView start : starts) {
                start.setImageDrawable(null); // 复用的行先清掉上一位司机的星星
            }
            double starLevel = driver.driverStar;
            // A rating of exactly 0 lights all five stars; the loop below then adds nothing since
            // star is 0.
            if (starLevel == 0) {
                holder.star_01.setImageResource(R.drawable.map_info_bright_star);
                holder.star_02.setImageResource(R.drawable.map_info_bright_star);
                holder.star_03.setImageResource(R.drawable.map_info_bright_star);
                holder.star_04.setImageResource(R.drawable.map_info_bright_star);
                holder.star_05.setImageResource(R.drawable.map_info_bright_star);
            }
            // Truncation gives the number of full stars, and a fraction of at least 0.5 adds a
            // half star in the next slot: 3.6 lights indices 0 to 2 and puts the half star at
            // index 3, while 3.4 lights only indices 0 to 2.
            int star = (int) starLevel;
            for (int i = 0; i < star; i++) {
                starts[i].setImageResource(R.drawable.map_info_bright_star);
            }
            if ((starLevel - star) >= 0.5) {
                starts[star].setImageResource(R.drawable.map_info_ban_star);
            }

            // 点击删除
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDriver(driver.driverId);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent driverIntent = new Intent();
                    driverIntent.setClass(CommonlyUsedDriverActivity.this, TheDriverDetailActivity.class);
                    // The whole Driver object is passed as an extra, so Driver must be
                    // Serializable or Parcelable for this call to compile.
                    driverIntent.putExtra("driver", driver);
                    startActivity(driverIntent);
                }
            });
            // ACTION_DOWN records the start point and returns false, so normal click handling
            // still receives the gesture.
            convertView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean b = false;
                    ViewHolder holder = (ViewHolder) v.getTag();
                    BtnDelete = holder.deleteButton;
                    switch (event.getAction()) {
                        // 按下
                        case MotionEvent.ACTION_DOWN:
                            mDownX = event.getX();
                            break;
                        // 松开
                        case MotionEvent.ACTION_UP:
                            mUpX = event.getX();
                            // 如果没有移动当前item
                            if (Math.abs(mDownX - mUpX) < 40 || BtnDelete == null) {
                                b = false;
                            } else {
                                // 移动距离大于80
                                if (Math.abs(mDownX - mUpX) > 80) {
                                    if (IsShowButton) {
                                        // 拉动隐藏删除按钮
                                        HideAnimation(holder.deleteButton);
                                        holder.deleteButton.setVisibility(View.GONE);
                                        IsShowButton = false;
                                    } else {
                                        // 拉动显示删除按钮
                                        ShowAnimation(holder.deleteButton);
                                        holder.deleteButton.setVisibility(View.VISIBLE);
                                        IsShowButton = true;
                                    }
                                    BtnDelete = holder.deleteButton;
                                }
                                // Returning true on ACTION_UP consumes the release, so a swipe
                                // does not also open the driver detail.
                                b = true;
                            }
                            break;
                    }
                    return b;
                }
            });
            return convertView;
        }
    }

    /**
     * Caches one row's child views; getView stores it as the row's tag, and the touch listener
     * reads it back from there.
     */
    final class ViewHolder {
        public TextView nameTextView;
        public TextView stateTextView;
        public TextView messageTextView;
        public ImageView driverImageView;
        public TextView numberTextView;
        public Button deleteButton;
        public ImageView star_01;
        public ImageView star_02;
        public ImageView star_03;
        public ImageView star_04;
        public ImageView star_05;

    }

}
