/*
 * Hosts the health section. initView builds four child page fragments in a fixed list, feeds them
 * to a ViewPager through HomeFragmentAdapter and keeps the tab row and the pager in step both
 * ways: swipes highlight the matching tab, and tab clicks move the pager. Which tabs show is
 * decided from stored preferences and the firmware version, once at start and again whenever a
 * firmware-version broadcast arrives. A sub view can be laid over the pages in fl_sub_view, and
 * backPress removes it.
 */
package com.fenrenex.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.fenrenex.R;
import com.fenrenex.base.BaseFragment;
import com.fenrenex.base.BaseView;
import com.fenrenex.health.bp.BPFragment;
import com.fenrenex.health.ecg.ECGFragment;
import com.fenrenex.health.heartrate.HeartRateFragment;
import com.fenrenex.health.tmp.TmpFragment;
import com.fenrenex.home.HomeFragmentAdapter;
import com.fenrenex.utils.SPUtils;

import java.util.ArrayList;

/**
 * Health tab host. Pages heart rate, temperature, blood pressure and ECG in a ViewPager and shows the
 * temperature and blood pressure tabs only when stored device flags or the firmware version allow
 * them.
 */
public class HealthFragment extends BaseFragment {
	/**
	 * The highlighted tab, compared by identity in selectedIndex; initView also sets it to tv_hr,
	 * so heart rate starts highlighted.
	 */
	@BindView(R.id.tv_hr)
	TextView selected;
	@BindView(R.id.vp_home_pager)
	ViewPager pager;

	@BindView(R.id.tv_tmp)
	TextView tvTmp;
	@BindView(R.id.tv_bp)
	TextView tvBP;

	public static final int TEST_TIMEOUT = 70;

	/**
	 * Page order is heart rate, temperature, blood pressure, ECG. Tab clicks look up the index with
	 * indexOf, so only the heart rate tab assumes a fixed position.
	 */
	ArrayList<BaseFragment> list = new ArrayList<>();

	HomeFragmentAdapter adapter;
	HeartRateFragment hrFragment;
	BPFragment bpFragment;
	TmpFragment tmpFragment;
	ECGFragment ecgFragment;

	BaseView subView;

