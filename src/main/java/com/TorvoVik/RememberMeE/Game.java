/*
 * Runs one class of a memory game: a row of characters is shown briefly, and the player must then
 * tap those characters on a board of tiles before a timer runs out. A Handler message that
 * re-posts itself every 50 ms drives all timing. Each tick it builds new questions, slides and
 * holds the quiz row, counts the timer down, animates correct picks, scores finished questions and
 * writes records and unlock progress to a SQLite database. The inner CanvasView loads every bitmap
 * and sound, draws the state the handler leaves in the shared fields, and turns touches into hits
 * or misses that change the same lists and life count. Twelve questions make a class. ClassCount
 * reaching 13 means cleared and GameLife below 1 means game over; both stop the loop and show the
 * end-screen buttons.
 */
package com.TorvoVik.RememberMeE;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cauly.android.ad.AdInfo;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class Game extends Activity {

 /**
  * Screen size in pixels, read in onCreate before the CanvasView is built, since that view sizes
  * the background and layout from them.
  */
 int width, height;
 /**
  * Scale factors against an 800x480 reference layout; a 1280x720 screen gives rateX 1.6 and rateY
  * 1.5, so an 80-unit tile becomes 128x120 pixels.
  */
 float rateX, rateY;
 RelativeLayout Clayout;
 private CanvasView CV;
 private LinearLayout adlayOut;
   
 MediaPlayer bgmPlayer;
 SoundPool effectSound;
 float soundVolSet, bgmVolSet;

 /**
  * Frame counter for blinking a wrongly tapped tile; onDraw advances it and clears the wrong list
  * when it reaches 8.
  */
 int swi = 0;
 /**
  * FontEat asks the handler to build a new question on its next tick; TimeOut is set when the
  * timer runs out.
  */
 boolean optionPress = false, FontEat = true, TimeOut = false;
 boolean restartpress = false, closepress = false, nextpress = false;
 /**
  * False while the quiz row is being shown, true once the player may tap tiles and the timer runs.
  */
 boolean answering = false;
 /**
  * QDif is the number of tiles on the board, QFcount the characters the player must find, fakeQF
  * the extra characters shown in the quiz row but never asked for.
  */
 int QDif = 1, QFcount = 0, fakeQF = 0;
 
 int wrongSound, moveSound, successSound;
 /**
  * One voice clip per character, indexed like imgDrop so a tile's dn picks its own sound.
  */
 int[] fontSound = new int[36];
 /**
  * Both counted in handler ticks, so setTime 200 lasts about 10 seconds at one tick per 50 ms.
  */
 float setTime, leftTime = 0;//define timer bar
 /**
  * x coordinate of the right end of the filled timer bar, recomputed each answering tick.
  */
 float barTime;//timebar graphic length

 /**
  * Characters shown in the quiz row: QFcount + fakeQF distinct entries, all taken from the board.
  */
 int[] QFnum;

 int creation = 0;
 int ci=0,cri=0;
  
 //make dropimg 
 ArrayList<DropImg> mDropImg;// drop image list
 ArrayList<tmpPoint> mtmpPoint;// dropped image list(right)
 ArrayList<tmpPoint> wtmpPoint;// dropped image list(wrong)
 ArrayList<tmpPoint> qtmpPoint;// fonts still to be picked
 ArrayList<tmpPoint> ftmpPoint;// to show to the question
 
 /**
  * Best score per class: slots 0-9 for stage 1, 10-19 for stage 2 and 20-29 otherwise, so stage 2
  * class 3 uses slot 12 and RankRecord row _id 13.
  */
 int[]					_point					= new int[30];
 /**
  * Stored best for the class being played; a total above it is written back and shown instead.
  */
 int                    RecordNum               =	0;
 /**
  * BackX is the horizontal centre used as the anchor for score digits, the timer bar and
  * end-screen buttons.
  */
 int					BackX, BackY;
 int					TotalPoint				= 0;
 int                    ClassCount              = 0;
 /**
  * Progress through the class in percent; after 5 of 12 questions it is 5*100/12 = 41.
  */
 int                    ClearPer                = 0;
 int					GameLife				= 3;
 String                 ClearLV;
 int                    GameStage               = 0;
 int                    GameClass               = 0;
 /**
  * Path of custom music, or the literal string "Null" for the bundled track.
  */
 String					bgmPath;
 // check quiz time
 int					showQuiz				= 0,QuizShowT = 20;
    
 Bitmap 				imgBack;
 Bitmap[] 				imgDrop 				= new Bitmap[36];
 /**
  * Four rotations of one quiz character, cycled by onDraw to spin it while it slides.
  */
 Bitmap[] 				imgCor 					= new Bitmap[4];
 Bitmap[] 				imgPoint 				= new Bitmap[10];
 /**
  * Four tile background variants, picked per tile by DropImg.dbn.
  */
 Bitmap[] 				imgSteaker 				= new Bitmap[4];
 /**
  * Indices: 0 end-screen overlay, 1 and 2 option button normal and pressed, 3 tile background
  * whose size sets the grid cell, 4 game over title, 5 and 6 restart, 7 and 8 close, 9 life icon,
  * 10 wrong-pick sticker, 11 success title, 12 and 13 next.
  */
 Bitmap[] 				imgSystem 				= new Bitmap[14];

 private LinearLayout _adLayout;

 private AdView adView;
 private com.cauly.android.ad.AdView cadView;
    
    
    private SQLiteDatabase _DB = null; 
    /**
     * One game tick. Each run ends by redrawing and posting itself again 50 ms later, so removing
     * message 0 is how the rest of the activity pauses the game.
     */
    Handler mHandler = new Handler() {
  		@Override
  		public void handleMessage(Message msg) {
  			Random rnd = new Random();

  			// Builds a fresh question whenever the last one is finished, for up to 12 questions
  			// per class; ClassCount counts them from 1.
  			if(FontEat && ClassCount < 12){ // FontQuiz start
  		
  				ClassCount++;
  				ClearPer = ClassCount * 100 / 12;
  				// Board size changes only at questions 1, 3, 6 and 8 and otherwise carries over.
  				// Stage 2 grows from 10 tiles to 15, 20 and 24, while stage 1 stays at 10, which
  				// uses every digit once.
  				switch(ClassCount){
  				case 1: if(GameStage == 1) QDif = 10;
  				        else if(GameStage == 2) QDif = 10;
  				         break;
  				case 3: if(GameStage == 1) QDif = 10;
				        else if(GameStage == 2) QDif = 15;
  				         break;
  				case 6: if(GameStage == 1) QDif = 10;
				        else if(GameStage == 2) QDif = 20;
  				         break;
  				case 8: if(GameStage == 1) QDif = 10;
				        else if(GameStage == 2) QDif = 24;
  				         break;
  				}
  				
  				// Per-class settings: targets, decoys, the last tick of the quiz row's hold, and
  				// the timer length in ticks. Class 3, for example, asks for 2 characters, shows 1
  				// decoy, holds until tick 30 and gives 250 ticks, about 12.5 seconds.
  				switch(GameClass) {
  					case 1: QFcount=1; fakeQF=0; QuizShowT=20; setTime=200; break;
  					case 2: QFcount=2; fakeQF=0; QuizShowT=25; setTime=200; break;
  					case 3: QFcount=2; fakeQF=1; QuizShowT=30; setTime=250; break;
  					case 4: QFcount=3; fakeQF=0; QuizShowT=30; setTime=250; break;
  					case 5: QFcount=3; fakeQF=1; QuizShowT=40; setTime=300; break;
  					case 6: QFcount=4; fakeQF=0; QuizShowT=40; setTime=300; break;
  					case 7: QFcount=4; fakeQF=2; QuizShowT=50; setTime=350; break;
  					case 8: QFcount=4; fakeQF=3; QuizShowT=50; setTime=350; break;
  					case 9: QFcount=5; fakeQF=0; QuizShowT=60; setTime=400; break;
  					case 10: QFcount=5; fakeQF=3; QuizShowT=70; setTime=400; break;
  					}
  				// Emptied before refilling so nothing from the previous question leaks into this
  				// one.
  				mtmpPoint.clear();
  				qtmpPoint.clear();
  				ftmpPoint.clear();

  				//random function
  				int[] rdfx = new int[QDif];
  				int[] rdfy = new int[QDif];
  				int[] rdfn = new int[QDif];
  				// -1 marks an empty slot; it never equals a drawn column, row or character, so the
  				// duplicate test below ignores unfilled entries.
  				for(int i=0; i<QDif; i++){
  					rdfx[i] = -1;
  					rdfy[i] = -1;
  					rdfn[i] = -1;
  				}
  				int rdx,rdy,rdn;
  				int check,rdfxi=0;
  				// Rejection sampling: draw a cell on the 8x3 grid and a character (digits 0-9 in
  				// stage 1, 0-35 in stage 2), and keep it only if neither is already used, until
  				// QDif tiles exist. For stages 1 and 2 the QDif values above stay within both 24
  				// cells and the character count, so the loop can finish.
  				while(true){
  					check = 0;
  					rdx = rnd.nextInt(8);
  					rdy = rnd.nextInt(3);
  					rdn = 0;
  					if(GameStage == 1) rdn = rnd.nextInt(10);
  					else if(GameStage == 2) rdn = rnd.nextInt(36);
  					for(int i=0;i<QDif;i++){
  						if(rdfx[i] == rdx && rdfy[i] == rdy){
  							check = 1;
  							break;
  						}
  						if(rdfn[i] == rdn){
  							check = 1;
  							break;
  						}
  					}
  					if(check == 0){
  						rdfx[rdfxi] = rdx;
  						rdfy[rdfxi] = rdy;
  						rdfn[rdfxi] = rdn;
  						rdfxi++;
  					}
  					if(rdfxi >= QDif) break;
  				}
  				
  				//random position of the correct font
  				int QFxi=0,rQF;
  				// Quiz characters are drawn from the board's characters without repeats, so every
  				// one of them is on a tile. Each also gets a point starting at the left edge,
  				// mid-height.
  				QFnum = new int[QFcount+fakeQF];
  				for(int i=0; i<QFcount+fakeQF; i++) QFnum[i] = -1;
  				while(true){
  					check = 0;
  					rQF = rdfn[rnd.nextInt(QDif)];
  					for(int i=0; i<QFnum.length; i++){
  						if(rQF==QFnum[i]){
  							check=1;
  							break;
  						}
  					}
  					if(check==0){
  						QFnum[QFxi]=rQF;
  						ftmpPoint.add(new tmpPoint(0,height/2,rQF));
  						QFxi++;
  						if(QFxi>=QFcount+fakeQF) break;
  					}
  				}
                 
  				//rotated copies of the first quiz font
  				Matrix mtx = new Matrix();
  				// preRotate accumulates on the same matrix, so the four copies are turned 90, 180,
  				// 270 and 360 degrees. Every imgDrop bitmap has the same scaled size, so
  				// imgDrop[0]'s size fits any character.
  				for(int i=0; i<4; i++){
  					mtx.preRotate(90);
  					imgCor[i] = Bitmap.createBitmap(imgDrop[QFnum[0]],0,0,imgDrop[0].getWidth(),imgDrop[0].getHeight(),mtx,true);
  				}
  				
  				cri=0;
  				showQuiz = 0;
  				QFxi=0;
  				// The characters to find are a distinct subset of QFnum of size QFcount; the other
  				// fakeQF shown characters act as decoys that cost a life if tapped.
  				while(true){
  					check = 0;
  					rQF = QFnum[rnd.nextInt(QFnum.length)];
  					for(int i=0; i<qtmpPoint.size(); i++){
  						if(rQF==qtmpPoint.get(i).getFont){
  							check=1;
  							break;
  						}
  					}
  					if(check==0){
  						qtmpPoint.add(new tmpPoint(0,height/2,rQF));
  						QFxi++;
  						if(QFxi>=QFcount) break;
  					}
  				}
                
  				//make rdfn font image
  				for(int i=0; i<QDif; i++){
  	  				// Grid cell (col,row) maps to x = w/2 + col*w and y = h/4*5 + row*h, with w
  	  				// and h the tile background size. With 90x90 tiles that gives x from 45 to 675
  	  				// and y of 110, 200 or 290; each tile also gets a random background variant
  	  				// 0-3.
  	  				mDropImg.add(new DropImg(imgSystem[3].getWidth()/2+rdfx[i]*(imgSystem[3].getWidth()),imgSystem[3].getHeight()/4*5+rdfy[i]*(imgSystem[3].getHeight()),rdfn[i],rnd.nextInt(4)));
  				}
  				// Cleared so this block waits until the question is finished; answering stays
  				// false so the quiz row is shown first.
  				FontEat = false;
  				answering = false;
  				leftTime = setTime;
  				
                effectSound.play(moveSound, soundVolSet, soundVolSet, 9, 0, 1);
                
  			}

  			//ShowQuiz count
  			if(!answering && ftmpPoint.size() != 0){
  				// The quiz row's first point slides right by width/20 per tick, holds while
  				// showQuiz runs from 10 to QuizShowT, then slides on, and answering starts once it
  				// passes the right edge. At width 800 and QuizShowT 20 it reaches x 360 by tick 9,
  				// holds for ticks 10-20, reaches 800 at tick 31, and answering starts on tick 32.
  				if(ftmpPoint.get(0).px < width) {
  					showQuiz++;
  					if(showQuiz >= 10 && showQuiz <= QuizShowT){
  						// Midway through the hold, the spinning copies are rebuilt from the last
  						// quiz character, so the slide-out shows a different character from the
  						// slide-in when the row has more than one.
  						if(showQuiz == 15){ 
  							Matrix mtx = new Matrix();
  			  				for(int i=0; i<4; i++){
  			  					mtx.preRotate(90);
  			  					imgCor[i] = Bitmap.createBitmap(imgDrop[QFnum[QFnum.length-1]],0,0,imgDrop[0].getWidth(),imgDrop[0].getHeight(),mtx,true);
  			  				}
  							}
  					} else ftmpPoint.get(0).px = ftmpPoint.get(0).px +(width /20) ;
  				} else answering = true;
  			}

  			//start timer
  			if(answering)
  			{
				// The bar spans from 1.5 tile widths right of centre to 1.5 option-button widths
				// from the right edge, and shrinks in proportion to leftTime/setTime; with half
				// the time left it is half that span long.
				if(leftTime >= (0))
				{
					float allBarTime = width-(imgSystem[2].getWidth()/2*3) - (BackX+imgSystem[3].getWidth()/2*3);	
					barTime = (BackX+imgSystem[3].getWidth()/2*3)+(allBarTime/setTime)*leftTime;
					leftTime=leftTime-1;
				}
				else{

					// Running out of time ends the game at once by taking every life; onDraw then
					// shows the game over screen.
					effectSound.play(wrongSound, soundVolSet, soundVolSet, 9, 0, 1);
					GameLife = 0;
					TimeOut = true;
				}
  			}
  			
  			//DropImg moving what's correct
  			if(mtmpPoint.size() > 0){
  				// Correct picks fly upward: x closes a tenth of its gap to the centre each tick, y
  				// rises by (height - tile height)/20, and a point is dropped once it is above half
  				// a tile height.
  				for(int i=0; i<mtmpPoint.size(); i++){
  					if(mtmpPoint.get(i).py < (imgSystem[3].getHeight()/2)){
  						mtmpPoint.remove(i);
  					}else{
  						if(mtmpPoint.get(i).px < BackX){
  							mtmpPoint.get(i).px = (mtmpPoint.get(i).px+((BackX-mtmpPoint.get(i).px)/10));
  						}else{
  							mtmpPoint.get(i).px = mtmpPoint.get(i).px-((mtmpPoint.get(i).px-BackX+imgSystem[3].getWidth())/10);
  						}
  						mtmpPoint.get(i).py = mtmpPoint.get(i).py -((height - imgSystem[3].getHeight()) / 20);
  					}
  				}
  			}

  				//check question done
  	  		    if(qtmpPoint.size() == 0 && mtmpPoint.size() == 0){
  	  		    	// A question ends once every target was tapped and every fly-away animation
  	  		    	// has finished. Each 10 ticks left give 1 point, so 150 ticks left score 15;
  	  		    	// the last question also adds 10 per remaining life, 30 with all three.
  	  		    	int pi;
  	  		    	if(ClassCount == 12) TotalPoint = TotalPoint + ((int)leftTime / 10) + (GameLife*10);
  	  		    	else TotalPoint = TotalPoint + ((int)leftTime / 10);
  	  		    	// A new best is stored both in memory and in RankRecord, whose _id is the slot
  	  		    	// index plus one.
  	  		    	if(TotalPoint > RecordNum){
  	  		    		if(GameStage == 1) {
  	  		    			pi = GameClass;
  	  		    			_point[GameClass - 1] = TotalPoint;
  	  		    		}else if(GameStage == 2) {
  	  		    			pi = GameClass + 10;
  	  		    			_point[GameClass - 1 + 10] = TotalPoint;
  	  		    		}else{ 
  	  		    			pi = GameClass + 20;
  	  		    			_point[GameClass - 1 + 20] = TotalPoint;
  	  		    		}
  	  		    		_DB.execSQL("UPDATE RankRecord SET point = '"+TotalPoint+"' WHERE _id = '"+pi+"'");
  	  		    	}
  	  		    	FontEat = true;
  	  		    	mDropImg.clear();
  	  		    	
  	  		    	// After the twelfth question this unlocks progress, stops the music, plays the
  	  		    	// success sound and moves ClassCount to 13, which onDraw and onTouchEvent
  	  		    	// treat as the cleared state.
  	  		    	if(ClassCount == 12){
  	  		    		
  	      				Cursor _Cursor = _DB.rawQuery("Select * from TodoList",null);
  	      				if(_Cursor.moveToFirst()){
  	      					while(true){
  	     				
  	      					ClearLV = _Cursor.getString(3);
  	    		    		if(!_Cursor.moveToNext()) break;
  	      					}
  	      				}
  	      				_Cursor.close();

  	    		    	// The next class is unlocked only if it is beyond the stored
  	    		    	// "stage/class": stored "1/3" becomes "1/4" after clearing stage 1 class
  	    		    	// 3, while stored "2/1" stays after any stage 1 class. Clearing class 10
  	    		    	// opens class 1 of the next stage and also raises GameStage in memory.
  	    		    	if(GameClass < 10){
  	    		    		int nextClass = GameClass + 1;
  	    		       		String[] LVspl = ClearLV.split("/");
  	    		       		if(Integer.parseInt(LVspl[0]) < GameStage) 
  	    		       			_DB.execSQL("UPDATE TodoList SET Dif = '" + GameStage + "/" + nextClass + "' WHERE _id = '1'");
  	    		       		else if(Integer.parseInt(LVspl[0]) == GameStage && Integer.parseInt(LVspl[1]) < nextClass) 
  	    		       			_DB.execSQL("UPDATE TodoList SET Dif = '" + GameStage + "/" + nextClass + "' WHERE _id = '1'");

  	    		    	}else{
  	    		    		if(GameStage != 2){
  	    		    			GameStage++;
  	    		    			_DB.execSQL("UPDATE TodoList SET Dif = '" + GameStage + "/" + "1" + "' WHERE _id = '1'");
  	    		    		}
  	    		    	}
  	      				
  	    		       	bgmPlayer.pause();
  	    				bgmPlayer.seekTo(0);
  	    				effectSound.play(successSound, soundVolSet, soundVolSet, 9, 0, 1);
  	    				ClassCount++;
  	  		    	}
  	      			
  	  		    }

  			// Redraw with the state just computed, then schedule the next tick.
  			CV.invalidate();
  			mHandler.sendEmptyMessageDelayed(0, 50);
  		}
  	};
    //Drop Image class 
    class DropImg {

		/**
		 * Top-left pixel of a board tile; dn indexes imgDrop and fontSound.
		 */
		public float dx, dy;
		public int dn,dbn ;

		public DropImg(float _dx, float _dy, int _dn, int _dbn) {
			dx = _dx;
			dy = _dy;
			dn = _dn; //drop image number
			dbn = _dbn;// background image number
		}
	}
   //to save the already dropped image  
    class tmpPoint {

		/**
		 * Position of a quiz or picked character; getFont is a field holding its index into
		 * imgDrop, not a method.
		 */
		public float px, py;
		public int getFont;

		public tmpPoint(float _px, float _py, int _getfont) {
			px = _px;
			py = _py;
			getFont = _getfont;

		}
	}

   /**
    * Reads settings and scores from the database and the stage and class from the intent, and
    * measures the screen. Only then does it build the CanvasView, whose constructor needs all of
    * these already set.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	setContentView(R.layout.game);
    	//Database open
  			_DB = openOrCreateDatabase("SIN.db", Context.MODE_PRIVATE, null);
  			
  			//Load Sound Volume
  			Cursor _Cursor = _DB.rawQuery("Select * from TodoList",null);
  			// Columns 1 and 2 hold volumes 0-10, scaled to 0.0-1.0 for the players; 7 becomes 0.7.
  			if(_Cursor.moveToFirst()){
  				do{
  				//Load Sound Volume
  				String dsoundVolSet = _Cursor.getString(1);//0~10
  				soundVolSet = Float.parseFloat(dsoundVolSet)/10;
  	 			String dbgmVolSet = _Cursor.getString(2);//0~10
  				bgmVolSet = Float.parseFloat(dbgmVolSet)/10;
  				ClearLV = _Cursor.getString(3);
  				bgmPath = _Cursor.getString(4);
  				}while(_Cursor.moveToNext());
  			}
  			_Cursor.close();
  			
  			//load record
      		Cursor _rCursor = _DB.rawQuery("Select * from RankRecord",null);
      		// RankRecord rows fill _point in query order, so row n must be the slot for _id n.
      		if(_rCursor.moveToFirst()){
    			int i = 0;
    			while(true){
    				_point[i] = Integer.parseInt(_rCursor.getString(2));
    		    	i++;
    		    	if(!_rCursor.moveToNext()) break;
    			}
    		}
      		_rCursor.close();
      		
  			Intent intent = getIntent();
  	        // Missing extras default to stage 1 class 1.
  	        GameStage = intent.getIntExtra("STAGE",1);  
  	        GameClass = intent.getIntExtra("CLASS",1);
  	        if(GameStage == 1) RecordNum = _point[GameClass - 1];
  	        else if(GameStage == 2) RecordNum = _point[(GameClass - 1) + 10];
  	        else RecordNum = _point[(GameClass - 1) + 20];
  	        
    		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
   	        width = display.getWidth();
   	        height = display.getHeight();
   	        
    		rateX = width/800.0f;
    		rateY = height/480.0f;
   	    	
    		Clayout = (RelativeLayout) findViewById(R.id.ViewLinear);
    		adlayOut = (LinearLayout) findViewById(R.id.adLayout);
    		
    		// Constructed after width, height, rateX, rateY, bgmPath and the volumes are set,
    		// because its constructor scales bitmaps with them and starts the music.
    		CV = new CanvasView(this);
 		    
    		// draw AD area
    		_adLayout = new LinearLayout(this);
  	      	// The KR locale shows one ad view in a 480x80 box, scaled with the screen when it is
  	      	// at least 480 pixels high; other locales get a 480x75 banner that loads a request at
  	      	// once.
  	      	if(getResources().getConfiguration().locale.getCountry().equals("KR")){ 
  	      		if(height < 480) {
                  _adLayout.setLayoutParams(new LinearLayout.LayoutParams(480, 80));                	
                } else {
                	_adLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(480*rateX),(int)(80*rateY)));                	
                }
                AdInfo ads_info = new AdInfo();
                String adNumID;
               if (getResources().getString(R.string.app_down).equals("Tstore")) adNumID = "CAULY_TSTORE_APP_CODE";
                else adNumID = "CAULY_APP_CODE";
              ads_info.initData(adNumID, "CPC", "all", "all", "off", "default", "yes", 30, true);
              cadView = new com.cauly.android.ad.AdView(this);
              _adLayout.addView(cadView);
      		}else{
  	      		_adLayout.setLayoutParams(new LinearLayout.LayoutParams(480, 75));
      			adView = new AdView(this, AdSize.BANNER, "ADMOB_PUBLISHER_ID");
  	      		_adLayout.addView(adView);
  	      		//Initiate a generic request to load it with an ad
  	      		adView.loadAd(new AdRequest());
          }

 		    Clayout.addView(CV);
        adlayOut.addView(_adLayout);

        // Drops the delayed first tick that the CanvasView constructor posted, so the loop starts
        // from the message onResume posts.
        mHandler.removeMessages(0);
   }

   /**
    * requestCode 0 returns from the options screen with new volumes as 0-10 strings, and the BGM
    * one is applied straight to the player. Any other successful result closes the game.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
     	super.onActivityResult(requestCode, resultCode, data);

  		if (resultCode == RESULT_OK) {
  			if(requestCode == 0){
  				String dsoundVolSet = data.getStringExtra("SOUND");
  				soundVolSet = Float.parseFloat(dsoundVolSet)/10;
  				String dbgmVolSet = data.getStringExtra("BGM");

  				float bgmVolSet = Float.parseFloat(dbgmVolSet)/10;
  				
  				bgmPlayer.setVolume(bgmVolSet, bgmVolSet);
  			} else {
  				finish();
  			}
  		}
      
   	}
    	/**
    	 * Back pauses the tick loop behind a confirmation dialog: Yes closes the activity, No
    	 * restarts ticks after 100 ms.
    	 */
    	@Override
    	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(event.getAction()==KeyEvent.ACTION_DOWN) { 
        switch(keyCode) { 
        case KeyEvent.KEYCODE_BACK: 
        	mHandler.removeMessages(0);
        	new AlertDialog.Builder(Game.this)
    		.setTitle("Back")
    		.setMessage("End Game?")
    		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				ClassCount = 0;
    				finish();
    			}
    		})
    		.setNegativeButton("No", new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				mHandler.sendEmptyMessageDelayed(0, 100);
    			}
    		})
    		.show();
        	break; 
        }
             
        } 
        return super.onKeyUp(keyCode, event);
     }
     /**
      * Music and ticks are stopped here only if the music was playing.
      */
     @Override
     protected void onPause() {
 		super.onPause();
 		if(bgmPlayer.isPlaying()){
 			bgmPlayer.pause();
 			mHandler.removeMessages(0);
 		}
 	}
 	
 	/**
 	 * Runs after onCreate as well as on return from the options screen, so this is where the tick
 	 * loop starts.
 	 */
 	@Override
 	protected void onResume() {
 		super.onResume();
 		optionPress = false;
 		bgmPlayer.start();
 		mHandler.sendEmptyMessageDelayed(0, 100);
 	}
 	
 	/**
 	 * Releases the players, database and bitmaps, and nulls the handler after its pending ticks
 	 * are removed. The banner is destroyed only outside the KR locale, the only case that creates
 	 * it.
 	 */
 	@Override
 	protected void onDestroy() {
 		super.onDestroy();
 		bgmPlayer.stop();
 		bgmPlayer.release();
 		effectSound.release();
 		mHandler.removeMessages(0);
 		mHandler = null;
 		
 		_DB.close();
 		
 	
 		imgBack.recycle();
 		
 		for(int i=0; i<36; i++){ 
 			imgDrop[i].recycle();
 		}
 		for(int i=0; i<10; i++){ 
 			imgPoint[i].recycle();
 		}
 		for(int i=0; i<14; i++){ 
 			imgSystem[i].recycle();
 		}
 		
 		for(int i=0; i<4; i++){
 			imgCor[i].recycle();
 			imgSteaker[i].recycle();
 		}
 		if(!getResources().getConfiguration().locale.getCountry().equals("KR"))
 			adView.destroy();
 		
 	}
 
	/**
	 * Draws the whole game from the activity's fields and handles touches; its constructor also
	 * loads every resource and starts the music.
	 */
	class CanvasView extends View{
        Paint paint = new Paint();
        Paint bPaint,tPaint,rPaint,cPaint;
        
        public CanvasView(Context context) {
            super(context);
            paint.setColor(Color.YELLOW);
            paint.setTextSize(40);
            
            bPaint = new Paint();
            bPaint.setStyle(Paint.Style.FILL);
            bPaint.setColor(Color.WHITE);
    		bPaint.setAlpha(100);
            tPaint = new Paint();
    		tPaint.setStyle(Paint.Style.FILL);
    		tPaint.setColor(Color.GREEN);
            rPaint = new Paint();
    		rPaint.setStyle(Paint.Style.FILL);
    		rPaint.setColor(Color.RED);
    		cPaint= new Paint();
    		cPaint.setStyle(Paint.Style.STROKE);
    		cPaint.setColor(Color.BLACK);
    		cPaint.setStrokeWidth(5);
    		
    		BackX = width/2;
    		BackY = height - (height / 5);
    		
    		imgBack = BitmapFactory.decodeResource(context.getResources(), R.drawable.gamebackimg);
			imgBack = Bitmap.createScaledBitmap(imgBack, width, height, false);

			// Character indices 0-9 are digit tiles and 10-35 are letters; these loops rely on the
			// drawable ids of each set being consecutive.
			for (int i = 0; i < 10; i++){
				imgDrop[i] = BitmapFactory.decodeResource(getResources(), R.drawable.font_num00+i);// number img
				imgDrop[i] = Bitmap.createScaledBitmap(imgDrop[i],(int)(80*rateX),(int)(80*rateY),false);
			}
			for (int i = 10; i < 36; i++){
				int ri = i-10;
				imgDrop[i] = BitmapFactory.decodeResource(getResources(), R.drawable.font_english_abs00+ri);//alphabet img
				imgDrop[i] = Bitmap.createScaledBitmap(imgDrop[i],(int)(80*rateX),(int)(80*rateY),false);
			}
			for (int i = 0; i < 10; i++){
				imgPoint[i] = BitmapFactory.decodeResource(getResources(), R.drawable.numfont00+i);// number img
				imgPoint[i] = Bitmap.createScaledBitmap(imgPoint[i],(int)(50*rateX),(int)(50*rateY),false);
			}
			
			for(int i=0; i<4; i++) {
				imgSteaker[i] = BitmapFactory.decodeResource(getResources(), R.drawable.steakerimg00+i);
				imgSteaker[i] = Bitmap.createScaledBitmap(imgSteaker[i],(int)(90*rateX),(int)(90*rateY),false);
			}
			
			imgSystem[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.gameoverbackimg);
			imgSystem[0] = Bitmap.createScaledBitmap(imgSystem[0], width, height, false);
			
			imgSystem[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.optionbt_img);
			imgSystem[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.optionbt_imgc);
			imgSystem[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.fontgameback);
			imgSystem[3] = Bitmap.createScaledBitmap(imgSystem[3],(int)(90*rateX),(int)(90*rateY),false);
			imgSystem[4] = BitmapFactory.decodeResource(context.getResources(), R.drawable.gameoverimg);
			imgSystem[5] = BitmapFactory.decodeResource(context.getResources(), R.drawable.restartbtimg);
			imgSystem[6] = BitmapFactory.decodeResource(context.getResources(), R.drawable.restartbtimgc);
			imgSystem[7] = BitmapFactory.decodeResource(context.getResources(), R.drawable.closebtimg);
			imgSystem[8] = BitmapFactory.decodeResource(context.getResources(), R.drawable.closebtimgc);
			imgSystem[9] = BitmapFactory.decodeResource(context.getResources(), R.drawable.lifeimg);
			imgSystem[10] = BitmapFactory.decodeResource(context.getResources(), R.drawable.wrongsteakerimg);
			imgSystem[10] = Bitmap.createScaledBitmap(imgSystem[10],(int)(90*rateX),(int)(90*rateY),false);
			imgSystem[11] = BitmapFactory.decodeResource(context.getResources(), R.drawable.successimg);
			imgSystem[12] = BitmapFactory.decodeResource(context.getResources(), R.drawable.nextbtimg);
			imgSystem[13] = BitmapFactory.decodeResource(context.getResources(), R.drawable.nextbtimgc);

			// the buttons' words on their images
			Paint wPaint = new Paint();
			wPaint.setTextSize(20);
			wPaint.setTextAlign(Paint.Align.CENTER);
			String[] words = {"", "Option", "Option", "", "", "Restart", "Restart", "Close", "Close", "", "", "", "Next", "Next"};
			// Each button gets its label drawn onto a mutable ARGB copy, and empty entries are
			// images without text. The +7 roughly centres the 20-pixel text vertically, since
			// drawText takes a baseline.
			for (int i = 0; i < words.length; i++){
				if(words[i].length() == 0) continue;
				imgSystem[i] = imgSystem[i].copy(Bitmap.Config.ARGB_8888, true);
				new Canvas(imgSystem[i]).drawText(words[i], imgSystem[i].getWidth()/2, imgSystem[i].getHeight()/2+7, wPaint);
			}


			mDropImg = new ArrayList<DropImg>();
    		mtmpPoint = new ArrayList<tmpPoint>();
    		wtmpPoint = new ArrayList<tmpPoint>();
			qtmpPoint = new ArrayList<tmpPoint>();
			ftmpPoint = new ArrayList<tmpPoint>();
				
		    // The stored path "Null" selects the bundled looping track. An existing file is used
		    // as music, falling back to the bundled track if it cannot be prepared, and a missing
		    // file also falls back.
		    if(bgmPath.equals("Null"))
		    {
		    	bgmPlayer = MediaPlayer.create(getApplicationContext(), R.raw.backsound);
    			bgmPlayer.setLooping(true);
    			bgmPlayer.setVolume(bgmVolSet, bgmVolSet);
		    }
		    else//using by user's mp3 file
		    {
		    	File bgmFile;
		    	bgmFile = new File(bgmPath);
		    	if(bgmFile.isFile())
		    	{
		    		bgmPlayer = new MediaPlayer();
		        	try {
						bgmPlayer.setDataSource(bgmPath);
					} catch (IOException e) {}
		        	bgmPlayer.setLooping(true);
		            bgmPlayer.setVolume(bgmVolSet, bgmVolSet);
		            try {
						bgmPlayer.prepare();
					} catch (IOException | IllegalStateException e) {//unreadable file: using default mp3 file
						bgmPlayer.release();
						bgmPlayer = MediaPlayer.create(getApplicationContext(), R.raw.backsound);
						bgmPlayer.setLooping(true);
						bgmPlayer.setVolume(bgmVolSet, bgmVolSet);
					}
		    	}
		    	else//using default mp3 file
		    	{
		    		bgmPlayer = MediaPlayer.create(getApplicationContext(), R.raw.backsound);
		    		bgmPlayer.setLooping(true);
		    		bgmPlayer.setVolume(bgmVolSet, bgmVolSet);
		    	}
		    }
			// Up to 3 effects can overlap. fontSound follows imgDrop's indexing and relies on the
			// raw ids of each voice set being consecutive.
			effectSound = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
			moveSound = effectSound.load(getApplicationContext(), R.raw.movesound, 1);
			wrongSound = effectSound.load(getApplicationContext(), R.raw.wrongsound, 1);
			successSound = effectSound.load(getApplicationContext(), R.raw.successsound, 1);
			for (int i = 0; i < 10; i++){
				fontSound[i] = effectSound.load(getApplicationContext(), R.raw.font_voice_num00+i, 1);// number sound
			}
			for (int i = 10; i < 36; i++){
				int ri = i-10;
				fontSound[i] = effectSound.load(getApplicationContext(), R.raw.font_voice_e00+ri, 1);//alphabet sound
			}
			
			bgmPlayer.start();	
			// First tick; onCreate removes it again once construction returns.
			mHandler.sendEmptyMessageDelayed(0, 1000);
    	}
        /**
         * Draws in layers: the score, then either the play screen or the quiz overlay, then flying
         * correct picks, the blinking wrong tile, lives and the status line, and the game over or
         * clear screen on top.
         */
        @Override
        protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(imgBack, 0, 0, null);
			
			float startNumfX;
			// The top shows the running total once it beats the stored best, else the best, else a
			// single 0. Each decimal digit is one imgPoint bitmap, so 125 is three bitmaps
			// starting 1.5 digit widths left of centre.
			if(TotalPoint > RecordNum){
				String finalPoint = String.valueOf(TotalPoint);
				startNumfX = BackX - ((imgPoint[0].getWidth()*finalPoint.length())/2);
				float numfX;
				for(int i=0;i<finalPoint.length(); i++){
					numfX = startNumfX + (imgPoint[0].getWidth()*i);
					canvas.drawBitmap(imgPoint[Integer.parseInt(finalPoint.substring(i,i+1))],numfX,0,null);
				}
			}else if(RecordNum>0){
				String finalPoint = String.valueOf(RecordNum);
				startNumfX = BackX - ((imgPoint[0].getWidth()*finalPoint.length())/2);
				float numfX;
				for(int i=0;i<finalPoint.length(); i++){
					numfX = startNumfX + (imgPoint[0].getWidth()*i);
					canvas.drawBitmap(imgPoint[Integer.parseInt(finalPoint.substring(i,i+1))],numfX,0,null);
				}
			}else{
				canvas.drawBitmap(imgPoint[0],BackX-(imgPoint[0].getWidth()/2),0,null);
			}
			
			if(answering){
				// The bar turns red under 30 ticks, about 1.5 seconds.
				if(leftTime < 30){
					canvas.drawRect(BackX+(imgSystem[3].getWidth()/2*3),imgSystem[3].getHeight()/4,barTime,imgSystem[3].getHeight()/4*3,rPaint);
				}else {
					canvas.drawRect(BackX+(imgSystem[3].getWidth()/2*3),imgSystem[3].getHeight()/4,barTime,imgSystem[3].getHeight()/4*3,tPaint);
				}
				canvas.drawRect(BackX+(imgSystem[3].getWidth()/2*3),imgSystem[3].getHeight()/4,(width-(imgSystem[2].getWidth()/2*3)),imgSystem[3].getHeight()/4*3,cPaint);
				
				for(int i=0;i<mDropImg.size(); i++){
					// The background bitmap is shifted up and left by 1/18 of its size so the
					// 90-unit background frames the 80-unit character.
					canvas.drawBitmap(imgSteaker[mDropImg.get(i).dbn], mDropImg.get(i).dx-imgSteaker[0].getWidth()/18, mDropImg.get(i).dy-imgSteaker[0].getHeight()/18,null);
					canvas.drawBitmap(imgDrop[mDropImg.get(i).dn], mDropImg.get(i).dx, mDropImg.get(i).dy,null);
				}
				
				if(optionPress){
					canvas.drawBitmap(imgSystem[2], width-imgSystem[2].getWidth(), 0, null);
				}else{
					canvas.drawBitmap(imgSystem[1], width-imgSystem[1].getWidth(), 0, null);
				}
				
			} else {
				// Quiz phase: a translucent white layer, then either the quiz row during the hold
				// or the spinning character while it slides.
				canvas.drawRect(0,0,width,height,bPaint);
				if(ftmpPoint.size() != 0 && ClassCount < 13){
					if(showQuiz >= 10 && showQuiz <= QuizShowT){
						startNumfX = BackX-((imgSystem[3].getWidth()*ftmpPoint.size())/2);
						float numfX;
						for(int i=0; i<ftmpPoint.size(); i++){
							int check = 0;
							for(int j=0; j<qtmpPoint.size(); j++){
								if(ftmpPoint.get(i).getFont == qtmpPoint.get(j).getFont){
									check = 1;
									break;
								}
							}
							// Characters the player must find get a tile background and decoys are
							// drawn bare, which is how the row tells them apart.
							if(check == 1){
								numfX = startNumfX + (imgSystem[3].getWidth()*i);
								canvas.drawBitmap(imgSystem[3], numfX - imgSystem[3].getWidth()/18, ftmpPoint.get(i).py - imgSystem[3].getHeight()/18,null);
							}
							numfX = startNumfX + (imgSystem[3].getWidth()*i);
							canvas.drawBitmap(imgDrop[ftmpPoint.get(i).getFont], numfX, ftmpPoint.get(i).py,null);
						}
					} else {

						// cri steps through the four rotations; on the fifth frame it wraps and
						// nothing is drawn, giving a brief blink.
						if(cri == 4){
							cri = 0;
						}else{
							canvas.drawBitmap(imgCor[cri],ftmpPoint.get(0).px-imgSystem[3].getWidth()/18,ftmpPoint.get(0).py-imgSystem[3].getHeight()/18,null);
					    	cri++;
							}
		
					}
				}
			}
			
			if(mtmpPoint.size() > 0){
				for(int i=0; i<mtmpPoint.size(); i++){
					canvas.drawBitmap(imgDrop[mtmpPoint.get(i).getFont], mtmpPoint.get(i).px, mtmpPoint.get(i).py, null);
				}
			}
			
			if(wtmpPoint.size() > 0){
				// The wrong tile is drawn only on counts 2, 4 and 6, so it blinks three times; at
				// 8 it is cleared, which also lets tapping resume.
				if(swi==2 || swi==4 || swi==6 || swi==8){
					if(swi == 8){
						swi = 0;
						wtmpPoint.clear();
					}else{
						canvas.drawBitmap(imgDrop[wtmpPoint.get(0).getFont], wtmpPoint.get(0).px, wtmpPoint.get(0).py, null);
						canvas.drawBitmap(imgSystem[10],wtmpPoint.get(0).px-imgSteaker[0].getWidth()/18,wtmpPoint.get(0).py-imgSteaker[0].getHeight()/18,null);
						swi++;						
					}
				}else swi++;
			}
			
			float lifefX;
			for(int i=0; i<GameLife; i++){
		    	lifefX = imgSystem[9].getWidth()*i;
		    	canvas.drawBitmap(imgSystem[9], lifefX, 0, null);
			}
			// Status line, for example "2-3/41% Score: 57" for stage 2, class 3, five questions
			// in.
			canvas.drawText(GameStage + "-" + GameClass + "/" + ClearPer + "%" + " Score: " + TotalPoint, 20, imgSystem[9].getHeight()+20, paint);

			// Game over: stop music and ticks, empty the board, and draw the result with restart
			// and close buttons. A pressed flag shows the pressed image for one frame and then
			// resets.
			if(GameLife < 1){//game over
				bgmPlayer.pause();
				bgmPlayer.seekTo(0);
				mHandler.removeMessages(0);
				mDropImg.clear();
				mtmpPoint.clear();
				invalidate();
				
				canvas.drawBitmap(imgSystem[0], 0, 0, null);
				canvas.drawBitmap(imgSystem[4], BackX-(imgSystem[4].getWidth()/2), (height/2)-imgSystem[4].getHeight(), null);
				
				if(TotalPoint > 0){
					String finalPoint = String.valueOf(TotalPoint);
					startNumfX = BackX - ((imgPoint[0].getWidth()*finalPoint.length())/2);
					float numfX;
					for(int i=0;i<finalPoint.length(); i++){
						numfX = startNumfX + (imgPoint[0].getWidth()*i);
						canvas.drawBitmap(imgPoint[Integer.parseInt(finalPoint.substring(i,i+1))],numfX,(height/2),null);
					}
				}else{
					canvas.drawBitmap(imgPoint[0],BackX-(imgPoint[0].getWidth()),(height/2),null);
				}

				if(restartpress){
					canvas.drawBitmap(imgSystem[6], BackX-imgSystem[6].getWidth()-(imgSystem[6].getWidth()/4), (height/2)+imgPoint[0].getHeight(), null);
					restartpress = false;
				}else{
					canvas.drawBitmap(imgSystem[5], BackX-imgSystem[5].getWidth()-(imgSystem[5].getWidth()/4), (height/2)+imgPoint[0].getHeight(), null);
				}
				if(closepress){
					canvas.drawBitmap(imgSystem[8], BackX+(imgSystem[8].getWidth()/4), (height/2)+imgPoint[0].getHeight(), null);
					closepress = false;
				}else{
					canvas.drawBitmap(imgSystem[7], BackX+(imgSystem[8].getWidth()/4), (height/2)+imgPoint[0].getHeight(), null);
				}
			}
				
			// Class cleared: the same layout with the success image, and Next in place of Close
			// unless this was class 10.
			if(ClassCount == 13){//game class clear
				mHandler.removeMessages(0);
				mDropImg.clear();
				mtmpPoint.clear();
				invalidate();
				
				canvas.drawBitmap(imgSystem[0], 0, 0, null);
				canvas.drawBitmap(imgSystem[11], BackX-(imgSystem[4].getWidth()/2), (height/2)-imgSystem[4].getHeight(), null);
				
				String finalPoint = String.valueOf(TotalPoint);
				startNumfX = BackX - ((imgPoint[0].getWidth()*finalPoint.length())/2);
				
				float numfX;
				for(int i=0;i<finalPoint.length(); i++){
					numfX = startNumfX + (imgPoint[0].getWidth()*i);
					canvas.drawBitmap(imgPoint[Integer.parseInt(finalPoint.substring(i,i+1))],numfX,(height/2),null);
				}

				if(restartpress){
					canvas.drawBitmap(imgSystem[6], BackX-imgSystem[6].getWidth()-(imgSystem[6].getWidth()/4), (height/2)+imgPoint[0].getHeight(), null);
					restartpress = false;
				}else{
					canvas.drawBitmap(imgSystem[5], BackX-imgSystem[5].getWidth()-(imgSystem[5].getWidth()/4), (height/2)+imgPoint[0].getHeight(), null);
				}
				
				if(GameClass == 10){
					if(closepress){
						canvas.drawBitmap(imgSystem[8], BackX+(imgSystem[8].getWidth()/4), (height/2)+imgPoint[0].getHeight(), null);
						closepress = false;
					}else{
						canvas.drawBitmap(imgSystem[7], BackX+(imgSystem[8].getWidth()/4), (height/2)+imgPoint[0].getHeight(), null);
					}
				}else{
					if(nextpress){
						canvas.drawBitmap(imgSystem[13], BackX+(imgSystem[8].getWidth()/4), (height/2)+imgPoint[0].getHeight(), null);
						nextpress = false;
					}else{
						canvas.drawBitmap(imgSystem[12], BackX+(imgSystem[8].getWidth()/4), (height/2)+imgPoint[0].getHeight(), null);
					}
				}
			}
				
        }
		/**
		 * Handles first-finger presses for the option button, tile picks and end-screen buttons,
		 * and extra-finger presses for tile picks.
		 */
		@Override
	    public boolean onTouchEvent(MotionEvent event) {
			
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{				
				if(GameLife >= 1 && ClassCount != 13){
                    // The option button's hit area reaches half a button width beyond the drawn
                    // image, to the left and below.
                    if(event.getX() > (width - imgSystem[1].getWidth() - (imgSystem[1].getWidth()/2)) && event.getY() < (imgSystem[1].getHeight()+(imgSystem[1].getWidth()/2))){    
						optionPress = true;
						bgmPlayer.pause();
						mHandler.removeMessages(0);
						Intent intent = new Intent(Game.this, Option.class);
						Game.this.startActivityForResult(intent,0);
            		}
					 
					// Taps are ignored while a wrong tile is still blinking.
					if(wtmpPoint.size() == 0){
						if(answering){

							// Walking backwards lets mDropImg.remove(i) run inside the loop
							// without shifting tiles not yet checked.
							for(int i=mDropImg.size()-1; i >=0 ; i--){
								//dropimg touch check
								if( (event.getX() > mDropImg.get(i).dx)&&(event.getX() < (mDropImg.get(i).dx+imgDrop[0].getWidth()))&&(event.getY() > mDropImg.get(i).dy)&&(event.getY() < (mDropImg.get(i).dy+imgDrop[0].getHeight())) ){
									int check = 0;
									// A tile is correct if its character is still in qtmpPoint.
									// Removing it there brings the question closer to done, which
									// the handler detects when qtmpPoint and mtmpPoint are both
									// empty.
									for(int j=0; j<qtmpPoint.size(); j++){
										if(mDropImg.get(i).dn == qtmpPoint.get(j).getFont){
											check = 1;
											qtmpPoint.remove(j);
											break;
										}
									}
									if(check == 1){
										effectSound.play(fontSound[mDropImg.get(i).dn], soundVolSet, soundVolSet, 9, 0, 1);//correct
										mtmpPoint.add(new tmpPoint(mDropImg.get(i).dx, mDropImg.get(i).dy,mDropImg.get(i).dn));
									} else {
										// A wrong tap costs one life; at zero, onDraw shows game
										// over.
										GameLife--;
										effectSound.play(wrongSound, soundVolSet, soundVolSet, 9, 0, 1);//wrong
										wtmpPoint.add(new tmpPoint(mDropImg.get(i).dx, mDropImg.get(i).dy,mDropImg.get(i).dn));//wrong char
									}
									
									mDropImg.remove(i);
								}
							}
							// Returning true for a press while answering keeps the rest of the
							// gesture coming, which is what lets a second finger reach the
							// ACTION_POINTER_DOWN branch below. A press that returns false gets no
							// further events from that gesture.
							return true;
						}
					}
					
				}else{ // game restart | stop

					//if restart pressed
					if(event.getX() > (BackX-imgSystem[5].getWidth()-(imgSystem[5].getWidth()/4)) && event.getY() > (height/2)+imgPoint[0].getHeight()
							&& event.getX() < (BackX-(imgSystem[5].getWidth()/4)) && event.getY() < (height/2)+imgPoint[0].getHeight()+imgSystem[5].getHeight()){
						// The restart hit box is the left button's drawn area. It resets lives,
						// score and question count, reloads the class's best, and sets FontEat so
						// the next tick builds question 1.
						restartpress 	= true;
						mtmpPoint.clear();
						ClassCount			= 0;
						TotalPoint	= 0;
						GameLife				= 3;
						QDif = 1;
				        if(GameStage == 1) RecordNum = _point[GameClass - 1];
				        else if(GameStage == 2) RecordNum = _point[(GameClass - 1) + 10];
				        else RecordNum = _point[(GameClass - 1) + 20];
						
						bgmPlayer.start();
						restartpress = false;
						
						FontEat = true;
						mHandler.sendEmptyMessageDelayed(0, 100);
					}
					
					//if stop pressed
					if(GameLife < 1 && event.getX() > (BackX+imgSystem[5].getWidth()/4) && event.getY() > (height/2)+imgPoint[0].getHeight()
							&& event.getX() < (BackX+imgSystem[5].getWidth()+imgSystem[5].getWidth()/4) && event.getY() < (height/2)+imgPoint[0].getHeight()+imgSystem[5].getHeight()){
						// Close, checked only after game over, asks for confirmation; No just
						// redraws the released button.
						closepress 	= true;
						new AlertDialog.Builder(Game.this)
			    		.setTitle("Back")
			    		.setMessage("End Game?")
			    		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			    			@Override
			    			public void onClick(DialogInterface dialog, int which) {
			    				finish();
			    			}
			    		})
			    		.setNegativeButton("No", new DialogInterface.OnClickListener() {
			    			@Override
			    			public void onClick(DialogInterface dialog, int which) {
			    				closepress = false;
			    				CV.invalidate();
			    			}
			    		})
			    		.show();
					}
				
					//if next pressed
					if(ClassCount == 13 && event.getX() > (BackX+imgSystem[5].getWidth()/4) && event.getY() > (height/2)+imgPoint[0].getHeight()
							&& event.getX() < (BackX+imgSystem[5].getWidth()+imgSystem[5].getWidth()/4) && event.getY() < (height/2)+imgPoint[0].getHeight()+imgSystem[5].getHeight()){
						// Next shares the right button's box but applies only after a clear. It
						// moves to the next class, or finishes after class 10, and restarts the
						// loop.
						mtmpPoint.clear();
						ClassCount			= 0;
						TotalPoint	= 0;
						GameLife				= 3;
						QDif = 1;
						if(GameClass < 10) GameClass++;
						else finish();
				        if(GameStage == 1) RecordNum = _point[GameClass - 1];
				        else if(GameStage == 2) RecordNum = _point[(GameClass - 1) + 10];
				        else RecordNum = _point[(GameClass - 1) + 20];
						
						bgmPlayer.start();
						restartpress = false;
						
						FontEat = true;
						mHandler.sendEmptyMessageDelayed(0, 100);
					}
				}
			}

				// for multi touch

				// action value -> use only the low byte.
				if((event.getAction()&MotionEvent.ACTION_MASK)==MotionEvent.ACTION_POINTER_DOWN){
					
					// Extra finger: the same pick logic as above, using the coordinates of the
					// pointer that just went down, found from the index bits of the action.
					if(wtmpPoint.size()==0){
						if(answering){

									// pointer index is in the second byte.
									int actionPointerIndex = (event.getAction()&MotionEvent.ACTION_POINTER_INDEX_MASK)>>MotionEvent.ACTION_POINTER_INDEX_SHIFT;
									for(int i=mDropImg.size()-1; i >=0 ; i--){
									//dropimg touch check
        								if( (event.getX(actionPointerIndex) > mDropImg.get(i).dx)&&(event.getX(actionPointerIndex) < (mDropImg.get(i).dx+imgDrop[0].getWidth()))&&(event.getY(actionPointerIndex) > mDropImg.get(i).dy)&&(event.getY(actionPointerIndex) < (mDropImg.get(i).dy+imgDrop[0].getHeight())) ){
											int check = 0;
											for(int j=0; j<qtmpPoint.size(); j++){
												if(mDropImg.get(i).dn == qtmpPoint.get(j).getFont){
													check = 1;
													qtmpPoint.remove(j);
													break;
												}
											}

											if(check == 1){
												effectSound.play(fontSound[mDropImg.get(i).dn], soundVolSet, soundVolSet, 9, 0, 1);//correct
												mtmpPoint.add(new tmpPoint(mDropImg.get(i).dx, mDropImg.get(i).dy, mDropImg.get(i).dn));//correct char
											} else {
												GameLife--;
												effectSound.play(wrongSound, soundVolSet, soundVolSet, 9, 0, 1);//wrong
												wtmpPoint.add(new tmpPoint(mDropImg.get(i).dx, mDropImg.get(i).dy,mDropImg.get(i).dn));//wrong char
											}
											mDropImg.remove(i);
										}
									}
									return true;

						}
					}
				}
			// Returning false here covers all other events, including presses on the end screens.
			return false;        
						
		}   
    }
}
