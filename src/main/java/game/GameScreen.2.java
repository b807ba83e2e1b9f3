package game;

import com.a.a.bj.c;
import com.a.a.bj.l;
import com.a.a.bj.o;
import com.a.a.bj.p;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.enhance.MIDPHelper;

public class GameScreen extends c
  implements Runnable
{
  /**
   * Each of the three markers keeps a pixel position, the owning player id, and a grid column and
   * row. shiftMarkers moves them together.
   */
  static int markerAX;
  static int markerAY;
  static int markerAOwner;
  static int markerBX;
  static int markerBY;
  static int markerBOwner;
  static int markerCX;
  static int markerCY;
  static int markerCOwner;
  static int markerACol;
  static int markerARow;
  static int markerBCol;
  static int markerBRow;
  static int markerCCol;
  static int markerCRow;
  static Class classRef;
  public Player2[] players = null;
  public static int screenState = 0;
  public static int screenWidth = 10;
  public static int screenHeight = 10;
  public static int offsetY = 0;
  public static String[] texts = null;
  public static Task[] tasks = null;
  public static boolean paused = false;
  public static boolean fireEnabled = false;
  static int curtainHeight = 0;
  static int curtainStep = 0;
  static int panelWidth = 0;
  static int panelHeight = 0;
  static int panelX = 0;
  static int panelY = 0;
  static int panelRowHeight = 0;
  static int panelScroll = 0;
  static int countdown = 50;
  static boolean countdownActive = false;
  public static final l font = l.e(0, 0, 8);
  public static final l bodyFont = l.e(0, 0, 0);
  public static p[] actorImages = null;
  public static p[] magicImages = null;
  static String enemyFrames = null;
  /**
   * Appended to "magic" to form the record store name.
   */
  private static String recordStoreSuffix = "112323";
  int selectedTab;
  int selectedRow;
  int shakeStep;
  final int fontHeight;
  public p[] portraits;
  Scene scene;
  int pentagramStep;
  boolean keepScreen;
  boolean legacySave;
  boolean saveTooNew;
  p[] magicIcons;

  // Reads the save version from the given record; false when the save is newer than this build
  private boolean checkSaveVersion(int recordId) {
    boolean supported = false;
    try {
      com.a.a.bq.f store = com.a.a.bq.f.f("magic" + recordStoreSuffix, true);
      GameUtil.log("recordId: " + recordId);
      byte[] data = store.cY(recordId);
      DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
      // The version is the first four bytes of the record, read big-endian.
      int version = stream.readInt();
      GameUtil.log("curVersion: " + version);
      stream.close();
      store.nf();
      // Versions above 101 set saveTooNew and return false. Version 100 marks a legacy save, and
      // everything up to 101 is accepted. If the record cannot be read, both flags are left as
      // they were and the result is false.
      if (version > 101) {
        saveTooNew = true;
      } else {
        if (version == 100) {
          legacySave = true;
        } else {
          legacySave = false;
        }
        supported = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return supported;
  }

  // Lines are counted by carriage returns and split on line feeds
  private String[] readLines(String path) {
    String[] lines = null;
    try {
      Class type;
      // The class object is kept in a static field so the lookup happens only once.
      if (classRef == null) {
        type = classForName("java.lang.Class");
        classRef = type;
      } else {
        type = classRef;
      }
      InputStream stream = MIDPHelper.d(type, path);
      InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
      StringBuffer text = new StringBuffer();
      int lineCount = 0;
      while (true) {
        int ch = reader.read();
        if (ch == -1) {
          break;
        }
        if (ch != 13) {
          text.append((char) ch);
          continue;
        }
        lineCount++;
      }
      lineCount++;
      lines = new String[lineCount];
      StringBuffer line = new StringBuffer();
      char[] chars = text.toString().toCharArray();
      int lineIndex = 0;
      for (int k = 0; k < chars.length; k++) {
        if (chars[k] == '\n') {
          lines[lineIndex++] = line.toString();
          line = new StringBuffer();
        } else {
          line.append(chars[k]);
        }
      }
      lines[lineIndex] = line.toString();
      return lines;
    } catch (IOException e) {
      e.printStackTrace();
    }
    return lines;
  }

  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      // Turns the checked exception into an error so callers need no handler.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
  private void initIfNeeded(){
    // The flag is consumed here, so this setup runs once per request.
    if (fireEnabled) {
      fireEnabled = false;
      screenState = 40;
      if (magicIcons == null) {
        // Icons are named magic1.png to magic23.png. An image that fails to load leaves a null
        // slot and the loop goes on.
        magicIcons = new p[23];
        for (int i = 0; i < magicIcons.length; i++)
          try {
            magicIcons[i] = p.cG("/magic/magic" + (i + 1) + ".png");
          } catch (IOException localException) {
            localException.printStackTrace();
          }
      }
      selectedTab = 0;
      selectedRow = 0;
      layoutPanel();
    }
  }
  
  private void loadMagicImages(){
    if (magicImages == null) {
      magicImages = GameUtil.loadImages("/magic.img");
    }
  }
  
  private void loadActorImages(){
    if (actorImages == null) {
      actorImages = GameUtil.loadImages("/actortool.img");
    }
  }

  public static void resetCurtain() {
    curtainHeight = 0;
    curtainStep = 0;
  }

  public static void layoutPanel() {
    panelWidth = 155;
    panelHeight = 91;
    // With a width of 240 this is (240 - 155 + 20) / 2 = 52. The vertical centring uses twice the
    // panel height: with a height of 320, (320 - 182) / 2 = 69, plus offsetY.
    panelX = (screenWidth - panelWidth + 20) / 2;
    panelY = (screenHeight - panelHeight * 2) / 2 + offsetY;
    // 91 / 4 gives rows of 22 pixels.
    panelRowHeight = panelHeight / 4;
    panelScroll = 0;
  }
  
  public static void loadEnemyFrames(){
    if (enemyFrames == null) {
      enemyFrames = GameUtil.readFileString("/enemyframe.properties");
    }
  }
  
  private void loadTasks(){
    if (tasks == null) {
      String str = GameUtil.readFileString("/taskinfo.properties");
      // All 22 tasks, named Task0 to Task21, are built from the same file text.
      tasks = new Task[22];
      for (int i = 0; i < tasks.length; i++) {
        tasks[i] = new Task("Task" + i, str);
      }
      GameUtil.log("taskInitted");
    }
  }

  public static void resetCountdown() {
    // Same value the field starts with.
    countdown = 50;
    countdownActive = false;
  }

  // Moves each marker of the active owner that sits at or after the given slot one step back
  public static void shiftMarkers(int column, int row) {
    if (markerAOwner == Player2.currentId) {
      if (markerARow == row) {
        if (markerACol >= column) {
          if (markerACol == 0) {
            markerAX += 122;
            markerAY -= 61;
            markerACol = 2;
            markerARow--;
          } else {
            markerAX -= 61;
            markerACol--;
          }
        }
      } else if (markerARow > row) {
        if (markerACol == 0) {
          markerAX += 122;
          markerAY -= 61;
          markerACol = 2;
          markerARow--;
        } else {
          markerAX -= 61;
          markerACol--;
        }
      }
    }
    if (markerBOwner == Player2.currentId) {
      if (markerBRow == row) {
        if (markerBCol >= column) {
          if (markerBCol == 0) {
            markerBX += 122;
            markerBY -= 61;
            markerBCol = 2;
            markerBRow--;
          } else {
            markerBX -= 61;
            markerBCol--;
          }
        }
      } else if (markerBRow > row) {
        if (markerBCol == 0) {
          markerBX += 122;
          markerBY -= 61;
          markerBCol = 2;
          markerBRow--;
        } else {
          markerBX -= 61;
          markerBCol--;
        }
      }
    }
    if (markerCOwner == Player2.currentId) {
      if (markerCRow == row) {
        if (markerCCol >= column) {
          if (markerCCol == 0) {
            markerCX += 122;
            markerCY -= 61;
            markerCCol = 2;
            markerCRow--;
          } else {
            markerCX -= 61;
            markerCCol--;
          }
        }
      } else if (markerCRow > row) {
        if (markerCCol == 0) {
          markerCX += 122;
          markerCY -= 61;
          markerCCol = 2;
          markerCRow--;
        } else {
          markerCX -= 61;
          markerCCol--;
        }
      }
    }
  }

  /**
   * The separator is matched literally. Empty pieces are kept, so "a,,b" gives {"a", "", "b"}, a
   * trailing separator adds a final "", and text without the separator comes back as one element.
   */
  public static String[] split(String text, String separator) {
    Vector parts = new Vector();
    int index = text.indexOf(separator);
    int start = 0;
    for (; index < text.length() && index != -1; index = text.indexOf(separator, index + separator.length())) {
      parts.addElement(text.substring(start, index));
      start = separator.length() + index;
    }
    parts.addElement(text.substring(start));
    String[] result = new String[parts.size()];
    for (int i = 0; i < parts.size(); i++) {
      result[i] = (String) parts.elementAt(i);
    }
    return result;
  }

  // Draws the star outline up to the current step inside a circle, with an outlined caption
  public void paintPentagram(o g) {
    g.setColor(0);
    g.g(0, offsetY, screenWidth, screenHeight);
    int left = (screenWidth >> 1) - 75;
    int top = (screenHeight >> 1) - 75 + offsetY;
    // Five points inside a 150 by 150 box centred on the screen. The top point is at the box's top
    // edge, and the base points are 125 pixels down.
    int[][] points = {{left + 4, top + 50}, {left + 150 - 4, top + 50}, {left + 25, top + 50 + 50 + 25}, {left + 75, top},
        {left + 150 - 25, top + 50 + 50 + 25}};
    // Each step adds one edge in the order 0-1, 1-2, 2-3, 3-4, 4-0, so step 5 closes the star. Any
    // other value draws only the circle and caption. In every step the 255 passes at a one-pixel
    // offset come before the 16777215 pass, which lands on top.
    switch (pentagramStep) {
    case 1:
      g.setColor(255);
      g.e(points[0][0], points[0][1] - 1, points[1][0], points[1][1] - 1);
      g.e(points[0][0], points[0][1] + 1, points[1][0], points[1][1] + 1);
      g.setColor(16777215);
      g.e(points[0][0], points[0][1], points[1][0], points[1][1]);
      break;
    case 2:
      g.setColor(255);
      g.e(points[0][0], points[0][1] - 1, points[1][0], points[1][1] - 1);
      g.e(points[0][0], points[0][1] + 1, points[1][0], points[1][1] + 1);
      g.e(points[1][0] - 1, points[1][1] - 1, points[2][0] - 1, points[2][1] - 1);
      g.e(points[1][0] + 1, points[1][1] + 1, points[2][0] + 1, points[2][1] + 1);
      g.setColor(16777215);
      g.e(points[0][0], points[0][1], points[1][0], points[1][1]);
      g.e(points[1][0], points[1][1], points[2][0], points[2][1]);
      break;
    case 3:
      g.setColor(255);
      g.e(points[0][0], points[0][1] - 1, points[1][0], points[1][1] - 1);
      g.e(points[0][0], points[0][1] + 1, points[1][0], points[1][1] + 1);
      g.e(points[1][0] - 1, points[1][1] - 1, points[2][0] - 1, points[2][1] - 1);
      g.e(points[1][0] + 1, points[1][1] + 1, points[2][0] + 1, points[2][1] + 1);
      g.e(points[2][0] - 1, points[2][1] - 1, points[3][0] - 1, points[3][1] - 1);
      g.e(points[2][0] + 1, points[2][1] + 1, points[3][0] + 1, points[3][1] + 1);
      g.setColor(16777215);
      g.e(points[0][0], points[0][1], points[1][0], points[1][1]);
      g.e(points[1][0], points[1][1], points[2][0], points[2][1]);
      g.e(points[2][0], points[2][1], points[3][0], points[3][1]);
      break;
    case 4:
      g.setColor(255);
      g.e(points[0][0], points[0][1] - 1, points[1][0], points[1][1] - 1);
      g.e(points[0][0], points[0][1] + 1, points[1][0], points[1][1] + 1);
      g.e(points[1][0] - 1, points[1][1] - 1, points[2][0] - 1, points[2][1] - 1);
      g.e(points[1][0] + 1, points[1][1] + 1, points[2][0] + 1, points[2][1] + 1);
      g.e(points[2][0] - 1, points[2][1] - 1, points[3][0] - 1, points[3][1] - 1);
      g.e(points[2][0] + 1, points[2][1] + 1, points[3][0] + 1, points[3][1] + 1);
      g.e(points[3][0] - 1, points[3][1] - 1, points[4][0] - 1, points[4][1] - 1);
      g.e(points[3][0] + 2, points[3][1] + 2, points[4][0] + 2, points[4][1] + 2);
      g.setColor(16777215);
      g.e(points[0][0], points[0][1], points[1][0], points[1][1]);
      g.e(points[1][0], points[1][1], points[2][0], points[2][1]);
      g.e(points[2][0], points[2][1], points[3][0], points[3][1]);
      g.e(points[3][0], points[3][1], points[4][0], points[4][1]);
      break;
    case 5:
      g.setColor(255);
      g.e(points[0][0], points[0][1] - 1, points[1][0], points[1][1] - 1);
      g.e(points[0][0], points[0][1] + 1, points[1][0], points[1][1] + 1);
      g.e(points[1][0] - 1, points[1][1] - 1, points[2][0] - 1, points[2][1] - 1);
      g.e(points[1][0] + 1, points[1][1] + 1, points[2][0] + 1, points[2][1] + 1);
      g.e(points[2][0] - 1, points[2][1] - 1, points[3][0] - 1, points[3][1] - 1);
      g.e(points[2][0] + 1, points[2][1] + 1, points[3][0] + 1, points[3][1] + 1);
      g.e(points[3][0] - 1, points[3][1] - 1, points[4][0] - 1, points[4][1] - 1);
      g.e(points[3][0] + 2, points[3][1] + 2, points[4][0] + 2, points[4][1] + 2);
      g.e(points[4][0] - 1, points[4][1] - 2, points[0][0] - 1, points[0][1] - 2);
      g.e(points[4][0] + 1, points[4][1] + 2, points[0][0] + 1, points[0][1] + 2);
      g.setColor(16777215);
      g.e(points[0][0], points[0][1], points[1][0], points[1][1]);
      g.e(points[1][0], points[1][1], points[2][0], points[2][1]);
      g.e(points[2][0], points[2][1], points[3][0], points[3][1]);
      g.e(points[3][0], points[3][1], points[4][0], points[4][1]);
      g.e(points[4][0], points[4][1], points[0][0], points[0][1]);
      break;
    default:
      break;
    }
    g.setColor(255);
    g.b(left + 1, top + 1, 148, 148, 0, 360);
    g.b(left - 1, top - 1, 152, 152, 0, 360);
    g.setColor(16777215);
    g.b(left, top, 150, 150, 0, 360);
    int textX = (screenWidth >> 1) - (font.cE(texts[17]) >> 1);
    int textY = (screenHeight >> 1) - (fontHeight >> 1) + offsetY - 4;
    g.a(font);
    g.setColor(16777215);
    // Four white copies shifted one pixel each way, then the blue copy in the centre, give an
    // outlined caption.
    g.a(texts[17], textX - 1, textY, 0);
    g.setColor(16777215);
    g.a(texts[17], textX + 1, textY, 0);
    g.setColor(16777215);
    g.a(texts[17], textX, textY + 1, 0);
    g.setColor(16777215);
    g.a(texts[17], textX, textY - 1, 0);
    g.setColor(255);
    g.a(texts[17], textX, textY, 0);
    g.a(null);
  }

  /**
   * Both paths go to state 32. Only the unsuccessful one clears the menu index and unpauses.
   */
  public void leaveMagic(boolean success) {
    if (success) {
      paused = true;
      screenState = 32;
    } else {
      setMenuIndex(-1);
      paused = false;
      screenState = 32;
    }
    if (!keepScreen) {
      refreshScreen();
    }
  }

  /**
   * The command is the text before the first space, or before the carriage return when there is no
   * space.
   */
  public String getCommand(String[] lines, int index) {
    String command;
    if (lines[index].indexOf(32) != -1) {
      command = lines[index].substring(0, lines[index].indexOf(32));
    } else {
      command = lines[index].substring(0, lines[index].indexOf(13));
    }
    GameUtil.log("GetCommand: " + command);
    return command;
  }

  /**
   * Returns the text between the first two double quotes, so say "hi" gives hi.
   */
  public String getQuoted(String[] lines, int index, int unused) {
    int start = lines[index].indexOf(34) + 1;
    int end = lines[index].indexOf(34, start) + 1;
    return lines[index].substring(start, end - 1);
  }

  public void paintCurtain(o g, int textIndex) {
    scene.paint(g);
    g.setColor(0);
    g.g(0, offsetY, screenWidth, curtainHeight);
    g.g(0, offsetY + screenHeight - curtainHeight, screenWidth, curtainHeight);
    // Step 0 grows both bars 4 pixels per call until each passes a quarter of the height. With a
    // height of 320 that takes 21 calls, ending at 84. Step 1 holds while the texts show and is
    // never advanced here. Step 2 closes the bars past half the height so they meet.
    switch (curtainStep) {
    case 0:
      curtainHeight += 4;
      if (curtainHeight > screenHeight / 4) {
        curtainStep++;
      }
      break;
    case 1:
      g.setColor(16777215);
      // Subtraction binds tighter than the shift, so this is (screenWidth - textWidth) / 2, which
      // centres the text.
      g.a(texts[textIndex], screenWidth - bodyFont.cE(texts[textIndex]) >> 1, offsetY + (screenHeight >> 4), 0);
      g.a(texts[35], screenWidth - bodyFont.cE(texts[35]) >> 1, offsetY + screenHeight - (screenHeight >> 4), 36);
      break;
    case 2:
      curtainHeight += 4;
      if (curtainHeight > screenHeight / 2) {
        curtainStep++;
      }
      break;
    // Repeats on every call until the state change to 32 takes effect.
    case 3:
      portraits[0] = null;
      portraits[1] = null;
      scene.clear();
      players[0] = null;
      StageData.reset();
      MapScreen.mode = 0;
      screenState = 32;
      break;
    default:
      break;
    }
  }

  public void paintArrow(o g, int x, int y, int direction) {
    // Within a 10-pixel box: 0 puts the apex above the base, 1 below it, 2 to the left and 3 to
    // the right.
    switch (direction) {
    case 0:
      g.f(x, y + 10, x + 5, y, x + 10, y + 10);
      break;
    case 1:
      g.f(x, y, x + 5, y + 10, x + 10, y);
      break;
    case 2:
      g.f(x, y, x + 5, y - 5, x + 5, y + 5);
      break;
    case 3:
      g.f(x, y - 5, x, y + 5, x + 5, y);
      break;
    default:
      break;
    }
  }

  public void paintScaledArrow(o g, int x, int y, int direction, int size) {
    switch (direction) {
    case 0:
      g.f(x - size, y, x + size, y, x, y - size);
      break;
    case 1:
      g.f(x - size, y, x + size, y, x, y + size);
      break;
    case 2:
      g.f(x, y, x + size, y - size, x + size, y + size);
      break;
    case 3:
      g.f(x, y - size, x, y + size, x + size, y);
      break;
    default:
      break;
    }
  }

  // Nine-piece frame: 0/1 top and bottom edges, 2/3 left and right edges, 4-7 corners, 8 fill
  public void drawFrame(o g, int x, int y, int width, int height, p[] pieces) {
    // With fewer than nine pieces nothing is drawn.
    if (pieces.length >= 9) {
      int edgeWidth = pieces[0].getWidth();
      int edgeHeight = pieces[0].getHeight();
      int sideWidth = pieces[2].getWidth();
      int sideHeight = pieces[2].getHeight();
      int cornerWidth = pieces[4].getWidth();
      int cornerHeight = pieces[4].getHeight();
      int fillWidth = pieces[8].getWidth();
      int fillHeight = pieces[8].getHeight();
      // One extra tile covers the remainder. A width of 100 with 16-pixel edges gives 7 tiles,
      // which is 112 pixels.
      int columns = width / edgeWidth + 1;
      int rows = height / sideHeight + 1;
      g.h(x + cornerWidth, y + cornerHeight, width - (cornerWidth << 1), height - (cornerHeight << 1));
      for (int row = 0; row < rows; row++) {
        for (int column = 0; column < columns; column++) {
          g.a(pieces[8], column * fillWidth + x, row * fillHeight + y, 0);
        }
      }
      g.h(x + cornerWidth, y, width - (cornerWidth << 1), height);
      for (int column = 0; column < columns; column++) {
        g.a(pieces[0], column * edgeWidth + x, y, 0);
        g.a(pieces[1], column * edgeWidth + x, y + height - edgeHeight, 0);
      }
      g.h(x, y + cornerHeight, width, height - (cornerHeight << 1));
      for (int row = 0; row < rows; row++) {
        g.a(pieces[2], x, row * sideHeight + y, 0);
        g.a(pieces[3], x + width - sideWidth, row * sideHeight + y, 0);
      }
      g.h(0, offsetY, screenWidth, screenHeight);
      // Corners come last so they land over the ends of the edge and side tiles.
      g.a(pieces[4], x, y, 0);
      g.a(pieces[5], x + width - cornerWidth, y, 0);
      g.a(pieces[6], x, y + height - cornerHeight, 0);
      g.a(pieces[7], x + width - cornerWidth, y + height - cornerHeight, 0);
    }
  }

  // Draws the image line by line with horizontal offsets for a few frames, then still
  public void paintShaking(o g, p image, int x, int y) {
    g.setColor(16777215);
    // Each call draws one frame and advances the step. Steps 0 to 3 offset the 16 rows in a zigzag
    // up to 3 pixels either way, and step 4 draws the image still without advancing. A new shake
    // needs shakeStep set back to 0.
    switch (shakeStep) {
    case 0:
      shakeStep++;
      for (int line = 0; line < 16; line++) {
        g.h(0, y + line, screenWidth, 1);
        if (line < 4) {
          g.a(image, x + line, y, 0);
        } else if (line >= 4 && line < 8) {
          g.a(image, x - line + 4 + 2, y, 0);
        } else if (line >= 8 && line < 12) {
          g.a(image, x + line - 8 - 2, y, 0);
        } else if (line >= 12 && line < 16) {
          g.a(image, x - line + 12 + 2, y, 0);
        }
      }
      break;
    case 1:
      shakeStep++;
      for (int line = 0; line < 16; line++) {
        g.h(0, y + line, screenWidth, 1);
        if (line < 2) {
          g.a(image, x + line, y, 0);
        } else if (line >= 2 && line < 6) {
          g.a(image, x - line + 2 + 2, y, 0);
        } else if (line >= 6 && line < 10) {
          g.a(image, x + line - 6 - 2, y, 0);
        } else if (line >= 10 && line < 14) {
          g.a(image, x - line + 10 + 2, y, 0);
        } else if (line >= 14 && line < 16) {
          g.a(image, x + line - 14 - 2, y, 0);
        }
      }
      break;
    case 2:
      shakeStep++;
      for (int line = 0; line < 16; line++) {
        g.h(0, y + line, screenWidth, 1);
        if (line < 4) {
          g.a(image, x - line, y, 0);
        } else if (line >= 4 && line < 8) {
          g.a(image, x + line - 4 - 2, y, 0);
        } else if (line >= 8 && line < 12) {
          g.a(image, x - line + 8 + 2, y, 0);
        } else if (line >= 12 && line < 16) {
          g.a(image, x + line - 12 - 2, y, 0);
        }
      }
      break;
    case 3:
      shakeStep++;
      for (int line = 0; line < 16; line++) {
        g.h(0, y + line, screenWidth, 1);
        if (line < 2) {
          g.a(image, x - line, y, 0);
        } else if (line >= 2 && line < 6) {
          g.a(image, x + line - 2 - 2, y, 0);
        } else if (line >= 6 && line < 10) {
          g.a(image, x - line + 6 + 2, y, 0);
        } else if (line >= 10 && line < 14) {
          g.a(image, x + line - 10 - 2, y, 0);
        } else if (line >= 14 && line < 16) {
          g.a(image, x - line + 14 + 2, y, 0);
        }
      }
      break;
    case 4:
      g.a(image, x, y, 0);
      break;
    default:
      break;
    }
    g.h(0, offsetY, screenWidth, screenHeight);
  }
}
