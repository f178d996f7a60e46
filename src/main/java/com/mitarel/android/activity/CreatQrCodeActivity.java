/*
 * Shows a QR code for the deal's confirmation code and waits for the deal status to change. A
 * worker thread fetches the code and draws it, then polls the status every second until it reads
 * 20011 or the activity is destroyed. On 20011 the activity finishes with RESULT_OK; errors only
 * show a tip.
 */
package com.mitarel.android.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mitarel.android.R;
import com.mitarel.android.config.AppConfig;
import com.mitarel.android.util.HttpUtil;
import com.mitarel.android.view.MessageTip;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 出示饭局确认码的二维码，对方确认后返回RESULT_OK
 */
public class CreatQrCodeActivity extends SuperActivity implements View.OnClickListener, Runnable {

	ImageView qrImage;
	long itemId;
	/**
	 * Declared volatile so the polling thread sees onDestroy clear it.
	 */
	volatile boolean running = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_code);
		((TextView) findViewById(R.id.title_text)).setText("饭局确认码");
		findViewById(R.id.back_but).setOnClickListener(this);
		qrImage = (ImageView) findViewById(R.id.qr_image);
		itemId = getIntent().getLongExtra("itemId", 0);
		// The activity itself is the Runnable, which keeps the network calls and polling off the
		// UI thread.
		new Thread(this).start();
	}

	// 取确认码生成二维码，再等服务器确认
	@Override
	public void run() {
		try {
			HashMap params = new HashMap();
			params.put("itemId", itemId);
			params.put("userId", AppConfig.currentUser.getUserId());
			final JSONObject reply = HttpUtil.post("dealCode", params);
			if (reply.getInt("code") != 200) {
				showTip(reply.optString("msg"));
				return;
			}
			// The 360 by 360 bitmap is drawn on the worker thread. Only setting it on the
			// ImageView goes through runOnUiThread.
			final Bitmap bitmap = createQrCode(reply.getJSONObject("data").getString("code"), 360);
			runOnUiThread(new Runnable() {
				public void run() {
					qrImage.setImageBitmap(bitmap);
				}
			});
			// The flag is checked once per second, so clearing running ends polling after the
			// current sleep.
			while (running) {
				Thread.sleep(1000);
				// Reaching status 20011 ends polling. setResult and finish go through
				// runOnUiThread because this code runs on a worker thread.
				if ((Integer) LoadDetailRunnable.load(itemId).get("status") == 20011) {
					runOnUiThread(new Runnable() {
						public void run() {
							setResult(RESULT_OK);
							finish();
						}
					});
					return;
				}
			}
		} catch (Exception e) {
			// Any failure, including one during polling, stops the loop and shows a single tip.
			showTip("网络不给力，请稍后再试");
		}
	}

	void showTip(final String tip) {
		runOnUiThread(new Runnable() {
			public void run() {
				MessageTip.makeText(CreatQrCodeActivity.this, tip, 0).show();
			}
		});
	}

	static Bitmap createQrCode(String text, int size) throws WriterException {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		// Holds one ARGB int per module: row y, column x is stored at y * size + x. A size of 360
		// therefore needs 129600 entries.
		int[] pixels = new int[size * size];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				// Set modules become opaque black, and all others become opaque white.
				pixels[y * size + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
		return bitmap;
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Stops the polling thread, which notices within one sleep interval.
		running = false;
		super.onDestroy();
	}
}
