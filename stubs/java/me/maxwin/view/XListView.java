/* Stand-in for XListView (me.maxwin, not served): a ListView whose header shows the refresh time (tap → onRefresh)
   and whose "查看更多" footer is present while pull-load is enabled (tap → onLoadMore). */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {
    private final TextView header;
    private final TextView footer;
    private IXListViewListener listener;
    private String refreshTime = "点击刷新";

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        header = bar(context, refreshTime);
        footer = bar(context, "查看更多");
        // Refresh and load-more start only on taps, and unlike the library, pulling the header
        // down or the footer up is not tracked.
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    header.setText("正在刷新...");
                    listener.onRefresh();
                }
            }
        });
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    footer.setText("正在加载...");
                    listener.onLoadMore();
                }
            }
        });
        addHeaderView(header, null, false);
    }

    private static TextView bar(Context context, String text) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 24, 0, 24);
        view.setText(text);
        return view;
    }

    public void setXListViewListener(IXListViewListener l) {
        listener = l;
    }

    public void setPullLoadEnable(boolean enable) {
        removeFooterView(footer);
        if (enable) {
            addFooterView(footer, null, false);
        }
    }

    public void stopRefresh() {
        header.setText(refreshTime);
    }

    public void stopLoadMore() {
        footer.setText("查看更多");
    }

    public void setRefreshTime(String time) {
        // Replaces the header's whole text, where the library shows the time in a separate label.
        refreshTime = time;
        header.setText(time);
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
