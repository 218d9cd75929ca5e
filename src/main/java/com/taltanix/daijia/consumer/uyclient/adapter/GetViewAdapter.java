/*
 * Builds one pager page per Driver in the given list. Each page shows the name, user name, trip
 * count, driving years and distance, a free or busy label taken from driverStatus, a photo fetched
 * from driverHead, and up to five stars from driverStar. Tapping a page opens the driver detail
 * screen with the Driver as an extra when the "em" preferences hold login true, and the login
 * screen otherwise. instantiateItem adds each page to the container and destroyItem removes it,
 * with the page view itself serving as the key object that isViewFromObject compares by identity.
 */
package com.taltanix.daijia.consumer.uyclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.data.Driver;
import com.taltanix.daijia.consumer.uyclient.utils.StringUtils;
import com.taltanix.daijia.consumer.uyclient.utils.Utils;
import com.taltanix.daijia.consumer.uyclient.view.activity.LoginActivity;
import com.taltanix.daijia.consumer.uyclient.view.activity.TheDriverDetailActivity;

import org.droidparts.net.image.ImageFetchListener;
import org.droidparts.net.image.ImageFetcher;

import java.util.List;

/** Pages of the drivers around a tapped map marker, one item_near_driver row each. */
public class GetViewAdapter extends PagerAdapter {

    private final Context context;
    private final List<Driver> drivers;
    /**
     * A single fetcher made with the adapter serves the photo request of every page.
     */
    private final ImageFetcher imageFetcher;

    public GetViewAdapter(Context context, List<Driver> drivers) {
        this.context = context;
        this.drivers = drivers;
        this.imageFetcher = new ImageFetcher(context);
    }

    @Override
    public int getCount() {
        return drivers.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so a plain identity check
        // matches a view to its object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Driver driver = drivers.get(position);
        View view = LayoutInflater.from(context).inflate(R.layout.item_near_driver, container, false);
        ((TextView) view.findViewById(R.id.near_name)).setText(driver.driverName);
        ((TextView) view.findViewById(R.id.near_number)).setText("(" + driver.driverUserName + ")");
        ((TextView) view.findViewById(R.id.near_driver_message)).setText("代驾:"
                + driver.driverTimes + "次    驾龄:" + driver.driverJialing
                + "    距离:" + driver.driverDistance);
        TextView state = (TextView) view.findViewById(R.id.near_state);
        // Only status 0 gives the free label in dri_state colour; any other value shows busy in
        // eva_text colour.
        if (driver.driverStatus == 0) {
            state.setTextColor(context.getResources().getColor(R.color.dri_state));
            state.setText("空闲中");
        } else {
            state.setTextColor(context.getResources().getColor(R.color.eva_text));
            state.setText("忙碌中");
        }

        ImageView photo = (ImageView) view.findViewById(R.id.near_driver_photo);
        // The default photo stays while the fetch runs, after a failed fetch, and whenever
        // driverHead is null or whitespace only.
        photo.setImageResource(R.drawable.driver_photo);
        if (!StringUtils.isBlank(driver.driverHead)) {
            imageFetcher.attachImage(photo, driver.driverHead, 0, null, new ImageFetchListener() {
                @Override
                public void onFetchAdded(ImageView imageView, String imgUrl) {
                }

                @Override
                public void onFetchProgressChanged(ImageView imageView, String imgUrl,
                        int kBTotal, int kBReceived) {
                }

                @Override
                public void onFetchFailed(ImageView imageView, String url, Exception e) {
                    imageView.setImageResource(R.drawable.driver_photo);
                }

                @Override
                public void onFetchCompleted(ImageView imageView, String url, Bitmap result) {
                    // The centre square of the downloaded bitmap is drawn as a circle of radius
                    // 60, so the photo is always 120 by 120 pixels, whatever its source size.
                    imageView.setImageBitmap(Utils.getCroppedRoundBitmap(result, 60));
                }
            });
        }

        ImageView[] stars = new ImageView[] {
                (ImageView) view.findViewById(R.id.near_star_01),
                (ImageView) view.findViewById(R.id.near_star_02),
                (ImageView) view.findViewById(R.id.near_star_03),
                (ImageView) view.findViewById(R.id.near_star_04),
                (ImageView) view.findViewById(R.id.near_star_05) };
        // Example: driverStar 3.7 gives int 3, so stars 0 to 2 turn bright; 3.7 − 3 = 0.7 ≥ 0.5,
        // so star 3 gets the half image and star 4 keeps the layout's image.
        double starLevel = driver.driverStar;
        // A rating of exactly 0 lights all five stars, and the steps after this one then change
        // nothing.
        if (starLevel == 0.0) {
            for (ImageView star : stars) {
                star.setImageResource(R.drawable.map_info_bright_star);
            }
        }
        int star = (int) starLevel;
        for (int j = 0; j < star; j++) {
            stars[j].setImageResource(R.drawable.map_info_bright_star);
        }
        if (starLevel - star >= 0.5) {
            stars[star].setImageResource(R.drawable.map_info_ban_star);
        }

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Login state is read when the page is tapped, not when it is built, so logging in
                // after the pages were made still leads to the detail screen.
                if (context.getSharedPreferences("em", Context.MODE_PRIVATE).getBoolean("login", false)) {
                    intent.setClass(context, TheDriverDetailActivity.class);
                    // This putExtra compiles only because Driver is Serializable or Parcelable.
                    intent.putExtra("driver", driver);
                } else {
                    intent.setClass(context, LoginActivity.class);
                }
                context.startActivity(intent);
            }
        });
        // The pager needs the page added to the container here, and the returned view becomes its
        // key.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
