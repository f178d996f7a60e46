/*
 * Lets the user rate and comment on a finished auction item described by a map passed in the
 * launching intent. onCreate reads the map and, only when it is present, takes the item id from it
 * and binds the views. Those views show the topic, a formatted end time and the head image loaded
 * through ImageLoader. Three rating tabs set rating to 3, 2 or 1 and highlight the chosen one.
 * Submit fills in a default text for an empty comment and starts submitTask on a worker thread.
 */
package com.mitarel.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.mitarel.android.R;
import com.mitarel.android.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

/**饭局评论页面
 * 
 *
 */
public class ConmmentActivity extends SuperActivity implements View.OnClickListener{
	
	private HashMap auctionValue;
	
	private RelativeLayout goodLayout;
	
	private RelativeLayout commonLayout;
	
	private RelativeLayout badLayout;
	
	private TextView goodText;
	
	private TextView commonText;
	
	private TextView badText;
	
	private EditText commentEdit;
	
	long itemId;
	
	String commentContent;
	
	LoadingDialog progressDialog;
	
	/**
	 * Starts at 3, so submitting without pressing a tab counts as the good rating.
	 */
	int rating=3;
	
	private ImageLoader imageLoader;
	
	Handler handler=new CommentHandler(this);
	private Runnable submitTask=new CommentSubmitTask(this);
	
	ImageLoadingListener imageLoadingListener=new CommentImageLoadingListener(this);
	
	private void initViews(){
		RelativeLayout back_but=(RelativeLayout) findViewById(R.id.back_but);
		back_but.setOnClickListener(this);
		TextView title_text=(TextView) findViewById(R.id.title_text);
		title_text.setText("饭局评论");
		TextView timeText=(TextView) findViewById(R.comment.time);
		ImageView TVheadsetter=(ImageView) findViewById(R.comment.head_img);
		TextView topic=(TextView) findViewById(R.comment.topic);
		goodLayout=(RelativeLayout) findViewById(R.comment.good_evaluation);
		goodText=(TextView) findViewById(R.comment.good_evaluation_text);
		commonLayout=(RelativeLayout) findViewById(R.comment.common_evaluation);
		commonText=(TextView) findViewById(R.comment.common_evaluation_text);
		badLayout=(RelativeLayout) findViewById(R.comment.bad_evaluation);
		badText=(TextView) findViewById(R.comment.bad_evaluation_text);
		commentEdit=(EditText) findViewById(R.comment.comment_edt);
		TextView sumbit_but=(TextView) findViewById(R.comment.sumbit_but);
		sumbit_but.setOnClickListener(this);
		sumbit_but.setText("提交");
		sumbit_but.setClickable(true);
		sumbit_but.setBackgroundResource(R.drawable.auction_but_bg);
		topic.setText((String)auctionValue.get("topic"));
		// The map must hold endtime as a Long; if the key is missing or holds another type, the
		// cast or the unboxing throws.
		long time=(Long)auctionValue.get("endtime");
		// DateFormat formats a Number as epoch milliseconds; the pattern puts spaced dashes
		// between year, month and day, and the result follows the 成交时间 label.
		String date=new SimpleDateFormat("yyyy - MM - dd",Locale.CHINA).format(time);
		timeText.setText("成交时间"+date);
		// getInstance returns the shared universal-image-loader instance, which must be
		// initialised with a configuration before displayImage can run.
		imageLoader= ImageLoader.getInstance();
		imageLoader.displayImage((String)auctionValue.get("headUrl"), TVheadsetter,imageLoadingListener);
		goodLayout.setOnClickListener(this);
		commonLayout.setOnClickListener(this);
		badLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_but:
			finish();
			break;
		case R.comment.good_evaluation:
			commonLayout.setBackgroundResource(R.drawable.comment_rank_bg);
			badLayout.setBackgroundResource(R.drawable.comment_rank_bg);
			goodLayout.setBackgroundResource(R.drawable.comment_rank_pressed_bg);
			goodText.setTextColor(0xffffffff);
			commonText.setTextColor(getResources().getColor(R.color.text_color));
			badText.setTextColor(getResources().getColor(R.color.text_color));
			rating=3;
			break;
		case R.comment.common_evaluation:
			goodLayout.setBackgroundResource(R.drawable.comment_rank_bg);
			badLayout.setBackgroundResource(R.drawable.comment_rank_bg);
			commonLayout.setBackgroundResource(R.drawable.comment_rank_pressed_bg);
			commonText.setTextColor(0xffffffff);
			goodText.setTextColor(getResources().getColor(R.color.text_color));
			badText.setTextColor(getResources().getColor(R.color.text_color));
			rating=2;
			break;
		case R.comment.bad_evaluation:
			goodLayout.setBackgroundResource(R.drawable.comment_rank_bg);
			commonLayout.setBackgroundResource(R.drawable.comment_rank_bg);
			badLayout.setBackgroundResource(R.drawable.comment_rank_pressed_bg);
			badText.setTextColor(0xffffffff);
			commonText.setTextColor(getResources().getColor(R.color.text_color));
			goodText.setTextColor(getResources().getColor(R.color.text_color));
			rating=1;
			break;
		case R.comment.sumbit_but:
			commentContent=commentEdit.getText().toString().trim();
			// A blank comment is replaced by a default for the current rating: 3 gives 好评!, 2
			// gives 中评! and anything else 差评!, so the submit task always gets non-empty text.
			if(commentContent.length()==0){
				if(rating==3)
					commentContent="好评!";
				else if(rating==2)
					commentContent="中评!";
				else
					commentContent="差评!";
			}
			// The submission runs on a new thread, off the UI thread.
			new Thread(submitTask).start();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		auctionValue=(HashMap) getIntent().getSerializableExtra("auctionValue");
		// Without the map nothing is bound: itemId stays 0 and no click listeners are attached,
		// not even the back button's.
		if(auctionValue!=null){
			// itemId must be stored as a Long; an Integer value or a missing key makes the cast or
			// the unboxing fail.
			itemId=(Long)auctionValue.get("itemId");
			initViews();
		}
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
