/*
 * Has two roles. As an ActionHandler bound to one GameScreen2, handleEvent turns event codes 4 and
 * 10 into map entry, shop requests and player movement. The static createPage maps a short screen
 * id to a Page and returns null for unknown ids.
 */
package unnamed;

import Core.Page;

public class CommandHandler implements ActionHandler{

    private GameScreen2 screen;
    
    CommandHandler(GameScreen2 screen) {
        this.screen = screen;
    }
    
    public final void handleEvent(int n) {
        switch (n) {
            case 4 : {
                GameScreen2.enterMap(1, 2);
                GameScreen2.setMapFlag();
                GameScreen2.navigateTo(this.screen, (short)22);
                break;
            }
            case 10 : {
                this.screen.messageBox.show(StringTable.getString(1), true);
                // The getInstance result is discarded; the request goes through the static
                // sendRequest430.
                ProtocolSender.getInstance();
                ProtocolSender.sendRequest430(GameScreen2.shopId);
                GameScreen2.player.moveUp();
                GameScreen2.player.moveUp();
                break;
            }
        }
    }

    public CommandHandler() {
    }
    
    public static Page createPage(short sid) {
        switch (sid) {
            case 0:
                return new SplashScreen();
            case 21:
                return new MapSelectScreen();
            case 22:
                return new CurtainEffect();
            case 23:
                return new GameScreen();
            case 25:
                // Id 25 goes through RaceScreen.getInstance, while every other listed id calls a
                // constructor.
                return RaceScreen.getInstance();
            case 18:
                return new CustomizeScreen();
            case 24:
                return new WheelScreen();
            case 20:
                return new LoginScreen();
            // Ids 4, 5 and 6 all build a GameScreen2 and pass it the id.
            case 4:
            case 5:
            case 6:
                return new GameScreen2(sid);
            // Any other id yields null, so callers must check the result.
            default:
                return null;
        }
    }
}
