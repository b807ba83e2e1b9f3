package game;

import com.a.a.bj.p;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Screen that draws the save-slot lists and the status panel, runs the cutscene script, and stores
 * or restores a small block of flags. Most layout state is kept in fields and reused between the
 * paint methods.
 */
public class GameScreen extends com.a.a.bj.c implements Runnable {
    public static int textOffset = 0;
    public static int screenWidth = 10;
    public static int screenHeight = 10;
    public static int offsetY = 0;
    public static String[] texts = null;
    public static int animFrame = 0;

    private static String recordSuffix = "112323";


    private byte[][] saveBuffers;
    boolean initDone;
    private boolean[] saveUsed;
    private int[] saveScore;
    private int[] saveMinutes;
    private int[] saveStage;

    private String[] menuItems;

    /**
     * Writes five identical 16-byte blocks (four DataOutputStream ints of 4 bytes each, all zero),
     * and only when fRecord.ng() returns 0. initDone becomes true only on that path; an exception
     * is printed and swallowed, leaving initDone as it was.
     */
    public void initSaveData() {
        try{
            int i;
            // Gives "magic112323"; clearSaveData must build the same name to reach the same
            // record.
            String recordId = "magic" + recordSuffix;
            com.a.a.bq.f fRecord = com.a.a.bq.f.f(recordId, true);

            if (fRecord.ng() == 0) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeInt(0);
                dos.writeInt(0);
                dos.writeInt(0);
                dos.writeInt(0);
                byte data[] = baos.toByteArray();

                for (i = 0; i < 5; i++) {
                    fRecord.e(data, 0, data.length);
                }
                dos.close();
                fRecord.nf();
                for (int j = 0; j < 5; j++) {
                    // All five entries refer to the same array object, so changing one entry in
                    // place changes every slot.
                    saveBuffers[j] = data;
                }
                GameUtil.log("~~~~~~~~~initedSaveData");
                initDone = true;
            }

        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }
    /**
     * Uses the same ng()==0 condition and the same five zeroed 16-byte blocks as initSaveData, but
     * never touches saveBuffers or initDone, and calls nf() whether or not anything was written.
     */
    public void clearSaveData() {
        try{
            int i;
            String recordId = "magic" + recordSuffix;
            com.a.a.bq.f fRecord = com.a.a.bq.f.f(recordId, true);

            if (fRecord.ng() == 0) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeInt(0);
                dos.writeInt(0);
                dos.writeInt(0);
                dos.writeInt(0);
                byte data[] = baos.toByteArray();

                for (i = 0; i < 5; i++) {
                    fRecord.e(data, 0, data.length);
                }
                dos.close();
            }
            fRecord.nf();

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    String[] texts2;

    int panelWidth;
    int anchorBottom;
    public static int pendingAction;
    public static int actionFlags;

    public static boolean paused = false;

    public Player2[] players;
    public int idleCounter;
    public boolean enabledA;
    public boolean[] enabledFlags;
    public static boolean canStart = false;
    public static boolean[] keyHeld=new boolean[]{false,false,false,false,false};
    int columns;
    int slotsPerPage;
    int boxX;
    int boxY;
    int menuIndex;
    public int layoutMode;
    boolean confirmPending;

    @Override
    public void keyRepeated(int keyCode) {
    }
    @Override
    public void keyPressed(int keyCode)
    {
        pendingAction=getGameAction(keyCode);
        // 0 marks a press; keyReleased passes 1<<25 (0x2000000) instead, so handleKeyPress can
        // tell the two apart from the same action code.
        actionFlags=0;
        handleKeyPress(pendingAction,actionFlags);
    }
    @Override
    public void keyReleased(int keyCode)
    {
        pendingAction=getGameAction(keyCode);
        // release flag
        actionFlags=1<<25;
        handleKeyPress(pendingAction,actionFlags);
    }

    public static p[] iconImages=null;
    public p[] buttonImages;
    public p[] footerImages;
    public p[] buttonImages2;


    final int boxHeight;



    public static final com.a.a.bj.l font = com.a.a.bj.l.e(0, 0, 8);


    /**
     * Draws nothing until footerImages[0] is loaded. Slots are numbered 1 to 5 here and layoutMode
     * holds the selected one, so the per-slot arrays are read at k-1.
     */
    public void paintSaveSlots(com.a.a.bj.o g){

        if(footerImages==null || footerImages[0]==null)
            return;
        boxY=0;
        boxX=0;
        g.a(font);
        boxX=15;
        boxY=offsetY+60;
        drawFrame(g, boxX, boxY, screenWidth-30, screenHeight-70, footerImages);
        g.setColor(0xb0b1cf);
        g.a( texts2[ GameScreen.textOffset+0], boxX+10, boxY+6, 0);
        g.a( layoutMode+"/5", screenWidth-30-font.cE(layoutMode+"/10"), boxY+6, 0);

        boxY=offsetY+90;
        int x=0;
        // The literal 1s make this a fixed sample width, so x centres every empty-slot label the
        // same way whatever the real values are.
        String str=texts[30]+1+" "+texts[31]+1;
        x=(screenWidth- font.cE(str))>>1;
        // Rows are 40 high and 45 apart, leaving a 5-pixel gap. The selected row is shifted 5
        // pixels left and framed with buttonImages.
        for(int k=1;k<6;k++){
            if(layoutMode==k){
                boxX=30;
                g.setColor(0xffffff);
            }else{
                boxX=35;
                g.setColor(0x666666);
            }
            if(layoutMode==k){
                drawFrame(g, boxX,boxY+(k-1)*45, screenWidth-60, 40, buttonImages);
            }else{
                drawFrame(g, boxX,boxY+(k-1)*45, screenWidth-60, 40, footerImages);
            }
            if(saveUsed[k-1]){
                String level=texts[30]+saveScore[k-1];
                // Split by 60 with no zero padding, so 125 becomes "2:5".
                String sec=""+saveMinutes[k-1]/60+":"+saveMinutes[k-1]%60;
                // saveStage picks an icon from index 12 upward, so every stored stage must stay
                // within buttonImages.
                g.a(buttonImages[12+saveStage[k-1]],boxX+5,boxY+(k-1)*45+8, 0);
                g.a( level,boxX  +buttonImages[12+saveStage[k-1]].getWidth()+15, boxY+(k-1)*45 +10, 0);
                // The time is only drawn on screens at least 240 high.
                if(screenHeight>=240){
                    g.a(  sec, screenWidth-40, boxY+(k-1)*45 +10, 24);
                }
            }else{
                g.a( texts[33], boxX+x, boxY+(k-1)*45 +10, 0);
            }
        }
        g.setColor(0xffffff);

        boxX=15;
        boxY=offsetY+60;
        // animFrame%4 moves the arrows by 0 to 3 pixels; the lower arrow subtracts it, so the two
        // move in opposite directions.
        drawTriangle(g, screenWidth>>1,boxY+25+animFrame%4,0,5);
        drawTriangle(g, screenWidth>>1,screenHeight-animFrame%4+25,1,5);
        g.setColor(0xffffff);
        g.a(  buttonImages[11], screenWidth, screenHeight+offsetY, 40);

        // State 109 overlays a 140-high menu centred on the screen. Items are 40 apart, so text
        // starts at offsets 10, 50, 90 and 130 inside the box.
        if(screenState == 109){
            int startY=(screenHeight/2-70);
            drawFrame(g, 10,startY, screenWidth-20, 140,  footerImages);
            for(int k=0;k<menuItems.length;k++){
                if(k==menuIndex){
                    g.setColor(0xffffff);
                }else{
                    g.setColor(0xaaaaaa);

                }
                g.a(menuItems[k], screenWidth/2-font.cE(menuItems[k])/2, startY+ 10+40*k, 0);
            }
        }
    }

    /**
     * Box is 90 high and rows are 30 apart, so three rows fit. The box starts 5 pixels above the
     * first row because top is offsetY-5.
     */
    public void paintSlotSummary(com.a.a.bj.o g){
        g.a(font);
        int x=0;
        String str=texts[30]+1+" "+texts[31]+1;
        x=(screenWidth- font.cE(str))>>1;
        g.setColor(0x000000);
        int top=offsetY-5;
        g.setColor(0x000000);
        g.g(0,top+screenHeight/3,screenWidth, 90);
        g.setColor(0xffffff);
        g.f(0,top+screenHeight/3,screenWidth-1,90);
        g.f(2,top+screenHeight/3+2,screenWidth-5,90-4);
        for(int k=0;k<saveUsed.length;k++){
            // layoutMode is 1-based while k is 0-based.
            if(k+1==layoutMode){
                g.setColor(0xffffff);
            }else{
                g.setColor(0x666666);
            }
            if(saveUsed[k]){
                String level=texts[30]+saveScore[k];
                String sec=texts[31]+""+saveMinutes[k]/60+":"+saveMinutes[k]%60;
                g.a(  level+" "+sec, x, offsetY+(screenHeight/3+k*30), 0);
            }else{
                g.a( texts[33], x, offsetY+(screenHeight/3+k*30), 0);
            }
        }
    }
    /**
     * Same layout as paintSlotSummary, but empty slots show texts[28] instead of texts[33], and a
     * confirm panel boxHeight*2 high is added at the bottom.
     */
    public void paintSlotListBox(com.a.a.bj.o g) {
        int x=0;
        g.a(font);
        String str=texts[30]+1+" "+texts[31]+1;
        x=(screenWidth- font.cE(str))>>1;
        int top=offsetY-5;
        g.setColor(0x000000);
        g.g(0,screenHeight/3 +top,screenWidth,  90);
        g.setColor(0xffffff);
        g.f(0, screenHeight/3 +top,screenWidth-1, 90);
        g.f(2,screenHeight/3 +top+2,screenWidth-5, 90-4);
        for(int k=0;k<saveUsed.length;k++){
            if(k+1==layoutMode){
                g.setColor(0xffffff);
            }else{
                g.setColor(0x666666);
            }
            if(saveUsed[k]){
                String level=texts[30]+saveScore[k];
                String sec=texts[31]+""+saveMinutes[k]/60 +":"+saveMinutes[k]%60;
                g.a( level+" "+sec, x, screenHeight/3 +(k*30)+offsetY, 0);
            }else{
                g.a( texts[28], x, screenHeight/3 +(k*30)+offsetY, 0);
            }
        }
        if(confirmPending){
            g.setColor(0x000000);
            g.g(0,  screenHeight-boxHeight*2+offsetY,screenWidth,boxHeight*2);
            g.setColor(0xffffff);
            g.f(0,  screenHeight-boxHeight*2+offsetY,screenWidth-1,boxHeight*2-1);
            g.f(2,  screenHeight-boxHeight*2+2+offsetY,screenWidth-5,boxHeight*2-5);
            // The shift binds looser than the minus, so this is (screenWidth - width)>>1. For
            // example, (240 - 100)>>1 = 70 centres the text.
            g.a( texts[34],  screenWidth- font.cE(texts[34])>>1, screenHeight-boxHeight*2+2+offsetY, 0);
            g.a( texts[18], 4, screenHeight+offsetY-2, 36);
            g.a( texts[19], screenWidth-2, screenHeight+offsetY-2, 40);
        }
    }

    public void paintSlotPage(com.a.a.bj.o g) {
        g.a(font);
        int top=offsetY+60;
        drawFrame(g, 15, top, screenWidth-30, screenHeight-70, footerImages);
        g.setColor(0xb0b1cf);
        g.a("选择存档", 10+15, top+6, 0);
        g.a( layoutMode+"/10", screenWidth-30-font.cE(layoutMode+"/10"), top+6, 0);

        top=offsetY+90;
        int x=0;
        int k=0;
        k=slotsPerPage;
        k+=columns;
        // the visible page runs from columns up to columns+slotsPerPage
        int otherUsed=slotsPerPage+columns>saveUsed.length+1?saveUsed.length:k;
        String str=texts[30]+1+" "+texts[31]+1;
        x=(screenWidth- font.cE(str))>>1;
        for(k=columns;k<otherUsed;k++){
            int left;
            if(layoutMode==k){
                left=30;
                g.setColor(0xffffff);
            }else{
                left=35;
                g.setColor(0x666666);
            }
            if(layoutMode==k){
                drawFrame(g, left,top+(k-columns)*45, screenWidth-60, 40, buttonImages);
            }else{
                drawFrame(g, left,top+(k-columns)*45, screenWidth-60, 40, footerImages);
            }
            if(saveUsed[k-1]){
                String level=texts[30]+saveScore[k-1];
                String sec=texts[31]+""+saveMinutes[k-1]/60+":"+saveMinutes[k-1]%60;
                g.a(  buttonImages[12+saveStage[k-1]],left+5,top+(k-columns)*45 +8, 0);
                g.a( level,  left+buttonImages[12+saveStage[k-1]].getWidth()+15, top+(k-columns)*45 +10, 0);
                g.a( sec, screenWidth-65, top+(k-columns)*45 +10, 24);
            }else{
                g.a( texts[33], left+x, top+(k-columns)*45 +10, 0);
            }
        }
        g.setColor(0xffffff);

        top=offsetY+60;
        drawTriangle(g, screenWidth>>1,top+25+animFrame%4,0,5);
        drawTriangle(g, screenWidth>>1,screenHeight-animFrame%4+25,1,5);
        g.setColor(0xffffff);
        g.a(  buttonImages[10], 0, screenHeight+offsetY, 36);
        g.a(  buttonImages[11], screenWidth, screenHeight+offsetY, 40);


        if(confirmPending){
            drawFrame(g, 0,screenHeight-boxHeight*2+offsetY, screenWidth, boxHeight*2, footerImages);
            g.a( texts[34],  screenWidth- font.cE(texts[34])>>1, screenHeight-boxHeight*2+2+offsetY, 0);
            g.a( texts[18], 4, screenHeight+offsetY-2, 36);
            g.a( texts[19], screenWidth-2, screenHeight+offsetY-2, 40);
        }
    }

    public void paintStatus(com.a.a.bj.o g) {
        paintBackdrop(g);
        drawFrameBox(g, 0, offsetY,screenWidth ,screenHeight );
        drawFrameBox(g, 0, offsetY,panelWidth ,anchorBottom  );

        g.setColor(0xffffff);
        g.a( texts[23],  (panelWidth-g.kM().cE(texts[23]))>>1, offsetY+((anchorBottom-g.kM().getHeight())>>1), 0);

        g.a( buttonImages2[0],  panelWidth>>1, offsetY+(screenHeight>>1), 3);

        g.setColor(0xffffff);
        g.a(font);
        String name="";
        // Only id 0 takes its name from texts2; ids 1 to 5 use fixed strings, and any other id
        // leaves the name empty.
        switch(players[0].characterId){
            case 0:
                name= texts2[textOffset+12];
                break;
            case 1:
                name= "弗莱姆";
                break;
            case 2:
                name= "阿奎娜";
                break;
            case 3:
                name= "布里斯";
                break;
            case 4:
                name="斯顿";
                break;
            case 5:
                name= "何里";
                break;
        }
        g.a( name,  panelWidth/2-font.cE(name)/2, offsetY+anchorBottom*2+buttonImages2[0].getHeight()+5, 0);



        int y=0;
        y=offsetY+8+10;
        // Stat rows are the icon height plus 15 apart. Number rows sit halfY*4 above their bar.
        int space=iconImages[5].getHeight()+15;
        int halfY=iconImages[22].getHeight();
        int halfX=iconImages[22].getWidth()/2;
        int x=halfX+8;

        g.a( buttonImages2[1],  panelWidth+8, y, 0);
        GameUtil.drawNumberRightAligned(g, players[0].level, StageScene.frameAndNumImages, panelWidth+x, y+space-halfY*4+2, 6, 18);

        // each gauge is clipped to its current share of the bar width
        g.a(iconImages[5],  panelWidth+8, y+space, 0);
        // Multiplying before dividing keeps the share from truncating to zero. For example, hp 30
        // of maxHp 120 on an 80-pixel bar gives 20. maxHp must not be 0, or the integer division
        // throws.
        g.h(panelWidth+8,  offsetY,  (players[0].hp*iconImages[22].getWidth() /players[0].maxHp), screenHeight);
        g.a(iconImages[22],  panelWidth+8, space*2+y-halfY*2+2, 0);
        // Each gauge pairs a narrowed g.h call before its bar image with this full-screen g.h call
        // after it; keep the two together when adding or moving a gauge.
        g.h(0, offsetY, screenWidth, screenHeight);
        g.a(
                StageScene.frameAndNumImages[28], panelWidth+x,space*2+y-halfY*2+1+2, 36);

        GameUtil.drawNumberRightAligned(g, players[0].hp, StageScene.frameAndNumImages, panelWidth+x, space*2+y-halfY*4+2, 6, 18);
        GameUtil.drawNumberLeftAligned(g, players[0].maxHp, StageScene.frameAndNumImages, panelWidth+x+6, space*2+y-halfY*4+2, 6, 18);


        g.a(
                iconImages[17],  panelWidth+8, space*2+y, 0);
        g.h(panelWidth+8,  offsetY,  (players[0].mp*iconImages[24].getWidth() /players[0].maxMp), screenHeight);
        g.a(
                iconImages[24],  panelWidth+8, space*3+y-halfY*2+2, 0);
        g.h(0, offsetY, screenWidth, screenHeight);
        g.a(
                StageScene.frameAndNumImages[28], panelWidth+x, space*3+y-halfY*2+2+1, 36);
        GameUtil.drawNumberRightAligned(g, players[0].mp, StageScene.frameAndNumImages, panelWidth+x, space*3+y-halfY*4+2, 6, 18);
        GameUtil.drawNumberLeftAligned(g, players[0].maxMp, StageScene.frameAndNumImages, panelWidth+x+6, space*3+y-halfY*4+2, 6, 18);


        g.a( iconImages[16],  panelWidth+8, space*3+y, 0);
        g.h(panelWidth+8,  offsetY,  (players[0].exp*iconImages[18].getWidth() /players[0].maxExp), screenHeight);
        g.a(
                iconImages[18],  panelWidth+8, space*4+y-halfY*2+2, 0);
        g.h(0, offsetY, screenWidth, screenHeight);
        g.a(
                StageScene.frameAndNumImages[28], panelWidth+x, space*4+y-halfY*2+2+1, 36);
        GameUtil.drawNumberRightAligned(g, players[0].exp, StageScene.frameAndNumImages, panelWidth+x, space*4+y-halfY*4+2, 6, 18);
        GameUtil.drawNumberLeftAligned(g, players[0].maxExp, StageScene.frameAndNumImages, panelWidth+x+6, space*4+y-halfY*4+2, 6, 18);


        g.a(  iconImages[9], panelWidth+8, space*4+y, 0);
        // Attack, defense and agility are scaled against 99, luck against 10 and speed against 32.
        // Larger values give a width beyond the bar image.
        g.h(panelWidth+8,  offsetY,  (players[0].attack*iconImages[19].getWidth() /99), screenHeight);
        g.a(  iconImages[19], panelWidth+8, space*5+y-halfY*2+2, 0);
        g.h(0, offsetY, screenWidth, screenHeight);
        GameUtil.drawNumberRightAligned(g, players[0].attack, StageScene.frameAndNumImages, panelWidth+x, space*5+y-halfY*4+2, 6, 18);
        g.a( iconImages[10], panelWidth+8, space*5+y, 0);
        g.h(panelWidth+8,  offsetY,  (players[0].defense*iconImages[20].getWidth() /99), screenHeight);
        g.a(  iconImages[20], panelWidth+8, space*6+y-halfY*2+2, 0);
        g.h(0, offsetY, screenWidth, screenHeight);
        GameUtil.drawNumberRightAligned(g, players[0].defense, StageScene.frameAndNumImages, panelWidth+x, space*6+y-halfY*4+2, 6, 18);

        g.a( iconImages[6], panelWidth+8, space*6+y, 0);
        g.h(panelWidth+8,  offsetY,  (players[0].agility*iconImages[20].getWidth() /99), screenHeight);
        g.a(  iconImages[20], panelWidth+8, space*7+y-halfY*2+2, 0);
        g.h(0, offsetY, screenWidth, screenHeight);
        GameUtil.drawNumberRightAligned(g, players[0].agility, StageScene.frameAndNumImages, panelWidth+x, space*7+y-halfY*4+2, 6, 18);

        g.a( iconImages[11], panelWidth+8, space*7+y, 0);
        g.h(panelWidth+8,  offsetY,  (players[0].luck*iconImages[23].getWidth() /10), screenHeight);
        g.a(  iconImages[23], panelWidth+8, space*8+y-halfY*2+2, 0);
        g.h(0, offsetY, screenWidth, screenHeight);
        GameUtil.drawNumberRightAligned(g, players[0].luck, StageScene.frameAndNumImages, panelWidth+x, space*8+y-halfY*4+2, 6, 18);

        g.a( iconImages[7], panelWidth+8, space*8+y, 0);
        g.h(panelWidth+8,  offsetY,  (players[0].speed*iconImages[23].getWidth() /32), screenHeight);

        g.a(  iconImages[21], panelWidth+8, space*9+y-halfY*2+2, 0);
        g.h(0, offsetY, screenWidth, screenHeight);
        GameUtil.drawNumberRightAligned(g, players[0].speed, StageScene.frameAndNumImages, panelWidth+x, space*9+y-halfY*4+2, 6, 18);


        paintFooter(g);
    }

    StageScene activeDialog;

    private String[] commandNames;
    int scriptLine;
    int pauseTicks;
    int currentStep;
    public static int gameStage = 1;
    public static int gameScene = 1;
    public static int screenState = 0;
    boolean fastFlag;
    public static boolean altArt = true;
    int animState;
    int faceId;
    int jumpTarget;


    // Runs the current cutscene script command once the move and wait counters have run out.
    public void runScript(){
        String str=null;

        if(pauseTicks!=0){
            pauseTicks--;
            return;
        }
        if(currentStep!=0){
            currentStep--;
            return;
        }

        if(fastFlag){
            str=getCommand(commandNames,scriptLine);
            if(equalsText(str,"goto")){
                // goto only records jumpTarget; scriptLine still advances by one at the end.
                jumpTarget=parseArgCode(commandNames, scriptLine, 1);
            }
            if(equalsText(str,"waitKey")){
                fastFlag=false;
                animState=parseArgCode(commandNames, scriptLine, 1);
            }
            if(equalsText(str,"moveCharTo") ){
                int target=parseArgCode(commandNames, scriptLine, 1);
                pauseTicks=parseArgCode(commandNames, scriptLine, 2);
                players[0].direction=target;
                // Direction 2 is the only one drawn flipped.
                if(players[0].direction==2){
                    players[0].flipped=true;
                }else{
                    players[0].flipped=false;
                }
                players[0].setAction(2);
            }

            if(equalsText(str,"dashCharTo")  ){
                int target=parseArgCode(commandNames, scriptLine, 1);
                pauseTicks=parseArgCode(commandNames, scriptLine, 2);
                players[0].direction=target;
                if(players[0].direction==2){
                    players[0].flipped=true;
                }else{
                    players[0].flipped=false;
                }
                players[0].setAction(15);
            }
            if(equalsText(str,"charAtk")  ){
                int target=parseArgCode(commandNames, scriptLine, 1);
                // Re-issued on every call while the command waits for the animation. The early
                // return skips the scriptLine increment, so the same line runs again next time.
                players[0].setAction(8+target);
                // stay on this command until the attack animation reaches its last frame
                if(players[0].frameIndex!=players[0].frames.length-1){
                    return;
                }
                players[0].setAction(1);
            }
            if(equalsText(str,"showDialog")){
                players[0].setAction(1);
                GameUtil.initDrawTextFromString(getQuotedArg(commandNames, scriptLine, 1));
                screenState = 20;
            }
            if(equalsText(str,"goNextScene") ){
                // The three flags are set only when StageScene.runScript is 3, altArt is on and
                // keyHeld[0] is still false.
                if(StageScene.runScript==3 && altArt && keyHeld[0]==false)
                {
                    enabledA=true;
                    canStart=true;
                    idleCounter=40;
                }
                gameStage=parseArgCode(commandNames, scriptLine, 1);
                gameScene=parseArgCode(commandNames, scriptLine, 2);
                activeDialog.resetStageState();
                screenState = 2;
            }

            if(equalsText(str,"playSound") ){
                parseArgCode(commandNames, scriptLine, 1);
                parseArgCode(commandNames, scriptLine, 2);
                if(paused){
                }
            }
            if(equalsText(str,"sign") ){
                players[0].setSign(parseArgCode(commandNames, scriptLine, 1));

            }
            if(equalsText(str,"wait") ){
                currentStep=parseArgCode(commandNames, scriptLine, 1);

            }
            if(equalsText(str,"showScene") ){
                activeDialog.sceneVariant=parseArgCode(commandNames, scriptLine, 1);

            }
            if(equalsText(str,"setFace") ){
                faceId=parseArgCode(commandNames, scriptLine, 1);
            }
            if(equalsText(str,"spOver") ){
                StageScene.stageVariant=parseArgCode(commandNames, scriptLine, 1);
            }
            if(equalsText(str,"setNPCTo") ){
                activeDialog.decorType=parseArgCode(commandNames, scriptLine, 1);
                activeDialog.decorScale=parseArgCode(commandNames, scriptLine, 2);
            }

            if(equalsText(str,"sitNPC") ){
                int target=parseArgCode(commandNames, scriptLine, 1);
                switch(target){
                    case 0:
                        activeDialog.activeLayerIds=activeDialog.layerIdsA;
                        break;
                    case 1:
                        activeDialog.activeLayerIds=activeDialog.layerIdsB;
                        break;

                }

            }
            if(equalsText(str,"getAward") ){
                int awardType=parseArgCode(commandNames, scriptLine, 1);
                // awardType must index an existing entry in tasks. State 4 is set after the reward
                // is granted.
                tasks[awardType].grantReward(players[0]);
                tasks[awardType].state=4;
            }


            scriptLine++;
            // Wraps to 0 after the last command. For example, with 10 commands, line 9 is followed
            // by line 0.
            if(scriptLine>commandNames.length-1){
                scriptLine=0;
            }

        }
    }



    public static Task[] tasks=null;


    /**
     * Record layout is one int, one boolean, then one boolean per enabledFlags entry and one per
     * keyHeld entry. With 5 keyHeld entries that is 4 + 1 + n + 5 bytes. loadGame reads in the
     * same order, so enabledFlags must have the same length on both sides.
     */
    public void saveGame() {
        System.out.println("call save_sms()");
        try{
            String recordId="SMS_saveGame";
            com.a.a.bq.f fRecord = com.a.a.bq.f.f(recordId, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(idleCounter);
            dos.writeBoolean(canStart);
            for(int k=0;k<enabledFlags.length;k++){
                dos.writeBoolean(enabledFlags[k]);
            }
            for(int k=0;k<keyHeld.length;k++){
                dos.writeBoolean(keyHeld[k]);
            }
            byte data[] = baos.toByteArray();
            if(fRecord.ng()==0){
                fRecord.e(data, 0, data.length);
            }else
            {
                fRecord.a(1, data, 0, data.length);
            }
            dos.close();
            fRecord.nf();

        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
    public boolean loadGame() {

        // Returns false when ng() is 0 or any exception occurs. A failure partway through leaves
        // the fields read so far already overwritten.
        boolean success = false;
        try{
            String recordId="SMS_saveGame";
            com.a.a.bq.f fRecord =  com.a.a.bq.f.f(recordId, true);
            if(fRecord.ng()!=0)
            {

                byte dataTemp[]=fRecord.cY(1);
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(dataTemp));
                idleCounter=dis.readInt();
                canStart=dis.readBoolean() ;
                for(int k=0;k<enabledFlags.length;k++){
                    enabledFlags[k]=dis.readBoolean();
                }
                for(int k=0;k<keyHeld.length;k++){
                    keyHeld[k]=dis.readBoolean();
                }

                dis.close();
                fRecord.nf();
                System.gc();
                success = true;
            }
        }catch(Exception ee){
            ee.printStackTrace();
        }
        return success;
    }



}
