/*
 * Order screen with three tabs (unfinished, complete, failed) shown as buttons above a three-page
 * ViewPager. Tapping a button highlights its text and underline and moves the pager to the
 * matching page. Swiping fires onPageSelected, which highlights the same way, so both paths keep
 * the buttons and the page in step. The adapter creates each page fragment on demand and passes it
 * this activity. initView must find the views before either listener runs, since both listeners
 * touch the button and underline fields.
 */
package com.norberen.jiayu.activity.order;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.norberen.jiayuclient.R;

public class MyOrderActivity extends ActionBarActivity implements OnClickListener {
	
	/**
	 * Back button plus the three tab buttons. Tab order 0, 1, 2 matches the pager pages.
	 */
	Button btBack,btUnfinish,btComplete,btFail;
	/**
	 * Underline strips under each tab. Only the selected one is painted the accent colour.
	 */
	ImageView unBottom,comBottom,failBottom;
	ViewPager viewPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		ActionBar actionBar =getSupportActionBar();
		// The screen uses its own back button instead of the action bar.
		actionBar.hide();
		initView();
		// The fragment is added only on first creation. After recreation the FragmentManager
		// restores it, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	private void  initView(){
		btBack = (Button) findViewById(R.id.bt_back_myOrder);
		btUnfinish = (Button) findViewById(R.id.bt_uncompleteOrder);
		btComplete = (Button) findViewById(R.id.bt_completeOrder);
		btFail = (Button) findViewById(R.id.bt_failOrder);
		unBottom = (ImageView) findViewById(R.id.un_bottom);
		comBottom = (ImageView) findViewById(R.id.com_bottom);
		failBottom = (ImageView) findViewById(R.id.fail_bottom);
		
		btBack.setOnClickListener(this);
		btUnfinish.setOnClickListener(this);
		btComplete.setOnClickListener(this);
		btFail.setOnClickListener(this);
		
		viewPager=(ViewPager) findViewById(R.id.vp_myOrder);
		// The adapter's page fragments are attached through the support FragmentManager.
		viewPager.setAdapter(new MyOderAdapter(getSupportFragmentManager()));
		// Keeps the tab highlighting in step when the page changes by swiping.
		viewPager.setOnPageChangeListener(changeListener);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_order, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// Returning true marks the settings item as handled. It has no other action here.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View arg0) {
		// Each tab case darkens the selected button, lightens the other two, paints only the
		// selected underline and then switches the page. When the page really changes, ViewPager
		// also calls onPageSelected, which repaints the underlines using its own inactive colour.
		switch (arg0.getId()) {
		case R.id.bt_back_myOrder:
			finish();
			break;
		case R.id.bt_uncompleteOrder:
			btUnfinish.setTextColor(Color.parseColor("#413f3d"));
			btComplete.setTextColor(Color.parseColor("#787571"));
			btFail.setTextColor(Color.parseColor("#787571"));
			unBottom.setBackgroundColor(Color.parseColor("#ff805b"));
			comBottom.setBackgroundColor(Color.parseColor("#fdf5e8"));
			failBottom.setBackgroundColor(Color.parseColor("#fdf5e8"));
			viewPager.setCurrentItem(0);
			break;
		case R.id.bt_completeOrder:
			btUnfinish.setTextColor(Color.parseColor("#787571"));
			btComplete.setTextColor(Color.parseColor("#413f3d"));
			btFail.setTextColor(Color.parseColor("#787571"));
			unBottom.setBackgroundColor(Color.parseColor("#fdf5e8"));
			comBottom.setBackgroundColor(Color.parseColor("#ff805b"));
			failBottom.setBackgroundColor(Color.parseColor("#fdf5e8"));
			viewPager.setCurrentItem(1);
			break;
		case R.id.bt_failOrder:
			btUnfinish.setTextColor(Color.parseColor("#787571"));
			btComplete.setTextColor(Color.parseColor("#787571"));
			btFail.setTextColor(Color.parseColor("#413f3d"));
			unBottom.setBackgroundColor(Color.parseColor("#fdf5e8"));
			comBottom.setBackgroundColor(Color.parseColor("#fdf5e8"));
			failBottom.setBackgroundColor(Color.parseColor("#ff805b"));
			viewPager.setCurrentItem(2);
			break;
		default:
			break;
		}
	}
	
	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_my_order,
					container, false);
			
			return rootView;
		}
	}
	
	/**
	 * FragmentStatePagerAdapter asks for a fragment per position when needed and may destroy and
	 * recreate pages that are off screen, so getItem builds a fresh page each time.
	 */
	class MyOderAdapter extends FragmentStatePagerAdapter{

		public MyOderAdapter(FragmentManager fm) {
			super(fm);
			
		}
		@Override
		public Fragment getItem(int arg0) {
			
			Fragment fragment=null;
			// Positions follow the tab order. Any value outside 0 to 2 gives null, but getCount
			// keeps the pager inside that range.
			switch (arg0) {
			case 0:
				fragment=new UnfinishOrderFragment(MyOrderActivity.this);
				break;
			case 1:
				fragment=new CompleteOrderFragment(MyOrderActivity.this);
				break;
			case 2:
				fragment=new FailOrderFragment(MyOrderActivity.this);
				break;
			default:
				break;
			}
			
			return fragment;
		}
	
		@Override
		public int getCount() {
			
			// Three pages, one for each tab button.
			return 3;
		}
		
	}
	
	private ViewPager.OnPageChangeListener changeListener= new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int arg0) {
			// Runs after a swipe or a setCurrentItem call that changes the page. It highlights the
			// tab for the new page and uses white as the inactive underline colour.
			switch (arg0) {
			case 0:
				btUnfinish.setTextColor(Color.parseColor("#413f3d"));
				btComplete.setTextColor(Color.parseColor("#787571"));
				btFail.setTextColor(Color.parseColor("#787571"));
				unBottom.setBackgroundColor(Color.parseColor("#ff805b"));
				comBottom.setBackgroundColor(Color.parseColor("#ffffff"));
				failBottom.setBackgroundColor(Color.parseColor("#ffffff"));

				break;
			case 1:
				btUnfinish.setTextColor(Color.parseColor("#787571"));
				btComplete.setTextColor(Color.parseColor("#413f3d"));
				btFail.setTextColor(Color.parseColor("#787571"));
				unBottom.setBackgroundColor(Color.parseColor("#ffffff"));
				comBottom.setBackgroundColor(Color.parseColor("#ff805b"));
				failBottom.setBackgroundColor(Color.parseColor("#ffffff"));
				
				break;
			case 2:
				btUnfinish.setTextColor(Color.parseColor("#787571"));
				btComplete.setTextColor(Color.parseColor("#787571"));
				btFail.setTextColor(Color.parseColor("#413f3d"));
				unBottom.setBackgroundColor(Color.parseColor("#ffffff"));
				comBottom.setBackgroundColor(Color.parseColor("#ffffff"));
				failBottom.setBackgroundColor(Color.parseColor("#ff805b"));
				
				break;
			default:
				break;
			}
		
		}
		
		// Scroll progress and scroll state need no handling.
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};

}
