/*
 * Shows a purchase prompt once the trial plays run out and, on confirmation, sends a text message
 * built from the static number and content fields. Those statics must be set before construction,
 * because the prompt text reads trialLimit at that point. A successful send writes the int 1 into
 * the "try_times" record store and sets smsSent, so a later OK goes to screen 0 instead of sending
 * again; cancel exits the app.
 */
package unnamed;

import game.GameEnter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class TrialForm extends Form implements CommandListener {
    private GameEnter game;
    private Command okCommand=new Command("确定",Command.OK,0);
    private Command cancelCommand=new Command("取消",Command.BACK,0);
    public boolean smsSent=false;
    /**
     * Destination number and message body that sendSms reads on every send; this class never
     * assigns them.
     */
    public static String smsNumber;
    public static String smsContent;
    public static int trialLimit;
    /**
     * Built once per instance from trialLimit's value at that moment, so changing trialLimit
     * afterwards does not change the text.
     */
    private StringItem message=new StringItem("","游戏体验次数已到，感谢您试玩本游戏，"+
            "如果继续体验本游戏需要您发送短信进行购买，费用1.5元，购买后您将获得新的"+
            trialLimit+
            "次游戏体验机会。是否发送？");
    
    public TrialForm(GameEnter gamemid) {
        super("");
        game=gamemid;
        
        append(this.message);
        addCommand(this.okCommand);
        addCommand(this.cancelCommand);
        setCommandListener(this);
    }
    
    public final void commandAction(Command command, Displayable displayable) {
            if(command==this.okCommand){
                if(smsSent){
                    game.showScreen(0);
                }else{
                    this.message.setText("正在发送短信！");
                    boolean sent=sendSms();
                    if(sent){
                        this.message.setText("发送成功！是否开始游戏？");
                        try{
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            DataOutputStream dos = new DataOutputStream(baos);
                            dos.writeInt(1);
                            dos.close();
                            byte[] b=baos.toByteArray();
                            // The store is created if it does not exist; when it already holds
                            // records, record 1 is overwritten so the store keeps a single value
                            // instead of growing.
                            RecordStore recordStore=RecordStore.openRecordStore("try_times", true);
                            if(recordStore.getNumRecords()>0){
                                recordStore.setRecord(1,b,0,b.length);
                            }else{
                                recordStore.addRecord(b,0,b.length);
                            }
                        }catch(Exception ex){

                        }
                        // This is set even if the record write threw, since the message itself was
                        // already sent.
                        smsSent=true;
                    }else{
                        // smsSent stays false here, so pressing OK again retries the send.
                        this.message.setText("发送失败，是否继续？");
                    }

                }
            }else if(command==this.cancelCommand){
                game.exitApp();
            }
    }
    
    /**
     * Returns true only when open, newMessage and send all finish without throwing; an exception
     * from close is ignored and still counts as sent.
     */
    private static boolean sendSms() {
        String addr = "sms://"+smsNumber;
        TextMessage txtMessage;
        MessageConnection smsConnection = null;
        String msg=smsContent;
        try {
            // Open connection
            smsConnection = (MessageConnection) Connector.open(addr);
            // Create new message
            txtMessage = (TextMessage) smsConnection.newMessage(MessageConnection.TEXT_MESSAGE);
            txtMessage.setAddress(addr);
            txtMessage.setPayloadText(msg);
            smsConnection.send(txtMessage);
            try {
                smsConnection.close();
            } catch (Exception e) { } //不抛出exception
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
