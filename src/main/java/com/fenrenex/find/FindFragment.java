/*
 * Hosts three pages, calendar, weather and feature, in a ViewPager, with three tab labels that
 * follow swipes and also switch pages on click. initView adds the fragments in that order, so page
 * indexes 0, 1 and 2 match the labels. Both onPageSelected and OnClick call selectedIndex, which
 * restyles the new label and resets the one held in selected. A click on the weather tab, or a
 * call to locationPermission, refreshes the weather page.
 */
package com.fenrenex.find;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fenrenex.R;
import com.fenrenex.base.BaseFragment;
import com.fenrenex.find.calendar.CalendarFragment;
import com.fenrenex.find.feature.FeatureFragment;
import com.fenrenex.find.weather.WeatherFragment;
import com.fenrenex.home.HomeFragmentAdapter;

import java.util.ArrayList;

public class FindFragment extends BaseFragment {
	public static final int PERMISSION_REQUEST_CODE_LOCATION = 1333;
	public static final int PERMISSION_REQUEST_CODE_CAMERA = 1321;
	public static final int PERMISSION_REQUEST_CODE_CAMERA2 = 1335;
	ViewPager pager;

	CalendarFragment calendarFragment;
	FeatureFragment featureFragment;
	WeatherFragment weatherFragment;
	HomeFragmentAdapter adapter;
	ArrayList<BaseFragment> list = new ArrayList<>();
	TextView selected;

	@Override
	public void initView() {
		calendarFragment = new CalendarFragment();
		featureFragment = new FeatureFragment();
		weatherFragment=new WeatherFragment();
		list.add(calendarFragment);
		list.add(weatherFragment);
		list.add(featureFragment);

		adapter = new HomeFragmentAdapter(getChildFragmentManager(), list, null);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Maps page position to its label: 0 is calendar, 1 is weather, and any other
				// position is feature.
				TextView view = rootView.findViewById(position==0?R.id.tv_calendar:position==1? R.id.tv_weather:R.id.tv_feature);
				selectedIndex(position,view);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Calendar starts as selected, so selecting page 0 again returns early in selectedIndex.
		selected = rootView.findViewById(R.id.tv_calendar);
	}

	public void locationPermission(){
		weatherFragment.refreshWeather();
	}

	private void selectedIndex(int i, TextView view) {
			if (view == selected){
				return;
			}
			view.setBackground(getResources().getDrawable(R.drawable.white_corner_20));
			view.setTextColor(getResources().getColor(R.color.text_blue));
			if (selected!=null) {
				// Color 0 is fully transparent, which removes the previous label's highlight.
				selected.setBackgroundColor(0);
				selected.setTextColor(getResources().getColor(R.color.white));
			}
				selected = view;
		
	}

	@Override
	public int getViewID() {
		return R.layout.find_fragment;
	}

	public void OnClick(View view) {
		switch (view.getId()){
			case R.id.tv_calendar:
				pager.setCurrentItem(0);
				// setCurrentItem may also fire onPageSelected; this second selectedIndex call then
				// finds the label already selected and returns.
				selectedIndex(0,(TextView) view);
				break;
			case R.id.tv_feature:
				pager.setCurrentItem(2);
				selectedIndex(2,(TextView) view);
				break;
			case R.id.tv_weather:
				pager.setCurrentItem(1);
				selectedIndex(1,(TextView) view);
				weatherFragment.refreshWeather();
				break;
		}
	}
}
