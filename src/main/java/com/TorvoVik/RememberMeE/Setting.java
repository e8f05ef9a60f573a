/*
 * Edits app settings stored in SIN.db: two 0–10 levels for sound and BGM, a background-music path,
 * and a background image. onCreate loads the stored values and builds a spinner of MediaStore
 * audio tracks, with a placeholder entry at index 0 whose path is "None". The play button previews
 * the selected track in a looping MediaPlayer. soundpause records whether that player is running,
 * and setNum is the selected index into the parallel arrays musicitems and musicPath. Tapping the
 * image starts a pick-then-crop flow that writes to temp.jpg, and the save button copies that file
 * to backimg.jpg, updates row _id 1 and returns SOUND and BGM to the caller.
 */
package com.TorvoVik.RememberMeE;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class Setting extends Activity 
{
	TextView soundTv;
	SeekBar soundSeekbar;
	TextView bgmTv;
	SeekBar bgmSeekbar;
	
	
	ImageView bImgView;
	Uri imgUri;
	Uri getTempUri;
	/**
	 * Set to true only after a crop result has been decoded, and checked by save to decide whether
	 * temp.jpg is copied over backimg.jpg.
	 */
	boolean imgchange = false;
	
	/**
	 * True means mp is not playing. The play button, spinner selection, onPause and onDestroy all
	 * read it before touching the player.
	 */
	boolean soundpause = true;
	String SetMusicFileName = "";
	
	/**
	 * Both levels lie in 0..10 because both seekbars use setMax(10).
	 */
	int soundi;
	int bgmi;
	
	/**
	 * Index shared by musicitems and musicPath; 0 is the placeholder entry.
	 */
	int setNum = 0;
	Spinner Musp;
	/**
	 * Static, so every instance shares it; onCreate creates it and onDestroy releases it.
	 */
	static MediaPlayer mp;
	String[] musicitems ;
	String[] musicPath;
	
	
	View.OnClickListener ButtonClick = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
			
						case R.id.soundPlayBT:
							// prepare() is called on every start because stop() leaves a
							// MediaPlayer in a state that needs preparing again before start().
							if(soundpause)//준비 안되어있으면, 시작버튼을 누를시
							{
								// The placeholder has no playable file, so a toast is shown and
								// the player is left untouched.
								if(musicitems[setNum].equals("기본음악")) {
									Toast mToast = Toast.makeText(Setting.this, "미리듣기할 음악을 리스트에서 선택 해주세요.", Toast.LENGTH_LONG);
									mToast.show();
									break;
								}
								
								mp.setLooping(true);
								// The level maps to tenths of full volume; soundi 7 gives 0.7f on
								// both channels.
								mp.setVolume(soundi/10f, soundi/10f);
								try {
									mp.prepare();
								} catch (IOException | IllegalStateException e) {//읽을 수 없는 음악이면 재생하지 않음
									// If prepare fails, soundpause stays true and the button image
									// is not changed.
									break;
								}
								mp.start();
								findViewById(R.id.soundPlayBT).setBackgroundResource(R.drawable.soundpauseimg);
								soundpause = false;
							}
							else										//준비 되어있으면, 스탑버튼을 누를시
							{
								mp.stop();				//stop
								findViewById(R.id.soundPlayBT).setBackgroundResource(R.drawable.soundstartimg);
								soundpause = true;
							}
							break;
				
						case R.id.saveBT :
							// If the copy fails, the break skips every database write and
							// finish(), so the screen stays open.
							if(imgchange){
								String tmpImg = Environment.getExternalStorageDirectory()
																	 .getAbsolutePath() + "/RememberMeE/temp.jpg";
								String setImg = Environment.getExternalStorageDirectory()
										 .getAbsolutePath() + "/RememberMeE/backimg.jpg";
								try {
									copyNIOFile(tmpImg,setImg);
								} catch (IOException e) {
									e.printStackTrace();
									Toast mToast = Toast.makeText(Setting.this, "배경 이미지를 저장하지 못했습니다.", Toast.LENGTH_LONG);
									mToast.show();
									break;
								}
							}
								// The integer levels are concatenated into the SQL, and all
								// updates target row _id 1.
								_DB.execSQL("UPDATE TodoList SET Sound = '" + soundi + "' WHERE _id = '1'");
								_DB.execSQL("UPDATE TodoList SET BGM = '" + bgmi + "' WHERE _id = '1'");
								
								// The path is bound as an argument; with the placeholder selected
								// this stores "None".
								_DB.execSQL("UPDATE TodoList SET BGMpath = ? WHERE _id = '1'", new Object[] { musicPath[setNum] });
								// The fixed backimg.jpg path is stored even when no new image was
								// chosen.
								_DB.execSQL("UPDATE TodoList SET Backimg = '" 
											+ Environment.getExternalStorageDirectory().getAbsolutePath() + "/RememberMeE/backimg.jpg" + "' WHERE _id = '1'");
								
								Intent intent = new Intent();
								// The levels travel as strings; soundi 7 becomes "7".
								intent.putExtra("SOUND", soundi + "");
								intent.putExtra("BGM", bgmi + "");
							
							setResult(RESULT_OK, intent);
							finish();
							
							break;
							
						case R.id.bimgView:
							// The folder and an empty temp.jpg are created first so the crop step
							// has a file Uri to write its output to.
							if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
							{
								bImgView.setBackgroundResource(R.drawable.preimgbackc);
								File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/RememberMeE");
								if(!folder.isDirectory())
								{
									folder.mkdirs();
								}
								File imgTemp = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/RememberMeE/temp.jpg");
								if(!imgTemp.isFile()) {
									try {
										imgTemp.createNewFile();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								getTempUri =  Uri.fromFile(imgTemp);
								
								Intent mintent = new Intent(Intent.ACTION_GET_CONTENT);
								mintent.setType("image/*");
								// Request code 0 is handled in onActivityResult, which then
								// launches the crop.
								startActivityForResult(mintent, 0);
							}
							else
							{
								Toast mToast = Toast.makeText(Setting.this, "SD카드가 없습니다. SD카드 삽입후 배경을 선택하세요.", Toast.LENGTH_LONG);
								mToast.show();
							}
							
							break;
							
						
						default:
							break;
			}
		}
	};
	
	SeekBar.OnSeekBarChangeListener SoundBarChange = new SeekBar.OnSeekBarChangeListener() 
	{
	
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) 
		{
		}
	
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) 
		{
		}
	
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
		{
			// One listener serves both seekbars, and the view id decides which level is updated.
			switch(seekBar.getId())
			{
					case R.id.soundSB:
						soundi = progress;
						soundTv.setText(progress+"/10");
						break;
					case R.id.bgmSB:
						bgmi = progress;
						bgmTv.setText(progress+"/10");
						break;
					
					default:
						break;
			}
		}
	
	};

    private SQLiteDatabase _DB = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.setting); 
		
		// The database is opened for the life of the activity and closed in onDestroy.
		_DB = openOrCreateDatabase("SIN.db", MODE_PRIVATE, null);
		
		soundSeekbar = (SeekBar)findViewById(R.id.soundSB);
		bgmSeekbar = (SeekBar)findViewById(R.id.bgmSB);
		
		soundTv = (TextView)findViewById(R.id.soundTv);
		bgmTv = (TextView)findViewById(R.id.bgmTv);
		
		soundSeekbar.setMax(10);
		soundSeekbar.setOnSeekBarChangeListener(SoundBarChange);
		bgmSeekbar.setMax(10);
		bgmSeekbar.setOnSeekBarChangeListener(SoundBarChange);
		
		bImgView = (ImageView)findViewById(R.id.bimgView);
		// Shows the previously saved background, if one exists.
		File imgTemp = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/RememberMeE/backimg.jpg");
		if(imgTemp.isFile()){
			Bitmap bit = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/RememberMeE/backimg.jpg");
			bImgView.setImageBitmap(bit);
		}
		
		findViewById(R.id.soundPlayBT).setOnClickListener(ButtonClick);
		findViewById(R.id.saveBT).setOnClickListener(ButtonClick);
		bImgView.setOnClickListener(ButtonClick);
		
		// Every row is read, so the last row's values win. Columns 1 and 2 are parsed as integers,
		// and an empty table leaves both at 0 and the path at "".
		Cursor _Cursor = _DB.rawQuery("Select * from TodoList", null);
		if(_Cursor.moveToFirst()){
			do{
				soundi = Integer.parseInt(_Cursor.getString(1));
				bgmi = Integer.parseInt(_Cursor.getString(2));
				SetMusicFileName = _Cursor.getString(4);
			}while(_Cursor.moveToNext());
		}
		
		_Cursor.close();
		
		soundSeekbar.setProgress(soundi);
		bgmSeekbar.setProgress(bgmi);
		soundTv.setText(soundi+"/10");
		bgmTv.setText(bgmi+"/10");

		Uri ExmusicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;   	 //외부 미디어의 콘텐트 URI 전달	
		Cursor EmusicC = getContentResolver().query(ExmusicUri, null, null, null, null);   
    
    // Each array is one slot longer than the track count to make room for the placeholder at 0;
    // three tracks give length 4.
    musicitems = new String[EmusicC.getCount()+1];
    musicPath = new String[EmusicC.getCount()+1];
    musicPath[0] = "None";
    musicitems[0] = "기본음악";
    int i=1;
    if(EmusicC.moveToFirst()){
    	do{
    		// Any track whose column-1 value equals the stored path becomes the initial selection.
    		// With no match, setNum stays 0.
    		if(EmusicC.getString(1).equals(SetMusicFileName))
    		{
    			setNum = i;  
    		}
    		musicPath[i] = EmusicC.getString(1);
    		int TitleIndex = EmusicC.getColumnIndex(MediaStore.Audio.Media.TITLE);
    		musicitems[i] = EmusicC.getString(TitleIndex);
    		i++;
    	}while(EmusicC.moveToNext());
    }
    
   
    ArrayAdapter<String> muaa = new ArrayAdapter<String>(this,
    	    android.R.layout.simple_spinner_item, musicitems);
    
    Musp = (Spinner)findViewById(R.id.MusicSpinner);
    muaa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item	);
	// After the loop, i equals the array length, so three tracks give 4.
	Musp.setPrompt("변경(총"+ i +"곡)");
	Musp.setAdapter(muaa);
    Musp.setSelection(setNum);
    EmusicC.close();
    
    mp = new MediaPlayer();
    try {
		// An IOException here is ignored; playing the placeholder is already blocked in the click
		// handler.
		mp.setDataSource(musicPath[setNum]);
	} catch (IOException e1) {
	}
    
    Musp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// A running preview is stopped and the button image reset before switching tracks.
			if(!soundpause)
			{
	    		mp.stop();				//stop
				findViewById(R.id.soundPlayBT).setBackgroundResource(R.drawable.soundstartimg);
				soundpause = true;
			}
			
    		// reset() returns the player to its idle state, which setDataSource requires.
    		mp.reset();
			setNum = Musp.getSelectedItemPosition();
			try {
				mp.setDataSource(musicPath[setNum]);
			} catch (IOException e) {
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	});
	}
   
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) 
   {
   	super.onActivityResult(requestCode, resultCode, data);
   	
   	
   	// Request 0 means an image was picked and now goes to crop; request 1 means the crop has
   	// finished.
   	if(resultCode == RESULT_OK)
   	{
   		if(requestCode == 0)
   		{
	   		imgUri = data.getData();
	   		// The aspect ratio 800:480 and the output size 600x360 are both 5:3, and the cropped
	   		// JPEG is written to getTempUri (temp.jpg).
	   		Intent intent = new Intent("com.android.camera.action.CROP");      
	           intent.setDataAndType(imgUri, "image/*");
	           intent.putExtra("crop", "true");
	           intent.putExtra("aspectX", 800); // 크롭 박스 x
	           intent.putExtra("aspectY", 480);
	           intent.putExtra("outputX", 600); // 결과물 x 크기
	           intent.putExtra("outputY", 360);
	           intent.putExtra("scale", true);
	           intent.putExtra("noFaceDetection", true); //얼굴인식 없음
	           intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri);
	           intent.putExtra("mime_type", "image/jpeg");
	           startActivityForResult(intent, 1); // 갤러리 크롭.
   		}
   		else if(requestCode == 1)//크롭후
   		{
   			Bundle extras = data.getExtras();
   		    // The preview is loaded only when the result carries extras.
   		    if (extras != null) 
   		    {
	   		    	BitmapFactory.Options options = new BitmapFactory.Options();
	   	           	// Decodes at a quarter of the width and height; 600x360 becomes 150x90 for the
	   	           	// preview.
	   	           	options.inSampleSize=4;
	   	           	Bitmap bit = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/RememberMeE/temp.jpg", options);
	   	           	bImgView.setImageBitmap(bit);
	   	           	imgchange = true;
   		    }
   		} 	   		
   	}
   	
   }
   
   /**
    * Copies source over target through file channels. If the target cannot be opened, the
    * already-open input is closed and the exception is rethrown. Otherwise transferTo runs from
    * position 0 for the source's size, and both channels are closed in finally.
    */
   private void copyNIOFile(String source, String target) throws IOException {
       FileChannel inChannel = null;
       FileChannel outChannel  = null;
       try {
           inChannel = new FileInputStream(source).getChannel();
           outChannel  = new FileOutputStream(target).getChannel();
       } catch (FileNotFoundException e) {
           if(inChannel != null)
              inChannel.close();
           throw e;
       }

       try {
           inChannel.transferTo(0, inChannel.size(), outChannel);
       }
       finally
       {
           if(inChannel != null)
              inChannel.close();
           if(outChannel != null)
              outChannel.close();
       }
   }
   
   @Override
   protected void onPause()
   {
   	super.onPause();
   	
   	// The preview stops when the screen leaves the foreground, so playback must be restarted with
   	// the play button, which prepares again.
   	if(!soundpause)
		{
    		mp.stop();				//stop
			findViewById(R.id.soundPlayBT).setBackgroundResource(R.drawable.soundstartimg);
			soundpause = true;
		}
   }

   
   @Override
   protected void onResume()
   {
   	super.onResume();
   	
   	// Restores the image view's background; the click handler switches it to a different drawable
   	// before opening the picker.
   	bImgView.setBackgroundResource(R.drawable.preimgback);
   	
   }
   
   @Override
   protected void onDestroy()
   {
       super.onDestroy();
       
       // The player is stopped and reset only if it is playing, but it is always released, and the
       // database is closed last.
       if(!soundpause)
		{
    		mp.stop();				//stop
    		mp.reset();
		}
       
       mp.release();
    	_DB.close();
   }

}
