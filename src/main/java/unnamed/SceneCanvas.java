/*
 * Full-screen canvas base class that routes timer ticks, key events and painting to abstract
 * per-scene handlers chosen by sceneId, and loads images out of one packed resource. showNotify
 * starts a Timer whose task calls update. update runs the scene logic, repaints the rectangles
 * queued through setRefreshRect2 plus the 12-pixel strip below y 208, then empties the queue. The
 * busy flag, raised by paint, the key handlers and gotoScene, makes a tick skip its work instead
 * of running alongside them. loadImage rebuilds each image from a fixed 16-byte prefix, the stored
 * bytes and a 12-byte trailer.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import game.GameEnter;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class SceneCanvas extends FullCanvas{

	/**
	 * Byte position of each image inside /boq.boq, indexed by image id. Entries sit end to end, so
	 * an offset is the previous offset plus the previous size: 334+416=750 for id 2, and
	 * 2458+6517=8975 for id 9. Id 0 keeps the default 0.
	 */
	public static final int[] imageOffsets=new int[171];
	/**
	 * Stored byte count per image id. The largest, 6517 for id 8, needs 16+6517+12=6545 bytes,
	 * which fits the 15000-byte buffer from initPngBuffer.
	 */
	public static final int[] imageSizes=new int[171];
	static{
		
	imageSizes[0]=334;

	imageOffsets[1]=334;
	imageSizes[1]=416;

	imageOffsets[2]=750;
	imageSizes[2]=173;

	imageOffsets[3]=923;
	imageSizes[3]=167;

	imageOffsets[4]=1090;
	imageSizes[4]=173;

	imageOffsets[5]=1263;
	imageSizes[5]=172;

	imageOffsets[6]=1435;
	imageSizes[6]=467;

	imageOffsets[7]=1902;
	imageSizes[7]=556;

	imageOffsets[8]=2458;
	imageSizes[8]=6517;

	imageOffsets[9]=8975;
	imageSizes[9]=270;

	imageOffsets[10]=9245;
	imageSizes[10]=226;

	imageOffsets[11]=9471;
	imageSizes[11]=272;

	imageOffsets[12]=9743;
	imageSizes[12]=693;

	imageOffsets[13]=10436;
	imageSizes[13]=629;

	imageOffsets[14]=11065;
	imageSizes[14]=817;

	imageOffsets[15]=11882;
	imageSizes[15]=597;

	imageOffsets[16]=12479;
	imageSizes[16]=497;

	imageOffsets[17]=12976;
	imageSizes[17]=209;

	imageOffsets[18]=13185;
	imageSizes[18]=227;

	imageOffsets[19]=13412;
	imageSizes[19]=240;

	imageOffsets[20]=13652;
	imageSizes[20]=264;

	imageOffsets[21]=13916;
	imageSizes[21]=130;

	imageOffsets[22]=14046;
	imageSizes[22]=131;

	imageOffsets[23]=14177;
	imageSizes[23]=214;

	imageOffsets[24]=14391;
	imageSizes[24]=252;

	imageOffsets[25]=14643;
	imageSizes[25]=270;

	imageOffsets[26]=14913;
	imageSizes[26]=269;

	imageOffsets[27]=15182;
	imageSizes[27]=164;

	imageOffsets[28]=15346;
	imageSizes[28]=263;

	imageOffsets[29]=15609;
	imageSizes[29]=262;

	imageOffsets[30]=15871;
	imageSizes[30]=226;

	imageOffsets[31]=16097;
	imageSizes[31]=261;

	imageOffsets[32]=16358;
	imageSizes[32]=204;

	imageOffsets[33]=16562;
	imageSizes[33]=211;

	imageOffsets[34]=16773;
	imageSizes[34]=175;

	imageOffsets[35]=16948;
	imageSizes[35]=212;

	imageOffsets[36]=17160;
	imageSizes[36]=235;

	imageOffsets[37]=17395;
	imageSizes[37]=236;

	imageOffsets[38]=17631;
	imageSizes[38]=235;

	imageOffsets[39]=17866;
	imageSizes[39]=236;

	imageOffsets[40]=18102;
	imageSizes[40]=249;

	imageOffsets[41]=18351;
	imageSizes[41]=236;

	imageOffsets[42]=18587;
	imageSizes[42]=242;

	imageOffsets[43]=18829;
	imageSizes[43]=235;

	imageOffsets[44]=19064;
	imageSizes[44]=237;

	imageOffsets[45]=19301;
	imageSizes[45]=233;

	imageOffsets[46]=19534;
	imageSizes[46]=236;

	imageOffsets[47]=19770;
	imageSizes[47]=250;

	imageOffsets[48]=20020;
	imageSizes[48]=216;

	imageOffsets[49]=20236;
	imageSizes[49]=551;

	imageOffsets[50]=20787;
	imageSizes[50]=671;

	imageOffsets[51]=21458;
	imageSizes[51]=691;

	imageOffsets[52]=22149;
	imageSizes[52]=497;

	imageOffsets[53]=22646;
	imageSizes[53]=357;

	imageOffsets[54]=23003;
	imageSizes[54]=452;

	imageOffsets[55]=23455;
	imageSizes[55]=347;

	imageOffsets[56]=23802;
	imageSizes[56]=105;

	imageOffsets[57]=23907;
	imageSizes[57]=906;

	imageOffsets[58]=24813;
	imageSizes[58]=243;

	imageOffsets[59]=25056;
	imageSizes[59]=233;

	imageOffsets[60]=25289;
	imageSizes[60]=197;

	imageOffsets[61]=25486;
	imageSizes[61]=232;

	imageOffsets[62]=25718;
	imageSizes[62]=247;

	imageOffsets[63]=25965;
	imageSizes[63]=240;

	imageOffsets[64]=26205;
	imageSizes[64]=260;

	imageOffsets[65]=26465;
	imageSizes[65]=241;

	imageOffsets[66]=26706;
	imageSizes[66]=235;

	imageOffsets[67]=26941;
	imageSizes[67]=232;

	imageOffsets[68]=27173;
	imageSizes[68]=234;

	imageOffsets[69]=27407;
	imageSizes[69]=241;

	imageOffsets[70]=27648;
	imageSizes[70]=243;

	imageOffsets[71]=27891;
	imageSizes[71]=251;

	imageOffsets[72]=28142;
	imageSizes[72]=238;

	imageOffsets[73]=28380;
	imageSizes[73]=245;

	imageOffsets[74]=28625;
	imageSizes[74]=233;

	imageOffsets[75]=28858;
	imageSizes[75]=247;

	imageOffsets[76]=29105;
	imageSizes[76]=246;

	imageOffsets[77]=29351;
	imageSizes[77]=272;

	imageOffsets[78]=29623;
	imageSizes[78]=270;

	imageOffsets[79]=29893;
	imageSizes[79]=272;

	imageOffsets[80]=30165;
	imageSizes[80]=1391;

	imageOffsets[81]=31556;
	imageSizes[81]=413;

	imageOffsets[82]=31969;
	imageSizes[82]=444;

	imageOffsets[83]=32413;
	imageSizes[83]=170;

	imageOffsets[84]=32583;
	imageSizes[84]=217;

	imageOffsets[85]=32800;
	imageSizes[85]=204;

	imageOffsets[86]=33004;
	imageSizes[86]=172;

	imageOffsets[87]=33176;
	imageSizes[87]=234;

	imageOffsets[88]=33410;
	imageSizes[88]=218;

	imageOffsets[89]=33628;
	imageSizes[89]=227;

	imageOffsets[90]=33855;
	imageSizes[90]=235;

	imageOffsets[91]=34090;
	imageSizes[91]=234;

	imageOffsets[92]=34324;
	imageSizes[92]=228;

	imageOffsets[93]=34552;
	imageSizes[93]=214;

	imageOffsets[94]=34766;
	imageSizes[94]=213;

	imageOffsets[95]=34979;
	imageSizes[95]=225;

	imageOffsets[96]=35204;
	imageSizes[96]=208;

	imageOffsets[97]=35412;
	imageSizes[97]=228;

	imageOffsets[98]=35640;
	imageSizes[98]=270;

	imageOffsets[99]=35910;
	imageSizes[99]=272;

	imageOffsets[100]=36182;
	imageSizes[100]=188;

	imageOffsets[101]=36370;
	imageSizes[101]=253;

	imageOffsets[102]=36623;
	imageSizes[102]=253;

	imageOffsets[103]=36876;
	imageSizes[103]=199;

	imageOffsets[104]=37075;
	imageSizes[104]=364;

	imageOffsets[105]=37439;
	imageSizes[105]=257;

	imageOffsets[106]=37696;
	imageSizes[106]=642;

	imageOffsets[107]=38338;
	imageSizes[107]=576;

	imageOffsets[108]=38914;
	imageSizes[108]=676;

	imageOffsets[109]=39590;
	imageSizes[109]=238;

	imageOffsets[110]=39828;
	imageSizes[110]=238;

	imageOffsets[111]=40066;
	imageSizes[111]=244;

	imageOffsets[112]=40310;
	imageSizes[112]=238;

	imageOffsets[113]=40548;
	imageSizes[113]=232;

	imageOffsets[114]=40780;
	imageSizes[114]=232;

	imageOffsets[115]=41012;
	imageSizes[115]=233;

	imageOffsets[116]=41245;
	imageSizes[116]=239;

	imageOffsets[117]=41484;
	imageSizes[117]=240;

	imageOffsets[118]=41724;
	imageSizes[118]=98;

	imageOffsets[119]=41822;
	imageSizes[119]=235;

	imageOffsets[120]=42057;
	imageSizes[120]=194;

	imageOffsets[121]=42251;
	imageSizes[121]=268;

	imageOffsets[122]=42519;
	imageSizes[122]=252;

	imageOffsets[123]=42771;
	imageSizes[123]=1160;

	imageOffsets[124]=43931;
	imageSizes[124]=209;

	imageOffsets[125]=44140;
	imageSizes[125]=574;

	imageOffsets[126]=44714;
	imageSizes[126]=659;

	imageOffsets[127]=45373;
	imageSizes[127]=252;

	imageOffsets[128]=45625;
	imageSizes[128]=218;

	imageOffsets[129]=45843;
	imageSizes[129]=2123;

	imageOffsets[130]=47966;
	imageSizes[130]=555;

	imageOffsets[131]=48521;
	imageSizes[131]=275;

	imageOffsets[132]=48796;
	imageSizes[132]=280;

	imageOffsets[133]=49076;
	imageSizes[133]=392;

	imageOffsets[134]=49468;
	imageSizes[134]=324;

	imageOffsets[135]=49792;
	imageSizes[135]=427;

	imageOffsets[136]=50219;
	imageSizes[136]=530;

	imageOffsets[137]=50749;
	imageSizes[137]=376;

	imageOffsets[138]=51125;
	imageSizes[138]=256;

	imageOffsets[139]=51381;
	imageSizes[139]=249;

	imageOffsets[140]=51630;
	imageSizes[140]=306;

	imageOffsets[141]=51936;
	imageSizes[141]=253;

	imageOffsets[142]=52189;
	imageSizes[142]=252;

	imageOffsets[143]=52441;
	imageSizes[143]=270;

	imageOffsets[144]=52711;
	imageSizes[144]=309;

	imageOffsets[145]=53020;
	imageSizes[145]=168;

	imageOffsets[146]=53188;
	imageSizes[146]=263;

	imageOffsets[147]=53451;
	imageSizes[147]=252;

	imageOffsets[148]=53703;
	imageSizes[148]=249;

	imageOffsets[149]=53952;
	imageSizes[149]=233;

	imageOffsets[150]=54185;
	imageSizes[150]=255;

	imageOffsets[151]=54440;
	imageSizes[151]=240;

	imageOffsets[152]=54680;
	imageSizes[152]=260;

	imageOffsets[153]=54940;
	imageSizes[153]=249;

	imageOffsets[154]=55189;
	imageSizes[154]=255;

	imageOffsets[155]=55444;
	imageSizes[155]=232;

	imageOffsets[156]=55676;
	imageSizes[156]=257;

	imageOffsets[157]=55933;
	imageSizes[157]=243;

	imageOffsets[158]=56176;
	imageSizes[158]=254;

	imageOffsets[159]=56430;
	imageSizes[159]=249;

	imageOffsets[160]=56679;
	imageSizes[160]=144;

	imageOffsets[161]=56823;
	imageSizes[161]=150;

	imageOffsets[162]=56973;
	imageSizes[162]=225;

	imageOffsets[163]=57198;
	imageSizes[163]=198;

	imageOffsets[164]=57396;
	imageSizes[164]=348;

	imageOffsets[165]=57744;
	imageSizes[165]=576;

	imageOffsets[166]=58320;
	imageSizes[166]=196;

	imageOffsets[167]=58516;
	imageSizes[167]=257;

	imageOffsets[168]=58773;
	imageSizes[168]=523;

	imageOffsets[169]=59296;
	imageSizes[169]=97;

	imageOffsets[170]=59393;
	imageSizes[170]=97;
	}
	/**
	 * Dirty rectangles queued for the next tick, one per column: row 0 holds left, row 1 right,
	 * row 2 top and row 3 bottom. refreshCount counts the columns in use, at most 100.
	 */
	private int[][] refreshRects;
	private GameEnter game;
	public int refreshCount;
	public int sceneId;
	
	/**
	 * Created on the first showNotify; hideNotify leaves it running.
	 */
	private Timer refreshTimer;
	private DataInputStream dataStream;

	private byte[] pngData;
	/**
	 * Id of the last image read while the stream was kept open, or -1 when the stream sits at its
	 * start; loadImage uses it to work out how far to skip.
	 */
	private int currentImageIndex;

	/**
	 * While set, the timer thread returns from update at once. paint, the key handlers, update and
	 * gotoScene set it on entry and clear it on exit.
	 */
	private boolean busy;
	
	public SceneCanvas(GameEnter game){
		this.game=game;
		this.refreshRects=new int[4][100];

		busy=false;
	}

	
	/**
	 * Ignores rectangles whose right or bottom lies below their left or top. A full-screen
	 * rectangle 0,0,176,208 first drops every queued one, because it covers them all.
	 */
	public final void setRefreshRect2(int left, int top, int right, int bottom){
		if (right<left || bottom<top){
			System.out.println("error param at setRefreshRect()");
			return;
		}else if (left==0 && top==0 && right==176 && bottom==208){
			refreshCount=0;
		}
		addRefreshRect(left,top,right,bottom);
	}
	
	/**
	 * Throws once 100 rectangles are queued within a single tick.
	 */
	private final void addRefreshRect(int left,int top, int right, int bottom){
		if (refreshCount==100){
			throw new ArrayIndexOutOfBoundsException("reach max refresh rect count,change ths max value");
		}
		this.refreshRects[0][refreshCount]=left;
		this.refreshRects[1][refreshCount]=right;
		this.refreshRects[2][refreshCount]=top;
		this.refreshRects[3][refreshCount]=bottom;
		refreshCount++;
	}
	
	
	/**
	 * A call with the current scene id only runs the gc. On a change, queued rectangles are
	 * discarded and serviceRepaints paints the whole new scene before this method returns.
	 */
	public final void gotoScene(int scene){
		busy=true;
		System.out.println("gotoScenario method gc now");
		System.gc();
		
		if (scene!=this.sceneId){
			this.sceneId=scene;
			refreshCount=0;
			this.repaint(0,0,176,208);
			this.serviceRepaints();
		}
		busy=false;
	}

	/**
	 * Allocates the shared image buffer once. Its first 16 bytes are a fixed prefix reused by
	 * every loadImage, which fills the buffer from offset 16 onward.
	 */
	private void initPngBuffer(){
		pngData=new byte[15000];
		pngData[0] = (byte) 0x89;
		pngData[1] = (byte) 0x50;
		pngData[2] = (byte) 0x4e;
		pngData[3] = (byte) 0x47;
		pngData[4] = (byte) 0x0d;
		pngData[5] = (byte) 0x0a;
		pngData[6] = (byte) 0x1a;
		pngData[7] = (byte) 0x0a;
		pngData[8] = (byte) 0x00;
		pngData[9] = (byte) 0x00;
		pngData[10] = (byte) 0x00;
		pngData[11] = (byte) 0x0d;
		pngData[12] = (byte) 0x49;
		pngData[13] = (byte) 0x48;
		pngData[14] = (byte) 0x44;
		pngData[15] = (byte) 0x52;
		currentImageIndex=-1;
	}
	
	/**
	 * Reopens the packed resource at its start and marks no image as read, so the next loadImage
	 * skips from offset 0.
	 */
	public final void reloadDataStream(){
		try{
			if (dataStream!=null){
				dataStream.close();
				dataStream=null;
			}
			this.currentImageIndex=-1;
			this.dataStream = new DataInputStream(this.getClass().getResourceAsStream("/boq.boq"));
		}catch(IOException ex){
			ex.printStackTrace();
		}
	}
	
	public final void closeDataStream(){
		try{
			if(dataStream!=null){
				dataStream.close();
				dataStream=null;
			}
		}catch(IOException ex){
		}
	}
	/**
	 * Returns null if anything fails, after printing the stack trace. With keepDataStream false it
	 * reopens the resource, reads one image and closes the stream again. With true it reads from a
	 * stream that reloadDataStream must already have opened, and leaves it just after the image.
	 * Ids must then rise from call to call, because the stream only moves forward.
	 */
	public final Image loadImage(int id,boolean keepDataStream){

		Image obj = null;
		try {
			if (!keepDataStream){
				reloadDataStream();
			}
			int skipSize;
			if (pngData==null){
				initPngBuffer();
			}
			
			// Example: with the stream kept open after image 1, which ends at 334+416=750, asking
			// for id 3 skips 923-750=173 bytes, which are image 2.
			if (this.currentImageIndex<0)
				skipSize =imageOffsets[id];
			else
				skipSize =imageOffsets[id]-imageOffsets[this.currentImageIndex]-imageSizes[this.currentImageIndex];
					
			
			int bytesRead=0;
			// skipBytes may skip fewer bytes than asked, so the loop repeats until the whole gap
			// is passed.
			while(bytesRead!=skipSize){
				bytesRead+= dataStream.skipBytes(skipSize-bytesRead);
			}
			int size1=imageSizes[id];
			// Places the image bytes right after the 16-byte prefix.
			dataStream.readFully(pngData, 16, size1);
			// IEND chunk closing the reassembled PNG
			pngData[size1+16]=(byte) 0x00;	
			pngData[size1+17]=(byte) 0x00;
			pngData[size1+18]=(byte) 0x00;
			pngData[size1+19]=(byte) 0x00;
			pngData[size1+20]=(byte) 0x49;
			pngData[size1+21]=(byte) 0x45;
			pngData[size1+22]=(byte) 0x4e;
			pngData[size1+23]=(byte) 0x44;
			pngData[size1+24]=(byte) 0xae;
			pngData[size1+25]=(byte) 0x42;
			pngData[size1+26]=(byte) 0x60;
			pngData[size1+27]=(byte) 0x82;
			
			// The length is the 16-byte prefix, the image bytes and the 12-byte trailer written
			// above; id 0 gives 16+334+12=362.
			obj = Image.createImage(pngData,0,16+size1+12);
			if (!keepDataStream){
				dataStream.close();
				dataStream=null;
			}else
				this.currentImageIndex=id;
			
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		return obj;
	}
	

	
	public final void hideNotify() {
	}
	
	public final void showNotify() {
		// Later showNotify calls find the timer already set, so only one refresh task exists.
		if (this.refreshTimer==null){
			refreshTimer=new Timer();
			// First tick after 100 ms, then one every 60 ms, run on the Timer's own thread rather
			// than the event thread.
			refreshTimer.schedule(new TimerTask(){
			public final void run() {
				update();
			}}

				,100,60);
		}
	}
	
private void update() {

	if (this.busy)	//防止资源冲突（刷新线程）
		return;
	
	busy=true;
	// The same sceneId selects differently named handlers here, in keyPressed and in paint. For
	// example, 8 means updateIntro, onIntroKey and drawIntro.
	switch(this.sceneId) {
		// Scenes 10, 12 and 13 have no case here, so their ticks only repaint. Scene 9 runs
		// startMenu here while paint draws it with drawLoading.
		case 1:
			this.updateTitle();
			break;
		// Scene 7 ends the MIDlet from the timer thread.
		case 7:
			this.game.quit();
			break;
		case 8:
			this.updateIntro();
			break;
		case 2:
			this.updateGuide();
			break;
		case 5:
			this.updatePauseMenu();
			break;
		case 3:
			this.updateGame();
			break;
		case 9:
			this.startMenu();
			break;
		case 11:
			this.updateFade();
			break;
		case 14:
			this.updateEnding();
			break;
	}
	

	// repaint takes x, y, width and height, so each stored rectangle is converted: left 10, top
	// 20, right 50, bottom 60 becomes repaint(10,20,40,40).
	for(int i=0;i<refreshCount;i++){
		this.repaint(this.refreshRects[0][i],this.refreshRects[2][i],this.refreshRects[1][i]-this.refreshRects[0][i],this.refreshRects[3][i]-this.refreshRects[2][i]);
	}
	// The strip from y 208 to 220, below the scene area, is repainted on every tick; paint fills
	// it black.
	this.repaint(0,208,176,12);
	
	this.serviceRepaints();
	// The queue is emptied only after serviceRepaints has painted it, so each rectangle queued
	// since the last tick is drawn once and then dropped.
	refreshCount=0;
	busy=false;
}
		

/**
 * Scene 13 calls continueSavedGame on any key, without passing the key code; scenes with no case
 * here ignore keys.
 */
public final void keyPressed(int keyCode) {
	busy=true;
	//  accion tecla pulsada
	switch(this.sceneId){
		case 1:
			this.onTitleKey(keyCode);
			break;
		case 2:
			this.onGuideKey(keyCode);
			break;
		case 3:
			this.onGameKey(keyCode);
			break;
		case 5:
			this.onPauseMenuKey(keyCode);
			break;
		case 13:
			this.continueSavedGame();
			break;
		case 14:
			this.onEndingKey(keyCode);
			break;
		case 12:
			this.onStoryKey(keyCode);
			break;
		case 10:
			this.onAboutKey(keyCode);
			break;
		case 8:
			this.onIntroKey();
			break;
		case 11:
			this.onFadeKey(keyCode);
			break;
	}
	busy=false;
}

/**
 * Only scenes 2, 3 and 10 react to key release.
 */
public final void keyReleased(int keyCode) {
	busy=true;
	switch(this.sceneId) {
	case 2:
		this.onGuideKeyReleased();
		break;
	case 3:
		this.onGameKeyReleased();
		break;
	case 10:
		this.onAboutKeyReleased();
		break;
	}
	busy=false;
}

/**
 * A scene id with no case, such as 7, draws only the black strip at the bottom.
 */
public final void paint(final Graphics graphics) {
	busy=true;
	
	switch(this.sceneId) {
		case 9:
			this.drawLoading(graphics);
			break;
		case 1:
			this.drawTitle(graphics);
			break;
		case 8:
			this.drawIntro(graphics);
			break;		
		case 2:
			this.drawGuide(graphics);
			break;
		case 3:
			this.drawGame(graphics);
			break;
		case 13:
			this.drawContinue(graphics);
			break;
		case 5:
			this.drawPauseMenu(graphics);
			break;
		
		case 14:
			this.drawEnding(graphics);
			break;
		case 11:
			this.drawFade(graphics);
			break;
		case 12:
			this.drawStory(graphics);
			break;
		case 10:
			this.drawAbout(graphics);
			break;
	}
	
	graphics.setColor(0,0,0);
	graphics.fillRect(0,208,176, 12);
	
	busy=false;
	}



/**
 * Drawing hooks, called only from paint, one per scene id as mapped there.
 */
public abstract void drawTitle(Graphics graphics);
public abstract void drawGuide(Graphics graphics);
public abstract void drawGame(Graphics graphics);
public abstract void drawPauseMenu(Graphics graphics);
public abstract void drawAbout(Graphics graphics);
public abstract void drawFade(Graphics graphics);
public abstract void drawIntro(Graphics graphics);
public abstract void drawLoading(Graphics graphics);
public abstract void drawStory(Graphics graphics);
public abstract void drawContinue(Graphics graphics);
public abstract void drawEnding(Graphics graphics);


/**
 * Per-tick hooks, called from update on the timer thread.
 */
public abstract void updateTitle();
public abstract void updateGuide();
public abstract void updateGame();
public abstract void updatePauseMenu();
public abstract void updateIntro();
public abstract void startMenu();
public abstract void updateFade();
public abstract void updateEnding();


/**
 * Key hooks, called from keyPressed and keyReleased while busy is set.
 */
public abstract void onTitleKey(final int keyCode);
public abstract void onPauseMenuKey(final int keyCode);
public abstract void onFadeKey(final int keyCode);
public abstract void onGameKey(final int keyCode);
public abstract void onAboutKey(final int keyCode);
public abstract void onGuideKey(final int keyCode);
public abstract void onIntroKey();
public abstract void onStoryKey(final int keyCode);
public abstract void continueSavedGame();
public abstract void onEndingKey(final int keyCode);
public abstract void onGameKeyReleased();
public abstract void onGuideKeyReleased();
public abstract void onAboutKeyReleased();




}
