/*
 * Starts the game. Its constructor reads /conf.properties for the grade and two URLs, stores
 * itself and the Display in static fields, and shows a new GameScreen. Lifecycle calls go to that
 * canvas, and openUrl hands one of the configured URLs to platformRequest.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet {
    public static MainMidlet instance;
    public static Display platform;
    public static boolean showMoreGames = false;
    public static boolean isPaused = false;

    public GameScreen canvas = null;
    private String moreUrl;
    private String exitUrl;
    public boolean useConfig = true;

    public MainMidlet() {
        // useConfig's initializer has already run here, so the file is always read. A grade that
        // does not parse throws NumberFormatException outside the try, before the canvas exists.
        if(useConfig) {
            String conf = GameUtil.readFileString("/conf.properties");
            Config.grade = Integer.parseInt(GameUtil.getValue(conf, "grade"));
            moreUrl = GameUtil.getValue(conf, "moreurl");
            exitUrl = GameUtil.getValue(conf, "exiturl");
        }
        try {
            instance = this;
            platform = Display.getDisplay(this);

            canvas = new GameScreen(this);
            platform.setCurrent(canvas);
        } catch(RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroyApp(boolean unconditional) {
        canvas.shutdown();
        notifyDestroyed();
    }

    // The title menu's exit: the canvas asks first (state 200).
    public void exitGame() {
        GameScreen.screenState = GameScreen.STATE_EXIT_CONFIRM;
    }

    // ブラウザを起動
    public void openUrl(int mode){
        // mode 1 opens moreUrl; any other mode opens exitUrl.
        try{
            if(mode == 1) {
                platformRequest(moreUrl);
            } else {
                platformRequest(exitUrl);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pauseApp() {
        if(canvas != null) {
            canvas.hideNotify();
        }
    }

    /**
     * Left empty, because all setup happens in the constructor.
     */
    @Override
    public void startApp() {
    }

}