	@Override
	public void initView() {
		selected = rootView.findViewById(R.id.tv_hr);
		hrFragment = HeartRateFragment.newHeartRateFragment(this);
		bpFragment = new BPFragment();
		tmpFragment = new TmpFragment();
		ecgFragment = new ECGFragment();
		// Clearing first keeps the list at four pages if initView runs again on the same instance.
		list.clear();
		list.add(hrFragment);
		list.add(tmpFragment);
		list.add(bpFragment);
		list.add(ecgFragment);
		adapter = new HomeFragmentAdapter(getChildFragmentManager(), list, null);
		pager.setAdapter(adapter);
		// Swipes reach selectedIndex only through this listener. Clicks go through OnClick, whose
		// setCurrentItem call can also land here.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// tv stays null if the page fragment is none of the four. selectedIndex would
				// then throw on the null view.
				TextView tv = null;
				Object o = list.get(position);
				if (o == hrFragment) {
					tv = rootView.findViewById(R.id.tv_hr);
				}
				else if (o == bpFragment) {
					tv = rootView.findViewById(R.id.tv_bp);
				}
				else if (o == tmpFragment) {
					tv = rootView.findViewById(R.id.tv_tmp);
				}
				else if (o == ecgFragment) {
					tv = rootView.findViewById(R.id.tv_ecg);
				}
				selectedIndex(position, tv);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		});
		IntentFilter filter = new IntentFilter("com.fenrenex.ACTION_READ_FIRMWARE_VERSION");
		// Registered here and unregistered in onDestroy, so the receiver stays live for the
		// fragment's whole lifetime.
		getContext().registerReceiver(receiver, filter);
		// Only hiding happens here; when the flag is set, the tab keeps the visibility the layout
		// gives it.
		if (!getSPBoolean("has_temperatures")) {
			tvTmp.setVisibility(View.GONE);
		}
		// A missing stored version reads as "", which checkVersionA turns into 0. Blood pressure
		// then shows only if the stored flags in hasBloodPressure allow it.
		if (hasBloodPressure(checkVersionA((String) SPUtils.get(getContext(), "firmware_version", "")))) {
			tvBP.setVisibility(View.VISIBLE);
		}
		else {
			tvBP.setVisibility(View.GONE);
		}
	}

	@OnClick({R.id.tv_hr, R.id.tv_bp, R.id.tv_tmp, R.id.tv_ecg})
	public void OnClick(View view) {
		TextView v;
		switch (view.getId()) {
			case R.id.tv_hr:
				// Heart rate is tied to page 0. The other tabs look up their page with indexOf, so
				// they follow the list order.
				pager.setCurrentItem(0);
				v = (TextView) view;
				selectedIndex(0, v);
				break;

			case R.id.tv_bp:
				int id = list.indexOf(bpFragment);
				pager.setCurrentItem(id);
				v = (TextView) view;
				selectedIndex(id, v);
				break;

			case R.id.tv_tmp:
				id = list.indexOf(tmpFragment);
				pager.setCurrentItem(id);
				v = (TextView) view;
				selectedIndex(id, v);
				break;

			case R.id.tv_ecg:
				id = list.indexOf(ecgFragment);
				pager.setCurrentItem(id);
				selectedIndex(id, (TextView) view);
				break;
		}
	}

	/**
	 * UI changes are posted to the main looper. If the temperature tab is hidden while its page is
	 * showing, the pager moves back to heart rate.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Handler mainHandler = new Handler(Looper.getMainLooper());
			// 在主线程中执行的代码
			mainHandler.post(() -> {
				if (!getSPBoolean("has_temperatures")) {
					tvTmp.setVisibility(View.GONE);
					// Index 1 is the temperature page in list order.
					if (pager.getCurrentItem() == 1) {
						pager.setCurrentItem(0);
					}
				}
				else {
					tvTmp.setVisibility(View.VISIBLE);
				}
				// Here the version comes from the broadcast extra, not from preferences. A missing
				// extra gives null, and checkVersionA returns 0 for it.
				if (hasBloodPressure(checkVersionA(intent.getStringExtra("firmware_version")))) {
					tvBP.setVisibility(View.VISIBLE);
				}
				else {
					tvBP.setVisibility(View.GONE);
				}
				// Tabs are only hidden, never removed from the list, so the adapter keeps all
				// four pages.
				adapter.notifyDataSetChanged();
			});
		}
	};

	@Override
	public void onDestroy() {
		getContext().unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Returns early when current is already highlighted. That also absorbs the second call when a
	 * click and onPageSelected report the same tab. Otherwise the old tab gets a transparent
	 * background (ARGB 0) and white text; current must not be null.
	 */
	private void selectedIndex(int index, TextView current) {
		if (current == selected) {
			return;
		}
		current.setBackground(getResources().getDrawable(R.drawable.white_corner_20));
		current.setTextColor(getResources().getColor(R.color.tabbar_color));
		if (selected != null) {
			selected.setBackgroundColor(0);
			selected.setTextColor(getResources().getColor(R.color.white));
		}
		selected = current;
	}

	/**
	 * viewID must name a layout whose root is a BaseView, or the cast throws. initView runs before
	 * the view is attached, and setHomeFragment runs after.
	 */
	public void showFragment(int viewID) {
		FrameLayout view = rootView.findViewById(R.id.fl_sub_view);
		view.setVisibility(View.VISIBLE);
		subView = (BaseView) LayoutInflater.from(getContext()).inflate(viewID, null, false);
		subView.initView();
		view.addView(subView);
		subView.setHomeFragment(this);
	}

	/**
	 * Returns true, consuming the back press, only while a sub view is open. It removes that view,
	 * so the next back press returns false.
	 */
	@Override
	public boolean backPress() {
		if (subView != null) {
			FrameLayout layout = rootView.findViewById(R.id.fl_sub_view);
			layout.removeView(subView);
			subView = null;
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public int getViewID() {
		return R.layout.health_fragment;
	}

	/**
	 * Maps the first character of version, in either case, to its hex digit times 16. For example
	 * "c1.05" gives "C" and 0xC0 (192). Null or empty input gives 0, and so does any first
	 * character outside 0-9 and A-F.
	 */
	private int checkVersionA(String version) {
		if (version == null || version.isEmpty()) {
			return 0;
		}

		int return_flag = 0x00;

		version = version.substring(0, 1).toUpperCase();

		switch (version) {
			case "F":
				return_flag = 0xF0;
				break;
			case "E":
				return_flag = 0xE0;
				break;
			case "D":
				return_flag = 0xD0;
				break;
			case "C":
				return_flag = 0xC0;
				break;
			case "B":
				return_flag = 0xB0;
				break;
			case "A":
				return_flag = 0xA0;
				break;
			case "9":
				return_flag = 0x90;
				break;
			case "8":
				return_flag = 0x80;
				break;
			case "7":
				return_flag = 0x70;
				break;
			case "6":
				return_flag = 0x60;
				break;
			case "5":
				return_flag = 0x50;
				break;
			case "4":
				return_flag = 0x40;
				break;
			case "3":
				return_flag = 0x30;
				break;
			case "2":
				return_flag = 0x20;
				break;
			case "1":
				return_flag = 0x10;
				break;
			case "0":
				return_flag = 0x00;
				break;
		}

		return return_flag;
	}

	private boolean hasHeartRate(int ver_val) {
		boolean has_valid_flag = (boolean) SPUtils.get(getContext(), "has_valid_flag", false);
		boolean has_heartrate = (boolean) SPUtils.get(getContext(), "has_heartrate", false);
		return false;
	}

	/**
	 * A stored has_valid_flag makes has_bloodpressure the answer. Otherwise ver_val must exceed
	 * 0x30, so the version must start with 4 through F: "3.." gives 0x30 and false, and "4.."
	 * gives 0x40 and true.
	 */
	private boolean hasBloodPressure(int ver_val) {
		boolean has_valid_flag = (boolean) SPUtils.get(getContext(), "has_valid_flag", false);
		boolean has_bloodpressure = (boolean) SPUtils.get(getContext(), "has_bloodpressure", false);
		if (has_valid_flag) {
			return has_bloodpressure;
		}
		else {
			return ver_val > 0x30;
		}
	}
}
