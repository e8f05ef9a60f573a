/*
 * Drives the game's front end inside one activity. On first launch it copies a bundled SQLite
 * database into place and reads the sound level and progress from it. It then plays a timed typing
 * logo and swaps layouts for the main menu, stage choice and class choice. The ContentSet field
 * records which layout is showing (3 logo, 0 menu, 1 stages, 2 classes): setContentView triggers
 * onContentChanged, which wires buttons for that value, and the back key steps the value back
 * down. A class button starts the Game activity with the chosen stage and class, and onResume
 * rereads the database so the class screen shows updated progress and scores.
 */
package com.TorvoVik.RememberMeE;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cauly.android.ad.AdInfo;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RememberMeE extends Activity {
	MediaPlayer mp;
	private AdView adView;
	private com.cauly.android.ad.AdView cadView;
	private LinearLayout _adLayout;

	SoundPool effectSound;
	TextView logoTV;
	TextView UrlTV;
	int typingSound;
		
	/**
	 * Screen state, with 3 while the logo plays, 0 for the main menu, 1 for the stage list and 2
	 * for the class list; onContentChanged and onKeyDown both branch on it, so it must be set
	 * before calling setContentView.
	 */
	int ContentSet=3;
	/**
	 * Stage chosen on the stage list (1 or 2); it is passed to Game as STAGE and selects which
	 * scores and which image set the class buttons use.
	 */
	int ClassSet=0;
	public ProgressDialog gamePD;
	
	/**
	 * Tick counter for the logo animation in mHandler; each handled message advances it by one.
	 */
	int logoVi=0;
	/**
	 * Scores read in row order from RankRecord column 2; stage 1 buttons show entries 0 to 9 and
	 * stage 2 buttons show entries 10 to 19.
	 */
	int[] _point=new int[30];
	Button[] classBT=new Button[10];
	/**
	 * Volume from 0 to 1 for both the music and the typing sound, taken as the stored 0 to 10
	 * setting divided by 10, so a stored "7" gives 0.7.
	 */
	float bgmset=0f;
	
	String ClearLV;
	
	OnClickListener ButtonClick=new OnClickListener() {
		public void onClick(View v) {
			switch(v.getId()){
			// Each menu case sets ContentSet before setContentView, because onContentChanged runs
			// during that call and reads it to decide which listeners to attach.
			case R.id.GameplayBT:
				ContentSet=1;
				setContentView(R.layout.stage);
				
				break;
			case R.id.setBT:
				Intent intent=new Intent(RememberMeE.this,Option.class);
				// Option and Help share request code 0; onActivityResult ignores the code and
				// applies a BGM extra whenever the result is RESULT_OK.
				startActivityForResult(intent,0);
				break;
			case R.id.helpBT:
				Intent hintent=new Intent(RememberMeE.this,Help.class);
				startActivityForResult(hintent,0);

				break;	
			case R.id.endBT:
				finish();
				break;					
			case R.id.stage01BT:
				ContentSet=2;
				ClassSet=1;
				setContentView(R.layout.stageclass);
				break;
			case R.id.stage02BT:
				ContentSet=2;
				ClassSet=2;
				setContentView(R.layout.stageclass);
				break;

			}
		}	
	};
	
	OnClickListener ClassButton=new OnClickListener() {
		public void onClick(View v) {
			// The stage comes from ClassSet and each case adds its class number from 1 to 10; the
			// loading dialog stays up until onPause dismisses it when Game covers this activity.
			Intent gIntent=new Intent(RememberMeE.this,Game.class);
			gIntent.putExtra("STAGE", ClassSet);
			switch(v.getId()){
			case R.id.classBT01:
				gIntent.putExtra("CLASS",1);
				gamePD.show();
				startActivity(gIntent);
				break;
			case R.id.classBT02:
				gIntent.putExtra("CLASS",2);
				gamePD.show();
				startActivity(gIntent);
				break;
			case R.id.classBT03:
				gIntent.putExtra("CLASS",3);
				gamePD.show();
				startActivity(gIntent);
				break;
			case R.id.classBT04:
				gIntent.putExtra("CLASS",4);
				gamePD.show();
				startActivity(gIntent);
				break;
			case R.id.classBT05:
				gIntent.putExtra("CLASS",5);
				gamePD.show();
				startActivity(gIntent);
				break;
			case R.id.classBT06:
				gIntent.putExtra("CLASS",6);
				gamePD.show();
				startActivity(gIntent);
				break;
			case R.id.classBT07:
				gIntent.putExtra("CLASS", 7);
				gamePD.show();
				startActivity(gIntent);
				break;
			case R.id.classBT08:
				gIntent.putExtra("CLASS", 8);
				gamePD.show();
				startActivity(gIntent);
				break;
			case R.id.classBT09:
				gIntent.putExtra("CLASS",9);
				gamePD.show();
				startActivity(gIntent);
				break;
			case R.id.classBT10:
				gIntent.putExtra("CLASS",10);
				gamePD.show();
				startActivity(gIntent);
				break;
			}
		}	
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.logo);

		// copy the bundled database when the installed one is missing or smaller
		File folder = getDatabasePath("SIN.db").getParentFile();
		// The folder is created first because getDatabasePath only names the file, and
		// FileOutputStream cannot create missing directories.
		if(!folder.isDirectory()){
			folder.mkdirs();

		}
		InputStream is = null;
		File outfile;
		outfile= getDatabasePath("SIN.db");
		AssetManager assetManager = getResources().getAssets();

		try {
			is = assetManager.open("database/SIN.db", AssetManager.ACCESS_BUFFER);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// available() is taken as the asset's full size; a missing installed file has length 0, so
		// on first launch any nonempty asset is copied, while an installed file at least as large
		// is kept.
		long filesize = 0;
		try {
			filesize = is.available();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(outfile.length() < filesize ) {
			// The whole asset is read into one buffer sized from that length and written out in a
			// single call.
			byte []	tempdata = new byte[(int)filesize];
			try {
				is.read(tempdata);
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				outfile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			FileOutputStream fo=null;
			try {
				fo = new FileOutputStream(outfile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			try {
				fo.write(tempdata);
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fo.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		_DB = openOrCreateDatabase("SIN.db",MODE_PRIVATE, null);			
		Cursor _Cursor=_DB.rawQuery("Select * from TodoList",null);
		if(_Cursor.moveToFirst()){
			do{
				bgmset=Float.parseFloat(_Cursor.getString(2))/10f;
				ClearLV=_Cursor.getString(3);
			}while(_Cursor.moveToNext());
		}
		_Cursor.close();
        
        logoTV=(TextView)findViewById(R.id.LogoTV);
        logoTV.setText("");   
        UrlTV=(TextView)findViewById(R.id.urlTV);
        UrlTV.setText("");

        // The dialog is not cancelable, so the user cannot dismiss it while Game is starting.
        gamePD=new ProgressDialog(this);
        gamePD.setTitle("Loading");
        gamePD.setMessage("Game Loading...");
        gamePD.setCancelable(false);
        
        // Pool of two streams on the music stream; typingSound is the handle that mHandler passes
        // to play.
        effectSound=new SoundPool(2,AudioManager.STREAM_MUSIC, 0);
        typingSound=effectSound.load(getApplicationContext(), R.raw.typingsound, 1);
        
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE); 
		Display display = windowManager.getDefaultDisplay(); 
		int width = display.getWidth(); 
		int height = display.getHeight();
		
		// Scale factors against an 800 by 480 baseline; on a 1280 by 720 screen they are 1.6 and
		// 1.5, giving a 768 by 120 ad area in the KR branch.
		float rateX = width/800f;
		float rateY = height/480f;

		_adLayout = new LinearLayout(this);
		
		// Devices with the KR country get the com.cauly ad view, and others get a com.google.ads
		// banner, which onDestroy destroys under the same country test.
		if(getResources().getConfiguration().locale.getCountry().equals("KR")){ 
			// Screens shorter than 480 pixels keep the unscaled 480 by 80 size instead of
			// shrinking it.
			if(height < 480){
				_adLayout.setLayoutParams(new LinearLayout.LayoutParams(480, 80));
			} else {
				_adLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(480*rateX), (int)(80*rateY)));
			}

			AdInfo ads_info = new AdInfo();
			String adNumID="";

			// The ad id depends on which store string the app_down resource holds.
			if(getResources().getString(R.string.app_down).equals("Tstore")){
				adNumID="YOUR_CAULY_TSTORE_APP_ID";
			} else {
				adNumID="YOUR_CAULY_APP_ID";
			}

			ads_info.initData(adNumID, "CPC", "all", "all", "off", "default", "yes", 30, true);
			cadView = new com.cauly.android.ad.AdView(this);
			_adLayout.addView(cadView);
		} else { 
			
			_adLayout.setLayoutParams(new LinearLayout.LayoutParams(480, 75));		
			adView = new AdView(RememberMeE.this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			_adLayout.addView(adView);
	        adView.loadAd(new AdRequest()); 
		}
        
        // Starts the logo after 500 ms; later ticks follow every 100 ms, so the tick that reaches
        // 25 runs about 3 seconds after launch.
        mHandler.sendEmptyMessageDelayed(0, 500);
    }
    
    /**
     * Runs inside every setContentView call, so listeners and button states are rebuilt for
     * whichever layout ContentSet names; with ContentSet 3 it attaches nothing.
     */
    public void onContentChanged() {
    	    	
    	super.onContentChanged();
    	if(ContentSet==0){	
    		if(getResources().getString(R.string.app_down).equals("Tstore")){
    			findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.startbackimg);
    		}
    		findViewById(R.id.GameplayBT).setOnClickListener(ButtonClick);
    		findViewById(R.id.setBT).setOnClickListener(ButtonClick);
    		findViewById(R.id.helpBT).setOnClickListener(ButtonClick);
    		findViewById(R.id.endBT).setOnClickListener(ButtonClick);
    	} else if (ContentSet==1) {
    		findViewById(R.id.stage01BT).setOnClickListener(ButtonClick);
    		findViewById(R.id.stage02BT).setOnClickListener(ButtonClick);
    	} else if (ContentSet==2) {
    		
    		Cursor _rCursor=_DB.rawQuery("Select * from RankRecord",null);
			int ri=0;
			if(_rCursor.moveToFirst()){
				do{
					// Rows are stored at consecutive indexes from 0, in the order the query
					// returns them.
					_point[ri]=Integer.parseInt(_rCursor.getString(2));
					ri++;
				}while(_rCursor.moveToNext());
			}
			_rCursor.close();
			
			int i;
    		TextView classTitle=(TextView)findViewById(R.id.classTitleTV);
    		// class button ids are consecutive
    		for(i=0;i<10;i++){

    			classBT[i]=(Button)findViewById(R.id.classBT01+i);
    		}
    		
    		if(ClassSet==1){
    			classTitle.setBackgroundResource(R.drawable.stagetitle01);
    			
    			String[] classSpl=ClearLV.split("/");
    			int classClear=0;
    			
    			// A stage number above 1 means stage 1 is finished, so all 10 buttons open;
    			// otherwise the part after "/" is the count, so "1/4" enables buttons 1 to 4 and
    			// leaves the rest without listeners.
    			if(Integer.parseInt(classSpl[0])>1){
    				classClear=10;
    			} else {
    				classClear=Integer.parseInt(classSpl[1]);
    			}
    			

    			for(i=0;i<classClear;i++){
    				// As with the button ids, the drawable ids are offset by i, so the class
    				// images must be consecutive resources.
    				classBT[i].setBackgroundResource(R.drawable.classimg1_01+i);
    				classBT[i].setText(""+_point[i]);
    				classBT[i].setOnClickListener(ClassButton);
    			}
    		} else if (ClassSet==2){
    			classTitle.setBackgroundResource(R.drawable.stagetitle02);
    			
    			String[] classSpl=ClearLV.split("/");
    			int classClear=0;
    			
    			// Stage 2 opens only from stage value 2: "3/0" opens all 10 buttons, "2/3" opens
    			// 3, and "1/9" leaves classClear at 0 so no button is wired.
    			if(Integer.parseInt(classSpl[0])>2){
    				classClear=10;
    			} else if(Integer.parseInt(classSpl[0])==2){
    				classClear=Integer.parseInt(classSpl[1]);
    			}

    			if(classClear!=0){
    				for(i=0;i<classClear;i++){
    					classBT[i].setBackgroundResource(R.drawable.classimg2_01+i);
        				// Stage 2 scores sit 10 places after stage 1's, at _point[10] to
        				// _point[19].
        				classBT[i].setText(""+_point[i+10]);
        				classBT[i].setOnClickListener(ClassButton);
    				}
    			}   			
    		}
    	}

    	// A view can have only one parent, so the shared ad layout is detached by clearing its
    	// previous container before it is added to the new layout's adLayout; on the first stage
    	// screen adlayOut is still null.
    	if(ContentSet==1 || ContentSet==2){
    		if(adlayOut!=null) adlayOut.removeAllViews();
    		adlayOut = (LinearLayout) findViewById(R.id.adLayout);
    		adlayOut.addView(_adLayout);
    	}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK) {
			 // The BGM extra uses the same 0 to 10 scale as the database; mp exists by now because
			 // the menu that launches Option and Help appears only when the logo's last tick
			 // starts playback.
			 bgmset = Float.parseFloat(data.getStringExtra("BGM"))/10f;
			mp.setVolume(bgmset, bgmset);
		}
	}
	
	public boolean onKeyDown(int Keycode, KeyEvent event){
		// Back walks the screens down, from class list to stage list and from stage list to main
		// menu, and from the main menu it finishes; during the logo it is consumed and ignored.
		if(event.getAction()==KeyEvent.ACTION_DOWN){
			switch(Keycode){
			case KeyEvent.KEYCODE_BACK:
				if(ContentSet==2){
					ContentSet=1;
					setContentView(R.layout.stage);
				} else if(ContentSet==1){
					ContentSet=0;
					setContentView(R.layout.main);
				} else if(ContentSet==3) {
				} else finish();
				return true;			
			}
		}
		return super.onKeyDown(Keycode, event);
	}
	
	protected void onPause() {
		super.onPause();
		if(mp != null && mp.isPlaying()) mp.pause();
		// Hides the loading dialog shown by a class button once Game takes over the screen.
		gamePD.dismiss();
	}
	
	protected void onResume(){
		super.onResume();
		// mp is null until the logo finishes, so a resume during the logo starts no music.
		if(mp != null) mp.start();  
		
		// Rereads settings and progress so that values written to the database while this activity
		// was paused are picked up.
		Cursor _Cursor=_DB.rawQuery("Select * from TodoList",null);
		if(_Cursor.moveToFirst()){
			do{
				bgmset=Float.parseFloat(_Cursor.getString(2))/10f;
				ClearLV=_Cursor.getString(3);
				
			}while(_Cursor.moveToNext());
		}
		_Cursor.close();
		
		// Repeats the class-list setup from onContentChanged, so newly cleared classes and new
		// scores appear on return without reloading the layout.
		if(ContentSet==2){

    		Cursor _rCursor=_DB.rawQuery("Select * from RankRecord",null);
			int ri=0;
			if(_rCursor.moveToFirst()){
				do{
					_point[ri]=Integer.parseInt(_rCursor.getString(2));
					ri++;
				}while(_rCursor.moveToNext());
			}
			_rCursor.close();
			
			int i;
    		for(i=0;i<10;i++){
    			classBT[i]=(Button)findViewById(R.id.classBT01+i);
    		}
    		
    		if(ClassSet==1){

    			String[] classSpl=ClearLV.split("/");
    			int classClear=0;
    			
    			if(Integer.parseInt(classSpl[0])>1){
    				classClear=10;
    			} else {
    				classClear=Integer.parseInt(classSpl[1]);
    			}
    			

    			for(i=0;i<classClear;i++){
    				classBT[i].setBackgroundResource(R.drawable.classimg1_01+i);
    				classBT[i].setText(""+_point[i]);
    				classBT[i].setOnClickListener(ClassButton);
    			}
    		} else if (ClassSet==2){

    			String[] classSpl=ClearLV.split("/");
    			int classClear=0;
    			
    			if(Integer.parseInt(classSpl[0])>2){
    				classClear=10;
    			} else if(Integer.parseInt(classSpl[0])==2){
    				classClear=Integer.parseInt(classSpl[1]);
    			}
    			if(classClear!=0){
    				for(i=0;i<classClear;i++){
    					classBT[i].setBackgroundResource(R.drawable.classimg2_01+i);
        				classBT[i].setText(""+_point[i+10]);
        				classBT[i].setOnClickListener(ClassButton);
    				}
    			}
    		}
		}
	}
	
	protected void onDestroy(){
		super.onDestroy();
		if(mp != null){
			mp.stop();
			mp.release();
		}
		// _DB stays open for the activity's whole life and is closed only here.
		_DB.close();
		// adView exists only outside KR, matching the branch in onCreate.
		if(!getResources().getConfiguration().locale.getCountry().equals("KR")){
			adView.destroy();
		}
	}
	
    /**
     * Each message shows one more step of the logo: ticks 1 to 7 type letters with a click, 8
     * swaps in the title image, 9 fills the second text view, 10 to 24 just wait, and 25 opens the
     * main menu.
     */
    Handler mHandler = new Handler(){
    	public void handleMessage(Message msg){
    		switch(logoVi){
    		case 1:
    	        logoTV.setText("G");
    	        // The click uses bgmset on both channels, so a zero sound setting silences it.
    	        effectSound.play(typingSound, bgmset, bgmset, 9, 0, 1.0f);
    	        break;
    		case 2:
    	        logoTV.setText("Ga");
    	        effectSound.play(typingSound, bgmset, bgmset, 9, 0, 1.0f);
    			break;
    		case 3:
                logoTV.setText("Gam");
                effectSound.play(typingSound, bgmset, bgmset, 9, 0, 1.0f);
    			break;
    		case 4:
                logoTV.setText("Game");
                effectSound.play(typingSound, bgmset, bgmset, 9, 0, 1.0f);
    			break;
    		case 5:
                logoTV.setText("Gamel");
                effectSound.play(typingSound, bgmset, bgmset, 9, 0, 1.0f);
    			break;
    		case 6:
                logoTV.setText("Gamela");
                effectSound.play(typingSound, bgmset, bgmset, 9, 0, 1.0f);
    			break;
    		case 7:
                logoTV.setText("Gamelab");
                effectSound.play(typingSound, bgmset, bgmset, 9, 0, 1.0f);
    			break;
    		case 8:
    			logoTV.setText("");
    			logoTV.setBackgroundResource(R.drawable.torvovik_title);
    			break;    		
    		case 9:
    			UrlTV.setText("http://www.gamelab.example  ");
    			break;
    		case 25:
    			ContentSet=0;
    			setContentView(R.layout.main);
    			
    			// Menu music starts here rather than in onCreate, looping at the stored volume.
    			mp=MediaPlayer.create(getApplicationContext(), R.raw.startbgm);
    			mp.setVolume(bgmset, bgmset);
    			mp.setLooping(true);
    			mp.start();
    			// removeMessages and the early return stop the chain, since only the end of this
    			// method schedules the next tick.
    			mHandler.removeMessages(0);
    			return;
    		}
    		logoVi++;
    		mHandler.sendEmptyMessageDelayed(0, 100);
    	}
	};
	
	private SQLiteDatabase _DB=null;
	/**
	 * Container in the current stage or class layout that holds _adLayout; it is remembered so the
	 * next layout change can detach the ad from it.
	 */
	private LinearLayout adlayOut;
}
