package com.mitarel.android.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.mitarel.android.R;
import com.mitarel.android.config.AppConfig;
import com.mitarel.android.util.BitmapUtil;
import com.mitarel.android.util.FileUtil;
import com.mitarel.android.view.LoadingDialog;
import com.mitarel.android.view.MessageTip;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

/**
 * Appeal form: the user picks a reason type, optionally writes a reason and attaches up to three
 * photos, then submission runs on a background thread through submitRunnable.
 */
public class StateSubmitActivity extends SuperActivity implements OnClickListener,AMapLocationListener {
	
	public static final float IMAGE_WIDTH = 300;
	public static final float IMAGE_HEIGHT = 300;
	private static final int REQUEST_PICK_DOCUMENT = 4;
	private static final int REQUEST_PICK_IMAGE = 5;
	private static final int REQUEST_CAPTURE_IMAGE = 6;
	
	private TextView submitButton;
	private RadioGroup reasonGroup;
	private RadioButton reasonTwoRadio;
	private LinearLayout reasonUploadLayout;
	private TextView reasonUploadText;
	/**
	 * Slot arrays are parallel: index i of reasonUploadLayouts, reasonUploadImages and imagePaths
	 * all describe the same photo slot.
	 */
	private RelativeLayout reasonUploadLayouts[] = new RelativeLayout[3];
	private ImageView reasonUploadImages[] = new ImageView[3];
	
	LoadingDialog loadingDialog;
	
	long itemId;
	ByteBuffer imageBuffer;
	double latitude;
	double longitude;
	
	private LocationManagerProxy locationManager;
	Intent captureIntent;
	private String photoFileName;
	
	RadioButton reasonOneRadio;
	EditText reasonEdit;
	
