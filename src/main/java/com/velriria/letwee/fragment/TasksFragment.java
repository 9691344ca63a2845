/*
 * Hosts the four task-state pages (under way, auditing, passed, failed) in a ViewPager with a tab
 * indicator. onCreate registers a receiver that flags pages whose lists have changed, and
 * onDestroy unregisters it. onCreateView fills listFrags in a fixed order before init builds the
 * pager adapter over it. Index 0 is the "ing" page and 1–3 are the others, and onResult,
 * TaskBroadcast and the pager all rely on that order. Selecting a tab, or showing this fragment
 * again, calls refreshComplete on the page in view.
 */
package com.velriria.letwee.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velriria.letwee.R;
import com.velriria.letwee.configs.Keys;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;

@EFragment
public class TasksFragment extends BaseV4Fragment {
	@ViewById
	ViewPager vp;
	@ViewById
	TabPageIndicator indicator;

	/**
	 * The child pages are created once as final fields. After a restore the child manager hands
	 * back its own page instances, which the adapter puts in listFrags, so onResult and the
	 * broadcast receiver reach the pages through listFrags.
	 */
	private final TaskStateIngFragment ingFrag = new TaskStateIngFragment_();
	private final TaskStateAuditingFragment auditingFrag = new TaskStateAuditingFragment_();
	private final TaskStateSuccessFragment successFrag = new TaskStateSuccessFragment_();
	private final TaskStateFailFragment failFrag = new TaskStateFailFragment_();
	ArrayList<BaseV4Fragment> listFrags = new ArrayList<BaseV4Fragment>();

	@StringArrayRes
	String[] arrayTaskTabs;
	@StringArrayRes
	String[] arrayTaskIcons;

	TaskBroadcast taskBroadcast = new TaskBroadcast();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The list is filled before the views exist, so init's adapter and offscreen limit already
		// see all four pages.
		listAddFrags();

		Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.StyledIndicators);
		// The cloned inflater's context wraps the StyledIndicators theme, so the tab indicator in
		// this layout takes that style without any change to the activity's theme.
		LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
		return localInflater.inflate(R.layout.activity_task_fragments, container, false);
	}

	@AfterViews
	void init() {
		TaskFragmentPagerAdapter adapter = new TaskFragmentPagerAdapter(getChildFragmentManager(), listFrags);
		vp.setAdapter(adapter);
		// An offscreen limit equal to the page count (4) keeps every other page alive on both
		// sides, so no page is torn down while swiping.
		vp.setOffscreenPageLimit(listFrags.size());
		indicator.setViewPager(vp);
		indicator.setOnPageChangeListener(new TaskPageChangeListener());
		indicator.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
	}

	/**
	 * This order sets the indices: 0 ing, 1 auditing, 2 success, 3 fail.
	 */
	private void listAddFrags() {
		listFrags.add(ingFrag);
		listFrags.add(auditingFrag);
		listFrags.add(successFrag);
		listFrags.add(failFrag);
	}

	public void onResult(int resultCode) {
		// Only the two "ing" result codes are forwarded, and the cast rests on listAddFrags
		// putting the ing page at index 0.
		switch (resultCode) {
		case Keys.retIngAbandon:
		case Keys.retIngSubmit:
			((TaskStateIngFragment) listFrags.get(0)).onResult(resultCode);
			break;

		default:
			break;
		}
	}

	class TaskFragmentPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
		ArrayList<BaseV4Fragment> fragList;
		ArrayList<View> vList = new ArrayList<View>();

		public TaskFragmentPagerAdapter(FragmentManager fm, ArrayList<BaseV4Fragment> list) {
			super(fm);
			fragList = list;
		}

		@Override
		public int getCount() {
			// The count comes from the tab titles, not from fragList, so the string array and the
			// page list must have the same length or getItem will index past the list.
			return arrayTaskTabs.length;
		}

		@Override
		public Fragment getItem(int position) {
			return fragList.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			BaseV4Fragment frag = (BaseV4Fragment) super.instantiateItem(container, position);
			// fragList is the same list object as listFrags, so this write also updates what
			// onResult and TaskBroadcast reach.
			fragList.set(position, frag);
			return frag;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return arrayTaskTabs[position];
		}

		@Override
		public int getIconResId(int index) {
			// The icon array is read and recycled on every call; an index with no resource returns
			// 0.
			TypedArray typedArray = iRes.obtainTypedArray(R.array.arrayTaskIcons);
			int icon = typedArray.getResourceId(index, 0);
			typedArray.recycle();
			return icon;
		}
	}

	/* 改变监听 */
	class TaskPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int index) {
			// A newly selected tab gets refreshComplete at once, with index matching the listFrags
			// order.
			listFrags.get(index).refreshComplete();
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Keys.actiongTask);
		// The receiver is registered in onCreate and removed in onDestroy, so flags still arrive
		// while the view is gone or hidden.
		fragActivity.registerReceiver(taskBroadcast, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		fragActivity.unregisterReceiver(taskBroadcast);
	}

	class TaskBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the exListDiff extra reads as 0.
			int flag = intent.getIntExtra(Keys.exListDiff, 0);
			switch (flag) {
			// listDiffIng flags only the ing page, and listDiffOthers flags the three pages at
			// indices 1–3.
			case Keys.listDiffIng:
				listFrags.get(0).setIsListDiff(true);
				break;
			case Keys.listDiffOthers:
				listFrags.get(1).setIsListDiff(true);
				listFrags.get(2).setIsListDiff(true);
				listFrags.get(3).setIsListDiff(true);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// On becoming visible again, only the tab now in view gets refreshComplete.
		if (!hidden) {
			listFrags.get(vp.getCurrentItem()).refreshComplete();
		}
	}

}
