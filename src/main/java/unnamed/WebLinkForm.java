/*
 * Offers the player a web page with more games: OK passes a web address to game.platformRequest
 * and then exits, and cancel exits directly.
 */
package unnamed;

import game.GameEnter;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class WebLinkForm extends Form implements CommandListener {
    private GameEnter game;
    private Command okCommand=new Command("确定",Command.OK,0);
    private Command cancelCommand=new Command("取消",Command.BACK,0);
    /**
     * The prompt asks whether to open a web page for more games.
     */
    private StringItem promoText=new StringItem("","更多精彩游戏，请进入手游在线。是否打开网页？");
    
    public WebLinkForm(GameEnter gamemid) {
        super("");
        game=gamemid;
        append(this.promoText);
        addCommand(this.okCommand);
        addCommand(this.cancelCommand);
        setCommandListener(this);
    }
    
    public final void commandAction(Command command, Displayable displayable) {
            if(command==this.okCommand){
                try{
                    // The app exits after this call whether the request returned normally or
                    // threw.
                    game.platformRequest("http://portal.example?fr=game");
                }catch(Exception e){
                    game.exitApp();
                }
                game.exitApp();
            }else if(command==this.cancelCommand){
                game.exitApp();
            }
    }
}