	String reasonText;
	/**
	 * Type 1 or 2; when it is 2 the written reason is required (checked on submit).
	 */
	int reasonType = 1; //为2时必须填写申述理由
	ArrayList pictureList = new ArrayList();
	/**
	 * A null entry means the slot is empty; this array, not pictureList, is what submit validation
	 * and state restore rely on.
	 */
	String[] imagePaths = new String[3];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.state_submit);

		// Missing extra yields 0; Long.valueOf only boxes the primitive.
		itemId = Long.valueOf(getIntent().getLongExtra("itemId", 0));
		
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void initViews() {
		
		RelativeLayout backButton = (RelativeLayout) findViewById(R.id.back_but);
		backButton.setOnClickListener(this);
		
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText("申述");
		
		reasonGroup = (RadioGroup) findViewById(R.state.reason);
		reasonOneRadio = (RadioButton) findViewById(R.state.reason_1);
		reasonTwoRadio = (RadioButton) findViewById(R.state.reason_2);
		reasonEdit = (EditText) findViewById(R.state.reason_edit);
		reasonUploadLayout = (LinearLayout) findViewById(R.state.reason_upload_lay);
		reasonUploadText = (TextView) findViewById(R.state.reason_upload_tv);
		reasonUploadLayouts[0] = (RelativeLayout) findViewById(R.state.reason_upload_pic_0);
		reasonUploadLayouts[1] = (RelativeLayout) findViewById(R.state.reason_upload_pic_1);
		reasonUploadLayouts[2] = (RelativeLayout) findViewById(R.state.reason_upload_pic_2);
		reasonUploadImages[0] = (ImageView) findViewById(R.state.reason_upload_image_0);
		reasonUploadImages[1] = (ImageView) findViewById(R.state.reason_upload_image_1);
		reasonUploadImages[2] = (ImageView) findViewById(R.state.reason_upload_image_2);
		submitButton = (TextView) findViewById(R.state.state_submit_but);
		
		reasonGroup.setOnCheckedChangeListener(new ReasonCheckListener(this));
		reasonUploadLayout.setOnClickListener(this);
		reasonUploadLayouts[0].setOnClickListener(this);
		reasonUploadLayouts[1].setOnClickListener(this);
		reasonUploadLayouts[2].setOnClickListener(this);
		submitButton.setOnClickListener(this);
		
		locationManager = LocationManagerProxy.getInstance(this);
		// Minimum interval -1 and distance 10 metres; the fix arrives asynchronously in
		// onLocationChanged(AMapLocation), so latitude and longitude stay 0.0 until then.
		locationManager.requestLocationData("lbs", -1, 10, this);
		
	}

    @SuppressLint("NewApi")
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
		
		// Both pick branches resolve a content URI to a file path through the MediaStore DATA
		// column, because addImage decodes from a path.
		if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK) {
			Uri uri = intent.getData();
			if (uri != null) {
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
					if (null == cursor) {
						MessageTip.makeText(this, "图片没有找到", 0).show();
						return;
					}
					// An empty cursor, or one without the DATA column, has no path.
					if (!cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
						cursor.close();
						MessageTip.makeText(this, "图片没有找到", 0).show();
						return;
					}
					String pathImage = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					
					cursor.close();
					addImage(pathImage);
				} else {
					MessageTip.makeText(this, "图片没有找到", 0).show();
				}
			}

		} else if (requestCode == REQUEST_PICK_DOCUMENT && resultCode == RESULT_OK) {
			Uri uri = intent.getData();
			if (uri != null) {
				// Document URIs need FileUtil.getPath; plain content URIs fall through to the
				// MediaStore query below.
				if (DocumentsContract.isDocumentUri(getBaseContext(), uri)) {
					String path = FileUtil.getPath(getBaseContext(), uri);
					addImage(path);
				} else if (!TextUtils.isEmpty(uri.getAuthority())) {
					Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
					if (null == cursor) {
						MessageTip.makeText(this, "图片没有找到", 0).show();
						return;
					}
					if (!cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
						cursor.close();
						MessageTip.makeText(this, "图片没有找到", 0).show();
						return;
					}
					String pathImage = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					
					cursor.close();
					addImage(pathImage);
				} else {
					MessageTip.makeText(this, "图片没有找到", 0).show();
				}
			}

		} else if (requestCode == REQUEST_CAPTURE_IMAGE && resultCode == RESULT_OK) {
			// recreate() only schedules a new instance; the following lines still run on this one,
			// and the new instance rebuilds its slots from the paths saved in onSaveInstanceState.
			recreate();
			// photoFileName still holds the name set when the camera was launched; if the
			// process was killed meanwhile it comes back from the saved state.
			Uri uri = Uri.fromFile(new File(AppConfig.imageDir, photoFileName));
			String path = uri.getPath();
			addImage(path);
			// The thumbnail is decoded before processCapturedImage runs on the file.
			FileUtil.processCapturedImage(path, this);
		}

    }
	
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("itemId", itemId);
        outState.putInt("type", reasonType);
        outState.putString("editText", reasonEdit.getText().toString());
        outState.putStringArray("paths", imagePaths);
        outState.putString("photo", photoFileName);
        
    }
	
	
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        itemId = savedInstanceState.getLong("itemId");
        reasonType = savedInstanceState.getInt("type");
        reasonText = savedInstanceState.getString("editText");
        imagePaths = savedInstanceState.getStringArray("paths");
        photoFileName = savedInstanceState.getString("photo");
        
        // Views already exist at this point because onCreate ran initViews before restore.
        restoreViews();
        
    }

	/**
	 * Fills the first hidden slot; when all three are visible the image is silently dropped. The
	 * upload hint is hidden once any slot is shown.
	 */
	private void addImage(String imagePath) {
		// Decoded to fit 300x300 to limit memory for the thumbnail.
		Bitmap bitmap = BitmapUtil.decodeScaledBitmap(imagePath, IMAGE_WIDTH, IMAGE_HEIGHT);
		for (int i=0;i<reasonUploadLayouts.length;i++) {
			if (reasonUploadLayouts[i].getVisibility() == View.GONE) {
				reasonUploadLayouts[i].setVisibility(View.VISIBLE);
				reasonUploadText.setVisibility(View.GONE);
				reasonUploadImages[i].setImageBitmap(bitmap);
				imagePaths[i] = imagePath;
				break;
			}
		}
	}
	
	private void restoreViews() {
		
		if (reasonType == 1) {
			reasonEdit.setVisibility(View.GONE);
			reasonOneRadio.setChecked(true);
		} else {
			reasonEdit.setVisibility(View.VISIBLE);
			reasonTwoRadio.setChecked(true);
		}
		if (reasonText != null) {
			reasonEdit.setText(reasonText);
		}
		// A slot index matches its saved path, so removed slots (null) stay hidden.
		for (int i=0;i<imagePaths.length;i++) {
			if (imagePaths[i] != null) {
				Bitmap bitmap = BitmapUtil.decodeScaledBitmap(imagePaths[i], IMAGE_WIDTH, IMAGE_HEIGHT);
				reasonUploadLayouts[i].setVisibility(View.VISIBLE);
				reasonUploadText.setVisibility(View.GONE);
				reasonUploadImages[i].setImageBitmap(bitmap);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.back_but:
				finish();
				break;
			case R.state.reason_upload_lay:
				// At most three photos, one per slot.
				if (imagePaths[0] == null || imagePaths[1] == null || imagePaths[2] == null) {
				
					String sdStatus = Environment.getExternalStorageState();

					try {
						if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
							photoFileName = "";
							// Millisecond timestamp file name, e.g. 1400000000000.png;
							// onActivityResult rebuilds the same path from this field.
							photoFileName = new Date().getTime() + ".png";
							File crop = AppConfig.imageDir;
							if (!crop.exists()) {
								crop.mkdirs();
							}
							
							captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							
							final Uri uri = Uri.fromFile(new File(crop, photoFileName));
							// EXTRA_OUTPUT makes the camera write the full image to this file, so
							// the result intent carries no data and the path is rebuilt instead.
							captureIntent.putExtra("orientation", 90);
							captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							startActivityForResult(captureIntent, REQUEST_CAPTURE_IMAGE);
						} else {
							// 无存储卡时拍照无处保存，改从相册选取
							startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_DOCUMENT);
						}
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
						MessageTip.makeText(this, "没有找到拍照程序", 0).show();
					}
				} else {
					MessageTip.makeText(this, "最多上传3张", 0).show();
				}
				break;
			
			case R.state.reason_upload_pic_0:
				reasonUploadLayouts[0].setVisibility(View.GONE);
				imagePaths[0] = null;
				// Shows the upload hint again only when the loop reaches the last slot without
				// finding a visible one, i.e. all three are empty.
				for (int i=0;i<reasonUploadLayouts.length;i++) {
					if (reasonUploadLayouts[i].getVisibility() == View.VISIBLE) {
						break;
					}
					if (i == reasonUploadLayouts.length-1) {
						reasonUploadText.setVisibility(View.VISIBLE);
					}
				}
				break;
			case R.state.reason_upload_pic_1:
				reasonUploadLayouts[1].setVisibility(View.GONE);
				imagePaths[1] = null;
				for (int i=0;i<reasonUploadLayouts.length;i++) {
					if (reasonUploadLayouts[i].getVisibility() == View.VISIBLE) {
						break;
					}
					if (i == reasonUploadLayouts.length-1) {
						reasonUploadText.setVisibility(View.VISIBLE);
					}
				}
				break;
			case R.state.reason_upload_pic_2:
				reasonUploadLayouts[2].setVisibility(View.GONE);
				imagePaths[2] = null;
				for (int i=0;i<reasonUploadLayouts.length;i++) {
					if (reasonUploadLayouts[i].getVisibility() == View.VISIBLE) {
						break;
					}
					if (i == reasonUploadLayouts.length-1) {
						reasonUploadText.setVisibility(View.VISIBLE);
					}
				}
				break;
			case R.state.state_submit_but:
				
				reasonText = reasonEdit.getText().toString();
				
				// Only type 2 requires text; an empty reason is accepted for type 1.
				if (reasonType == 2 && reasonText.length() == 0) {
					MessageTip.makeText(this, "请填写申述理由", 0).show();
					break;
				}
				// At least one slot must hold a path.
				if (!(imagePaths[0] != null || imagePaths[1] != null || imagePaths[2] != null)) {
					MessageTip.makeText(this, "请至少上传一张申述图片", 0).show();
					break;
				}
				
				new Thread(submitRunnable).start();

				break;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		locationManager.removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// An error code of 0 means a valid fix; any other value keeps the previous coordinates.
		if (location != null && location.getAMapException().getErrorCode() == 0) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
	}

	/**
	 * Field initializers run at construction, before onCreate, so these objects receive a partly
	 * initialized activity.
	 */
	Handler handler = new StateSubmitHandler(this);

    private Runnable submitRunnable = new StateSubmitTask(this);
	
}
