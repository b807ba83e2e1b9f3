/*
 * Holds one quest definition parsed from an XML-like string and checks or pays out its completion.
 * The constructor reads the common fields, then the type-specific ones chosen by type: item
 * requirements, sub-task ids or an enemy kill target. Completion is tested by the method matching
 * the type (consumeItems, isSubTasksDone or isKillGoalMet), and grantReward then pays the player.
 * Kill counts and the taskFinished and gameCleared flags are static and shared by every task.
 */
package game;

public class Task {
    public static final int TYPE_SUBTASKS = 2;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_TALK = 3;
    public static final int TYPE_KILL = 4;
    public static final int STATE_ACCEPTED = 1;
    public static final int STATE_IN_PROGRESS = 2;
    public static final int STATE_READY = 3;
    public static final int STATE_DONE = 4;
    /**
     * Indexed by enemy id minus 1, so it covers enemy ids 1 to 10.
     */
    public static int[] enemyKills = new int[10];
    public static int taskFinished = 0;
    public static int gameCleared = 0;
    String name;
    String dialogLine;
    int type;
    String pos;
    String post;
    String content;
    String reward;
    int state;
    int item1Id;
    int item1Num;
    int item2Id;
    int item2Num;
    int[] subTaskIds;
    int mapId;
    String extraText;
    int enemyId;
    int enemyNum;
    int goldReward;
    int rewardItemId;
    int rewardItemNum;
    int pass;
    int exp;
    int loop;

    /**
     * tag names the element whose content is parsed, and xmlData is the full text holding it.
     */
    public Task(String tag, String xmlData) {
        name = null;
        dialogLine = null;
        type = -1;
        pos = null;
        post = null;
        content = null;
        reward = null;
        // Every task starts as STATE_ACCEPTED, and nothing in this class advances state.
        state = STATE_ACCEPTED;
        item1Id = -1;
        item1Num = -1;
        item2Id = -1;
        item2Num = -1;
        subTaskIds = null;
        mapId = -1;
        extraText = null;
        enemyId = 0;
        enemyNum = 0;
        goldReward = 0;
        rewardItemId = 0;
        rewardItemNum = -1;
        pass = 0;
        exp = 0;
        loop = 0;
        xmlData = GameUtil.getTagContent(xmlData, tag);
        // If a read throws, that field and every later one in this block keep the defaults set
        // above. If type is among them it stays -1, and the switch below reads nothing.
        try {
            name = GameUtil.getValue(xmlData, "name");
            dialogLine = GameUtil.getValue(xmlData, "line");
            type = GameUtil.getInt(xmlData, "type");
            pos = GameUtil.getValue(xmlData, "pos");
            post = GameUtil.getValue(xmlData, "post");
            content = GameUtil.getValue(xmlData, "content");
            reward = GameUtil.getValue(xmlData, "reward");
            loop = GameUtil.getInt(xmlData, "loop");
            goldReward = GameUtil.getInt(xmlData, "gold");
            rewardItemId = GameUtil.getInt(xmlData, "rewardItemID");
            rewardItemNum = GameUtil.getInt(xmlData, "rewardItemNum");
            exp = GameUtil.getInt(xmlData, "exp");
            pass = GameUtil.getInt(xmlData, "pass");
        } catch (Exception exception) {
            GameUtil.log("Task create error");
            GameUtil.log(exception.getMessage());
        }
        // These reads sit outside the try, so an exception from them reaches the caller. TYPE_TALK
        // and any other type read no extra fields.
        switch (type) {
            case TYPE_SUBTASKS: {
                subTaskIds = GameUtil.getIntArray(xmlData, "task");
                break;
            }
            case TYPE_KILL: {
                enemyId = GameUtil.getInt(xmlData, "enemy");
                enemyNum = GameUtil.getInt(xmlData, "enemyNum");
                break;
            }
            case TYPE_ITEM: {
                item1Id = GameUtil.getInt(xmlData, "itemID1");
                item1Num = GameUtil.getInt(xmlData, "itemNum1");
                item2Id = GameUtil.getInt(xmlData, "itemID2");
                item2Num = GameUtil.getInt(xmlData, "itemNum2");
                break;
            }
        }
    }

    /**
     * Only valid for TYPE_SUBTASKS tasks, since subTaskIds stays null for any other type. Each id
     * indexes taskTable directly. An empty id list counts as done. A true result also sets the
     * static taskFinished to 1.
     */
    public boolean isSubTasksDone(Task[] taskTable) {
        boolean allDone = false;
        for (int i = 0; i < subTaskIds.length; i++) {
            if (taskTable[subTaskIds[i]].state != STATE_DONE) {
                return allDone;
            }
        }
        taskFinished = 1;
        allDone = true;
        return allDone;
    }

    /**
     * Each part of the reward is skipped when its value is 0. Crossing expToLevel only sets
     * levelUpPending and does not change the level here.
     */
    public void grantReward(Player2 player) {
        if (rewardItemId != 0) {
            player.addItem(rewardItemId, rewardItemNum);
            StageScene.addChatLine(GameScreen.texts[1] + GameScreen.items[rewardItemId].name);
        }
        if (goldReward != 0) {
            player.gold += goldReward;
            StageScene.addChatLine(GameScreen.texts[7] + goldReward + GameScreen.texts[44]);
        }
        if (exp != 0) {
            player.curExp += exp;
            if (player.curExp >= player.expToLevel) {
                player.levelUpPending = true;
            }
            StageScene.addChatLine(GameScreen.texts[37] + exp);
        }
        if (pass != 0) {
            StageScene.addChatLine(GameScreen.texts[8]);
        }
    }

    /**
     * Both requirements are checked before anything is removed, so a player short of either item
     * loses nothing and gets false. Example: needing 3 of item 1 and 2 of item 2, bag counts of 5
     * and 1 return false, while counts of 5 and 2 remove 3 and 2 and return true.
     */
    public boolean consumeItems(Player2 player) {
        boolean canConsume = false;
        int itemCount1 = player.bag.getCountOf(item1Id);
        int itemCount2 = player.bag.getCountOf(item2Id);
        GameUtil.log("itemID1: " + item1Id);
        GameUtil.log("itemID2: " + item2Id);
        GameUtil.log("item1Count: " + itemCount1);
        GameUtil.log("item2Count: " + itemCount2);
        GameUtil.log("itemNum1: " + item1Num);
        GameUtil.log("itemNum2: " + item2Num);
        if (itemCount1 >= item1Num && itemCount2 >= item2Num) {
            player.removeItem(item1Id, item1Num);
            player.removeItem(item2Id, item2Num);
            canConsume = true;
        }
        return canConsume;
    }

    /**
     * enemyId 3 with enemyNum 5 checks enemyKills[2] >= 5. Meeting the goal for enemy id 10 also
     * sets the static gameCleared to 1, and the kill counts are not reset here.
     */
    public boolean isKillGoalMet() {
        boolean goalMet = false;
        if (enemyKills[enemyId - 1] >= enemyNum) {
            goalMet = true;
            if (enemyId == 10) {
                gameCleared = 1;
            }
        }
        return goalMet;
    }
}
