/*
 * Shows three swipeable intro pages and, on first launch only, asks the launcher to add a
 * home-screen shortcut. onCreate builds one map per page from the three parallel static arrays,
 * under the keys guide_bg, title and title_2. It hands that list to GuidePagerAdapter and attaches
 * GuidePageChangeListener.
 */
package com.mitarel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.mitarel.android.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class GuideActivity extends Activity  {
	
	/**
	 * The three arrays are read at the same index, 0 to 2, so each must keep at least three
	 * entries to match the fixed count of 3 in onCreate and the three dot views.
	 */
	public static final int[] guideImages={R.drawable.guide_bg_3,R.drawable.guide_bg_2,R.drawable.guide_bg_1};
	
	public static final String[] guideTitles=new String[3];
	
	static{
		guideTitles[0]="拍卖饭局 ";
		guideTitles[1]="竞拍饭局";
		guideTitles[2]="保证金机制";
	}
	
	public static final String[] guideSubtitles={"让自己的技能不再闲置","心系仰望不如把盏言欢","有保证 不任性 确保约见成功"};
	
	SharedPreferences prefs;
	
	ViewPager pager;
	
	private GuidePagerAdapter pagerAdapter;
	
	private HashMap pageData;
	
	ArrayList pages;
	
	ImageView[] dots;

	private void createShortcut(){
		// The shortcut's launch intent opens FlashScreenActivity as a MAIN/LAUNCHER entry, and
		// duplicate false asks the launcher not to add a second copy.
		Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		Intent launchIntent=new Intent();
		launchIntent.setClass(this, FlashScreenActivity.class);
		launchIntent.setAction(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,getString(R.string.app_name));
		shortcutIntent.putExtra("duplicate", false);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this,R.drawable.app_logo));
		sendBroadcast(shortcutIntent);
	}
	
	public void addShortcutIfNeeded(){
		// The check_shortCut flag in the private state preferences is written after the broadcast,
		// so later launches skip it; it is set whether or not the launcher actually added the
		// icon.
		if(!prefs.getBoolean("check_shortCut", false)){
			createShortcut();
			SharedPreferences.Editor editor=prefs.edit();
			editor.putBoolean("check_shortCut", true);
			editor.commit();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		prefs=getSharedPreferences("state", MODE_PRIVATE);
		pager=(ViewPager)findViewById(R.guide.pager);
		dots=new ImageView[3];
		dots[0]=(ImageView) findViewById(R.guide.dip_0);
		dots[1]=(ImageView) findViewById(R.guide.dip_1);
		dots[2]=(ImageView) findViewById(R.guide.dip_2);
		pages=new ArrayList();
		for(int i=0;i<3;i++){
			// A new map is made on each pass; reusing one map would leave all three pages holding
			// the last page's values.
			pageData=new HashMap();
			pageData.put("guide_bg", guideImages[i]);
			pageData.put("title", guideTitles[i]);
			pageData.put("title_2", guideSubtitles[i]);
			pages.add(pageData);
		}
		pagerAdapter=new GuidePagerAdapter(this, this,pages);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new GuidePageChangeListener(this));
		addShortcutIfNeeded();
    }
	
	@Override
    public void onPause() {
       super.onPause();
       MobclickAgent.onPause(this);
     }

    @Override
    public void onResume() {
       super.onResume();
       MobclickAgent.onResume(this);
    }

}
