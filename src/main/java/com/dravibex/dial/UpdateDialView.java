/*
 * Hosts the dial screen: a two-page pager holding the online preset grid and the custom dial page,
 * two tab labels recolored for the current page, and a back button. init, called after inflation,
 * syncs dial width, height and flash size between the shared DialDownload.updateImage and
 * preferences, builds both fragments from a DialAssest for that size, and registers a receiver
 * that forwards device broadcasts to updateImage. While updateImage reports an update in progress,
 * tab clicks and back are ignored. onDestroy unregisters the receiver that init registered.
 */
package com.dravibex.dial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenrenex.R;
import com.fenrenex.app.MyApplication;
import com.fenrenex.utils.SPUtils;
import com.dravibex.dial.model.DialAssest;

import java.util.ArrayList;

public class UpdateDialView extends LinearLayout {
    /**
     * Preference keys for the last known dial size and flash size, also read by
     * OnlineImageFragment when it was given no items.
     */
    public static final String DIAL_WIDTH = "dial_width";
    public static final String DIAL_HEIGHT = "dial_height";
    public static final String DIAL_COLOR = "dial_color";
    public static final String DIAL_FLASH_SIZE = "dial_flash_size";

    DialCallback callback;
    TextView online;
    TextView custom;
    /**
     * Tab index set by the tab clicks and read by setTitleColor; swiping the pager leaves it
     * unchanged.
     */
    int page;
    /**
     * Hands device data to updateImage.parseData and write-ready signals to writeNext; other
     * actions do nothing.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            switch (action) {
                case "com.fenrenex.ACTION_DIAL_DATA":
                    DialDownload.updateImage.parseData(intent.getByteArrayExtra("dial_data"));
                    break;
                case "com.fenrenex.ACTION_DIAL_WRITE":
                    DialDownload.updateImage.writeNext();
                    break;
            }
        }
    };


    DialAssest dialManager;

    ArrayList<Fragment> fragments = new ArrayList<>();
    ViewPager viewPager;
    FragmentStatePagerAdapter adapter;

    public UpdateDialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * These hold color resource ids, resolved through getResources().getColor at each use.
     */
    int selectColor;
    int normalColor;

    public void init(DialCallback callback) {

        this.callback = callback;
        selectColor = R.color.dial_white;
        normalColor = R.color.dial_gray;
        // Width and height count as known only when both are nonzero; a known size is saved for
        // later sessions, otherwise the saved values, 0 if never stored, are loaded back, e.g.
        // width 240 with height 0 counts as unknown.
        if (DialDownload.updateImage.getWidth() != 0 && DialDownload.updateImage.getHeight() != 0) {
            SPUtils.put(MyApplication.getContext(), DIAL_HEIGHT, DialDownload.updateImage.getHeight());
            SPUtils.put(MyApplication.getContext(), DIAL_WIDTH, DialDownload.updateImage.getWidth());
            SPUtils.put(MyApplication.getContext(), DIAL_FLASH_SIZE, DialDownload.updateImage.getFlashSize());
        } else {
            int width = (int) SPUtils.get(MyApplication.getContext(), DIAL_WIDTH, 0);
            int height = (int) SPUtils.get(MyApplication.getContext(), DIAL_HEIGHT, 0);
            int flashSize = (int) SPUtils.get(MyApplication.getContext(), DIAL_FLASH_SIZE, 0);
            DialDownload.updateImage.setFWInfo(width, height, flashSize);
        }
        custom = findViewById(R.id.tv_user_define);
        online = findViewById(R.id.tv_online);
        viewPager = findViewById(R.id.viewPager);

        // Built after that sync so the asset set matches the restored size.
        dialManager = new DialAssest(getContext(), DialDownload.updateImage.getWidth(), DialDownload.updateImage.getHeight());

        OnlineImageFragment onlineFragment = new OnlineImageFragment();
        CustomDetailFragment customFragment = new CustomDetailFragment();

        // Items are given before the fragments build their views, so their initView skips its own
        // preferences lookup.
        onlineFragment.setItems(dialManager.onlineEffect(), dialManager.onlineBin(), dialManager.getAssetPath());
        customFragment.setItems(dialManager.customItems(), dialManager.customBackground(), dialManager.getAssetPath());

        fragments.add(onlineFragment);
        fragments.add(customFragment);


        // The context must be an AppCompatActivity, whose support fragment manager hosts the
        // pages; any other context fails this cast.
        AppCompatActivity context = (AppCompatActivity) getContext();
        // Only the custom label is set here; the online label keeps its layout color until a page
        // change or setTitleColor.
        custom.setTextColor(getResources().getColor(normalColor));
        adapter = new FragmentStatePagerAdapter(context.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setAdapter(adapter);


        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 is the online page and 1 the custom page, matching the order the
                // fragments were added.
                if (position == 0) {
                    custom.setTextColor(getResources().getColor(normalColor));
                    online.setTextColor(getResources().getColor(selectColor));
                } else {
                    online.setTextColor(getResources().getColor(normalColor));
                    custom.setTextColor(getResources().getColor(selectColor));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        findViewById(R.id.ll_back).setOnClickListener((v) -> {
            // Back is ignored during a transfer or when no callback was given.
            if (this.callback != null && !DialDownload.updateImage.getIsUpdate()) {
                this.callback.onFinish();
            }
        });

        findViewById(R.id.tv_online).setOnClickListener((v) -> onOnline());
        findViewById(R.id.tv_user_define).setOnClickListener(v -> onCustom());
        IntentFilter filter = new IntentFilter("com.fenrenex.ACTION_DIAL_DATA");
        filter.addAction("com.fenrenex.ACTION_DIAL_WRITE");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from within this app.
        ContextCompat.registerReceiver(getContext(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void setToolBarColor(int color) {
        findViewById(R.id.dial_toolbar).setBackgroundColor(getResources().getColor(color));
    }

    /**
     * Takes color resource ids and recolors both labels at once for the tab recorded in page.
     */
    public void setTitleColor(int select, int normal) {
        selectColor = select;
        normalColor = normal;
        if (page == 1) {
            online.setTextColor(getResources().getColor(normalColor));
            custom.setTextColor(getResources().getColor(selectColor));
        } else {
            custom.setTextColor(getResources().getColor(normalColor));
            online.setTextColor(getResources().getColor(selectColor));
        }

    }


    public void onDestroy() {
        // Must follow init, since unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        getContext().unregisterReceiver(receiver);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (DialDownload.updateImage.getIsUpdate()) //当正在更新时，在6.0(不包括6.0)以下，直接杀掉进程
                System.exit(0);
        }
    }


    protected int getResourceId() {
        return R.layout.dial_view;
    }


    /**
     * Ignored during a transfer; otherwise shows page 1 and records it for setTitleColor.
     */
    private void onCustom() {
        if (DialDownload.updateImage.getIsUpdate())
            return;
        online.setTextColor(getResources().getColor(normalColor));
        custom.setTextColor(getResources().getColor(selectColor));
        viewPager.setCurrentItem(1);
        page = 1;
    }

    private void onOnline() {
        if (DialDownload.updateImage.getIsUpdate())
            return;
        custom.setTextColor(getResources().getColor(normalColor));
        online.setTextColor(getResources().getColor(selectColor));
        viewPager.setCurrentItem(0);
        page = 0;
    }
}
