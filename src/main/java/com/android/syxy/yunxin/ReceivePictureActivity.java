/*
 * Shows an image decoded from the file path in the launching intent's "path" extra, falls back to
 * a bundled drawable when decoding fails, and closes on the first touch-down.
 */
package com.android.syxy.yunxin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.android.syxy.R;

/**
 * 收到图片片yunxin
 */
public class ReceivePictureActivity extends Activity {

	private ImageView iv_original_drawing;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_picture);
		iv_original_drawing = (ImageView) findViewById(R.id.iv_original_drawing);
		String path = getIntent().getStringExtra("path");
		Log.e("TAG", "ReceivePictureActivity onCreate()" + path);

		// decodeFile returns null when the path is null, missing or not a decodable image, which
		// selects the fallback drawable.
		bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			iv_original_drawing.setImageResource(R.drawable.original_drawing);
		} else {
			// The view gets its own second decode, so the first bitmap served only as a check and
			// can be recycled at once.
			iv_original_drawing.setImageBitmap(BitmapFactory.decodeFile(path));
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		Log.e("TAG", "回收bigmap");
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		System.gc();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			finish();
		}
		// Returning true consumes every touch event.
		return true;
	}
}
