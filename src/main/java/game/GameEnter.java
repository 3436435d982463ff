/*
 * Starts the game MIDlet. The constructor reads the "num", "con" and "t" application properties
 * into TrialForm statics, then builds the canvas and forms. startApp opens on the intro scene if
 * consumeTry still allows a launch, and on the TrialForm otherwise. consumeTry keeps a launch
 * count as one int in record 1 of the "try_times" record store and compares it with maxTries.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.LandmineCanvas;
import unnamed.SceneCanvas;
import unnamed.TrialForm;
import unnamed.WebLinkForm;

public class GameEnter extends MIDlet {
	/**
	 * Field initializers run before the constructor body, so the canvas is built before maxTries
	 * or the TrialForm statics are set.
	 */
	public SceneCanvas gameCanvas= new LandmineCanvas(this);
	public Display display= Display.getDisplay(this);
	public String numProp=this.getAppProperty("num");
	public String conProp=this.getAppProperty("con");
	public TrialForm settingsScreen;
	public int maxTries;
	
	public GameEnter()
	{
		String str_tries=this.getAppProperty("t");
		// These statics are assigned before TrialForm and WebLinkForm are constructed below.
		TrialForm.smsNumber=this.numProp;
		TrialForm.smsContent=this.conProp;
		
	
		int tries;
		try{
			// A missing "t" property also makes parseInt throw, so both null and non-numeric text
			// fall back to 3 tries.
			tries= Integer.parseInt(str_tries);
		}catch(Exception ex){
			tries=3;
		}
			
		this.maxTries=tries;
		TrialForm.trialLimit=tries;
		
		settingsScreen = new TrialForm(this);
		new WebLinkForm(this);
	}
	
	/**
	 * Any value other than 0 shows the TrialForm.
	 */
	public final void showScreen(int scr){
		if (scr==0){
			display.setCurrent(gameCanvas);
		}else{
			display.setCurrent(settingsScreen);
		}
	}
	
	
	/////////////////////////////////////
	///////// METODOS OBLIGATORIOS
	/////////////////////////////////////
	
	public final void startApp() {
		// Set before the canvas is shown, so its first paint and tick run the intro handlers for
		// scene 8.
		gameCanvas.sceneId=8;
		
		
	
		if (consumeTry())
			display.setCurrent(gameCanvas);
		else
			display.setCurrent(settingsScreen);
	}

	public final void pauseApp() {
	}
	
	public final void destroyApp(boolean unconditional) {
		//  LIBERA MEMORIA *************
		notifyDestroyed();
		System.gc();
	}

	///////////////////////////////
	///////// SALIDA DEL PROGRAMA
	///////////////////////////////

	public final void quit() {
		exitApp();
	}

	public final void exitApp() {
		destroyApp(true);
		notifyDestroyed();
	}

	/**
	 * Returns true and stores count+1 while the stored count is below maxTries. Returns false once
	 * the count reaches maxTries, or on any record store error. A fresh store starts at
	 * maxTries-2, so with maxTries 3 the counts run 1→2 (true), then 2→3 (true), then stay at 3
	 * (false): two launches.
	 */
	public final boolean consumeTry() {
		int times;
		boolean retVal=false;
		try{
		RecordStore recordStore= RecordStore.openRecordStore("try_times", true);
		if (recordStore.getNumRecords()>0){
			byte rec[] = recordStore.getRecord(1);	
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(rec);			
			DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
			times= dataInputStream.readInt();
		}else
			times= this.maxTries-2;
		
		if ( times >= maxTries){
			retVal=false;
		}else{
			times++;
			ByteArrayOutputStream bos=new ByteArrayOutputStream();
			DataOutputStream dataOutputStream =new DataOutputStream(bos);
			dataOutputStream.writeInt(times);
			dataOutputStream.close();

			byte[] bytes = bos.toByteArray();
			
			recordStore= RecordStore.openRecordStore("try_times", true);
			if (recordStore.getNumRecords()>0){
				recordStore.setRecord(1,bytes,0,bytes.length);
			}else{
				recordStore.addRecord( bytes, 0, bytes.length );
			}
			retVal= true;
		}	
		}catch(Exception ex){
		}
		return retVal;
	
	}
}
