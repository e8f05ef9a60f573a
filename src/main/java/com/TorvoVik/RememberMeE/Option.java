package com.TorvoVik.RememberMeE;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.cauly.android.ad.AdInfo;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class Option extends Activity {
	SeekBar soundSeekbar;
	TextView soundTv;
	
	SeekBar bgmSeekbar;
	TextView bgmTv;
	
	int soundi;
	int bgmi;
	
	private AdView adView;
	
	private com.cauly.android.ad.AdView cadView;
	private LinearLayout _adLayout;
	
	/**
	 * Relies on _DB opened in onCreate; the levels go into the SQL as quoted text, and the caller
	 * gets the same numbers back as strings, e.g. "7" under SOUND.
	 */
	OnClickListener ButtonClick = new OnClickListener(){
		public void onClick(View v) {
			_DB.execSQL("UPDATE TodoList SET Sound = '" + soundi + "' WHERE _id = '1'");
			_DB.execSQL("UPDATE TodoList SET BGM = '" + bgmi + "' WHERE _id = '1'");
			Intent intent = new Intent();
			intent.putExtra("SOUND", "" + soundi);
			intent.putExtra("BGM", "" + bgmi);
			setResult(RESULT_OK, intent);
			finish();
		}
		
	};
	
	private SQLiteDatabase _DB = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.option);
		
		_DB = openOrCreateDatabase("SIN.db", MODE_PRIVATE, null);
		
		soundSeekbar = (SeekBar)findViewById(R.id.osoundSB);
		bgmSeekbar = (SeekBar)findViewById(R.id.obgmSB);
		soundTv = (TextView)findViewById(R.id.osoundTv);
		bgmTv = (TextView)findViewById(R.id.obgmTv);
		
		soundSeekbar.setMax(10);
		// Listeners are attached before the setProgress calls below, so loading a stored value
		// fires onProgressChanged and copies it into soundi and bgmi.
		soundSeekbar.setOnSeekBarChangeListener(SoundBarChange);
		bgmSeekbar.setMax(10);
		bgmSeekbar.setOnSeekBarChangeListener(SoundBarChange);
		
		findViewById(R.id.osaveBT).setOnClickListener(ButtonClick);
		
		int _Sound = 0, _BGM = 0;
		
		Cursor _Cursor = _DB.rawQuery("Select * from TodoList", null);
		// Columns 1 and 2 of each row are parsed as integers and the last row wins; an empty table
		// leaves both at 0, and a non-numeric value makes parseInt throw.
		if(_Cursor.moveToFirst()) {
			do{
				_Sound = Integer.parseInt(_Cursor.getString(1));
				_BGM = Integer.parseInt(_Cursor.getString(2));
			} while (_Cursor.moveToNext());
		}
		_Cursor.close();
		
		soundSeekbar.setProgress(_Sound);
		bgmSeekbar.setProgress(_BGM);
		// Labels are set here because setProgress(0) on a bar already at 0 fires no change
		// callback.
		soundTv.setText(_Sound + "/10");
		bgmTv.setText(_BGM + "/10");
		
		_adLayout = (LinearLayout) findViewById(R.id.adLayout);
		//한국이면 카울리 광고, 그 외에는 구글 광고
		if(getResources().getConfiguration().locale.getCountry().equals("KR")){
			AdInfo ads_info = new AdInfo();
			
			String adNumID;
			
			if(getResources().getString(R.string.app_down).equals("Tstore")) {
				adNumID = "CAULY_TSTORE_APP_CODE";
			} else {
				adNumID = "CAULY_APP_CODE";
			}
			
			ads_info.initData(adNumID, "CPC", "all", "all", "off", "default", "yes", 30, true);
			cadView = new com.cauly.android.ad.AdView(this);
			_adLayout.addView(cadView);
		} else {
			// 배너광고
			adView = new AdView(this, AdSize.BANNER, "ADMOB_PUBLISHER_ID");
			_adLayout.addView(adView);
			adView.loadAd(new AdRequest());
		}
		
	}
	
	OnSeekBarChangeListener SoundBarChange = new OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) {}
		public void onStartTrackingTouch(SeekBar seekBar) {}
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Both bars share this listener, so the view id decides which field and label get
			// updated.
			switch(seekBar.getId()){
			case R.id.osoundSB:
				soundi = progress;
				soundTv.setText(progress + "/10");
				break;
			case R.id.obgmSB:
				bgmi = progress;
				bgmTv.setText(progress + "/10");
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		_DB.close();
		//한국이 아니면 구글 광고를 해제
		if(!getResources().getConfiguration().locale.getCountry().equals("KR")){
			adView.destroy();
		}
		super.onDestroy();
	}
}
