/*
 * Runs a tile-based game on a 176 × 208 screen, along with its title, guide, about, story, fade
 * and ending screens, all as methods of one canvas that switch between each other by passing scene
 * numbers to gotoScene. Each screen has a draw method, usually an update method, and a key
 * handler, and they share state through public fields such as animFrame, scrollOffset and
 * moreTextFlag rather than arguments. Game objects live in fixed-size parallel arrays, one group
 * per kind, where an Active or Alive array marks the used slots and each spawn method fills the
 * first free one. loadMap reads a stage from the open stage stream, and updateGame advances the
 * player, enemies, bullets, mines, flames, barrels and structures each tick. drawGame paints
 * terrain from a scrolling double buffer, then the lower halves of sprites, then the upper halves
 * and the HUD. loadImages fills the image tables that loadMap and every draw method read.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import game.GameEnter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Main game canvas: title and in-game menus, guide and about screens,
 * story dialogs, the ending scroller and all in-game logic.
 */
public final class LandmineCanvas extends SceneCanvas {

    /**
     * Entries 0 and 2 are headings that drawGuide paints in the highlight color on page 0, and
     * entries 1 and 3 are long paragraphs that it cuts into rows of charsPerLine characters.
     */
    private static final String[] introTexts =
    {
        "游戏简介：",
        "玩家必须用地雷同敌人周旋。敌人会向主角射击，子弹可以穿过沙包和地雷。地雷在安置了一段时间后爆炸。爆炸后会在四个方向产生范围一定的火焰，火焰还能把沙包炸掉。沙包中隐藏着四种道具，会以一定的机率出现：分别可以恢复主角的生命值，可以扩大地雷爆炸范围和安放数量。油桶可以推动，爆破。爆破的威力很大，可以炸掉碉堡和兵营。消灭掉所有的敌人，并炸掉碉堡兵营过关。",
        "剧情：",
        "主角是一位经验丰富的游击队员，接受上级的命令回到家乡组织游击队。刚回到村子，就发现敌人的小队前来扫荡。以一人之力要和敌人的大部队抗衡不是明智的举动，于是主角想到了地雷，想到了逐个击破的游击战。主角拿着地雷走出了村子，他要靠这些地雷保卫村子，赶走侵略者。"

    };
    /**
     * Page 1 of the guide draws one entry per line, starting from entry scrollOffset.
     */
    private static final String[] controlTexts =
    {
        "游戏操作：",
        "上：[2]/[上]",
        "下：[8]/[下]",
        "左：[4]/[左]",
        "右：[6]/[右]",
        "安放地雷：[5]",
        "确定：左软键",
        "取消：右软键"
    };
    /**
     * Two lines per roster entry: entry i uses indices 2i and 2i + 1 and is drawn beside
     * imgCharacters[i], so these 24 lines match the 12 images counted by charCount.
     */
    private static final String[] roleTexts =
    {
        "普通敌人发现你会",
        "朝你靠近并开枪",
        "小队长和普通敌人",
        "相比速度快一倍",
        "沙包可以被炸毁，",
        "一定几率出道具",
        "地雷是主角的武器",
        "，定时爆炸",
        "火药袋可以增加地",
        "雷攻击范围",
        "血瓶可以恢复主角",
        "一格血",
        "大饼可以恢复主角",
        "全部血",
        "地雷箱可以增加同",
        "时布雷的数量",
        "箱子可以推动也可",
        "以被炸毁，出道具",
        "油桶可以推动也可",
        "以引爆，定时重生",
        "兵营会在敌人数量",
        "少时定时出兵",
        "碉堡和兵营一样都",
        "只能被油桶炸毁"
    };
    /**
     * drawAbout draws these lines from index scrollOffset downward, one per row.
     */
    private static final String[] aboutTexts =
    {
        "示例工作室出品",
        "www.studio.example",
        ""
    };
    /**
     * Read as storyTexts[stage − 1][stepIndex]. With 16 rows, drawStory covers stages 1 to 16, and
     * onStoryKey moves through a row one entry per key press.
     */
    private static final String[][] storyTexts =
    {
        {
            "第一关 初出茅庐",
            "1-1",
            "肖虎是一名游击队员，",
            "从军区受训返回家乡的",
            "途中发现鬼子正在扫荡",
            "村庄。在敌众我寡的情",
            "况下，肖虎决定运用手",
            "中的地雷和游击战的策",
            "略，对鬼子进行打击。",
            "鬼子来了！",
            "你快通知大家，",
            "我来截住鬼子！"
        },
        {
            "1-2",
            "鬼子越来越多了",
            "我必须拖住敌人",
            "掩护乡亲们安全",
            "转移。"
        },
        {
            "1-3",
            "乡亲们都转移了。",
            "让我们放开手脚",
            "教训鬼子。"
        },
        {
            "1-4",
            "这就是鬼子的营",
            "地。炸掉它鬼子",
            "就不得不撤退了"
        },
        {
            "第二关 声东击西",
            "2-1",
            "鬼子建立了很多据点，",
            "妄图封锁根据地。",
            "游击队决定采用声东击",
            "西、围点打援的战术，",
            "把鬼子的据点统统炸毁",
            "，彻底摧毁敌人的封锁",
            "计划",
            "肖虎，炸掉鬼子",
            "据点的任务就交",
            "给你了，要小心",
            "放心，我一定完",
            "成任务！"
        },
        {
            "这就是鬼子的据",
            "点了，我一定把",
            "它掀个底朝天！"
        },
        {
            "快，敌人的援兵",
            "到了，队长让你",
            "去西南支援。",
            "没问题！"
        },
        {
            "鬼子被打得焦头",
            "烂额，决不能让",
            "鬼子轻松逃脱"
        },
        {
            "第三关  釜底抽薪",
            "3-1",
            "连续的失败，让鬼子元",
            "气大伤。他们龟缩在炮",
            "楼中坚守不出，妄图伺",
            "机反扑。上级下命令不",
            "能给敌人喘息的机会，",
            "一定要痛打落水狗。",
            "肖虎，小鬼子气",
            "焰短了，我们要",
            "乘胜追击，掀掉",
            "他们各地的炮楼"
        },
        {
            "3-2",
            "鬼子的炮楼还真",
            "多，让我们一个",
            "个端掉它。"
        },
        {
            "3-3",
            "鬼子把军火囤积",
            "在炮楼里，炸掉",
            "他们，让鬼子坐",
            "土飞机上西天。"
        },
        {
            "3-4",
            "鬼子成了缩头乌",
            "龟，不敢出来。",
            "让鬼子的炮楼变",
            "成他们的坟墓"
        },
        {
            "第四关 大决战",
            "4-1",
            "决战的时刻终于到了，",
            "游击队向鬼子的老窝发",
            "起了最后的攻击，作威",
            "作福的鬼子终于要被赶",
            "出神州大地了！",
            "同志们，胜利就",
            "在眼前，鬼子的",
            "末日已经到了！",
            "让我们一鼓作气",
            "，把负隅顽抗的",
            "敌人彻底消灭！"
        },
        {
            "大决战",
            "4-2"
        },
        {
            "大决战",
            "4-3"
        },
        {
            "大决战",
            "4-4"
        }
    };
    /**
     * drawEnding shows three entries at a time, starting at textIndex, in the bottom bar, and
     * onEndingKey moves one entry per press. The empty entries give blank rows before the last
     * line.
     */
    private static final String[] endingTexts =
    {
        "一九四五年九月，",
        "日寇正式投降，第",
        "二次世界大战以反",
        "法西斯同盟的胜利",
        "而告终。中国人民",
        "面对残暴的敌人，",
        "英勇不屈，前赴后",
        "继，浴血奋战，付",
        "出了巨大的牺牲，",
        "终于取得了抗日战",
        "争的最后胜利。为",
        "保卫祖国而捐躯的",
        "英雄永垂不朽！",
        "",
        "",
        "－ 游戏结束 －"
    };
    /**
     * First ending line on screen. advanceStage resets it to 0 when the last stage is cleared, and
     * onEndingKey raises it to at most the last index.
     */
    public int textIndex;
    /**
     * One row per stage (index stage − 1), with one entry per storyTexts line of that stage. Both
     * rows must have the same length. drawStory uses the values to place the speaker.
     */
    private static final int[][] storySpeakers =
    {
        {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 1, 1
        },
        {
            0, 1, 1, 1, 1
        },
        {
            0, 3, 1, 1
        },
        {
            0, 1, 1, 1
        },
        {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 1, 1
        },
        {
            1, 1, 1
        },
        {
            4, 4, 4, 1
        },
        {
            1, 1, 1
        },
        {
            0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2
        },
        {
            0, 1, 1, 1
        },
        {
            0, 1, 1, 1, 1
        },
        {
            0, 1, 1, 1, 1
        },
        {
            0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2, 2, 2
        },
        {
            0, 0
        },
        {
            0, 0
        },
        {
            0, 0
        }
    };
    /**
     * Entry of the current stage's story row being shown. onStoryKey resets it to 0 only after the
     * row's last entry, so the next stage's dialog starts at its first entry.
     */
    public int stepIndex = 0;
    /**
     * Shared animation counter. The title and in-game menus cycle it 0 to 2 to pick a cursor
     * frame, and the fade screen counts it up to 100. Key handlers reset it to 0 before changing
     * scene so the next screen starts at frame 0.
     */
    public int animFrame;
    /**
     * Guide key-hold counter: 0 while no key is held, set to 1 by onGuideKey and counted up by
     * updateGuide, after which the held direction repeats.
     */
    public int holdTimer;
    /**
     * 1 scrolls up, 2 scrolls down and −1 means none. scrollGuideText does nothing for any value
     * other than 1 or 2.
     */
    public int scrollDir;
    /**
     * Guide page 0 (introduction), 1 (controls) or 2 (roster). LEFT and RIGHT wrap between them.
     */
    public int guidePage;
    /**
     * Set during paint when the text runs past the bottom limit. scrollGuideText scrolls down only
     * while it is true, so down-scrolling depends on what the last paint drew.
     */
    public boolean moreTextFlag;
    public Font font;
    /**
     * Width of one full-width glyph in pixels. Guide wrapping and the header arrow positions both
     * use it.
     */
    public int charWidth;
    public int lineHeight;
    /**
     * Characters per wrapped guide row, 164 / charWidth, set once in initFont.
     */
    public int charsPerLine;
    /**
     * Highlighted title entry, 0 to 4, kept in range by onTitleKey.
     */
    public int selectedEntry;
    /**
     * One color per row of the loading bar. drawLoading paints the seven rows from y = 124 to y =
     * 130 in array order.
     */
    private static final int[] fadeColors =
    {
        23446, 164308, 3779059, 394755, 3779059, 164308, 23446
    };
    /**
     * Scroll position of the guide and about text. On the control and about pages it is the number
     * of lines skipped. On the roster page it is the first entry shown. On the intro page, 0 still
     * shows the first heading. Page changes and menu entries reset it to 0.
     */
    public int scrollOffset;
    /**
     * Number of control lines drawn by the last paint of guide page 1, used to tell whether any
     * lines remain below.
     */
    public int itemCount;
    public Image imgCursor;
    public Image imgBarEnd;
    /**
     * Length of the loading progress line in pixels past x = 27. It starts at 10 and each
     * advanceLoad adds its step.
     */
    public int loadProgress;
    public Image imgBackground;
    public Image imgMenuDecor;
    public Image imgSplash;
    /**
     * Title entries by menu position: row 0 holds the normal images and row 1 the highlighted
     * ones. Columns 1, 2 and 4 share their images with pauseMenuImages columns 0, 1 and 3.
     */
    public Image[][] titleMenuImages;
    public Image[][] pauseMenuImages;
    /**
     * Map a menu position to the action code switched on in startSelectedOption and
     * startSelectedEntry. loadImages fills both as identity maps, and their lengths set how many
     * entries each menu draws.
     */
    public int[] menuActions;
    public int[] mainMenuActions;
    /**
     * Set when the guide was opened from the in-game menu, so the right soft key in onGuideKey
     * returns to scene 3 instead of the title.
     */
    public boolean guideFromGame;
    /**
     * Tested by New Game in startSelectedEntry. While it is false, the stage file is reopened and
     * stage 1 loaded. It is set false again right after the test.
     */
    public boolean loaded;
    /**
     * Highlighted in-game menu entry, 0 to 3. onGameKey resets it to 0 each time the menu is
     * opened.
     */
    public int optionIndex;
    /**
     * Three cursor frames, indexed by animFrame on the title and in-game menus.
     */
    public Image[] cursorImages;
    /**
     * Index 3 is the "more below" marker used by the guide, about, story and ending screens.
     * Indices 0 and 1 flank the guide header.
     */
    public Image[] buttonImages;
    /**
     * Wraps the Graphics of the current paint, so drawFade and drawEnding fetch it again each
     * time.
     */
    public DirectGraphics directGraphics;
    /**
     * Stage file stream. It starts with a stage-count byte, followed by one record per stage, and
     * loadMap reads the next record from wherever the stream currently sits.
     */
    public DataInputStream mapStream;
    /**
     * Opened and closed within continueSavedGame and advanceStage. Record 1 holds the stage to
     * continue from as a 4-byte int.
     */
    public RecordStore recordStore = null;
    public String recordName = "record";
    /**
     * True when the next fade or ending paint must capture the screen into pixelBuffer and turn it
     * gray. loadMap and the ending preview set it, and the capture clears it.
     */
    public boolean needPixelReset;
    /**
     * Makes the next updateGame call switch to scene 12. New Game and restoreStage set it.
     */
    public boolean needStart;
    /**
     * One short per pixel of the 176 × 208 screen (176 × 208 = 36608), in the 4444 ARGB layout
     * used with DirectGraphics.
     */
    public short[] pixelBuffer = new short[36608];
    public Random random = new Random();
    /**
     * Runs 1, 2 … 29, 0 in updateGame. Barracks spawn only when it is 0, so at most once every 30
     * ticks.
     */
    public int tick30 = 1;
    /**
     * Wraps at 300, calling System.gc at each wrap. Its parity paces type 1 enemies and picks the
     * bullet frame, and onGameKey folds it down to that parity.
     */
    public int tick300 = 1;
    /**
     * Ending fade step. Only updateEnding raises it, up to 100. drawEnding fades while it is at
     * most 8 and shows the text once it is above 8.
     */
    public int fadeCounter;
    /**
     * Graphics of the two terrain buffers. drawWorld copies one buffer into the other, shifted, at
     * every scroll step.
     */
    public Graphics bufferGraphicsA;
    public Graphics bufferGraphicsB;
    public Graphics spriteGraphics;
    /**
     * Camera position inside a tile (camY % 16 and camX % 16, plus 4 when scrolling down or
     * right), used to place a freshly drawn strip of tiles.
     */
    public int offsetY;
    public int offsetX;
    public Image bufferImageA = Image.createImage(176, 208);
    public Image bufferImageB = Image.createImage(176, 208);
    /**
     * Which terrain buffer holds the current view: 1 for A, 2 for B. It stays 0 until drawWorld
     * first rebuilds, and while it is 0 no terrain is drawn.
     */
    public int bufferIndex;
    /**
     * Set by loadMap. drawWorld then redraws buffer A for the start screen and clears the flag.
     */
    public boolean needRebuildMap = false;
    /**
     * Besides marking the end of play before scene 11, this field holds the scratch yes/no result
     * of many checks (free cell, line of sight, stage finished). Its value only means something
     * right after the check that set it.
     */
    public boolean gameOver;
    /**
     * Tile rows and columns of one screen: 13 × 16 = 208 and 11 × 16 = 176. drawWorld loops to the
     * inclusive bound so it also covers one more, partly visible, row or column.
     */
    public int viewRows = 13;
    public int viewCols = 11;
    /**
     * Top-left corner of the view in map pixels. drawWorld moves it, 4 px for each consumed scroll
     * flag, and loadMap resets it to 0.
     */
    public int camX;
    public int camY;
    /**
     * Map size in pixels, 16 per tile. It bounds player movement, scrolling and the camera pan.
     */
    public int mapPixelWidth;
    public int mapPixelHeight;
    /**
     * Rows and columns of the current map. drawForeground scans this many cells.
     */
    public int mapRows;
    public int mapCols;
    public int mapHeight;
    public int mapWidth;
    public int enemyCount;
    /**
     * Stage number, starting at 1. advanceStage raises and saves it, and restoreStage sets it.
     */
    public int stage;
    /**
     * Stage count, read from the first byte of the stage file. Clearing stage maxStage starts the
     * ending instead of another stage.
     */
    public int maxStage;
    public Image imgClearBlur;
    public Image imgFlash;
    public Image[] imgRestartButtons = new Image[2];
    public Image[] imgTitleButtons = new Image[2];
    /**
     * Fade-screen choice. 1 selects the left button, which restarts the stage, and 0 selects the
     * right one, which goes to the title.
     */
    public int menuCursor;
    /**
     * True from the moment a stage is cleared until clearAnim reaches 23. While it is set, the
     * player cannot move or be damaged.
     */
    public boolean stageClear;
    /**
     * Ticks since the stage was cleared. It drives the banner and bars in drawForeground and the
     * map load in updateGame.
     */
    public int clearAnim;
    /**
     * True while the camera pans around the map before play or during the ending. Player input is
     * ignored meanwhile.
     */
    public boolean preview;
    /**
     * During the ending, the camera first slides back to (0, 0) while this is set, then starts the
     * edge loop.
     */
    public boolean previewEnd;
    public Image[] imgCharacters = new Image[12];
    public int charCount = 12;
    public Image[] imgExplosions = new Image[6];
    /**
     * Ten ending explosions: position in map pixels and frame 0 to 5 into imgExplosions.
     */
    public boolean[] explosionActive = new boolean[10];
    public int[] explosionX = new int[10];
    public int[] explosionY = new int[10];
    public int[] explosionFrame = new int[10];
    /**
     * Counts 0 to 299 during the ending. An explosion is spawned on every value divisible by 3.
     */
    public int explosionTimer = 0;
    /**
     * True when the player stands on a whole cell and may take a new action. A move clears it for
     * four steps.
     */
    public boolean playerIdle;
    /**
     * Set when a stage loads and cleared when health reaches 0.
     */
    public boolean playerAlive;
    /**
     * Step within the current 16-pixel action, 0 to 3. It also picks the walk-frame column.
     */
    public int moveStep;
    /**
     * Pending game action from the last key press (1, 2, 5, 6 or 8). onGameKeyReleased clears it
     * to 0.
     */
    public int inputAction;
    /**
     * Action being carried out: a direction, 8 to lay a mine, 100 for the death animation, or 0 to
     * stand.
     */
    public int moveAction;
    /**
     * Even rows hold upper halves and odd rows lower halves: rows 0/1 down, 2/3 right, 4/5 up, 6/7
     * left, 8/9 dying. Columns are walk frames, and column 3 repeats column 1, so the cycle runs
     * 0, 1, 2, 1.
     */
    public Image[][] playerImages = new Image[10][4];
    /**
     * Upper half of the player, which drawForeground draws 16 px above playerY. playerImageAlt is
     * the lower half, which drawSprites draws at playerY.
     */
    public Image playerImage;
    public Image playerImageAlt;
    /**
     * Counts down from 10 while hitFlash is set. The player is drawn only on even values, which
     * makes it blink.
     */
    public int blinkCounter = 10;
    /**
     * Ticks left between death and the switch to scene 11. loadMap sets it to 20.
     */
    public int countdown;
    /**
     * Set by takeDamage. While it is set, further damage is ignored.
     */
    public boolean hitFlash;
    /**
     * Set when the death animation reaches its last frame. After that, updatePlayer keeps the
     * player standing.
     */
    public boolean exiting;
    /**
     * Player position in map pixels, at the top-left of the lower half. A move changes it 4 px per
     * step, so it is a multiple of 16 whenever a move has finished.
     */
    public int playerX;
    public int playerY;
    /**
     * Ranges 0 to 6. loadMap sets 3, takeDamage lowers it, pickups raise it, and the HUD bar is 15
     * px per point.
     */
    public int health;
    /**
     * Ranges 1 to 4. It becomes the type of each laid mine, which gives that mine's flames a
     * lifetime of twice this value.
     */
    public int mineLevel;
    /**
     * How many mines may lie on the map at once, 1 to 3.
     */
    public int maxMines;
    /**
     * Speaker portraits, indexed by storySpeakers values 1 to 4. Index 0 is never loaded, and
     * value 0 draws no portrait.
     */
    public Image[] imgPortraits = new Image[5];
    /**
     * tileImages is indexed by map cell value. objectImages holds the upper half of tall map
     * objects, which drawForeground draws one tile higher.
     */
    public Image[] tileImages = new Image[30];
    public Image[] objectImages = new Image[30];
    /**
     * Twenty enemy slots in parallel arrays, with enemyAlive marking the used ones. Type 1 enemies
     * update every other tick and type 2 every tick.
     */
    public boolean[] enemyAlive = new boolean[20];
    public int[] enemyType = new int[20];
    public int[] enemyHp = new int[20];
    /**
     * Rises by one per update up to 5. A shot needs 5, and the firing action resets it to 0.
     */
    public int[] enemyCharge = new int[20];
    /**
     * Same row layout as playerImages. Type 1 enemies use enemyImagesA and type 2 use
     * enemyImagesB, which shares its dying rows 8 and 9 with A.
     */
    public Image[][] enemyImagesA = new Image[10][4];
    public Image[][] enemyImagesB = new Image[10][4];
    public int[] enemyX = new int[20];
    public int[] enemyY = new int[20];
    /**
     * Set when the enemy must choose a new action on its next update: after spawning, after every
     * four steps, and when hurt.
     */
    public boolean[] enemyTurnFlag = new boolean[20];
    /**
     * Set when hp reaches 0. The next choice then returns 100, which plays the dying frames before
     * the slot is freed.
     */
    public boolean[] enemyDead = new boolean[20];
    /**
     * Last action: 1, 2, 5 or 6 for up, left, right or down, 8 after firing, 100 when dying, 0 at
     * spawn. An enemy only shoots along the direction it faces or right after a shot.
     */
    public int[] enemyDir = new int[20];
    public int[] enemyStep = new int[20];
    public int[] enemyAction = new int[20];
    /**
     * Row and column of the upper-half image drawn by drawForeground. enemyRowA and enemyRowB pick
     * the lower half drawn by drawSprites.
     */
    public int[] enemyFrameA = new int[20];
    public int[] enemyFrameB = new int[20];
    public int[] enemyRowA = new int[20];
    public int[] enemyRowB = new int[20];
    /**
     * Up to 30 enemy bullets: position in map pixels and direction 1, 2, 5 or 6.
     */
    public int[] bulletX = new int[30];
    public int[] bulletY = new int[30];
    public int[] bulletDir = new int[30];
    public boolean[] bulletActive = new boolean[30];
    /**
     * Two bullet frames, chosen by tick300 parity when drawn.
     */
    public Image[] imgBullet = new Image[2];
    /**
     * Up to 50 flame segments, each moving 8 px per tick. flameTimer holds the ticks left, and
     * flameState is 0, 1 or 2 as described in updateFlame.
     */
    public int[] flameX = new int[50];
    public int[] flameY = new int[50];
    public int[] flameDir = new int[50];
    public int[] flameTimer = new int[50];
    public int[] flameState = new int[50];
    public boolean[] flameActive = new boolean[50];
    public Image imgFlame;
    /**
     * Up to 10 laid mines. mineCountdown holds the ticks until the blast, mineFlameLife the
     * lifetime of its flames, and mineFrame the blink frame.
     */
    public boolean[] mineActive = new boolean[10];
    public int[] mineX = new int[10];
    public int[] mineY = new int[10];
    public int[] mineType = new int[10];
    public int[] mineCountdown = new int[10];
    public int[] mineFlameLife = new int[10];
    public int[] mineFrame = new int[10];
    public Image[] imgMine = new Image[2];
    /**
     * Up to 30 pushable barrels. Type 1 explodes and later reappears at rocketStartX,
     * rocketStartY; type 2 breaks into a pickup.
     */
    public boolean[] rocketActive = new boolean[30];
    public int[] rocketType = new int[30];
    public int[] rocketX = new int[30];
    public int[] rocketY = new int[30];
    public int[] rocketStartX = new int[30];
    public int[] rocketStartY = new int[30];
    /**
     * 0 while idle. triggerRocket sets it to 1 when a type 1 barrel explodes, and updateGame
     * counts it up until the barrel can respawn.
     */
    public int[] rocketTimer = new int[30];
    /**
     * Push direction for the current step (1, 2, 5 or 6), or 0. updatePlayer sets it and
     * updateGame keeps a pushed barrel one cell ahead of the player.
     */
    public int[] rocketDir = new int[30];
    /**
     * Set by a flame. updateGame then calls triggerRocket later in the same tick.
     */
    public boolean[] rocketTriggered = new boolean[30];
    /**
     * B and D are the lower halves of barrel types 1 and 2, and A and C are their upper halves.
     */
    public Image imgRocketA;
    public Image imgRocketB;
    public Image imgRocketC;
    public Image imgRocketD;
    /**
     * Up to 50 sandbags. They block the player and stop flames, and a flame destroys them.
     */
    public boolean[] crateActive = new boolean[50];
    public int[] crateX = new int[50];
    public int[] crateY = new int[50];
    public Image imgCrate;
    public Image imgBoom;
    /**
     * Up to 10 pickups. pickupTimer counts down from 100 and the pickup vanishes at 0. pickupType
     * 0 to 3 picks both the image and the effect applied in updatePlayer.
     */
    public boolean[] pickupActive = new boolean[10];
    public int[] pickupX = new int[10];
    public int[] pickupY = new int[10];
    public int[] pickupType = new int[10];
    public int[] pickupTimer = new int[10];
    public Image[] imgPickups = new Image[5];
    /**
     * Up to 5 bunkers (type 1) or barracks (type 2), each covering 2 × 2 tiles from its top-left
     * structureX, structureY.
     */
    public boolean[] structureActive = new boolean[5];
    public boolean[] structureDead = new boolean[5];
    public int[] structureType = new int[5];
    public int[] structureX = new int[5];
    public int[] structureY = new int[5];
    /**
     * 3 while intact. A barrel flame sets it to 2, and updateStructure then counts it down below
     * 0.
     */
    public int[] structureState = new int[5];
    /**
     * Enemies a barracks may still spawn, starting at 10.
     */
    public int[] structureSpawns = new int[5];
    public Image imgBunker;
    public Image imgBarracks;
    public Image imgBunkerBase;
    /**
     * Up to 10 fire cells placed by the map. bombFrame cycles 0 to 2.
     */
    public boolean[] bombActive = new boolean[10];
    public int[] bombX = new int[10];
    public int[] bombY = new int[10];
    public int[] bombFrame = new int[10];
    public Image[] imgBomb = new Image[3];
    /**
     * Requests to move the camera 4 px. Updates set them, and drawWorld consumes and clears one
     * per paint, checking up, left, down, then right.
     */
    public boolean scrollUp = false;
    public boolean scrollLeft = false;
    public boolean scrollDown = false;
    public boolean scrollRight = false;
    public Image imgHud;
    public Image imgHudIcon;
    /**
     * Strip of digits 8 px apart. Digit d is shown by drawing the strip at x = −8d into
     * imgDigitBuf.
     */
    public Image imgDigits;
    public Image imgMineIcon;
    public Image imgDigitBuf;
    /**
     * Tile values by [row][column], up to 40 × 40. Values 18 to 29 are open ground; anything below
     * 18 blocks movement, bullets and flames. Cells outside the loaded map stay 0, which blocks.
     */
    public int[][] map = new int[40][40];

    /**
     * Construct the game canvas. Loads the images needed by the loading
     * screen and positions {@code loadProgress} at its start value.
     *
     * @param midlet parent game instance
     */
    public LandmineCanvas(GameEnter midlet)
    {
        super ( midlet );
        initFont();
        // Only the images the loading screen needs are read here, between reloadDataStream and
        // closeDataStream. The rest wait for loadImages, which startMenu calls.
        reloadDataStream();
        imgCursor = loadImage(55, true);
        imgBarEnd = loadImage(56, true);
        // Resource 123 is read but its image is not kept.
        loadImage(123, true);
        imgSplash = loadImage(124, true);
        closeDataStream();
        // The loading line starts 10 px long, and advanceLoad extends it from here.
        loadProgress = 10;
    }

    /** Pick the small system font and measure how many CJK characters fit on a 164-pixel line. */
    private void initFont()
    {
        // The guide and about screens set this font before drawing, so the metrics below match
        // their text.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        charWidth = font.stringWidth("\u85CF"); // full-width CJK char
        // A font that reports zero width for the sample glyph falls back to twice the width of
        // "w".
        if (charWidth == 0)
            charWidth = 2 * font.stringWidth("w");
        lineHeight = font.getHeight();
        // For example, a 12-pixel glyph gives 164 / 12 = 13 characters per guide row.
        charsPerLine = 164 / charWidth;
    }

    /** Load every runtime image, advancing the loading bar as it goes. */
    private void loadImages()
    {
        // Both terrain buffers get their Graphics here, so drawWorld can only paint terrain after
        // loadImages.
        bufferGraphicsA = bufferImageA.getGraphics();
        bufferGraphicsB = bufferImageB.getGraphics();
        reloadDataStream();
        // Image indices run upward from 0 to 170, skipping the four read in the constructor. Each
        // advanceLoad call also repaints, so the loading bar moves while the images load.
        advanceLoad(3);
        titleMenuImages = new Image[2][5]; // main-menu items, row1=selected
        pauseMenuImages = new Image[2][4]; // in-game menu items, row1=selected
        titleMenuImages[0][3] = loadImage(0, true);
        titleMenuImages[1][3] = loadImage(1, true);
        advanceLoad(3);
        buttonImages = new Image[4];
        buttonImages[0] = loadImage(2, true);
        buttonImages[1] = loadImage(3, true);
        advanceLoad(3);
        buttonImages[2] = loadImage(4, true);
        buttonImages[3] = loadImage(5, true);
        advanceLoad(3);
        pauseMenuImages[0][2] = loadImage(6, true);
        pauseMenuImages[1][2] = loadImage(7, true);
        imgBackground = loadImage(8, true);
        imgFlame = loadImage(9, true);
        advanceLoad(3);
        advanceLoad(3);

        objectImages[4] = loadImage(10, true);
        tileImages[4] = loadImage(11, true);
        advanceLoad(3);

        pauseMenuImages[1][0] = loadImage(12, true);
        pauseMenuImages[0][0] = loadImage(13, true);
        // Menu entries that appear in both menus use the same image objects.
        titleMenuImages[0][1] = pauseMenuImages[0][0];
        titleMenuImages[1][1] = pauseMenuImages[1][0];
        imgBunker = loadImage(14, true);
        imgBarracks = loadImage(15, true);
        imgBunkerBase = loadImage(16, true);
        advanceLoad(3);

        imgMine[0] = loadImage(17, true);
        imgMine[1] = loadImage(18, true);
        imgPickups[3] = loadImage(19, true);
        tileImages[20] = loadImage(20, true);
        tileImages[29] = loadImage(21, true);
        tileImages[18] = loadImage(22, true);
        tileImages[19] = loadImage(23, true);
        tileImages[21] = loadImage(24, true);
        tileImages[22] = loadImage(25, true);
        tileImages[23] = loadImage(26, true);
        tileImages[24] = loadImage(27, true);
        tileImages[25] = loadImage(28, true);
        tileImages[26] = loadImage(29, true);
        tileImages[27] = loadImage(30, true);
        tileImages[28] = loadImage(31, true);
        // Cell value 0, which loadMap writes to every cell before reading the map, draws the same
        // tile as value 29.
        tileImages[0] = tileImages[29];
        advanceLoad(3);

        // Even rows hold one upper-half image in column 0. Odd rows hold three walk frames, and
        // column 3 reuses column 1.
        enemyImagesB[0][0] = loadImage(32, true);
        enemyImagesB[2][0] = loadImage(33, true);
        enemyImagesB[4][0] = loadImage(34, true);
        enemyImagesB[6][0] = loadImage(35, true);

        enemyImagesB[1][1] = loadImage(36, true);
        enemyImagesB[1][0] = loadImage(37, true);
        enemyImagesB[1][2] = loadImage(38, true);
        enemyImagesB[1][3] = enemyImagesB[1][1];

        enemyImagesB[3][1] = loadImage(39, true);
        enemyImagesB[3][0] = loadImage(40, true);
        enemyImagesB[3][2] = loadImage(41, true);
        enemyImagesB[3][3] = enemyImagesB[3][1];

        enemyImagesB[5][1] = loadImage(42, true);
        enemyImagesB[5][0] = loadImage(43, true);
        enemyImagesB[5][2] = loadImage(44, true);
        enemyImagesB[5][3] = enemyImagesB[5][1];

        enemyImagesB[7][1] = loadImage(45, true);
        enemyImagesB[7][0] = loadImage(46, true);
        enemyImagesB[7][2] = loadImage(47, true);
        enemyImagesB[7][3] = enemyImagesB[7][1];

        imgExplosions[0] = loadImage(48, true);
        imgExplosions[1] = loadImage(49, true);
        imgExplosions[2] = loadImage(50, true);
        imgExplosions[3] = loadImage(51, true);
        imgExplosions[4] = loadImage(52, true);
        imgExplosions[5] = loadImage(53, true);

        imgPortraits[3] = loadImage(54, true);
        advanceLoad(3);
        // Blank 16 × 16 placeholders until loadMap or a move assigns real frames.
        playerImage = Image.createImage(16, 16);
        playerImageAlt = Image.createImage(16, 16);
        imgBoom = loadImage(57, true);

        enemyImagesA[0][0] = loadImage(58, true);
        enemyImagesA[2][0] = loadImage(59, true);
        enemyImagesA[4][0] = loadImage(60, true);
        advanceLoad(3);

        enemyImagesA[6][0] = loadImage(61, true);
        enemyImagesA[8][0] = loadImage(62, true);
        advanceLoad(3);

        enemyImagesA[8][1] = loadImage(63, true);
        enemyImagesA[8][2] = loadImage(64, true);
        enemyImagesA[8][3] = enemyImagesA[8][1];
        advanceLoad(3);

        enemyImagesA[1][1] = loadImage(65, true);
        enemyImagesA[1][0] = loadImage(66, true);
        enemyImagesA[1][2] = loadImage(67, true);
        enemyImagesA[1][3] = enemyImagesA[1][1];
        advanceLoad(3);

        enemyImagesA[3][1] = loadImage(68, true);
        enemyImagesA[3][0] = loadImage(69, true);
        enemyImagesA[3][2] = loadImage(70, true);
        enemyImagesA[3][3] = enemyImagesA[3][1];
        advanceLoad(3);

        enemyImagesA[5][1] = loadImage(71, true);
        enemyImagesA[5][0] = loadImage(72, true);
        enemyImagesA[5][2] = loadImage(73, true);
        enemyImagesA[5][3] = enemyImagesA[5][1];
        advanceLoad(3);

        enemyImagesA[7][1] = loadImage(74, true);
        enemyImagesA[7][0] = loadImage(75, true);
        enemyImagesA[7][2] = loadImage(76, true);
        enemyImagesA[7][3] = enemyImagesA[7][1];
        advanceLoad(3);

        enemyImagesA[9][0] = loadImage(77, true);
        enemyImagesA[9][1] = loadImage(78, true);
        enemyImagesA[9][2] = loadImage(79, true);
        enemyImagesA[9][3] = enemyImagesA[9][1];

        // Type 2 enemies die with the same frames as type 1.
        enemyImagesB[8][0] = enemyImagesA[8][0];
        enemyImagesB[8][1] = enemyImagesA[8][1];
        enemyImagesB[8][2] = enemyImagesA[8][2];
        enemyImagesB[8][3] = enemyImagesA[8][3];
        enemyImagesB[9][1] = enemyImagesA[9][1];
        enemyImagesB[9][0] = enemyImagesA[9][0];
        enemyImagesB[9][2] = enemyImagesA[9][2];
        enemyImagesB[9][3] = enemyImagesA[9][3];
        advanceLoad(3);

        imgClearBlur = loadImage(80, true);
        titleMenuImages[0][2] = loadImage(81, true);
        titleMenuImages[1][2] = loadImage(82, true);
        pauseMenuImages[0][1] = titleMenuImages[0][2];
        pauseMenuImages[1][1] = titleMenuImages[1][2];
        advanceLoad(3);

        // Paired object values share one upper half (10 with 8, 9 with 7, 15 with 17, 14 with 16,
        // 6 with 5) but keep separate tile images. loadMap picks which value of each pair to use
        // from the ground under the object.
        objectImages[8] = loadImage(83, true);
        tileImages[8] = loadImage(84, true);
        objectImages[10] = objectImages[8];
        tileImages[10] = loadImage(85, true);
        advanceLoad(3);

        objectImages[7] = loadImage(86, true);
        tileImages[7] = loadImage(87, true);
        objectImages[9] = objectImages[7];
        tileImages[9] = loadImage(88, true);
        advanceLoad(3);

        imgBomb[0] = loadImage(89, true);
        imgBomb[1] = loadImage(90, true);
        imgBomb[2] = loadImage(91, true);
        imgPickups[0] = loadImage(92, true);
        imgPickups[2] = loadImage(93, true);
        advanceLoad(3);

        cursorImages = new Image[3];
        cursorImages[0] = loadImage(94, true);
        cursorImages[1] = loadImage(95, true);
        cursorImages[2] = loadImage(96, true);
        advanceLoad(3);

        objectImages[17] = loadImage(97, true);
        tileImages[17] = loadImage(98, true);
        objectImages[15] = objectImages[17];
        tileImages[15] = loadImage(99, true);
        advanceLoad(3);

        objectImages[16] = loadImage(100, true);
        tileImages[16] = loadImage(101, true);
        objectImages[14] = objectImages[16];
        tileImages[14] = loadImage(102, true);
        imgTitleButtons[0] = loadImage(103, true);
        imgTitleButtons[1] = loadImage(104, true);
        imgDigits = loadImage(105, true);
        advanceLoad(3);

        imgFlash = loadImage(106, true);
        titleMenuImages[0][4] = loadImage(107, true);
        titleMenuImages[1][4] = loadImage(108, true);
        pauseMenuImages[0][3] = titleMenuImages[0][4];
        pauseMenuImages[1][3] = titleMenuImages[1][4];
        advanceLoad(3);

        playerImages[0][1] = loadImage(109, true);
        playerImages[0][0] = loadImage(110, true);
        playerImages[0][2] = loadImage(111, true);
        playerImages[0][3] = playerImages[0][1];
        playerImages[2][0] = loadImage(112, true);
        advanceLoad(3);

        playerImages[4][1] = loadImage(113, true);
        playerImages[4][0] = loadImage(114, true);
        playerImages[4][2] = loadImage(115, true);
        playerImages[4][3] = playerImages[4][1];
        playerImages[6][0] = loadImage(116, true);
        // The dying animation starts from the down-facing frames: column 0 of rows 8 and 9 is
        // column 0 of rows 0 and 1.
        playerImages[8][0] = playerImages[0][0];
        playerImages[8][2] = loadImage(117, true);
        playerImages[8][1] = loadImage(118, true);
        playerImages[8][3] = playerImages[8][1];
        advanceLoad(3);

        imgCrate = loadImage(119, true);
        objectImages[5] = loadImage(120, true);
        tileImages[5] = loadImage(121, true);
        objectImages[6] = objectImages[5];
        tileImages[6] = loadImage(122, true);
        advanceLoad(3);

        titleMenuImages[0][0] = loadImage(125, true);
        titleMenuImages[1][0] = loadImage(126, true);
        tileImages[12] = loadImage(127, true);
        tileImages[13] = loadImage(128, true);
        advanceLoad(3);

        imgMenuDecor = loadImage(129, true);
        imgPortraits[4] = loadImage(130, true);
        imgHud = loadImage(131, true);
        imgHudIcon = loadImage(132, true);
        imgCharacters[0] = loadImage(133, true);
        imgCharacters[9] = loadImage(134, true);
        imgCharacters[10] = loadImage(135, true);
        imgCharacters[11] = loadImage(136, true);
        imgCharacters[1] = loadImage(137, true);
        imgCharacters[2] = loadImage(138, true);
        imgCharacters[3] = loadImage(139, true);
        imgCharacters[4] = loadImage(140, true);
        imgCharacters[5] = loadImage(141, true);
        imgCharacters[6] = loadImage(142, true);
        imgCharacters[7] = loadImage(143, true);
        imgCharacters[8] = loadImage(144, true);
        imgMineIcon = loadImage(145, true);
        advanceLoad(3);

        playerImages[1][1] = loadImage(146, true);
        playerImages[1][0] = loadImage(147, true);
        playerImages[1][2] = loadImage(148, true);
        playerImages[1][3] = playerImages[1][1];
        advanceLoad(3);

        playerImages[3][1] = loadImage(149, true);
        playerImages[3][0] = loadImage(150, true);
        playerImages[3][2] = loadImage(151, true);
        playerImages[3][3] = playerImages[3][1];
        advanceLoad(3);

        playerImages[5][1] = loadImage(152, true);
        playerImages[5][0] = loadImage(153, true);
        playerImages[5][2] = loadImage(154, true);
        playerImages[5][3] = playerImages[5][1];
        advanceLoad(3);

        playerImages[7][1] = loadImage(155, true);
        playerImages[7][0] = loadImage(156, true);
        playerImages[7][2] = loadImage(157, true);
        playerImages[7][3] = playerImages[7][1];
        playerImages[9][0] = playerImages[1][0];
        playerImages[9][2] = loadImage(158, true);
        playerImages[9][1] = loadImage(159, true);
        playerImages[9][3] = playerImages[9][1];
        advanceLoad(3);

        imgRocketC = loadImage(160, true);
        imgRocketD = loadImage(161, true);
        imgPickups[1] = loadImage(162, true);
        imgRestartButtons[0] = loadImage(163, true);
        imgRestartButtons[1] = loadImage(164, true);
        imgPortraits[2] = loadImage(165, true);
        imgRocketA = loadImage(166, true);
        imgRocketB = loadImage(167, true);
        advanceLoad(3);

        imgPortraits[1] = loadImage(168, true);
        // Two bullet frames that drawSprites alternates on tick300 parity.
        imgBullet[0] = loadImage(169, true);
        imgBullet[1] = loadImage(170, true);
        advanceLoad(3);

        // An 8 × 9 scratch image that holds one HUD digit. spriteGraphics draws the digit strip
        // into it.
        imgDigitBuf = Image.createImage(8, 9);
        spriteGraphics = imgDigitBuf.getGraphics();

        // Identity maps, so menu position i runs action i in startSelectedEntry and
        // startSelectedOption.
        mainMenuActions = new int[5];
        mainMenuActions[0] = 0;
        mainMenuActions[1] = 1;
        mainMenuActions[2] = 2;
        mainMenuActions[3] = 3;
        mainMenuActions[4] = 4;

        menuActions = new int[4];
        menuActions[0] = 0;
        menuActions[1] = 1;
        menuActions[2] = 2;
        menuActions[3] = 3;
        advanceLoad(3);
        closeDataStream();
        System.out.println("finish read image");
        // drawLoading stops drawing once loadProgress passes 100, which the steps above reach well
        // before this point (31 steps of 3 already give 103). After that the splash image is no
        // longer used.
        imgSplash = null;
    }

    /** Advance the loading bar by {@code step} and repaint the whole screen. */
    private void advanceLoad(int step)
    {
        // Grow the bar, then mark the whole screen for redraw so the next paint shows the new
        // length.
        loadProgress += step;
        setRefreshRect2(0, 0, 176, 208);
        repaint();
    }

    // ---- Draw helpers -----------------------------------------------

    /** Title screen. Renders the menu background and the five menu items with the cursor on the selected row. */
    public final void drawTitle(Graphics g)
    {
        g.drawImage(imgBackground, 0, 0, 20);
        g.drawImage(imgMenuDecor, 88, 15, 17);
        // Entries sit 25 px apart from y = 85, so the five rows are at 85, 110, 135, 160 and 185,
        // each centered on x = 88 with anchor 3.
        int y = 85;
        for (int i = 0; i < mainMenuActions.length; i++)
        {
            if (i == selectedEntry)
            {
                // The cursor frame comes from animFrame, which updateTitle cycles 0 to 2. Anchor 6
                // puts the cursor's left edge at x = 30, centered vertically on the row.
                g.drawImage(cursorImages[animFrame], 30, y, 6);
                g.drawImage(titleMenuImages[1][i], 88, y, 3);
            }
            else
                g.drawImage(titleMenuImages[0][i], 88, y, 3);
            y += 25;
        }
    }

    /** Guide screen with three pages: introduction, controls and character roster. */
    public final void drawGuide(Graphics g)
    {
        int y;
        g.drawImage(imgBackground, 0, 0, 20);
        // Cleared on every paint. Only a branch that runs out of room sets it again, and that is
        // what allows scrolling down.
        moreTextFlag = false;
        // Length of the page header in characters, used at the end to place the page arrows.
        int headerChars = 0;
        g.setColor(0xFFFFFF);
        g.setFont(font);
        switch (guidePage)
        {
            case 0: // intro text
            {
                g.drawString("游戏介绍", 88, 6, 17);
                headerChars = 4;
                // Text starts one line plus 4 px below the header at y = 6.
                y = 6 + (lineHeight + 4);
                // The first heading shows only at offset 0. Offset 1 hides it, and each further
                // step drops one paragraph row.
                if (scrollOffset == 0)
                {
                    g.setColor(0xF8D42C);
                    g.drawString(introTexts[0], 8, y, 20);
                    g.setColor(0xFFFFFF);
                    y += lineHeight + 1;
                }
                int len = introTexts[1].length();
                // The paragraph takes ceil(len / charsPerLine) rows, computed as (len − 1) /
                // charsPerLine + 1. For example, 200 characters at 13 per row take 16 rows, and
                // the paragraph is skipped once scrollOffset − 1 reaches that count.
                if (scrollOffset - 1 < (len - 1) / charsPerLine + 1)
                {
                    int startCol;
                    // Full rows are drawn while a whole row still fits in the remaining text. The
                    // loop stops early when the next row would cross the bottom limit of 208 −
                    // lineHeight − 6, which leaves room for the label drawn at the bottom right.
                    for (startCol = (scrollOffset - 1) * charsPerLine;
                            startCol + charsPerLine < len; startCol += charsPerLine)
                    {
                        // At offset 0 the start works out to −charsPerLine, so it is clamped to
                        // the first character.
                        if (startCol < 0)
                            startCol = 0;
                        g.drawSubstring(introTexts[1], startCol, charsPerLine, 8, y, 20);
                        y += lineHeight + 1;
                        if (y + lineHeight + 6 > 208 - lineHeight - 6)
                        {
                            g.drawImage(buttonImages[3], 85, y + 2, 20);
                            moreTextFlag = true;
                            break;
                        }
                    }
                    // If room remains, the tail shorter than a full row is drawn from startCol to
                    // the end of the paragraph.
                    if (y + lineHeight + 6 < 208 - lineHeight - 6)
                    {
                        if (startCol > len)
                            startCol -= charsPerLine;
                        g.drawSubstring(introTexts[1], startCol, len - startCol, 8, y, 20);
                        y += lineHeight + 1;
                    }
                    if (y + lineHeight + 6 > 208 - lineHeight - 6)
                    {
                        g.drawImage(buttonImages[3], 85, y + 2, 20);
                        moreTextFlag = true;
                    }
                }
                // The second heading shows until scrollOffset passes the first paragraph's row
                // count plus 2.
                if (scrollOffset <= (introTexts[1].length() - 1) / charsPerLine + 1 + 1
                        && y + lineHeight + 6 < 208 - lineHeight - 6)
                {
                    g.setColor(0xF8D42C);
                    g.drawString(introTexts[2], 8, y, 20);
                    g.setColor(0xFFFFFF);
                    y += lineHeight + 1;
                    if (y + lineHeight + 6 > 208 - lineHeight - 6)
                    {
                        g.drawImage(buttonImages[3], 85, y + 2, 20);
                        moreTextFlag = true;
                    }
                }
                // The story paragraph's first visible row is scrollOffset minus the two headings'
                // steps minus the first paragraph's rows. A negative start is clamped to 0, so the
                // paragraph begins at its first row.
                if (y + lineHeight + 6 < 208 - lineHeight - 6)
                {
                    int storyLen = introTexts[3].length();
                    int startCol;
                    for (startCol = (scrollOffset - 2 - ((introTexts[1].length() - 1) / charsPerLine + 1))
                            * charsPerLine;
                            startCol + charsPerLine < storyLen;
                            startCol += charsPerLine)
                    {
                        if (startCol < 0)
                            startCol = 0;
                        g.drawSubstring(introTexts[3], startCol, charsPerLine, 8, y, 20);
                        y += lineHeight + 1;
                        if (y + lineHeight + 6 > 208 - lineHeight - 6)
                        {
                            g.drawImage(buttonImages[3], 85, y + 2, 20);
                            moreTextFlag = true;
                            break;
                        }
                    }
                    if (y + lineHeight + 6 < 208 - lineHeight - 6)
                    {
                        if (startCol > storyLen)
                            startCol -= charsPerLine;
                        g.drawSubstring(introTexts[3], startCol, storyLen - startCol, 8, y, 20);
                        // Reaching the story tail means everything fit, so no arrow appears and
                        // down-scrolling stops.
                        moreTextFlag = false;
                    }
                }
                break;
            }
            case 1: // control guide
            {
                g.drawString("操作说明", 88, 6, 17);
                headerChars = 4;
                y = 6 + (lineHeight + 4);
                // itemCount counts the lines drawn in this paint, so the arrow shows only when
                // more lines remain below.
                itemCount = 0;
                for (int li = scrollOffset; li < controlTexts.length; li++)
                {
                    g.drawString(controlTexts[li], 13, y, 20);
                    y += lineHeight + 1;
                    itemCount++;
                    if (y + lineHeight + 6 > 208 - lineHeight - 6)
                    {
                        if (scrollOffset + itemCount < controlTexts.length)
                        {
                            g.drawImage(buttonImages[3], 85, y + 2, 20);
                            moreTextFlag = true;
                        }
                        break;
                    }
                }
                break;
            }
            case 2: // character roster
            {
                g.drawString("角色简介", 88, 6, 17);
                headerChars = 4;
                y = 6 + (lineHeight + 4);
                // The roster shows five entries from scrollOffset, so with 12 entries the down
                // arrow shows until scrollOffset reaches 7.
                if (scrollOffset < charCount - 5)
                {
                    g.drawImage(buttonImages[3], 85, 192, 20);
                    moreTextFlag = true;
                }
                // Each entry is 32 px tall: the image at the left, and its two roleTexts lines at
                // y and y + 16.
                for (int i = 0; i < 5; i++)
                {
                    g.drawImage(imgCharacters[scrollOffset + i], 3, y, 20);
                    g.drawString(roleTexts[scrollOffset * 2 + i * 2], 40, y, 20);
                    g.drawString(roleTexts[scrollOffset * 2 + i * 2 + 1], 40, y + 16, 20);
                    y += 32;
                }
                break;
            }
            default:
                break;
        }
        // Page arrows on both sides of the header.
        y = 6 + lineHeight / 2 - 3;
        // The arrows sit 16 px outside the centered header. With charWidth 12 and a 4-character
        // header, xOffset = 88 − 24 − 16 = 48, and the right arrow lands at 176 − 48 − 6 = 122.
        int xOffset = 88 - headerChars * charWidth / 2 - 16;
        g.drawImage(buttonImages[0], xOffset, y, 20);
        g.drawImage(buttonImages[1], 176 - xOffset - 6, y, 20);
        // Anchor 24 (TOP | RIGHT) ends this label at x = 165, just above the bottom edge.
        g.drawString("返回", 165, 208 - lineHeight - 6 + 3, 24);
    }

    /** In-game scene: terrain, sprites, then foreground objects and HUD. */
    public final void drawGame(Graphics g)
    {
        // Terrain first, then lower halves, then upper halves and the HUD, so a tall object or
        // sprite covers whatever stands in the cell above it.
        drawWorld(g);
        drawSprites(g);
        drawForeground(g);
    }

    /**
     * Fills the whole 176 × 208 screen with white; nothing else is drawn.
     */
    public final void drawIntro(Graphics g)
    {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 176, 208);
    }

    /** Loading bar (drawn during the boot splash). Includes the animated cursor at {@code loadProgress}. */
    public final void drawLoading(Graphics g)
    {
        // Nothing is drawn past 100. This also keeps imgSplash unused after loadImages drops it.
        if (loadProgress > 100)
            return;
        g.setColor(0x000000);
        g.fillRect(0, 0, 176, 208);
        g.drawImage(imgSplash, 88, 99, 33);
        g.drawImage(imgBarEnd, 23, 124, 20);
        g.drawImage(imgBarEnd, 148, 124, 24);
        // Seven one-pixel rows from y = 124 form the bar, each in its own fadeColors entry.
        for (int limit = 0; limit < fadeColors.length; limit++)
        {
            g.setColor(fadeColors[limit]);
            g.drawLine(27, 124 + limit, 143, 124 + limit);
        }
        g.setColor(0xFFFFFF);
        // The progress line runs along the middle row, y = 127, from x = 27 for loadProgress
        // pixels. The cursor is centered (anchor 3) just past its end.
        g.drawLine(27, 124 + 3, 27 + loadProgress, 124 + 3);
        g.drawImage(imgCursor, 27 + 2 + loadProgress, 124 + 4, 3);
    }

    /** In-game menu: a framed box with four entries and the cursor on the selected one. */
    public final void drawPauseMenu(Graphics g)
    {
        // Two outline rectangles frame a filled inner box. The four entries below sit at y = 55,
        // 80, 105 and 130, centered on x = 88.
        g.setColor(0xD90007);
        g.drawRect(30, 25, 115, 135);
        g.setColor(0xFFFFFF);
        g.drawRect(32, 27, 111, 131);
        g.setColor(0x000000);
        g.fillRect(33, 28, 110, 130);
        int y = 55;
        for (int i = 0; i < menuActions.length; i++)
        {
            if (i == optionIndex)
            {
                g.drawImage(cursorImages[animFrame], 30, y, 6);
                g.drawImage(pauseMenuImages[1][i], 88, y, 3);
            }
            else
                g.drawImage(pauseMenuImages[0][i], 88, y, 3);
            y += 25;
        }
    }

    /** Story dialog box for the current stage step, with the speaker's portrait on the left or right. */
    public final void drawStory(Graphics g)
    {
        // Dialog box along the bottom, from x 4 to 172 and y 142 to 186.
        g.setColor(0, 0, 0);
        g.fillRect(4, 142, 168, 44);
        g.setColor(0xFF, 0xFF, 0xFF);
        g.drawRect(4, 142, 168, 44);
        System.out.println("guoguanpaint");
        System.out.println(stage);
        System.out.println(stepIndex);
        // 0 draws the line centered with no portrait. 1 puts imgPortraits[1] on the right. 2..4 put
        // imgPortraits[value] on the left and shift the text past it.
        if (storySpeakers[stage - 1][stepIndex] > 1)
        {
            // Speakers 2 to 4 put the portrait's top-left at (10, 146) and start the text at x =
            // 48 to clear it.
            g.drawImage(imgPortraits[storySpeakers[stage - 1][stepIndex]], 10, 146, 20);
            g.drawString(storyTexts[stage - 1][stepIndex], 16 + 32, 144, 20);
            // When the next entry has the same speaker, it is shown as a second line with the
            // "more" marker. A key press still advances only one entry, so that second line comes
            // back as the first line of the next box.
            if (stepIndex < storySpeakers[stage - 1].length - 1
                    && storySpeakers[stage - 1][stepIndex] == storySpeakers[stage - 1][stepIndex + 1])
            {
                g.drawString(storyTexts[stage - 1][stepIndex + 1], 16 + 32, 144 + 20, 20);
                g.drawImage(buttonImages[3], 88, 180, 17);
            }
        }
        else if (storySpeakers[stage - 1][stepIndex] == 1)
        {
            g.drawImage(imgPortraits[storySpeakers[stage - 1][stepIndex]], 160, 146, 24);
            g.drawString(storyTexts[stage - 1][stepIndex], 16, 144, 20);
            // Speaker 1 anchors the portrait's right edge at x = 160 (anchor 24), and the text
            // starts at x = 16.
            if (stepIndex < storySpeakers[stage - 1].length - 1
                    && storySpeakers[stage - 1][stepIndex] == storySpeakers[stage - 1][stepIndex + 1])
            {
                g.drawString(storyTexts[stage - 1][stepIndex + 1], 16, 144 + 20, 20);
                g.drawImage(buttonImages[3], 88, 180, 17);
            }
        }
        else if (storySpeakers[stage - 1][stepIndex] == 0)
        {
            // Speaker 0 is narration, centered on x = 88 with anchor 17 and no portrait.
            g.drawString(storyTexts[stage - 1][stepIndex], 88, 144, 17);
            if (stepIndex < storySpeakers[stage - 1].length - 1
                    && storySpeakers[stage - 1][stepIndex] == storySpeakers[stage - 1][stepIndex + 1])
            {
                g.drawString(storyTexts[stage - 1][stepIndex + 1], 88, 144 + 20, 17);
                g.drawImage(buttonImages[3], 88, 180, 17);
            }
        }
        System.out.println(stepIndex);
    }

    /** Background only. */
    public final void drawContinue(Graphics g)
    {
        g.drawImage(imgBackground, 0, 0, 20);
    }

    /** About screen: scrollable list of text lines. */
    public final void drawAbout(Graphics g)
    {
        g.drawImage(imgBackground, 0, 0, 20);
        moreTextFlag = false;
        g.setColor(0xFFFFFF);
        g.setFont(font);
        g.drawString("关于", 88, 6, 17);
        // Same layout as the guide: lines from scrollOffset, lineHeight + 1 apart, until the
        // bottom limit.
        int y = 6 + (lineHeight + 4);
        // Indent of five character widths for text drawn after a leading part.
        int xOffset = charWidth * 5;
        for (int drawIdx = scrollOffset; drawIdx < aboutTexts.length; drawIdx++)
        {
            if (drawIdx == 9)
                g.drawString(aboutTexts[drawIdx], 88, y, 17);
            else if (drawIdx == 10)
            {
                g.drawSubstring(aboutTexts[drawIdx], 0, 4, 8, y, 20);
                g.drawSubstring(aboutTexts[drawIdx], 4, 2, 8 + xOffset, y, 20);
            }
            else if (drawIdx > 16 && drawIdx < 21)
            {
                g.drawSubstring(aboutTexts[drawIdx], 0, 3, 8, y, 20);
                g.drawSubstring(aboutTexts[drawIdx], 3, aboutTexts[drawIdx].length() - 3,
                                8 + xOffset, y, 20);
            }
            else if (drawIdx != 14 && drawIdx != 16 && drawIdx <= 20)
                g.drawString(aboutTexts[drawIdx], 8, y, 20);
            else
                g.drawString(aboutTexts[drawIdx], 8 + xOffset, y, 20);
            y += lineHeight + 1;
            // Keep drawing while the next line still fits above the bottom limit.
            if (y + lineHeight + 6 <= 208 - lineHeight - 6)
                continue;
            // Out of room: when lines remain, show the arrow and allow scrolling down.
            if (scrollOffset + itemCount < aboutTexts.length)
            {
                g.drawImage(buttonImages[3], 85, y + 2, 20);
                moreTextFlag = true;
            }
            break;
        }
        g.drawString("返回", 165, 208 - lineHeight - 6, 24);
    }

    /**
     * Fade screen: turns the last frame gray, fades it, then opens a banner
     * and shows the two choice buttons.
     */
    public final void drawFade(Graphics g)
    {
        // DirectGraphics wraps this paint's Graphics, so it is fetched again on every paint.
        directGraphics = DirectUtils.getDirectGraphics(g);
        if (needPixelReset)
        {
            needPixelReset = false;
            // The first paint after needPixelReset captures the whole screen into pixelBuffer and
            // converts it. Later paints only change the alpha and draw the buffer.
            directGraphics.getPixels(pixelBuffer, 0, 176, 0, 0, 176, 208, 4444);
            for (int fand = 0; fand < 36608; fand++)
            {
                // keep the green nibble and copy it into red and blue (gray)
                pixelBuffer[fand] &= 240;
                // For example, 0xF5A3 & 0xF0 leaves 0x00A0, and adding 0x0A00 and 0x000A gives
                // 0x0AAA: gray, with alpha 0.
                int shift = pixelBuffer[fand] & 240;
                pixelBuffer[fand] |= shift << 4;
                pixelBuffer[fand] |= shift >>> 4;
            }
        }
        else if (animFrame <= 8)
        {
            // The alpha nibble becomes 2 × animFrame, so frames 0 to 7 draw the gray copy with
            // alpha 0, 2, 4 … 14.
            int fadeVal = (animFrame << 1) << 12;
            for (int fand = 0; fand < 36608; fand++)
            {
                pixelBuffer[fand] &= 4095;        // replace the alpha nibble
                pixelBuffer[fand] |= fadeVal;
            }
            directGraphics.drawPixels(pixelBuffer, true, 0, 176, 0, 0, 176, 208, 0, 4444);
        }
        // Banner opening from the center.
        if (animFrame >= 8 && animFrame <= 16)
        {
            g.setColor(0);
            // A 60-px-high banner centered on y = 104 widens by 22 px per frame from the center.
            // At animFrame 12 it spans x 44 to 132, and the image is clipped to it before the clip
            // is reset.
            g.fillRect(88 - (animFrame - 8) * 11, 74, (animFrame - 8) * 22, 60);
            g.setClip(88 - (animFrame - 8) * 11, 74, (animFrame - 8) * 22, 60);
            g.drawImage(imgBoom, 88, 104, 3);
            g.setClip(0, 0, 176, 208);
        }
        // From frame 18 a full-width banner shows the image and both buttons, and onFadeKey
        // accepts a choice only from here on.
        if (animFrame > 17)
        {
            g.setColor(0);
            g.fillRect(0, 74, 176, 60);
            g.drawImage(imgFlash, 88, 96, 3);
            // menuCursor picks the highlighted variant of each button. With menuCursor 1, the left
            // button uses imgRestartButtons[1] and the right button uses imgTitleButtons[0].
            g.drawImage(imgRestartButtons[menuCursor], 40, 120, 3);
            g.drawImage(imgTitleButtons[1 - menuCursor], 136, 120, 3);
        }
    }

    /** Ending: explosions over the panning map, then a gray fade with the ending text. */
    public final void drawEnding(Graphics g)
    {
        if (preview)
        {
            // While the camera pans, the game scene is drawn normally with the ending explosions
            // on top, 32 px above their points.
            drawWorld(g);
            drawSprites(g);
            drawForeground(g);
            for (int i = 0; i < 10; i++)
                if (explosionActive[i])
                    g.drawImage(imgExplosions[explosionFrame[i]], -camX + explosionX[i],
                                -camY + explosionY[i] - 32, 20);

            // Keeps the fade at its start and requests a capture, so the first paint after the pan
            // turns that frame gray.
            fadeCounter = 0;
            needPixelReset = true;
        }
        else if (!preview)
        {
            // Same gray capture and alpha fade as drawFade, driven by fadeCounter instead of
            // animFrame.
            directGraphics = DirectUtils.getDirectGraphics(g);
            if (needPixelReset)
            {
                needPixelReset = false;
                directGraphics.getPixels(pixelBuffer, 0, 176, 0, 0, 176, 208, 4444);
                for (int limit = 0; limit < 36608; limit++)
                {
                    pixelBuffer[limit] &= 240;
                    int mask = pixelBuffer[limit] & 240;
                    pixelBuffer[limit] |= mask << 4;
                    pixelBuffer[limit] |= mask >>> 4;
                }
            }
            else if (fadeCounter <= 8)
            {
                // The alpha nibble is 2 × fadeCounter. Only updateEnding advances fadeCounter, and
                // only once preview is false.
                int fadeVal = (fadeCounter << 1) << 12;
                for (int limit = 0; limit < 36608; limit++)
                {
                    pixelBuffer[limit] &= 4095;
                    pixelBuffer[limit] |= fadeVal;
                }
                directGraphics.drawPixels(pixelBuffer, true, 0, 176, 0, 0, 176, 208, 0, 4444);
            }
        }
        // Black bars 48 px high frame the scene top and bottom, and the ending text goes in the
        // bottom bar.
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 176, 48);
        g.fillRect(0, 160, 176, 48);
        // The text appears once the fade is done. Rows at y = 160, 176 and 192 show entry
        // textIndex and the two after it, with fewer rows near the end.
        if (fadeCounter > 8)
        {
            g.setColor(0xFF, 0xFF, 0xFF);
            g.drawString(endingTexts[textIndex], 88, 160, 17);
            if (textIndex < endingTexts.length - 1)
                g.drawString(endingTexts[textIndex + 1], 88, 176, 17);
            if (textIndex < endingTexts.length - 2)
            {
                g.drawString(endingTexts[textIndex + 2], 88, 192, 17);
                // The marker shows while entry textIndex + 2 still exists.
                g.drawImage(buttonImages[3], 160, 208, 33);
            }
        }
    }

    // ---- Update helpers ---------------------------------------------

    /** Advance the title's animated cursor frame and refresh the menu area. */
    public final void updateTitle()
    {
        // Cycle the cursor frame 0, 1, 2 and refresh from y = 69 down, which covers the menu rows.
        animFrame = (animFrame + 1) % 3;
        setRefreshRect2(30, 69, 176, 208);
    }

    /** Auto-repeat scrolling of the guide text while a direction key is held. */
    public final void updateGuide()
    {
        // onGuideKey sets holdTimer to 1. After 7 more ticks (holdTimer 8), the held direction
        // repeats every tick until the key is released.
        if (holdTimer > 0 && holdTimer < 8)
        {
            holdTimer++;
            return;
        }
        else if (holdTimer >= 8)
            scrollGuideText();
    }

    /**
     * Main in-game tick: stage-clear transition, preview pan, player,
     * enemies, bullets, mines, flames, barrels, bunkers and pickups.
     */
    public final void updateGame()
    {
        // The first tick after New Game or restoreStage switches to scene 12. The rest of this
        // tick still runs.
        if (needStart)
        {
            gotoScene(12);
            needStart = false;
        }
        // tick30 runs 1, 2 … 29, 0, and barracks spawn only on 0.
        tick30++;
        if (tick30 == 30)
            tick30 = 0;
        // tick300 wraps at 300 and triggers a garbage collection at each wrap.
        tick300++;
        if (tick300 == 300)
        {
            tick300 = 0;
            System.out.println("\n system gc now");
            System.gc();
        }
        // Stage-clear transition, one step per tick. The next map is read at step 15, when the
        // closing bars leave an 8 px gap, and at step 23 scene 12 starts with a fresh preview.
        if (stageClear)
        {
            System.out.println(new StringBuffer(String.valueOf(camX)).append(" ").append(camY).toString());
            clearAnim++;
            setRefreshRect2(0, 0, 176, 208);
            // advanceStage has already raised stage and left mapStream just after the previous
            // map, so loadMap reads the next map.
            if (clearAnim == 15)
                loadMap();
            if (clearAnim == 23)
            {
                stageClear = false;
                gotoScene(12);
                preview = true;
                System.out.println("preview = true");
                System.out.println(new StringBuffer(String.valueOf(camX)).append(" ").append(camY).toString());
                return;
            }
        }
        // Preview: pan the camera along the map edges, starting from the player's corner.
        if (preview)
            if (playerX < 176 && playerY < 208)
            {
                // Player starting in the top-left screen: pan right along the top edge, down the
                // right edge, left along the bottom and up the left edge, one 4-px step per tick.
                // Each flag set here is consumed in drawWorld, which moves camX and camY.
                if (camX < mapPixelWidth - 176 && camY == 0)
                {
                    scrollRight = true;
                    setRefreshRect2(0, 0, 176, 208);
                }
                else if (camY < mapPixelHeight - 208 && camX == mapPixelWidth - 176)
                {
                    scrollDown = true;
                    setRefreshRect2(0, 0, 176, 208);
                }
                else if (camX > 0 && camY == mapPixelHeight - 208)
                {
                    scrollLeft = true;
                    setRefreshRect2(0, 0, 176, 208);
                }
                else if (camY > 0 && camX == 0)
                {
                    // camY 4 is the last step up. The preview ends here, and the scroll set below
                    // brings camY to 0.
                    if (camX == 0 && camY == 4)
                    {
                        preview = false;
                        System.out.println("pre view over");
                    }
                    scrollUp = true;
                    setRefreshRect2(0, 0, 176, 208);
                }
            }
            else if (playerX > mapPixelWidth - 176 && playerY < 208)
            {
                // Player starting in the top-right screen: the same loop mirrored, ending on the
                // right edge.
                if (camX > 0 && camY == 0)
                {
                    scrollLeft = true;
                    setRefreshRect2(0, 0, 176, 208);
                }
                else if (camY < mapPixelHeight - 208 && camX == 0)
                {
                    scrollDown = true;
                    setRefreshRect2(0, 0, 176, 208);
                }
                else if (camX < mapPixelWidth - 176 && camY == mapPixelHeight - 208)
                {
                    scrollRight = true;
                    setRefreshRect2(0, 0, 176, 208);
                }
                else if (camY > 0 && camX == mapPixelWidth - 176)
                {
                    if (camX == mapPixelWidth - 176 && camY == 4)
                    {
                        preview = false;
                        System.out.println("pre view over");
                    }
                    scrollUp = true;
                    setRefreshRect2(0, 0, 176, 208);
                }
            }
        // The player updates even during the preview and stage clear; updatePlayer forces
        // moveAction 0 in both cases.
        updatePlayer();
        // After death, countdown (20 from loadMap) runs out before the fade scene starts. A stage
        // clear stops the countdown.
        if (!stageClear && !playerAlive)
        {
            System.out.print(new StringBuffer().append(countdown).append(" ").toString());
            countdown--;
            if (countdown == 0)
            {
                gameOver = true;
                animFrame = 0;
                gotoScene(11);
                return;
            }
        }
        int li = 0; // loop index shared by the scans in this method
        // Type 1 enemies update only on odd tick300, half as often as type 2. enemyCharge counts
        // updates rather than ticks, so a type 1 enemy also recharges half as fast.
        for (li = 0; li < 20; li++)
            if (enemyAlive[li])
                if (enemyType[li] == 1 && tick300 % 2 == 1)
                {
                    updateEnemy(li);
                    if (enemyCharge[li] < 5)
                        enemyCharge[li]++;
                }
                else if (enemyType[li] == 2)
                {
                    updateEnemy(li);
                    if (enemyCharge[li] < 5)
                        enemyCharge[li]++;
                }
        // The player blinks for 10 ticks after a hit and is drawn only on even blinkCounter
        // values.
        if (hitFlash)
        {
            blinkCounter--;
            setRefreshRect2((-camX + playerX), (-camY + playerY) - 16, (-camX + playerX) + 16, (-camY + playerY) + 16);
            if (blinkCounter == 0)
            {
                hitFlash = false;
                blinkCounter = 10;
            }
        }
        // Order within a tick: bullets, mines, flames, barrel respawn, barrel push and trigger,
        // structures, fire cells, pickups. Flames run after mines, so a mine that explodes this
        // tick moves its flames this tick. A barrel triggered or bunker set burning by a flame
        // reacts later in the same tick.
        for (li = 0; li < 30; li++)
            if (bulletActive[li])
                updateBullet(li);
        for (li = 0; li < 10; li++)
            if (mineActive[li])
                updateMine(li);
        for (li = 0; li < 50; li++)
            if (flameActive[li])
            {
                updateFlame(li);
                // The timer drops after the flame moves, so a flame spawned with timer t makes t +
                // 1 moves.
                flameTimer[li]--;
            }
        // Respawn of exploded type 1 barrels. rocketTimer counts from 1 up to a cap of 100, and
        // from 91 on, 90 ticks after the explosion, the start cell is tested every tick.
        for (li = 0; li < 30; li++)
            if (rocketTimer[li] >= 1)
            {
                if (rocketTimer[li] < 100)
                    rocketTimer[li]++;
                if (rocketTimer[li] > 90)
                {
                    // Respawn the barrel only when its start cell is free.
                    gameOver = true;
                    for (int idx = 0; idx < 30; idx++)
                        if (rocketActive[idx] && rocketX[idx] == rocketStartX[li]
                                && rocketY[idx] == rocketStartY[li])
                            gameOver = false;
                    for (int idx = 0; idx < 10; idx++)
                        if (mineActive[idx] && mineX[idx] == rocketStartX[li]
                                && mineY[idx] == rocketStartY[li])
                            gameOver = false;
                    // Enemies and the player count as in the way when they share the start cell's
                    // column or row within 16 px, since they may be partway into the cell.
                    for (int idx = 0; idx < 20; idx++)
                        if (enemyAlive[idx])
                        {
                            if (enemyX[idx] == rocketStartX[li]
                                    && enemyY[idx] <= rocketStartY[li] + 16
                                    && enemyY[idx] >= rocketStartY[li] - 16)
                                gameOver = false;
                            else if (enemyX[idx] >= rocketStartX[li] - 16
                                     && enemyX[idx] <= rocketStartX[li] + 16
                                     && enemyY[idx] == rocketStartY[li])
                                gameOver = false;
                        }
                    if (playerX == rocketStartX[li]
                            && playerY >= rocketStartY[li] - 16
                            && playerY <= rocketStartY[li] + 16)
                        gameOver = false;
                    else if (playerY == rocketStartY[li]
                             && playerX >= rocketStartX[li] - 16
                             && playerX <= rocketStartX[li] + 16)
                        gameOver = false;
                    if (gameOver)
                    {
                        System.out.println(rocketTimer[li]);
                        // spawnRocket takes a different slot, because this slot's timer is still
                        // nonzero. Zeroing the timer afterwards frees this slot.
                        spawnRocket(rocketStartX[li], rocketStartY[li], 1);
                        rocketTimer[li] = 0;
                    }
                }
            }
        // A pushed barrel is kept exactly one cell ahead of the player in the push direction, so
        // it moves 4 px with each player step.
        for (li = 0; li < 30; li++)
            if (rocketActive[li])
            {
                switch (rocketDir[li])
                {
                    case 1:
                        rocketY[li] = playerY - 16;
                        break;
                    case 2:
                        rocketX[li] = playerX - 16;
                        break;
                    case 5:
                        rocketX[li] = playerX + 16;
                        break;
                    case 6:
                        rocketY[li] = playerY + 16;
                        break;
                    default:
                        break;
                }
                if (rocketTriggered[li])
                    triggerRocket(li);
            }
        // Structures run after flames, so a burn started by a flame this tick already advances
        // this tick.
        for (li = 0; li < 5; li++)
            if (structureActive[li])
                updateStructure(li);
        for (li = 0; li < 10; li++)
            if (bombActive[li])
                updateBomb(li);
        // Pickups expire after pickupTimer ticks, 100 from spawnPickup.
        for (li = 0; li < 10; li++)
            if (pickupActive[li] && pickupTimer[li] > 0)
            {
                pickupTimer[li]--;
                if (pickupTimer[li] == 0)
                    pickupActive[li] = false;
            }
    }

    /** Advance the in-game menu cursor frame and refresh the menu box. */
    public final void updatePauseMenu()
    {
        // Cycle the cursor frame 0, 1, 2 and refresh the menu box.
        animFrame = (animFrame + 1) % 3;
        setRefreshRect2(30, 25, 145, 150);
    }

    /**
     * Leaves this scene for scene 9 on its first update.
     */
    public final void updateIntro()
    {
        gotoScene(9);
    }

    /** Boot finished — load all images, then transition to title scene. */
    public final void startMenu()
    {
        // loadImages runs to completion here, repainting the loading bar as it goes, before the
        // title scene starts.
        loadImages();
        gotoScene(1);
    }

    /** Advance the fade screen animation; the choice cursor is set once the banner opens. */
    public final void updateFade()
    {
        // animFrame counts up once per tick until 100 and then holds, which keeps the final banner
        // on screen.
        if (animFrame < 100)
        {
            animFrame++;
            if (animFrame == 17)
            {
                if (bufferImageA == null)
                    System.out.println("buffer image is null");
                else
                    System.out.println("buffer image isn't null");
                // At frame 17, one frame before the buttons appear, the left button is
                // preselected.
                menuCursor = 1;
            }
        }
        setRefreshRect2(0, 0, 176, 208);
    }

    /** Ending tick: explosions while the camera pans back and around, then the text fade counter. */
    public final void updateEnding()
    {
        if (preview)
        {
            // Every third tick a new explosion is placed somewhere on the current screen, and
            // every live explosion advances one frame; after frame 5 its slot is freed.
            explosionTimer++;
            if (explosionTimer == 300)
                explosionTimer = 0;
            if (explosionTimer % 3 == 0)
            {
                spawnExplosion(Math.abs(random.nextInt()) % 176 + camX,
                               Math.abs(random.nextInt()) % 208 + camY);
                for (int i = 0; i < 10; i++)
                    if (explosionActive[i])
                        if (explosionFrame[i] < 5)
                            explosionFrame[i]++;
                        else
                            explosionActive[i] = false;
            }
        }
        // With previewEnd set, the camera first slides left to camX 0 and then up to camY 0 before
        // the edge loop starts.
        if (previewEnd && preview && camX != 0)
        {
            scrollLeft = true;
            setRefreshRect2(0, 0, 176, 208);
        }
        else if (previewEnd && preview && camY != 0)
        {
            scrollUp = true;
            setRefreshRect2(0, 0, 176, 208);
        }
        else if (preview)
        {
            // From (0, 0) the camera runs the same edge loop as the stage preview, ending when it
            // climbs the left edge to camY 4.
            previewEnd = false;
            if (camX < mapPixelWidth - 176 && camY == 0)
            {
                scrollRight = true;
                setRefreshRect2(0, 0, 176, 208);
            }
            else if (camY < mapPixelHeight - 208 && camX == mapPixelWidth - 176)
            {
                scrollDown = true;
                setRefreshRect2(0, 0, 176, 208);
            }
            else if (camX > 0 && camY == mapPixelHeight - 208)
            {
                scrollLeft = true;
                setRefreshRect2(0, 0, 176, 208);
            }
            else if (camY > 0 && camX == 0)
            {
                if (camX == 0 && camY == 4)
                {
                    preview = false;
                    System.out.println("pre view over");
                }
                scrollUp = true;
                setRefreshRect2(0, 0, 176, 208);
            }
        }
        // fadeCounter drives drawEnding: first the gray conversion, then 8 fade frames, then the
        // text.
        if (!preview && fadeCounter < 100)
            fadeCounter++;
        setRefreshRect2(0, 0, 176, 208);
    }

    // ---- Key handlers -------------------------------------------------

    /** Title menu: up/down moves the cursor, fire or left soft key runs the entry. */
    public final void onTitleKey(int keyCode)
    {
        // Canvas game actions are 1 UP, 6 DOWN and 8 FIRE. Key code −6 is treated as FIRE.
        int action = getGameAction(keyCode);
        if (keyCode == -6)
            action = 8;
        switch (action)
        {
            case 1: // UP
            {
                if (selectedEntry > 0)
                {
                    selectedEntry = selectedEntry == 0 ? 0 : selectedEntry - 1;
                    setRefreshRect2(0, 60, 176, 208);
                }
                break;
            }
            case 6: // DOWN
            {
                if (selectedEntry < 4)
                {
                    selectedEntry = selectedEntry == 4 ? 4 : selectedEntry + 1;
                    setRefreshRect2(0, 60, 176, 208);
                }
                break;
            }
            case 8: // FIRE — confirm
            {
                // The next screen's animation starts from frame 0.
                animFrame = 0;
                startSelectedEntry();
                break;
            }
            default:
                break;
        }
    }

    /** Fade screen: left/right picks one of two buttons, fire confirms. */
    public final void onFadeKey(int keyCode)
    {
        int action = getGameAction(keyCode);
        // RIGHT (5) moves from the left button to the right one and LEFT (2) moves back; other
        // keys leave the choice unchanged.
        if (menuCursor == 1 && action == 5)
            menuCursor = 0;
        else if (menuCursor == 0 && action == 2)
            menuCursor = 1;
        // A choice counts only after frame 17, once the buttons are drawn.
        if ((action == 8 || keyCode == -6) && animFrame > 17)
        {
            if (menuCursor == 0)
            {
                animFrame = 0;
                // No capture is pending. loadMap sets needPixelReset again for the next stage.
                needPixelReset = false;
                gotoScene(1);
            }
            else if (menuCursor == 1)
            {
                animFrame = 0;
                needPixelReset = false;
                // Retry reopens the stage file and replays the current stage from its start.
                restoreStage(stage);
            }
        }
        setRefreshRect2(0, 0, 176, 208);
    }

    /** In-game menu: up/down moves the cursor, fire confirms, right soft key resumes. */
    public final void onPauseMenuKey(int keyCode)
    {
        int action = getGameAction(keyCode);
        // −6 confirms like FIRE, and −7 resumes play at once by switching to scene 3.
        if (keyCode == -6)
            action = 8;
        else if (keyCode == -7)
        {
            gotoScene(3);
            return;
        }
        switch (action)
        {
            case 1: // UP
            {
                if (optionIndex > 0)
                {
                    optionIndex = optionIndex == 0 ? 0 : optionIndex - 1;
                    setRefreshRect2(0, 30, 176, 210);
                }
                break;
            }
            case 6: // DOWN
            {
                if (optionIndex < 3)
                {
                    optionIndex = optionIndex == 3 ? 3 : optionIndex + 1;
                    setRefreshRect2(0, 30, 176, 210);
                }
                break;
            }
            case 8: // FIRE — confirm
            {
                System.out.println(optionIndex);
                animFrame = 0;
                startSelectedOption();
                break;
            }
            default:
                break;
        }
    }

    /** Ending text: advance one line, or return to the title after the last one. */
    public final void onEndingKey(int keyCode)
    {
        int action = getGameAction(keyCode);
        // FIRE, DOWN or −6 advance the text, but only once it has appeared.
        if ((action == 8 || action == 6 || keyCode == -6) && fadeCounter > 8)
        {
            // Each press moves one entry. On the last entry, the press returns to the title.
            if (textIndex < endingTexts.length - 1)
            {
                textIndex++;
                return;
            }
            gotoScene(1);
        }
    }

    /** Runs the selected title-menu entry. */
    private void startSelectedEntry()
    {
        switch (mainMenuActions[selectedEntry])
        {
            case 0: // new game
            {
                // New Game reopens the stage file from its first byte, reads the stage count, and
                // loads stage 1 from the position that follows. Any failure here is ignored, and
                // loadMap still runs.
                if (!loaded)
                {
                    try
                    {
                        closeStreamSafe();
                        mapStream = new DataInputStream(getClass().getResourceAsStream("/qoq.boq"));
                        maxStage = mapStream.readByte();
                        System.out.print(new StringBuffer("stage: ").append(maxStage).append("\n").toString());
                    }
                    catch ( Exception myException )
                    {
                    }
                    stageClear = false;
                    stage = 1;
                    loadMap();
                    preview = true;
                }
                loaded = false;
                System.out.println(storySpeakers[stage - 1].length);
                // The stage starts through scene 3 with needStart set, so the next updateGame
                // switches to scene 12 first.
                needStart = true;
                gotoScene(3);
                return;
            }
            case 1: // continue from the saved stage
            {
                continueSavedGame();
                return;
            }
            case 2:
            {
                // Entries 2 and 3 open scrolling screens, so their scroll position restarts at 0.
                scrollOffset = 0;
                gotoScene(2);
                return;
            }
            case 3:
            {
                scrollOffset = 0;
                gotoScene(10);
                return;
            }
            case 4:
            {
                gotoScene(7);
                break;
            }
            default:
                break;
        }
    }

    /** Routes the in-game menu selection to the right sub-screen or gameplay flow. */
    private void startSelectedOption()
    {
        switch (menuActions[optionIndex])
        {
            // Entry 0 resumes play in scene 3.
            case 0:
            {
                gotoScene(3);
                break;
            }
            case 1:
            {
                // Entry 1 opens the guide with guideFromGame set, so leaving the guide returns to
                // the game.
                guideFromGame = true;
                gotoScene(2);
                break;
            }
            case 2:
            {
                try
                {
                    // Entry 2 quits to the title and closes the stage file. New Game and Continue
                    // both reopen it.
                    mapStream.close();
                }
                catch ( Exception myException )
                {
                }
                gotoScene(1);
                break;
            }
            case 3:
            {
                // Entry 3 opens scene 7, the same scene as title entry 4.
                gotoScene(7);
                break;
            }
            default:
                break;
        }
    }

    /** In-game key press: direction keys and fire set the pending action, the left soft key opens the menu. */
    public final void onGameKey(int keyCode)
    {
        // Any key folds tick300 to its parity (0 or 1). Odd/even pacing keeps its phase, but the
        // count toward the next garbage collection restarts.
        tick300 %= 2;
        // −6 opens the in-game menu with its first entry highlighted.
        if (keyCode == -6)
        {
            optionIndex = 0;
            gotoScene(5);
            return;
        }
        // A direction or FIRE stays pending until the key is released, and updatePlayer reads it
        // at the next whole cell.
        switch (getGameAction(keyCode))
        {
            case 1: // UP
                inputAction = 1;
                return;
            case 2: // LEFT
                inputAction = 2;
                return;
            case 5: // RIGHT
                inputAction = 5;
                return;
            case 6: // DOWN
                inputAction = 6;
                return;
            case 8: // FIRE
                inputAction = 8;
                break;
            default:
                break;
        }
    }

    /**
     * Any key leaves this scene for scene 9, as updateIntro does by itself.
     */
    public final void onIntroKey()
    {
        animFrame = 0;
        gotoScene(9);
    }

    /** Advance the story dialog; start the stage after the last line. */
    public final void onStoryKey(int keyCode)
    {
        int action = getGameAction(keyCode);
        // FIRE, DOWN or −6 advance the dialog.
        if (action == 8 || action == 6 || keyCode == -6)
        {
            // Rows are walked by storySpeakers' length. After the last entry, stepIndex resets and
            // play resumes in scene 3.
            if (stepIndex < storySpeakers[stage - 1].length - 1)
            {
                System.out.print(storySpeakers[stage - 1].length);
                setRefreshRect2(0, 0, 176, 208);
                stepIndex++;
                return;
            }
            stepIndex = 0;
            gotoScene(3);
        }
    }

    /** Restart from the stage stored in the record store, or stage 1 when there is none. */
    public final void continueSavedGame()
    {
        // The store is created if missing. With no record yet, Continue starts stage 1; any failure
        // leaves the current screen as it was.
        try
        {
            recordStore = RecordStore.openRecordStore(recordName, true);
            if (recordStore.getNumRecords() > 0)
            {
                // Record 1 is the first record ever added to a store, and advanceStage writes the
                // stage number there as an int.
                byte readB[] = recordStore.getRecord(1);
                recordStore.closeRecordStore();
                DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(readB));
                restoreStage(dataStream.readInt());
                return;
            }
            recordStore.closeRecordStore();
            // No saved stage yet, so play starts from stage 1.
            restoreStage(1);
        }
        catch ( Exception myException )
        {
        }
    }

    /** Guide screen keys: up/down scroll, left/right switch page, right soft key goes back. */
    public final void onGuideKey(int keyCode)
    {
        int action = getGameAction(keyCode);
        // −7 leaves the guide: back to the game when it was opened from the in-game menu,
        // otherwise to the title.
        if (keyCode == -7)
        {
            scrollDir = -1;
            if (guideFromGame)
            {
                guideFromGame = false;
                gotoScene(3);
                return;
            }
            gotoScene(1);
            return;
        }
        switch (action)
        {
            case 1: // UP
            {
                // Up and down scroll one line at once. Holding them repeats through updateGuide.
                scrollDir = 1;
                scrollGuideText();
                break;
            }
            case 2: // LEFT
            {
                // Page changes start the new page at its top. LEFT wraps from 0 to 2 and RIGHT
                // wraps from 2 to 0.
                scrollOffset = 0;
                if (guidePage == 0)
                    guidePage = 2;
                else
                    guidePage--;
                setRefreshRect2(0, 0, 176, 208);
                break;
            }
            case 5: // RIGHT
            {
                scrollOffset = 0;
                guidePage = (guidePage + 1) % 3;
                setRefreshRect2(0, 0, 176, 208);
                break;
            }
            case 6: // DOWN
            {
                scrollDir = 2;
                scrollGuideText();
                break;
            }
            default:
                break;
        }
        // Every key press restarts the hold timer, so the repeat delay begins anew each time.
        holdTimer = 1;
    }

    /** Scroll the guide or about text one line in the current {@code scrollDir}. */
    private void scrollGuideText()
    {
        // Up stops at offset 0. Down needs moreTextFlag from the last paint, so it stops once the
        // page's end is on screen.
        if (scrollDir == 1)
        {
            if (scrollOffset > 0)
            {
                scrollOffset--;
                setRefreshRect2(0, 0, 176, 208);
                return;
            }
        }
        else if (scrollDir == 2 && moreTextFlag)
        {
            scrollOffset++;
            setRefreshRect2(0, 0, 176, 208);
        }
    }

    /** About screen keys: up/down scroll, right soft key returns to the title. */
    public final void onAboutKey(int keyCode)
    {
        int action = getGameAction(keyCode);
        // −7 returns to the title. Up and down scroll one line per press.
        if (keyCode == -7)
        {
            scrollDir = -1;
            gotoScene(1);
            return;
        }
        switch (action)
        {
            case 1:
            {
                scrollDir = 1;
                scrollGuideText();
                return;
            }
            case 6:
            {
                scrollDir = 2;
                scrollGuideText();
                break;
            }
            default:
                break;
        }
    }

    /** In-game key release clears the pending action. */
    public final void onGameKeyReleased()
    {
        // Releasing any key cancels the pending action, so a move in progress finishes its cell
        // and then stops.
        inputAction = 0;
    }

    /** Stop the auto-repeat scroll of the guide screen. */
    public final void onGuideKeyReleased()
    {
        // Ends the repeat: updateGuide waits again, and scrollGuideText ignores direction −1.
        holdTimer = 0;
        scrollDir = -1;
    }

    /** Stop the auto-repeat scroll of the about screen. */
    public final void onAboutKeyReleased()
    {
        holdTimer = 0;
        scrollDir = -1;
    }

    // ---- Game-world rendering ----------------------------------------

    /**
     * Draw the terrain layer. Uses double-buffering (bufferImageA/B): each
     * scroll step shifts the previous buffer by 4 px and draws the newly
     * exposed row or column of tiles.
     */
    private void drawWorld(Graphics g)
    {
        // Redraw buffer A at a screen corner after loadMap: the top-left screen when the player
        // starts there, or the top-right screen when the player starts there. 14 rows and 12
        // columns cover the view. For any other start, needRebuildMap stays set.
        if (needRebuildMap)
        {
            int j = 0, k = 0;
            if (bufferImageA == null)
                System.out.println("buffer image is null at paint");
            else
                System.out.println("buffer image isn't null at paint");
            bufferIndex = 1;
            if (playerX < 176 && playerY < 208)
            {
                for (j = 0; j <= viewRows; j++)
                    for (k = 0; k <= viewCols; k++)
                        bufferGraphicsA.drawImage(tileImages[map[j][k]], k * 16, j * 16, 20);
                camX = 0;
                camY = 0;
                needRebuildMap = false;
            }
            else if (playerX > mapPixelWidth - 176 && playerY < 208)
            {
                for (j = 0; j <= viewRows; j++)
                    for (k = 0; k <= viewCols; k++)
                        bufferGraphicsA.drawImage(tileImages[map[j][(mapPixelWidth - 176) / 16 + k]],
                                                  k * 16, j * 16, 20);
                // (mapPixelWidth − 176) / 16 is the first column of the rightmost screen; for
                // example, a 20-column map gives 144 / 16 = 9.
                camX = mapPixelWidth - 176;
                camY = 0;
                needRebuildMap = false;
            }
        }
        // Each scroll copies the current buffer into the other one shifted 4 px and paints the
        // tiles uncovered at the edge. Only one direction is handled per paint, and the two
        // buffers swap roles each time.
        if (scrollUp)
        {
            if (bufferIndex == 1)
            {
                bufferIndex = 2;
                bufferGraphicsB.drawImage(bufferImageA, 0, 4, 20);
                // Scrolling up moves the camera first, and the new top row is map row camY / 16,
                // drawn at −offsetY. Example: camY 32 → 28 gives offsetY = 12, so row 1 is drawn
                // at y = −12 and its bottom 4 px show.
                camY -= 4;
                offsetY = camY % 16;
                offsetX = camX % 16;
                for (int i = 0; i < viewCols + 1; i++)
                    bufferGraphicsB.drawImage(tileImages[map[camY / 16][camX / 16 + i]],
                                              -offsetX + i * 16, -offsetY, 20);
                scrollUp = false;
            }
            else if (bufferIndex == 2)
            {
                bufferIndex = 1;
                bufferGraphicsA.drawImage(bufferImageB, 0, 4, 20);
                camY -= 4;
                offsetY = camY % 16;
                offsetX = camX % 16;
                for (int i = 0; i < viewCols + 1; i++)
                    bufferGraphicsA.drawImage(tileImages[map[camY / 16][camX / 16 + i]],
                                              -offsetX + i * 16, -offsetY, 20);
                scrollUp = false;
            }
        }
        else if (scrollLeft)
        {
            if (bufferIndex == 1)
            {
                bufferIndex = 2;
                bufferGraphicsB.drawImage(bufferImageA, 4, 0, 20);
                // Scrolling left also moves first. Example: camX 40 → 36 gives column 2 drawn at x
                // = −4.
                camX -= 4;
                offsetY = camY % 16;
                offsetX = camX % 16;
                for (int i = 0; i < viewRows + 1; i++)
                    bufferGraphicsB.drawImage(tileImages[map[camY / 16 + i][camX / 16]],
                                              -offsetX, -offsetY + i * 16, 20);
                scrollLeft = false;
            }
            else if (bufferIndex == 2)
            {
                bufferIndex = 1;
                bufferGraphicsA.drawImage(bufferImageB, 4, 0, 20);
                camX -= 4;
                offsetY = camY % 16;
                offsetX = camX % 16;
                for (int i = 0; i < viewRows + 1; i++)
                    bufferGraphicsA.drawImage(tileImages[map[camY / 16 + i][camX / 16]],
                                              -offsetX, -offsetY + i * 16, 20);
                scrollLeft = false;
            }
        }
        else if (scrollDown)
        {
            if (bufferIndex == 1)
            {
                bufferIndex = 2;
                bufferGraphicsB.drawImage(bufferImageA, 0, -4, 20);
                // Scrolling down takes the offset before camY grows. With camY 32, offsetY = 4 and
                // row (32 + 208) / 16 = 15 is drawn at y = 204, showing its top 4 px; camY then
                // becomes 36.
                offsetY = camY % 16 + 4;
                offsetX = camX % 16;
                for (int i = 0; i < viewCols + 1; i++)
                    bufferGraphicsB.drawImage(tileImages[map[(camY + 208) / 16][camX / 16 + i]],
                                              -offsetX + i * 16, -offsetY + 208, 20);
                scrollDown = false;
                camY += 4;
            }
            else if (bufferIndex == 2)
            {
                bufferIndex = 1;
                bufferGraphicsA.drawImage(bufferImageB, 0, -4, 20);
                offsetY = camY % 16 + 4;
                offsetX = camX % 16;
                for (int i = 0; i < viewCols + 1; i++)
                    bufferGraphicsA.drawImage(tileImages[map[(camY + 208) / 16][camX / 16 + i]],
                                              -offsetX + i * 16, -offsetY + 208, 20);
                scrollDown = false;
                camY += 4;
            }
        }
        else if (scrollRight)
        {
            if (bufferIndex == 1)
            {
                bufferIndex = 2;
                bufferGraphicsB.drawImage(bufferImageA, -4, 0, 20);
                // Scrolling right works the same way. With camX 40, offsetX = 12 and column (40 +
                // 176) / 16 = 13 is drawn at x = 164; camX then becomes 44.
                offsetX = camX % 16 + 4;
                offsetY = camY % 16;
                for (int i = 0; i < viewRows + 1; i++)
                    bufferGraphicsB.drawImage(tileImages[map[camY / 16 + i][(camX + 176) / 16]],
                                              -offsetX + 176, -offsetY + i * 16, 20);
                scrollRight = false;
                camX += 4;
            }
            else if (bufferIndex == 2)
            {
                bufferIndex = 1;
                bufferGraphicsA.drawImage(bufferImageB, -4, 0, 20);
                offsetX = camX % 16 + 4;
                offsetY = camY % 16;
                for (int i = 0; i < viewRows + 1; i++)
                    bufferGraphicsA.drawImage(tileImages[map[camY / 16 + i][(camX + 176) / 16]],
                                              -offsetX + 176, -offsetY + i * 16, 20);
                scrollRight = false;
                camX += 4;
            }
        }
        else if (bufferIndex == 1)
            g.drawImage(bufferImageA, 0, 0, 20);
        else if (bufferIndex == 2)
            g.drawImage(bufferImageB, 0, 0, 20);
        // The current buffer goes to the screen after any scroll, so the frame shows the shifted
        // view.
        if (bufferIndex == 1)
            g.drawImage(bufferImageA, 0, 0, 20);
        else if (bufferIndex == 2)
            g.drawImage(bufferImageB, 0, 0, 20);
    }

    /** Draw the lower sprite layer: bunker bases, sandbags, pickups, player, enemies, mines, flames, barrels, fires and bullets. */
    private void drawSprites(Graphics g)
    {
        int i = 0;
        // Bunker bases only. Objects 32 px wide get a wider visibility window than single-tile
        // sprites, which are skipped when more than a tile outside the view.
        for (i = 0; i < 5; i++)
            if (structureActive[i] && structureType[i] == 1
                    && structureX[i] > camX - 16 * 2 && structureX[i] < camX + 176 + 16
                    && structureY[i] > camY - 16 && structureY[i] < camY + 208 + 16 * 2)
                g.drawImage(imgBunkerBase, (-camX + structureX[i]), (-camY + structureY[i]) - 16, 20);
        // A sandbag is a single-tile sprite, drawn entirely in this lower layer.
        for (i = 0; i < 50; i++)
            if (crateActive[i] && crateX[i] > camX - 16 && crateX[i] < camX + 176
                    && crateY[i] > camY - 16 && crateY[i] < camY + 208)
                g.drawImage(imgCrate, (-camX + crateX[i]), (-camY + crateY[i]), 20);
        for (i = 0; i < 10; i++)
            if (pickupActive[i] && pickupX[i] > camX - 16 && pickupX[i] < camX + 176
                    && pickupY[i] > camY - 16 && pickupY[i] < camY + 208)
                g.drawImage(imgPickups[pickupType[i]], (-camX + pickupX[i]), (-camY + pickupY[i]), 20);
        // Lower half of the player, hidden on odd blinkCounter values.
        if (blinkCounter % 2 == 0)
            g.drawImage(playerImageAlt, (-camX + playerX), (-camY + playerY), 20);
        // Lower halves of enemies, taken from enemyRowA and enemyRowB.
        for (i = 0; i < 20; i++)
            if (enemyAlive[i] && enemyX[i] > camX - 16 && enemyX[i] < camX + 176
                    && enemyY[i] > camY - 16 && enemyY[i] < camY + 208)
                if (enemyType[i] == 1)
                    g.drawImage(enemyImagesA[enemyRowA[i]][enemyRowB[i]],
                                (-camX + enemyX[i]), (-camY + enemyY[i]), 20);
                else if (enemyType[i] == 2)
                    g.drawImage(enemyImagesB[enemyRowA[i]][enemyRowB[i]],
                                (-camX + enemyX[i]), (-camY + enemyY[i]), 20);
        for (i = 0; i < 10; i++)
            if (mineActive[i])
                g.drawImage(imgMine[mineFrame[i]], (-camX + mineX[i]), (-camY + mineY[i]), 20);
        for (i = 0; i < 50; i++)
            if (flameActive[i] && flameX[i] > camX - 16 && flameX[i] < camX + 176
                    && flameY[i] > camY - 16 && flameY[i] < camY + 208)
                g.drawImage(imgFlame, (-camX + flameX[i]), (-camY + flameY[i]), 20);
        for (i = 0; i < 30; i++)
            if (rocketActive[i] && rocketX[i] > camX - 16 && rocketX[i] < camX + 176
                    && rocketY[i] > camY - 16 && rocketY[i] < camY + 208)
                if (rocketType[i] == 1)
                    g.drawImage(imgRocketB, (-camX + rocketX[i]), (-camY + rocketY[i]), 20);
                else if (rocketType[i] == 2)
                    g.drawImage(imgRocketD, (-camX + rocketX[i]), (-camY + rocketY[i]), 20);
        for (i = 0; i < 10; i++)
            if (bombActive[i] && bombX[i] > camX - 16 && bombX[i] < camX + 176
                    && bombY[i] > camY - 16 && bombY[i] < camY + 208)
                g.drawImage(imgBomb[bombFrame[i]], (-camX + bombX[i]), (-camY + bombY[i]), 20);
        for (i = 0; i < 30; i++)
            if (bulletActive[i] && bulletX[i] > camX - 16 && bulletX[i] < camX + 176
                    && bulletY[i] > camY - 16 && bulletY[i] < camY + 208)
            {
                // Bullets alternate between two frames on tick300 parity.
                if (tick300 % 2 == 1)
                    g.drawImage(imgBullet[0], (-camX + bulletX[i]), (-camY + bulletY[i]), 20);
                else
                    g.drawImage(imgBullet[1], (-camX + bulletX[i]), (-camY + bulletY[i]), 20);
            }
    }

    /** Draw the upper layer (bunkers, tall tiles, enemy and player tops, barrels), the HUD and the stage-clear transition. */
    private void drawForeground(Graphics g)
    {
        int i = 0;
        // Bunkers and barracks are drawn 16 px above their top row, covering anything in the cell
        // above.
        for (i = 0; i < 5; i++)
            if (structureActive[i] && structureX[i] > camX - 16 * 2 && structureX[i] < camX + 176 + 16
                    && structureY[i] > camY - 16 && structureY[i] < camY + 208 + 16 * 2)
            {
                if (structureType[i] == 1)
                    g.drawImage(imgBunker, (-camX + structureX[i]), (-camY + structureY[i]) - 16, 20);
                else if (structureType[i] == 2)
                    g.drawImage(imgBarracks, (-camX + structureX[i]), (-camY + structureY[i]) - 16, 20);
            }
        // Tall map objects: their tile is already in the terrain buffer, and their upper half from
        // objectImages goes one tile up so sprites behind them are covered. Values 12 and 13 have
        // no upper half.
        for (int j = 0; j < mapRows; j++)
            for (int k = 0; k < mapCols; k++)
            {
                if (map[j][k] == 6 && k * 16 > camX - 16 && k * 16 < camX + 176
                        && j * 16 > camY - 16 && j * 16 < camY + 208)
                    g.drawImage(objectImages[6], (-camX + k * 16), (-camY + j * 16) - 16, 20);
                if (map[j][k] == 5 && k * 16 > camX - 16 && k * 16 < camX + 176
                        && j * 16 > camY - 16 && j * 16 < camY + 208)
                    g.drawImage(objectImages[5], (-camX + k * 16), (-camY + j * 16) - 16, 20);
                if (map[j][k] == 16 && k * 16 > camX - 16 && k * 16 < camX + 176
                        && j * 16 > camY - 16 && j * 16 < camY + 208)
                    g.drawImage(objectImages[16], (-camX + k * 16), (-camY + j * 16) - 16, 20);
                if (map[j][k] == 14 && k * 16 > camX - 16 && k * 16 < camX + 176
                        && j * 16 > camY - 16 && j * 16 < camY + 208)
                    g.drawImage(objectImages[14], (-camX + k * 16), (-camY + j * 16) - 16, 20);
                if (map[j][k] == 7 && k * 16 > camX - 16 && k * 16 < camX + 176
                        && j * 16 > camY - 16 && j * 16 < camY + 208)
                    g.drawImage(objectImages[7], (-camX + k * 16), (-camY + j * 16) - 16, 20);
                if (map[j][k] == 9 && k * 16 > camX - 16 && k * 16 < camX + 176
                        && j * 16 > camY - 16 && j * 16 < camY + 208)
                    g.drawImage(objectImages[9], (-camX + k * 16), (-camY + j * 16) - 16, 20);
                if (map[j][k] == 8 && k * 16 > camX - 16 && k * 16 < camX + 176
                        && j * 16 > camY - 16 && j * 16 < camY + 208)
                    g.drawImage(objectImages[8], (-camX + k * 16), (-camY + j * 16) - 16, 20);
                if (map[j][k] == 10 && k * 16 > camX - 16 && k * 16 < camX + 176
                        && j * 16 > camY - 16 && j * 16 < camY + 208)
                    g.drawImage(objectImages[10], (-camX + k * 16), (-camY + j * 16) - 16, 20);
                if (map[j][k] == 15 && k * 16 > camX - 16 && k * 16 < camX + 176
                        && j * 16 > camY - 16 && j * 16 < camY + 208)
                    g.drawImage(objectImages[15], (-camX + k * 16), (-camY + j * 16) - 16, 20);
                if (map[j][k] == 17 && k * 16 > camX - 16 && k * 16 < camX + 176
                        && j * 16 > camY - 16 && j * 16 < camY + 208)
                    g.drawImage(objectImages[17], (-camX + k * 16), (-camY + j * 16) - 16, 20);
                if (map[j][k] == 4 && k * 16 > camX - 16 && k * 16 < camX + 176
                        && j * 16 > camY - 16 && j * 16 < camY + 208)
                    g.drawImage(objectImages[4], (-camX + k * 16), (-camY + j * 16) - 16, 20);
            }
        // Upper halves of enemies, drawn after all lower halves so they overlap the cell above.
        for (i = 0; i < 20; i++)
            if (enemyAlive[i] && enemyX[i] > camX - 16 && enemyX[i] < camX + 176
                    && enemyY[i] > camY - 16 && enemyY[i] < camY + 208)
                if (enemyType[i] == 1)
                    g.drawImage(enemyImagesA[enemyFrameA[i]][enemyFrameB[i]],
                                (-camX + enemyX[i]), (-camY + enemyY[i]) - 16, 20);
                else if (enemyType[i] == 2)
                    g.drawImage(enemyImagesB[enemyFrameA[i]][enemyFrameB[i]],
                                (-camX + enemyX[i]), (-camY + enemyY[i]) - 16, 20);
        for (i = 0; i < 30; i++)
            if (rocketActive[i] && rocketX[i] > camX - 16 && rocketX[i] < camX + 176
                    && rocketY[i] > camY - 16 && rocketY[i] < camY + 208)
                if (rocketType[i] == 1)
                    g.drawImage(imgRocketA, (-camX + rocketX[i]),
                                (-camY + rocketY[i]) - 16, 20);
                else if (rocketType[i] == 2)
                    g.drawImage(imgRocketC, (-camX + rocketX[i]),
                                (-camY + rocketY[i]) - 16, 20);
        // The player's upper half is drawn after enemies and barrels, so it covers them.
        if (blinkCounter % 2 == 0)
            g.drawImage(playerImage, (-camX + playerX), (-camY + playerY) - 16, 20);
        // enemyCount is refreshed only here, on paint. updateStructure reads it for its spawn limit.
        int enemiesLeft = 0;
        for (int step = 0; step < 20; step++)
            if (enemyAlive[step])
                enemiesLeft++;
        enemyCount = enemiesLeft;
        // Bottom HUD: health bar and remaining-enemy counter.
        g.setColor(0, 0, 0);
        g.fillRect(0, 192, 176, 16);
        g.drawImage(imgHud, 0, 192, 20);
        // 15 px per health point, 90 px at the maximum of 6. The bar is yellow above 2 and red at
        // 2 or below; for example, health 2 gives a 30 px red bar.
        if (health > 2)
        {
            g.setColor(0xFF, 0xFF, 0);
            g.fillRoundRect(22, 198, health * 15, 4, 4, 4);
        }
        else
        {
            g.setColor(0xFF, 0, 0);
            g.fillRoundRect(22, 198, health * 15, 4, 4, 4);
        }
        g.setColor(0xFF, 0xFF, 0xFF);
        g.drawRoundRect(22, 198, 90, 4, 4, 4);
        // The enemy count is shown as two digits: tens at x = 130 only when 10 or more, units at x
        // = 136. For 13, the strip is drawn at x = −8 and then at x = −24 into imgDigitBuf.
        if (enemyCount >= 10)
        {
            spriteGraphics.drawImage(imgDigits, -(enemyCount / 10) * 8, 0, 20);
            g.drawImage(imgDigitBuf, 130, 195, 20);
        }
        spriteGraphics.drawImage(imgDigits, -(enemyCount % 10) * 8, 0, 20);
        g.drawImage(imgDigitBuf, 136, 195, 20);
        g.drawImage(imgMineIcon, 144, 195, 20);
        g.drawImage(imgHudIcon, 176, 192, 24);
        // Stage-clear overlay driven by clearAnim: a banner from step 2 to 15; bars closing from
        // step 11 to 15 at 20 px per step, 100 px each at step 15; and bars opening from step 16,
        // 104 px each, shrinking by 20 px per step.
        if (stageClear)
        {
            // Stage-clear banner opening from the center.
            if (clearAnim >= 2 && clearAnim <= 15)
            {
                g.setColor(0, 0, 0);
                g.fillRect(0, 208, 176, 12);
                // The banner widens 22 px per step from the center. At clearAnim 6 it spans x 44
                // to 132.
                g.setClip(88 - (clearAnim - 2) * 11, 74, (clearAnim - 2) * 22, 60);
                g.drawImage(imgClearBlur, 88, 104, 3);
                g.setClip(0, 0, 176, 208);
            }
            // Bars closing in from top and bottom.
            if (clearAnim > 10 && clearAnim < 16)
            {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 176, 20 * (clearAnim - 10));
                g.fillRect(0, 208 - 20 * (clearAnim - 10), 176, 20 * (clearAnim - 10));
            }
            // Bars opening again on the next stage.
            if (clearAnim >= 16)
            {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 176, 104 - 20 * (clearAnim - 16));
                g.fillRect(0, 104 + 20 * (clearAnim - 16), 176, 104 - 20 * (clearAnim - 16));
            }
        }
    }

    // ---- In-game entity logic ------------------------------------------

    /**
     * Single tick of player movement, barrel pushing, mine laying, the
     * death animation and pickup collection.
     */
    private void updatePlayer()
    {
        int j = 0;
        // Decisions happen only on a whole cell, while playerIdle is true. Otherwise the current
        // action keeps running until its fourth step.
        if (playerIdle)
        {
            int k = 0;
            for (j = 0; j < 30; j++) // reset barrel push dirs each step
                rocketDir[j] = 0;
            // moveStep restarts and the pending key becomes the action, so a held direction starts
            // a new move on each cell.
            moveStep = 0;
            moveAction = inputAction;
            // playerAlive turns false when health reaches 0. The first decision after that starts
            // the death animation (action 100); once exiting is set, the player just stands.
            if (!playerAlive)
            {
                if (!exiting)
                    moveAction = 100;
                else if (exiting)
                    moveAction = 0;
            }
            // A stage clear or preview freezes the player.
            if (stageClear || preview)
                moveAction = 0;
            // Each direction sets the facing frames first, so the player turns even when the move
            // is then blocked. A blocking check sets moveAction to 0, and the following steps then
            // move nothing.
            switch (moveAction)
            {
                case 1:
                    playerImage = playerImages[4][1];
                    playerImageAlt = playerImages[5][1];
                    setRefreshRect2((-camX + playerX), (-camY + playerY) - 16,
                                    (-camX + playerX) + 16, (-camY + playerY) + 16);
                    // The map edge is tested first, then the tile above; any value below 18 blocks
                    // the move.
                    if (playerY < 16)
                    {
                        moveAction = 0;
                        playerIdle = true;
                        break;
                    }
                    if (map[(playerY / 16 - 1)][playerX / 16] < 18)
                    {
                        moveAction = 0;
                        playerIdle = true;
                        break;
                    }
                    // Bunkers and barracks cover 2 × 2 tiles from (structureX, structureY).
                    // Approaching from below, the player meets their lower row, structureY / 16 + 1.
                    for (j = 0; j < 5; j++)
                        if (structureActive[j] && playerX / 16 >= structureX[j] / 16
                                && playerX / 16 <= structureX[j] / 16 + 1
                                && playerY / 16 - 1 == structureY[j] / 16 + 1)
                        {
                            System.out.print(new StringBuffer("db ").append(playerY / 16).append("  ").append(structureY[j] / 16).append("\n").toString());
                            moveAction = 0;
                            playerIdle = true;
                            break;
                        }
                    // Sandbags and mines in the target cell block the move.
                    for (j = 0; j < 50; j++)
                        if (crateActive[j] && playerX / 16 == crateX[j] / 16
                                && playerY / 16 - 1 == crateY[j] / 16)
                        {
                            System.out.print("zzzzzzzzzzzz");
                            moveAction = 0;
                            playerIdle = true;
                            break;
                        }
                    for (j = 0; j < 10; j++)
                        if (mineActive[j] && playerX / 16 == mineX[j] / 16
                                && playerY / 16 - 1 == mineY[j] / 16)
                        {
                            System.out.print("zzzzzzzzzzzz");
                            moveAction = 0;
                            playerIdle = true;
                            break;
                        }
                    // A barrel exactly one cell ahead is pushed only when the cell beyond it is
                    // free of blocking tiles, sandbags, fire cells, other barrels, enemies and
                    // structures. gameOver holds that result.
                    for (j = 0; j < 30; j++)
                        if (rocketActive[j] && rocketX[j] == playerX
                                && rocketY[j] == playerY - 16)
                        {
                            gameOver = true;
                            if (map[(rocketY[j] / 16 - 1)][rocketX[j] / 16] < 18)
                                gameOver = false;
                            for (k = 0; k < 50; k++)
                                if (crateActive[k] && rocketX[j] / 16 == crateX[k] / 16
                                        && rocketY[j] / 16 - 1 == crateY[k] / 16)
                                    gameOver = false;
                            for (k = 0; k < 10; k++)
                                if (bombActive[k] && rocketX[j] / 16 == bombX[k] / 16
                                        && rocketY[j] / 16 - 1 == bombY[k] / 16)
                                    gameOver = false;
                            for (k = 0; k < 30; k++)
                                if (rocketActive[k] && rocketX[j] / 16 == rocketX[k] / 16
                                        && rocketY[j] / 16 - 1 == rocketY[k] / 16)
                                    gameOver = false;
                            for (k = 0; k < 20; k++)
                                if (enemyAlive[k] && rocketX[j] / 16 == enemyX[k] / 16
                                        && rocketY[j] / 16 - 1 == enemyY[k] / 16)
                                    gameOver = false;
                            for (k = 0; k < 5; k++)
                                if (structureActive[k] && rocketX[j] / 16 >= structureX[k] / 16
                                        && rocketX[j] / 16 <= structureX[k] / 16 + 1
                                        && rocketY[j] / 16 - 1 == structureY[k] / 16 + 1)
                                    gameOver = false;
                            if (!gameOver)
                            {
                                moveAction = 0;
                                playerIdle = true;
                                break;
                            }
                            // Pushable: record the direction, and updateGame moves the barrel
                            // along with the player.
                            rocketDir[j] = 1;
                        }
                    // The move is committed for four steps. playerIdle becomes true again when
                    // moveStep reaches 3.
                    playerIdle = false;
                    break;
                case 2:
                    playerImage = playerImages[6][0];
                    playerImageAlt = playerImages[7][1];
                    setRefreshRect2((-camX + playerX), (-camY + playerY) - 16,
                                    (-camX + playerX) + 16, (-camY + playerY) + 16);
                    if (playerX < 16)
                    {
                        moveAction = 0;
                        playerIdle = true;
                        break;
                    }
                    // Left mirrors up, testing the column to the left of the player, playerX / 16
                    // − 1.
                    if (map[playerY / 16][(playerX / 16 - 1)] < 18)
                    {
                        moveAction = 0;
                        playerIdle = true;
                        break;
                    }
                    for (j = 0; j < 5; j++)
                        if (structureActive[j] && playerY / 16 >= structureY[j] / 16
                                && playerY / 16 <= structureY[j] / 16 + 1
                                && playerX / 16 - 1 == structureX[j] / 16 + 1)
                        {
                            System.out.print(new StringBuffer().append(playerY / 16).append("  ").append(structureY[j] / 16).append("\n").toString());
                            moveAction = 0;
                            playerIdle = true;
                            break;
                        }
                    for (j = 0; j < 50; j++)
                        if (crateActive[j] && playerX / 16 - 1 == crateX[j] / 16
                                && playerY / 16 == crateY[j] / 16)
                        {
                            System.out.print("zzzzzzzzzzzz");
                            moveAction = 0;
                            playerIdle = true;
                            break;
                        }
                    for (j = 0; j < 10; j++)
                        if (mineActive[j] && playerX / 16 - 1 == mineX[j] / 16
                                && playerY / 16 == mineY[j] / 16)
                        {
                            System.out.print("zzzzzzzzzzzz");
                            moveAction = 0;
                            playerIdle = true;
                            break;
                        }
                    for (j = 0; j < 30; j++)
                        if (rocketActive[j] && rocketX[j] == playerX - 16
                                && rocketY[j] == playerY)
                        {
                            gameOver = true;
                            if (map[rocketY[j] / 16][(rocketX[j] / 16 - 1)] < 18)
                                gameOver = false;
                            for (k = 0; k < 50; k++)
                                if (crateActive[k] && rocketX[j] / 16 - 1 == crateX[k] / 16
                                        && rocketY[j] / 16 == crateY[k] / 16)
                                    gameOver = false;
                            for (k = 0; k < 10; k++)
                                if (bombActive[k] && rocketX[j] / 16 - 1 == bombX[k] / 16
                                        && rocketY[j] / 16 == bombY[k] / 16)
                                    gameOver = false;
                            for (k = 0; k < 30; k++)
                                if (rocketActive[k] && rocketX[j] / 16 - 1 == rocketX[k] / 16
                                        && rocketY[j] / 16 == rocketY[k] / 16)
                                    gameOver = false;
                            for (k = 0; k < 20; k++)
                                if (enemyAlive[k] && rocketX[j] / 16 - 1 == enemyX[k] / 16
                                        && rocketY[j] / 16 == enemyY[k] / 16)
                                    gameOver = false;
                            for (k = 0; k < 5; k++)
                                if (structureActive[k] && rocketY[j] / 16 >= structureY[k] / 16
                                        && rocketY[j] / 16 <= structureY[k] / 16 + 1
                                        && rocketX[j] / 16 - 1 == structureX[k] / 16 + 1)
                                    gameOver = false;
                            if (!gameOver)
                            {
                                moveAction = 0;
                                playerIdle = true;
                                break;
                            }
                            rocketDir[j] = 2;
                        }
                    playerIdle = false;
                    break;
                case 5:
                    playerImage = playerImages[2][0];
                    playerImageAlt = playerImages[3][1];
                    setRefreshRect2((-camX + playerX), (-camY + playerY) - 16,
                                    (-camX + playerX) + 16, (-camY + playerY) + 16);
                    // Right stops at the last column, and its tile, structure, sandbag, mine and
                    // barrel tests look one column to the right.
                    if (playerX > mapPixelWidth - 16)
                    {
                        moveAction = 0;
                        playerIdle = true;
                        break;
                    }
                    if (map[playerY / 16][(playerX / 16 + 1)] < 18)
                    {
                        moveAction = 0;
                        playerIdle = true;
                        break;
                    }
                    for (j = 0; j < 5; j++)
                        if (structureActive[j] && playerY / 16 >= structureY[j] / 16
                                && playerY / 16 <= structureY[j] / 16 + 1
                                && playerX / 16 + 1 == structureX[j] / 16)
                        {
                            System.out.print(new StringBuffer().append(playerY / 16).append("  ").append(structureY[j] / 16).append("\n").toString());
                            moveAction = 0;
                            playerIdle = true;
                            break;
                        }
                    for (j = 0; j < 50; j++)
                        if (crateActive[j] && playerX / 16 + 1 == crateX[j] / 16
                                && playerY / 16 == crateY[j] / 16)
                        {
                            System.out.print("zzzzzzzzzzzz");
                            moveAction = 0;
                            playerIdle = true;
                            break;
                        }
                    for (j = 0; j < 10; j++)
                        if (mineActive[j] && playerX / 16 + 1 == mineX[j] / 16
                                && playerY / 16 == mineY[j] / 16)
                        {
                            System.out.print("zzzzzzzzzzzz");
                            moveAction = 0;
                            playerIdle = true;
                            break;
                        }
                    for (j = 0; j < 30; j++)
                        if (rocketActive[j] && rocketX[j] == playerX + 16
                                && rocketY[j] == playerY)
                        {
                            gameOver = true;
                            if (map[rocketY[j] / 16][(rocketX[j] / 16 + 1)] < 18)
                                gameOver = false;
                            for (k = 0; k < 50; k++)
                                if (crateActive[k] && rocketX[j] / 16 + 1 == crateX[k] / 16
                                        && rocketY[j] / 16 == crateY[k] / 16)
                                    gameOver = false;
                            for (k = 0; k < 10; k++)
                                if (bombActive[k] && rocketX[j] / 16 + 1 == bombX[k] / 16
                                        && rocketY[j] / 16 == bombY[k] / 16)
                                    gameOver = false;
                            for (k = 0; k < 30; k++)
                                if (rocketActive[k] && rocketX[j] / 16 + 1 == rocketX[k] / 16
                                        && rocketY[j] / 16 == rocketY[k] / 16)
                                    gameOver = false;
                            for (k = 0; k < 20; k++)
                                if (enemyAlive[k] && rocketX[j] / 16 + 1 == enemyX[k] / 16
                                        && rocketY[j] / 16 == enemyY[k] / 16)
                                    gameOver = false;
                            for (k = 0; k < 5; k++)
                                if (structureActive[k] && rocketY[j] / 16 >= structureY[k] / 16
                                        && rocketY[j] / 16 <= structureY[k] / 16 + 1
                                        && rocketX[j] / 16 + 1 == structureX[k] / 16)
                                    gameOver = false;
                            if (!gameOver)
                            {
                                moveAction = 0;
                                playerIdle = true;
                                break;
                            }
                            rocketDir[j] = 5;
                        }
                    playerIdle = false;
                    break;
                case 6:
                    playerImage = playerImages[0][1];
                    playerImageAlt = playerImages[1][1];
                    setRefreshRect2((-camX + playerX), (-camY + playerY) - 16,
                                    (-camX + playerX) + 16, (-camY + playerY) + 16);
                    // Down stops on the last row, and its tests look one row below.
                    if (playerY >= mapPixelHeight - 16)
                    {
                        moveAction = 0;
                        playerIdle = true;
                        break;
                    }
                    if (map[(playerY / 16 + 1)][playerX / 16] < 18)
                    {
                        moveAction = 0;
                        playerIdle = true;
                        break;
                    }
                    for (j = 0; j < 5; j++)
                        if (structureActive[j] && playerX / 16 >= structureX[j] / 16
                                && playerX / 16 <= structureX[j] / 16 + 1
                                && playerY / 16 + 1 == structureY[j] / 16)
                        {
                            System.out.print(new StringBuffer().append(playerY / 16).append("  ").append(structureY[j] / 16).append("\n").toString());
                            moveAction = 0;
                            playerIdle = true;
                            break;
                        }
                    for (j = 0; j < 50; j++)
                        if (crateActive[j] && playerX / 16 == crateX[j] / 16
                                && playerY / 16 + 1 == crateY[j] / 16)
                        {
                            System.out.print("zzzzzzzzzzzz");
                            moveAction = 0;
                            playerIdle = true;
                            break;
                        }
                    for (j = 0; j < 10; j++)
                        if (mineActive[j] && playerX / 16 == mineX[j] / 16
                                && playerY / 16 + 1 == mineY[j] / 16)
                        {
                            System.out.print("zzzzzzzzzzzz");
                            moveAction = 0;
                            playerIdle = true;
                            break;
                        }
                    for (j = 0; j < 30; j++)
                        if (rocketActive[j] && rocketX[j] == playerX
                                && rocketY[j] == playerY + 16)
                        {
                            gameOver = true;
                            if (map[rocketY[j] / 16 + 1][rocketX[j] / 16] < 18)
                                gameOver = false;
                            for (k = 0; k < 50; k++)
                                if (crateActive[k] && rocketX[j] / 16 == crateX[k] / 16
                                        && rocketY[j] / 16 + 1 == crateY[k] / 16)
                                    gameOver = false;
                            for (k = 0; k < 10; k++)
                                if (bombActive[k] && rocketX[j] / 16 == bombX[k] / 16
                                        && rocketY[j] / 16 + 1 == bombY[k] / 16)
                                    gameOver = false;
                            for (k = 0; k < 30; k++)
                                if (rocketActive[k] && rocketX[j] / 16 == rocketX[k] / 16
                                        && rocketY[j] / 16 + 1 == rocketY[k] / 16)
                                    gameOver = false;
                            for (k = 0; k < 20; k++)
                                if (enemyAlive[k] && rocketX[j] / 16 == enemyX[k] / 16
                                        && rocketY[j] / 16 + 1 == enemyY[k] / 16)
                                    gameOver = false;
                            for (k = 0; k < 5; k++)
                                if (structureActive[k] && rocketX[j] / 16 >= structureX[k] / 16
                                        && rocketX[j] / 16 <= structureX[k] / 16 + 1
                                        && rocketY[j] / 16 + 1 == structureY[k] / 16)
                                    gameOver = false;
                            if (!gameOver)
                            {
                                moveAction = 0;
                                playerIdle = true;
                                break;
                            }
                            rocketDir[j] = 6;
                        }
                    playerIdle = false;
                    break;
                // Death starts its four-frame animation; no movement follows.
                case 100:
                    playerIdle = false;
                    break;
                default:
                    break;
            }
        }
        else if (moveStep == 3)
            playerIdle = true;
        // Carry out the current action for this step. moveStep 3 is the fourth 4-px step, after
        // which the next call decides again.
        switch (moveAction)
        {
            case 1:
                // The camera follows up while the player is above the screen's vertical center
                // (104 px) and more than 104 px from the map top.
                playerY -= 4;
                setRefreshRect2((-camX + playerX), (-camY + playerY) - 48,
                                (-camX + playerX) + 16, (-camY + playerY) + 32);
                if (playerY - camY < 104 && playerY - 0 > 104)
                {
                    scrollUp = true;
                    setRefreshRect2(0, 0, 176, 208);
                }
                playerImage = playerImages[4][moveStep];
                playerImageAlt = playerImages[5][moveStep];
                break;
            case 2:
                // Left uses the same rule horizontally, with the 88 px center.
                if (playerX <= 0)
                    break;
                playerX -= 4;
                setRefreshRect2((-camX + playerX) - 48, (-camY + playerY) - 32,
                                (-camX + playerX) + 32 + 4, (-camY + playerY) + 16);
                if (playerX - camX < 88 && playerX - 0 > 88)
                {
                    scrollLeft = true;
                    setRefreshRect2(0, 0, 176, 208);
                }
                playerImage = playerImages[6][0];
                playerImageAlt = playerImages[7][moveStep];
                break;
            case 5:
                if (playerX >= mapPixelWidth - 16)
                    break;
                playerX += 4;
                setRefreshRect2((-camX + playerX) - 4, (-camY + playerY) - 16,
                                (-camX + playerX) + 48, (-camY + playerY) + 16);
                // Right scrolls while the player is past the center and more than 88 px from the
                // map's right edge.
                if (playerX - camX > 88 && mapPixelWidth - playerX > 88)
                {
                    scrollRight = true;
                    setRefreshRect2(0, 0, 176, 208);
                }
                playerImage = playerImages[2][0];
                playerImageAlt = playerImages[3][moveStep];
                break;
            case 6:
                if (playerY >= mapPixelHeight - 16)
                    break;
                playerY += 4;
                setRefreshRect2((-camX + playerX), (-camY + playerY) - 32 - 4,
                                (-camX + playerX) + 16, (-camY + playerY) + 48);
                if (playerY - camY > 104 && mapPixelHeight - playerY > 104)
                {
                    scrollDown = true;
                    setRefreshRect2(0, 0, 176, 208);
                }
                playerImage = playerImages[0][moveStep];
                playerImageAlt = playerImages[1][moveStep];
                break;
            case 8:
                // A mine is laid only on the first step of a cell, when fewer than maxMines are
                // out and no mine or fire cell sits at the player's exact position. FIRE never
                // clears playerIdle, so while it is held this runs again every tick at moveStep 0,
                // and the same-position test stops a second mine.
                if (moveStep == 0)
                {
                    gameOver = true;
                    int count = 0;
                    for (int idx = 0; idx < 10; idx++)
                        if (mineActive[idx])
                            count++;
                    if (count >= maxMines)
                        gameOver = false;
                    for (int idx = 0; idx < 10; idx++)
                        if (mineActive[idx] && mineX[idx] == playerX && mineY[idx] == playerY)
                            gameOver = false;
                    for (int idx = 0; idx < 10; idx++)
                        if (bombActive[idx] && bombX[idx] == playerX && bombY[idx] == playerY)
                            gameOver = false;
                    if (gameOver)
                    {
                        // mineLevel is passed as the mine's type, and spawnMine turns it into the
                        // flame reach.
                        spawnMine(playerX, playerY, mineLevel);
                        System.out.print("set mine \n");
                    }
                }
                break;
            case 100:
                // The dying frames follow moveStep. At the last one, exiting is set and the stage
                // file is closed, so the player only stands afterwards.
                playerImage = playerImages[8][moveStep];
                playerImageAlt = playerImages[9][moveStep];
                if (moveStep == 3)
                {
                    exiting = true;
                    closeStreamSafe();
                }
                break;
            default:
                break;
        }
        // Pickups are collected when the player's cell matches, even mid-step, since both
        // positions are divided by 16.
        for (j = 0; j < 10; j++)
            if (pickupActive[j] && playerX / 16 == pickupX[j] / 16
                    && playerY / 16 == pickupY[j] / 16)
                if (pickupType[j] == 0)
                {
                    System.out.print(new StringBuffer().append(mineLevel).append("\n").toString());
                    // Type 0 raises mineLevel, capped at 4.
                    if (mineLevel < 4)
                        mineLevel++;
                    System.out.print(new StringBuffer().append(mineLevel).append("\n").toString());
                    pickupActive[j] = false;
                }
                else if (pickupType[j] == 1)
                {
                    // Type 1 adds one health point, capped at 6.
                    if (health < 6)
                        health++;
                    setRefreshRect2(0, 192, 176, 208);
                    System.out.print("xxxxxxxxxxx");
                    pickupActive[j] = false;
                }
                else if (pickupType[j] == 2)
                {
                    // Type 2 restores full health.
                    health = 6;
                    setRefreshRect2(0, 192, 176, 208);
                    pickupActive[j] = false;
                }
                else if (pickupType[j] == 3)
                {
                    // Type 3 raises maxMines, capped at 3.
                    if (maxMines < 3)
                        maxMines++;
                    setRefreshRect2(0, 192, 176, 208);
                    pickupActive[j] = false;
                }

        // moveStep counts every call, including idle ones where it was just reset to 0, so a new
        // move's frames run 0 to 3.
        moveStep++;
    }

    /** Damages the player unless already flashing from a hit, already dead, or the stage is being cleared. */
    private void takeDamage()
    {
        // Ignored while blinking, after death and during a stage clear, so overlapping hits in
        // those ticks cost nothing more.
        if (!hitFlash && playerAlive && !stageClear)
        {
            health--;
            // At 0 the player is dead: updatePlayer starts the death animation and updateGame
            // starts the countdown.
            if (health == 0)
                playerAlive = false;
            hitFlash = true;
            System.out.print(new StringBuffer(String.valueOf(health)).append("\n").toString());
            setRefreshRect2(0, 192, 176, 208);
        }
    }

    /** One step of an enemy: picks a new action every 4 steps, moves, and ends the stage when the last one dies. */
    private void updateEnemy(int enemyId)
    {
        // Each action lasts four 4-px steps. The choice is made on the update after step 3 sets
        // the flag, so every action covers one full cell.
        if (enemyTurnFlag[enemyId])
        {
            enemyTurnFlag[enemyId] = false;
            enemyStep[enemyId] = 0;
            enemyAction[enemyId] = chooseEnemyMove(enemyId);
        }
        else if (enemyStep[enemyId] == 3)
        {
            // The last dying frame frees the slot. When no enemy or structure is left and the
            // player is alive, the stage is cleared.
            if (enemyAction[enemyId] == 100)
            {
                enemyAlive[enemyId] = false;
                setRefreshRect2(0, 192, 176, 208);
                gameOver = true;
                for (int idx = 0; idx < 20; idx++)
                    if (enemyAlive[idx])
                        gameOver = false;
                for (int idx = 0; idx < 5; idx++)
                    if (structureActive[idx])
                        gameOver = false;
                if (!playerAlive)
                    gameOver = false;
                if (gameOver)
                    advanceStage();
            }
            enemyTurnFlag[enemyId] = true;
        }
        // Each direction sets the upper-half row (0, 2, 4 or 6) in enemyFrameA, and the matching
        // lower-half row and current step in enemyRowA and enemyRowB.
        switch (enemyAction[enemyId])
        {
            case 1:
                enemyY[enemyId] -= 4;
                setRefreshRect2((-camX + enemyX[enemyId]), (-camY + enemyY[enemyId]) - 16,
                                (-camX + enemyX[enemyId]) + 16, (-camY + enemyY[enemyId]) + 16 + 4);
                enemyDir[enemyId] = 1;
                enemyFrameA[enemyId] = 4;
                enemyFrameB[enemyId] = 0;
                enemyRowA[enemyId] = 5;
                enemyRowB[enemyId] = enemyStep[enemyId];
                break;
            case 2:
                enemyX[enemyId] -= 4;
                setRefreshRect2((-camX + enemyX[enemyId]), (-camY + enemyY[enemyId]) - 16,
                                (-camX + enemyX[enemyId]) + 16 + 4, (-camY + enemyY[enemyId]) + 16);
                enemyDir[enemyId] = 2;
                enemyFrameA[enemyId] = 6;
                enemyFrameB[enemyId] = 0;
                enemyRowA[enemyId] = 7;
                enemyRowB[enemyId] = enemyStep[enemyId];
                break;
            case 5:
                enemyX[enemyId] += 4;
                setRefreshRect2((-camX + enemyX[enemyId]) - 4, (-camY + enemyY[enemyId]) - 16,
                                (-camX + enemyX[enemyId]) + 16, (-camY + enemyY[enemyId]) + 16);
                enemyDir[enemyId] = 5;
                enemyFrameA[enemyId] = 2;
                enemyFrameB[enemyId] = 0;
                enemyRowA[enemyId] = 3;
                enemyRowB[enemyId] = enemyStep[enemyId];
                break;
            case 6:
                enemyY[enemyId] += 4;
                setRefreshRect2((-camX + enemyX[enemyId]), (-camY + enemyY[enemyId]) - 16 - 4,
                                (-camX + enemyX[enemyId]) + 16, (-camY + enemyY[enemyId]) + 16);
                enemyDir[enemyId] = 6;
                enemyFrameA[enemyId] = 0;
                enemyFrameB[enemyId] = 0;
                enemyRowA[enemyId] = 1;
                enemyRowB[enemyId] = enemyStep[enemyId];
                break;
            // Firing stands still and drains the charge.
            case 8:
                enemyDir[enemyId] = 8;
                enemyCharge[enemyId] = 0;
                break;
            // Dying frames run with enemyStep through rows 8 and 9.
            case 100:
                enemyDir[enemyId] = 100;
                enemyFrameA[enemyId] = 8;
                enemyFrameB[enemyId] = enemyStep[enemyId];
                enemyRowA[enemyId] = 9;
                enemyRowB[enemyId] = enemyStep[enemyId];
                setRefreshRect2((-camX + enemyX[enemyId]), (-camY + enemyY[enemyId]) - 16,
                                (-camX + enemyX[enemyId]) + 16, (-camY + enemyY[enemyId]) + 16);
                break;
            default:
                break;
        }
        enemyStep[enemyId]++;
        // Sharing the player's cell hurts the player.
        if (enemyX[enemyId] / 16 == playerX / 16 && enemyY[enemyId] / 16 == playerY / 16)
            takeDamage();
    }

    /**
     * Choose the next enemy action: 100 when dying, 8 after firing at a
     * player in a clear line of sight, otherwise a direction (1, 2, 5, 6)
     * or 0 when the chosen cell is blocked.
     */
    private int chooseEnemyMove(int enemyId)
    {
        int idx = 0;
        // Tile values of the four neighboring cells, used by the move tests at the end.
        int up = map[enemyY[enemyId] / 16 - 1][enemyX[enemyId] / 16];
        int down = map[enemyY[enemyId] / 16 + 1][enemyX[enemyId] / 16];
        int left = map[enemyY[enemyId] / 16][enemyX[enemyId] / 16 - 1];
        int right = map[enemyY[enemyId] / 16][enemyX[enemyId] / 16 + 1];
        // A dead enemy always takes the dying action.
        if (enemyDead[enemyId])
            return 100;
        // Random direction: 0 up, 1 left, 2 down, 3 right. It is replaced below when the player is
        // in line.
        int action = Math.abs(random.nextInt()) % 4;
        // Player straight above in the same pixel column. The line is clear when every tile from
        // the player's row to the row above the enemy is open ground and no structure's top row
        // lies on it over this column. A clear line fires only when the enemy faces up or has just
        // fired and its charge is full; a clear line without charge turns the move toward the
        // player.
        if (playerX == enemyX[enemyId] && playerY < enemyY[enemyId])
        {
            gameOver = true;
            for (idx = playerY / 16; idx < enemyY[enemyId] / 16; idx++)
            {
                if (map[idx][enemyX[enemyId] / 16] >= 18)
                {
                    for (int slot = 0; slot < 5; slot++)
                        if (structureActive[slot] && (enemyX[enemyId] >= structureX[slot] && enemyX[enemyId] <= structureX[slot] + 16) && structureY[slot] == 16 * idx)
                            gameOver = false;
                }
                else
                    gameOver = false;
            }
            if (enemyDir[enemyId] != 1 && enemyDir[enemyId] != 8)
                gameOver = false;
            if (gameOver && enemyCharge[enemyId] == 5)
            {
                spawnBullet(enemyX[enemyId], enemyY[enemyId], 1);
                return 8;
            }
            if (gameOver)
                action = 0;
        }
        // The same test follows for left, below and right, each turning the move toward the
        // player.
        if (playerY == enemyY[enemyId] && playerX < enemyX[enemyId])
        {
            gameOver = true;
            for (idx = playerX / 16; idx < enemyX[enemyId] / 16; idx++)
            {
                if (map[enemyY[enemyId] / 16][idx] >= 18)
                {
                    for (int slot = 0; slot < 5; slot++)
                        if (structureActive[slot] && (enemyY[enemyId] >= structureY[slot] && enemyY[enemyId] <= structureY[slot] + 16) && structureX[slot] == 16 * idx)
                            gameOver = false;
                }
                else
                    gameOver = false;
            }
            if (enemyDir[enemyId] != 2 && enemyDir[enemyId] != 8)
                gameOver = false;
            if (gameOver && enemyCharge[enemyId] == 5)
            {
                spawnBullet(enemyX[enemyId], enemyY[enemyId], 2);
                return 8;
            }
            if (gameOver)
                action = 1;
        }
        if (playerX == enemyX[enemyId] && playerY > enemyY[enemyId])
        {
            gameOver = true;
            for (idx = enemyY[enemyId] / 16; idx < playerY / 16; idx++)
            {
                if (map[idx][enemyX[enemyId] / 16] >= 18)
                {
                    for (int slot = 0; slot < 5; slot++)
                        if (structureActive[slot] && (enemyX[enemyId] >= structureX[slot] && enemyX[enemyId] <= structureX[slot] + 16) && structureY[slot] == 16 * idx)
                            gameOver = false;
                }
                else
                    gameOver = false;
            }
            if (enemyDir[enemyId] != 6 && enemyDir[enemyId] != 8)
                gameOver = false;
            if (gameOver && enemyCharge[enemyId] == 5)
            {
                spawnBullet(enemyX[enemyId], enemyY[enemyId], 6);
                return 8;
            }
            if (gameOver)
                action = 2;
        }
        if (playerY == enemyY[enemyId] && playerX > enemyX[enemyId])
        {
            gameOver = true;
            for (idx = enemyX[enemyId] / 16; idx < playerX / 16; idx++)
            {
                if (map[enemyY[enemyId] / 16][idx] >= 18)
                {
                    for (int slot = 0; slot < 5; slot++)
                        if (structureActive[slot] && (enemyY[enemyId] >= structureY[slot] && enemyY[enemyId] <= structureY[slot] + 16) && structureX[slot] == 16 * idx)
                            gameOver = false;
                }
                else
                    gameOver = false;
            }
            if (enemyDir[enemyId] != 5 && enemyDir[enemyId] != 8)
                gameOver = false;
            if (gameOver && enemyCharge[enemyId] == 5)
            {
                spawnBullet(enemyX[enemyId], enemyY[enemyId], 5);
                return 8;
            }
            if (gameOver)
                action = 3;
        }
        // Turn the chosen direction into an action. It is taken only when the neighbor tile is
        // open and no structure, barrel, mine or fire cell occupies that cell; otherwise the
        // result is 0, and the enemy stands for one four-step cycle.
        if (action == 0)
        {
            gameOver = true;
            if (up < 18)
                gameOver = false;
            for (int slot = 0; slot < 5; slot++)
                if (structureActive[slot] && enemyX[enemyId] / 16 >= structureX[slot] / 16
                        && enemyX[enemyId] / 16 <= structureX[slot] / 16 + 1
                        && enemyY[enemyId] / 16 - 1 == structureY[slot] / 16 + 1)
                    gameOver = false;
            for (int slot = 0; slot < 30; slot++)
                if (rocketActive[slot] && enemyX[enemyId] / 16 == rocketX[slot] / 16
                        && enemyY[enemyId] / 16 - 1 == rocketY[slot] / 16)
                    gameOver = false;
            for (int slot = 0; slot < 10; slot++)
                if (mineActive[slot] && enemyX[enemyId] / 16 == mineX[slot] / 16
                        && enemyY[enemyId] / 16 - 1 == mineY[slot] / 16)
                    gameOver = false;
            for (int slot = 0; slot < 10; slot++)
                if (bombActive[slot] && enemyX[enemyId] / 16 == bombX[slot] / 16
                        && enemyY[enemyId] / 16 - 1 == bombY[slot] / 16)
                    gameOver = false;
            if (gameOver)
                return 1;
            return 0;
        }
        if (action == 1)
        {
            gameOver = true;
            if (left < 18)
                gameOver = false;
            for (int slot = 0; slot < 5; slot++)
                if (structureActive[slot] && enemyY[enemyId] / 16 >= structureY[slot] / 16
                        && enemyY[enemyId] / 16 <= structureY[slot] / 16 + 1
                        && enemyX[enemyId] / 16 - 1 == structureX[slot] / 16 + 1)
                    gameOver = false;
            for (int slot = 0; slot < 30; slot++)
                if (rocketActive[slot] && enemyY[enemyId] / 16 == rocketY[slot] / 16
                        && enemyX[enemyId] / 16 - 1 == rocketX[slot] / 16)
                    gameOver = false;
            for (int slot = 0; slot < 10; slot++)
                if (mineActive[slot] && enemyY[enemyId] / 16 == mineY[slot] / 16
                        && enemyX[enemyId] / 16 - 1 == mineX[slot] / 16)
                    gameOver = false;
            for (int slot = 0; slot < 10; slot++)
                if (bombActive[slot] && enemyY[enemyId] / 16 == bombY[slot] / 16
                        && enemyX[enemyId] / 16 - 1 == bombX[slot] / 16)
                    gameOver = false;
            if (gameOver)
                return 2;
            return 0;
        }
        if (action == 2)
        {
            gameOver = true;
            if (down < 18)
                gameOver = false;
            for (int slot = 0; slot < 5; slot++)
                if (structureActive[slot] && enemyX[enemyId] / 16 >= structureX[slot] / 16
                        && enemyX[enemyId] / 16 <= structureX[slot] / 16 + 1
                        && enemyY[enemyId] / 16 + 1 == structureY[slot] / 16)
                    gameOver = false;
            for (int slot = 0; slot < 30; slot++)
                if (rocketActive[slot] && enemyX[enemyId] / 16 == rocketX[slot] / 16
                        && enemyY[enemyId] / 16 + 1 == rocketY[slot] / 16)
                    gameOver = false;
            for (int slot = 0; slot < 10; slot++)
                if (mineActive[slot] && enemyX[enemyId] / 16 == mineX[slot] / 16
                        && enemyY[enemyId] / 16 + 1 == mineY[slot] / 16)
                    gameOver = false;
            for (int slot = 0; slot < 10; slot++)
                if (bombActive[slot] && enemyX[enemyId] / 16 == bombX[slot] / 16
                        && enemyY[enemyId] / 16 + 1 == bombY[slot] / 16)
                    gameOver = false;
            if (gameOver)
                return 6;
            return 0;
        }
        if (action == 3)
        {
            gameOver = true;
            if (right < 18)
                gameOver = false;
            for (int slot = 0; slot < 5; slot++)
                if (structureActive[slot] && enemyY[enemyId] / 16 >= structureY[slot] / 16
                        && enemyY[enemyId] / 16 <= structureY[slot] / 16 + 1
                        && enemyX[enemyId] / 16 + 1 == structureX[slot] / 16)
                    gameOver = false;
            for (int slot = 0; slot < 30; slot++)
                if (rocketActive[slot] && enemyY[enemyId] / 16 == rocketY[slot] / 16
                        && enemyX[enemyId] / 16 + 1 == rocketX[slot] / 16)
                    gameOver = false;
            for (int slot = 0; slot < 10; slot++)
                if (mineActive[slot] && enemyY[enemyId] / 16 == mineY[slot] / 16
                        && enemyX[enemyId] / 16 + 1 == mineX[slot] / 16)
                    gameOver = false;
            for (int slot = 0; slot < 10; slot++)
                if (bombActive[slot] && enemyY[enemyId] / 16 == bombY[slot] / 16
                        && enemyX[enemyId] / 16 + 1 == bombX[slot] / 16)
                    gameOver = false;
            if (gameOver)
                return 5;
            return 0;
        }
        return 0;
    }

    /**
     * Every enemy has 1 hp from spawnEnemy, so one flame hit kills. The turn flag cuts the current
     * move short, so the next update chooses again and gets 100.
     */
    private void hurtEnemy(int enemyId)
    {
        enemyHp[enemyId]--;
        if (enemyHp[enemyId] <= 0)
            enemyDead[enemyId] = true;
        enemyTurnFlag[enemyId] = true;
        setRefreshRect2(0, 192, 176, 208);
    }

    /**
     * Places an enemy at a map position, standing and facing left until its first choice on the
     * next update.
     */
    private void spawnEnemy(int x, int y, int type)
    {
        int idx = 0;
        // Takes the first free slot; when all 20 are busy, the last slot is overwritten.
        // spawnBullet, spawnMine, spawnFlame, spawnCrate, spawnStructure, spawnPickup, spawnBomb and
        // spawnExplosion pick slots the same way.
        while (enemyAlive[idx])
            if (idx < 19)
                idx++;
            else
                enemyAlive[idx] = false;
        enemyAlive[idx] = true;
        enemyDead[idx] = false;
        enemyType[idx] = type;
        // Every enemy starts with one hit point.
        enemyHp[idx] = 1;
        enemyX[idx] = x;
        enemyTurnFlag[idx] = true;
        enemyStep[idx] = 0;
        enemyY[idx] = y;
        enemyDir[idx] = 0;
        enemyFrameA[idx] = 6;
        enemyFrameB[idx] = 0;
        enemyRowA[idx] = 7;
        enemyRowB[idx] = 0;
        setRefreshRect2(0, 192, 176, 208);
    }

    /**
     * Moves a bullet 4 px. It is removed on a blocking tile, off the map edge (up, left), past the
     * screen edge (right, down), or within 10 px of the player on both axes, which also costs the
     * player a health point.
     */
    private void updateBullet(int bulletId)
    {
        switch (bulletDir[bulletId])
        {
            case 1:
            {
                bulletY[bulletId] -= 4;
                setRefreshRect2((-camX + bulletX[bulletId]), (-camY + bulletY[bulletId]),
                                (-camX + bulletX[bulletId]) + 16, (-camY + bulletY[bulletId]) + 16 + 4);
                // Going up past the top, bulletY −4 gives row −4 / 16 = 0 in Java, so the map read
                // stays in range and the bulletY < 0 test does the removal.
                int row = bulletY[bulletId] / 16;
                int col = bulletX[bulletId] / 16;
                if (bulletY[bulletId] < 0 || map[row][col] < 18)
                    bulletActive[bulletId] = false;
                if (Math.abs(bulletX[bulletId] - playerX) < 10
                        && Math.abs(bulletY[bulletId] - playerY) < 10)
                {
                    bulletActive[bulletId] = false;
                    takeDamage();
                }
                break;
            }
            case 2:
            {
                bulletX[bulletId] -= 4;
                setRefreshRect2((-camX + bulletX[bulletId]), (-camY + bulletY[bulletId]),
                                (-camX + bulletX[bulletId]) + 16 + 4, (-camY + bulletY[bulletId]) + 16);
                int row = bulletY[bulletId] / 16;
                int col = bulletX[bulletId] / 16;
                if (bulletX[bulletId] < 0 || map[row][col] < 18)
                    bulletActive[bulletId] = false;
                if (Math.abs(bulletX[bulletId] - playerX) < 10
                        && Math.abs(bulletY[bulletId] - playerY) < 10)
                {
                    bulletActive[bulletId] = false;
                    takeDamage();
                }
                break;
            }
            case 5:
            {
                bulletX[bulletId] += 4;
                setRefreshRect2((-camX + bulletX[bulletId]) - 4, (-camY + bulletY[bulletId]),
                                (-camX + bulletX[bulletId]) + 16, (-camY + bulletY[bulletId]) + 16);
                int row = bulletY[bulletId] / 16;
                int col = bulletX[bulletId] / 16;
                if (bulletX[bulletId] > camX + 176 || map[row][col] < 18)
                    bulletActive[bulletId] = false;
                if (Math.abs(bulletX[bulletId] - playerX) < 10
                        && Math.abs(bulletY[bulletId] - playerY) < 10)
                {
                    bulletActive[bulletId] = false;
                    takeDamage();
                }
                break;
            }
            case 6:
            {
                bulletY[bulletId] += 4;
                setRefreshRect2((-camX + bulletX[bulletId]), (-camY + bulletY[bulletId]) - 4,
                                (-camX + bulletX[bulletId]) + 16, (-camY + bulletY[bulletId]) + 16);
                int row = bulletY[bulletId] / 16;
                int col = bulletX[bulletId] / 16;
                if (bulletY[bulletId] > camY + 208 || map[row][col] < 18)
                    bulletActive[bulletId] = false;
                if (Math.abs(bulletX[bulletId] - playerX) < 10
                        && Math.abs(bulletY[bulletId] - playerY) < 10)
                {
                    bulletActive[bulletId] = false;
                    takeDamage();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Bullets start on the shooter's own cell and travel 4 px per tick in direction dir (1, 2, 5
     * or 6).
     */
    private void spawnBullet(int x, int y, int dir)
    {
        int idx = 0;
        while (bulletActive[idx])
            if (idx < 29)
                idx++;
            else
                bulletActive[idx] = false;
        bulletActive[idx] = true;
        bulletX[idx] = x;
        bulletY[idx] = y;
        bulletDir[idx] = dir;
        setRefreshRect2((-camX + bulletX[idx]), (-camY + bulletY[idx]),
                        (-camX + bulletX[idx]) + 16, (-camY + bulletY[idx]) + 16);
    }

    /** Count down a laid mine, blinking it, and explode it at zero. */
    private void updateMine(int mineId)
    {
        // mineCountdown starts at 25, so a mine explodes 25 updates after it is laid. mineFrame
        // alternates 0 and 1 with the count's parity.
        mineCountdown[mineId]--;
        mineFrame[mineId] = mineCountdown[mineId] % 2;
        if (mineCountdown[mineId] == 0)
            explodeMine(mineId);
        setRefreshRect2((-camX + mineX[mineId]), (-camY + mineY[mineId]),
                        (-camX + mineX[mineId]) + 16, (-camY + mineY[mineId]) + 16);
    }

    /** Remove a laid mine and send flames in the four directions. */
    private void explodeMine(int mineId)
    {
        // The mine is freed first, so no flame from this explosion can set it off again.
        mineActive[mineId] = false;
        // Four flames (up, left, down, right) start on the mine's cell with lifetime
        // mineFlameLife and state 1, a normal flame.
        spawnFlame(mineX[mineId], mineY[mineId], 1, mineFlameLife[mineId], 1);
        spawnFlame(mineX[mineId], mineY[mineId], 2, mineFlameLife[mineId], 1);
        spawnFlame(mineX[mineId], mineY[mineId], 6, mineFlameLife[mineId], 1);
        spawnFlame(mineX[mineId], mineY[mineId], 5, mineFlameLife[mineId], 1);
    }

    /**
     * Lays a mine whose flames live type × 2 ticks. mineLevel 1 gives 2; with the countdown
     * applied after each move in updateGame, each flame makes 3 moves of 8 px and tests hits at 8,
     * 16 and 24 px from the mine.
     */
    private void spawnMine(int x, int y, int type)
    {
        int idx = 0;
        while (mineActive[idx])
            if (idx < 9)
                idx++;
            else
                mineActive[idx] = false;
        mineActive[idx] = true;
        mineX[idx] = x;
        mineY[idx] = y;
        mineType[idx] = type;
        // 25 updates until the explosion.
        mineCountdown[idx] = 25;
        mineFlameLife[idx] = type * 2;
        setRefreshRect2((-camX + mineX[idx]), (-camY + mineY[idx]),
                        (-camX + mineX[idx]) + 16, (-camY + mineY[idx]) + 16);
    }

    /**
     * Advances one flame by 8 px and applies its effects. updateGame lowers flameTimer after this
     * call.
     */
    private void updateFlame(int i)
    {
        // flameState 0 flames (from a burning bunker) hurt nothing. State 1 comes from laid mines
        // and stops at a bunker. State 2 comes from barrels and is the only state that sets a
        // bunker burning.
        switch (flameDir[i])
        {
            case 1:
            {
                // Move 8 px, then switch off on timer 0, at the map top or on a blocking tile. The
                // hit tests below still run on that tick.
                flameY[i] -= 8;
                setRefreshRect2((-camX + flameX[i]), (-camY + flameY[i]),
                                (-camX + flameX[i]) + 16, (-camY + flameY[i]) + 16 + 8);
                int row = flameY[i] / 16;
                int col = flameX[i] / 16;
                if (flameTimer[i] == 0 || flameY[i] < 0 || map[row][col] < 18)
                    flameActive[i] = false;
                // Player and enemies are hit within 10 px on both axes, so the first 8-px move
                // still reaches whoever stands on the flame's starting cell.
                if (flameState[i] > 0 && Math.abs(flameX[i] - playerX) < 10 && Math.abs(flameY[i] - playerY) < 10)
                    takeDamage();
                for (int j = 0; j < 20; j++)
                    if (flameState[i] > 0 && enemyAlive[j]
                            && Math.abs(flameX[i] - enemyX[j]) < 10
                            && Math.abs(flameY[i] - enemyY[j]) < 10)
                        hurtEnemy(j);
                // A barrel stops the flame and is marked, and updateGame calls triggerRocket on it
                // later this tick.
                for (int j = 0; j < 30; j++)
                    if (flameState[i] > 0 && rocketActive[j]
                            && Math.abs(flameX[i] - rocketX[j]) < 10
                            && Math.abs(flameY[i] - rocketY[j]) < 10)
                    {
                        flameActive[i] = false;
                        rocketTriggered[j] = true;
                    }
                // A sandbag stops the flame and is destroyed, sometimes leaving a pickup.
                for (int j = 0; j < 50; j++)
                    if (flameState[i] > 0 && crateActive[j]
                            && Math.abs(flameX[i] - crateX[j]) < 10
                            && Math.abs(flameY[i] - crateY[j]) < 10)
                    {
                        System.out.println(new StringBuffer("\n").append(flameX[i]).append(" ").append(flameY[i]).append(" ").append(crateX[j]).append(" ").append(crateY[j]).toString());
                        flameActive[i] = false;
                        crateActive[j] = false;
                        respawnCrate(j);
                    }
                // A mine in reach explodes at once, chaining its own flames.
                for (int j = 0; j < 10; j++)
                    if (flameState[i] > 0 && mineActive[j]
                            && Math.abs(flameX[i] - mineX[j]) < 10
                            && Math.abs(flameY[i] - mineY[j]) < 10)
                        explodeMine(j);
                // Bunker test for an upward flame: x within the bunker's first column span and y
                // within 10 px of its lower row (structureY + 16).
                for (int j = 0; j < 5; j++)
                    if (flameState[i] == 2 && structureActive[j] && flameX[i] >= structureX[j] && flameX[i] <= structureX[j] + 16 && Math.abs(flameY[i] - structureY[j] - 16) < 10)
                        structureState[j] = 2;
                    else if (flameState[i] == 1 && structureActive[j] && flameX[i] >= structureX[j] && flameX[i] <= structureX[j] + 16 && Math.abs(flameY[i] - structureY[j] - 16) < 10)
                        flameActive[i] = false;
                break;
            }
            case 2:
            {
                flameX[i] -= 8;
                setRefreshRect2((-camX + flameX[i]), (-camY + flameY[i]),
                                (-camX + flameX[i]) + 16 + 8, (-camY + flameY[i]) + 16);
                int row = flameY[i] / 16;
                int col = flameX[i] / 16;
                if (flameTimer[i] == 0 || flameX[i] < 0 || map[row][col] < 18)
                    flameActive[i] = false;
                if (flameState[i] > 0 && Math.abs(flameX[i] - playerX) < 10
                        && Math.abs(flameY[i] - playerY) < 10)
                    takeDamage();
                for (int j = 0; j < 20; j++)
                    if (flameState[i] > 0 && enemyAlive[j]
                            && Math.abs(flameX[i] - enemyX[j]) < 10
                            && Math.abs(flameY[i] - enemyY[j]) < 10)
                        hurtEnemy(j);
                for (int j = 0; j < 30; j++)
                    if (flameState[i] > 0 && rocketActive[j]
                            && Math.abs(flameX[i] - rocketX[j]) < 10
                            && Math.abs(flameY[i] - rocketY[j]) < 10)
                    {
                        flameActive[i] = false;
                        rocketTriggered[j] = true;
                    }
                for (int j = 0; j < 50; j++)
                    if (flameState[i] > 0 && crateActive[j]
                            && Math.abs(flameX[i] - crateX[j]) < 10
                            && Math.abs(flameY[i] - crateY[j]) < 10)
                    {
                        System.out.println(new StringBuffer("\n").append(flameX[i]).append(" ").append(flameY[i]).append(" ").append(crateX[j]).append(" ").append(crateY[j]).toString());
                        flameActive[i] = false;
                        crateActive[j] = false;
                        respawnCrate(j);
                    }
                for (int j = 0; j < 10; j++)
                    if (flameState[i] > 0 && mineActive[j]
                            && Math.abs(flameX[i] - mineX[j]) < 10
                            && Math.abs(flameY[i] - mineY[j]) < 10)
                        explodeMine(j);
                for (int j = 0; j < 5; j++)
                    if (flameState[i] == 2 && structureActive[j] && flameY[i] >= structureY[j] && flameY[i] <= structureY[j] + 16 && Math.abs(flameX[i] - structureX[j] - 16) < 10)
                        structureState[j] = 2;
                    else if (flameState[i] == 1 && structureActive[j] && flameY[i] >= structureY[j] && flameY[i] <= structureY[j] + 16 && Math.abs(flameX[i] - structureX[j] - 16) < 10)
                        flameActive[i] = false;
                break;
            }
            case 5:
            {
                flameX[i] += 8;
                setRefreshRect2((-camX + flameX[i]) - 8, (-camY + flameY[i]),
                                (-camX + flameX[i]) + 16, (-camY + flameY[i]) + 16);
                int row = flameY[i] / 16;
                // Moving right or down, the tile test uses the next cell because the flame's
                // leading edge is already in it. At flameX 40, the test reads column 40 / 16 + 1 =
                // 3.
                int col = flameX[i] / 16 + 1;
                if (flameTimer[i] == 0 || flameX[i] > camX + 176 || map[row][col] < 18)
                    flameActive[i] = false;
                if (flameState[i] > 0 && Math.abs(flameX[i] - playerX) < 10
                        && Math.abs(flameY[i] - playerY) < 10)
                    takeDamage();
                for (int j = 0; j < 20; j++)
                    if (flameState[i] > 0 && enemyAlive[j]
                            && Math.abs(flameX[i] - enemyX[j]) < 10
                            && Math.abs(flameY[i] - enemyY[j]) < 10)
                        hurtEnemy(j);
                for (int j = 0; j < 30; j++)
                    if (flameState[i] > 0 && rocketActive[j]
                            && Math.abs(flameX[i] - rocketX[j]) < 10
                            && Math.abs(flameY[i] - rocketY[j]) < 10)
                    {
                        flameActive[i] = false;
                        rocketTriggered[j] = true;
                    }
                for (int j = 0; j < 50; j++)
                    if (flameState[i] > 0 && crateActive[j]
                            && Math.abs(flameX[i] - crateX[j]) < 10
                            && Math.abs(flameY[i] - crateY[j]) < 10)
                    {
                        System.out.println(new StringBuffer("\n").append(flameX[i]).append(" ").append(flameY[i]).append(" ").append(crateX[j]).append(" ").append(crateY[j]).toString());
                        flameActive[i] = false;
                        crateActive[j] = false;
                        respawnCrate(j);
                    }
                for (int j = 0; j < 10; j++)
                    if (flameState[i] > 0 && mineActive[j]
                            && Math.abs(flameX[i] - mineX[j]) < 10
                            && Math.abs(flameY[i] - mineY[j]) < 10)
                        explodeMine(j);
                // Moving right, the structure's near edge is structureX itself, while a flame
                // moving left meets structureX + 16.
                for (int j = 0; j < 5; j++)
                    if (flameState[i] == 2 && structureActive[j] && flameY[i] >= structureY[j] && flameY[i] <= structureY[j] + 16 && Math.abs(flameX[i] - structureX[j]) < 10)
                        structureState[j] = 2;
                    else if (flameState[i] == 1 && structureActive[j] && flameY[i] >= structureY[j] && flameY[i] <= structureY[j] + 16 && Math.abs(flameX[i] - structureX[j]) < 10)
                        flameActive[i] = false;
                break;
            }
            case 6:
            {
                flameY[i] += 8;
                setRefreshRect2((-camX + flameX[i]), (-camY + flameY[i]) - 8,
                                (-camX + flameX[i]) + 16, (-camY + flameY[i]) + 16);
                int row = flameY[i] / 16 + 1;
                int col = flameX[i] / 16;
                if (flameTimer[i] == 0 || flameY[i] > camY + 208 || map[row][col] < 18)
                    flameActive[i] = false;
                if (flameState[i] > 0 && Math.abs(flameX[i] - playerX) < 10
                        && Math.abs(flameY[i] - playerY) < 10)
                    takeDamage();
                for (int j = 0; j < 20; j++)
                    if (flameState[i] > 0 && enemyAlive[j]
                            && Math.abs(flameX[i] - enemyX[j]) < 10
                            && Math.abs(flameY[i] - enemyY[j]) < 10)
                        hurtEnemy(j);
                for (int j = 0; j < 30; j++)
                    if (flameState[i] > 0 && rocketActive[j]
                            && Math.abs(flameX[i] - rocketX[j]) < 10
                            && Math.abs(flameY[i] - rocketY[j]) < 10)
                    {
                        flameActive[i] = false;
                        rocketTriggered[j] = true;
                    }
                for (int j = 0; j < 50; j++)
                    if (flameState[i] > 0 && crateActive[j]
                            && Math.abs(flameX[i] - crateX[j]) < 10
                            && Math.abs(flameY[i] - crateY[j]) < 10)
                    {
                        System.out.println(new StringBuffer("\n").append(flameX[i]).append(" ").append(flameY[i]).append(" ").append(crateX[j]).append(" ").append(crateY[j]).toString());
                        flameActive[i] = false;
                        crateActive[j] = false;
                        respawnCrate(j);
                    }
                for (int j = 0; j < 10; j++)
                    if (flameState[i] > 0 && mineActive[j]
                            && Math.abs(flameX[i] - mineX[j]) < 10
                            && Math.abs(flameY[i] - mineY[j]) < 10)
                        explodeMine(j);
                for (int j = 0; j < 5; j++)
                    if (flameState[i] == 2 && structureActive[j] && flameX[i] >= structureX[j] && flameX[i] <= structureX[j] + 16 && Math.abs(flameY[i] - structureY[j]) < 10)
                        structureState[j] = 2;
                    else if (flameState[i] == 1 && structureActive[j] && flameX[i] >= structureX[j] && flameX[i] <= structureX[j] + 16 && Math.abs(flameY[i] - structureY[j]) < 10)
                        flameActive[i] = false;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Starts a flame at (x, y) moving in direction dir, with timer ticks to live and the given
     * state. It moves before its first hit test.
     */
    private void spawnFlame(int x, int y, int dir, int timer, int state)
    {
        int idx = 0;
        while (flameActive[idx])
            if (idx < 49)
                idx++;
            else
                flameActive[idx] = false;
        flameActive[idx] = true;
        flameX[idx] = x;
        flameY[idx] = y;
        flameDir[idx] = dir;
        flameTimer[idx] = timer;
        flameState[idx] = state;
        setRefreshRect2((-camX + flameX[idx]), (-camY + flameY[idx]), (-camX + flameX[idx]) + 16, (-camY + flameY[idx]) + 16);
    }

    /** A flame hit a barrel: type 1 explodes with strong flames, type 2 drops a random pickup. */
    private void triggerRocket(int rocketId)
    {
        // Type 1 sends four state-2 flames of lifetime 8, the only kind that sets a bunker
        // burning, and starts the respawn timer.
        if (rocketType[rocketId] == 1)
        {
            spawnFlame(rocketX[rocketId], rocketY[rocketId], 1, 8, 2);
            spawnFlame(rocketX[rocketId], rocketY[rocketId], 2, 8, 2);
            spawnFlame(rocketX[rocketId], rocketY[rocketId], 6, 8, 2);
            spawnFlame(rocketX[rocketId], rocketY[rocketId], 5, 8, 2);
            rocketTimer[rocketId] = 1;
        }
        else if (rocketType[rocketId] == 2)
        {
            // Type 2 rolls 0–99: below 28 mine level, 28–55 one health point, 56–71 full health,
            // 72 and above an extra mine. A pickup always appears.
            int roll = Math.abs(random.nextInt()) % 100;
            if (roll < 28)
                spawnPickup(rocketX[rocketId], rocketY[rocketId], 0);
            else if (roll < 56)
                spawnPickup(rocketX[rocketId], rocketY[rocketId], 1);
            else if (roll < 72)
                spawnPickup(rocketX[rocketId], rocketY[rocketId], 2);
            else
                spawnPickup(rocketX[rocketId], rocketY[rocketId], 3);
        }
        // Both types leave the board. Only type 1 has a running timer that can bring it back.
        rocketActive[rocketId] = false;
        setRefreshRect2((-camX + rocketX[rocketId]), (-camY + rocketY[rocketId]) - 16,
                        (-camX + rocketX[rocketId]) + 16, (-camY + rocketY[rocketId]) + 16);
    }

    /**
     * Unlike the other spawn methods, a slot also counts as busy while its respawn timer runs, so
     * an exploded barrel's start cell is kept until it reappears.
     */
    private void spawnRocket(int x, int y, int type)
    {
        int idx = 0;
        while (rocketActive[idx] || rocketTimer[idx] != 0)
            if (idx < 29)
                idx++;
            else
                rocketActive[idx] = false;
        rocketActive[idx] = true;
        rocketTriggered[idx] = false;
        rocketType[idx] = type;
        rocketX[idx] = x;
        rocketY[idx] = y;
        rocketStartX[idx] = x;
        rocketStartY[idx] = y;
        rocketTimer[idx] = 0;
        setRefreshRect2((-camX + rocketX[idx]) - 16, (-camY + rocketY[idx]) - 16,
                        (-camX + rocketX[idx]) + 16, (-camY + rocketY[idx]) + 16);
    }

    /** Destroy a sandbag and maybe drop a pickup. */
    private void respawnCrate(int i)
    {
        crateActive[i] = false;
        // Roll 0–99: below 8 mine level, 8–15 one health point, 16–19 full health, 20–25 extra
        // mine, 26 and above nothing (74 %).
        int roll = Math.abs(random.nextInt()) % 100;
        if (roll < 8)
            spawnPickup(crateX[i], crateY[i], 0);
        else if (roll < 16)
            spawnPickup(crateX[i], crateY[i], 1);
        else if (roll < 20)
            spawnPickup(crateX[i], crateY[i], 2);
        else if (roll < 26)
            spawnPickup(crateX[i], crateY[i], 3);
        setRefreshRect2((-camX + crateX[i]), (-camY + crateY[i]), (-camX + crateX[i]) + 16, (-camY + crateY[i]) + 16);
    }

    /**
     * Places a sandbag without requesting a refresh. loadMap, its caller, refreshes the whole
     * screen once the map is read.
     */
    private void spawnCrate(int x, int y)
    {
        int idx = 0;
        while (crateActive[idx])
            if (idx < 49)
                idx++;
            else
                crateActive[idx] = false;
        crateActive[idx] = true;
        crateX[idx] = x;
        crateY[idx] = y;
    }

    /** Barracks spawn enemies while few remain; a bunker hit by a strong flame burns down row by row. */
    private void updateStructure(int i)
    {
        // A barracks spawns a type 1 enemy two rows below its top, once every 30 ticks, while
        // fewer than 8 enemies were counted at the last paint and spawns remain, unless a barrel
        // sits exactly there.
        if (structureType[i] == 2 && enemyCount < 8 && structureSpawns[i] > 0 && tick30 == 0)
        {
            gameOver = true;
            for (int j = 0; j < 30; j++)
                if (structureX[i] == rocketX[j] && structureY[i] + 32 == rocketY[j])
                    gameOver = false;
            if (gameOver)
            {
                spawnEnemy(structureX[i], structureY[i] + 32, 1);
                structureSpawns[i]--;
            }
        }
        // structureState starts at 3, and a state-2 flame sets it to 2, which starts the burn. Each
        // tick the state drops by one and two harmless flames (state 0, lifetime 3) sweep the row
        // at structureY + 16 × state. The structure is removed once the state goes below 0, three
        // ticks after the hit.
        if (structureState[i] < 3)
        {
            // Example: a hit sets 2 during the flame update, then this tick gives 1 with flames
            // along y + 16, the next gives 0 along y, and the next gives −1 along y − 16, after
            // which the structure is removed.
            structureState[i]--;
            spawnFlame(structureX[i], structureY[i] + 16 * structureState[i], 5, 3, 0);
            spawnFlame(structureX[i] + 16, structureY[i] + 16 * structureState[i], 2, 3, 0);
            System.out.print(new StringBuffer().append(structureState[i]).append("\n").toString());
        }
        // Destroying the last structure with no enemies left and the player alive clears the
        // stage, as in updateEnemy.
        if (structureState[i] < 0)
        {
            structureActive[i] = false;
            structureDead[i] = true;
            System.out.print("AAAAAAAAAA");
            gameOver = true;
            for (int j = 0; j < 20; j++)
                if (enemyAlive[j])
                    gameOver = false;
            for (int j = 0; j < 5; j++)
                if (structureActive[j])
                    gameOver = false;
            if (!playerAlive)
                gameOver = false;
            if (gameOver)
                advanceStage();
            return;
        }
    }

    /**
     * Places an intact bunker (type 1) or barracks (type 2) with 10 spawns.
     */
    private void spawnStructure(int x, int y, int type)
    {
        int idx = 0;
        while (structureActive[idx])
            if (idx < 4)
                idx++;
            else
                structureActive[idx] = false;
        structureActive[idx] = true;
        structureDead[idx] = false;
        structureX[idx] = x;
        structureY[idx] = y;
        structureType[idx] = type;
        structureState[idx] = 3;
        structureSpawns[idx] = 10;
    }

    /**
     * Pickups last 100 ticks unless collected.
     */
    private void spawnPickup(int x, int y, int type)
    {
        int idx = 0;
        while (pickupActive[idx])
            if (idx < 9)
                idx++;
            else
                pickupActive[idx] = false;
        pickupActive[idx] = true;
        pickupX[idx] = x;
        pickupY[idx] = y;
        pickupType[idx] = type;
        pickupTimer[idx] = 100;
        setRefreshRect2((-camX + pickupX[idx]), (-camY + pickupY[idx]), (-camX + pickupX[idx]) + 16, (-camY + pickupY[idx]) + 16);
    }

    /**
     * Places a fire cell read from the map.
     */
    private void spawnBomb(int x, int y)
    {
        int idx = 0;
        while (bombActive[idx])
            if (idx < 9)
                idx++;
            else
                bombActive[idx] = false;
        bombActive[idx] = true;
        bombX[idx] = x;
        bombY[idx] = y;
        // The starting frame follows the slot number, so fire cells in different slots start on
        // different frames.
        bombFrame[idx] = idx % 3;
        setRefreshRect2((-camX + bombX[idx]), (-camY + bombY[idx]), (-camX + bombX[idx]) + 16, (-camY + bombY[idx]) + 16);
    }

    /** Animate a fire cell; it hurts the player standing on it. */
    private void updateBomb(int bombId)
    {
        // Damage needs the player's exact position on the cell, which holds when the player stands
        // on it but not mid-step.
        if (bombX[bombId] == playerX && bombY[bombId] == playerY)
            takeDamage();
        bombFrame[bombId] = (bombFrame[bombId] + 1) % 3;
        setRefreshRect2((-camX + bombX[bombId]), (-camY + bombY[bombId]), (-camX + bombX[bombId]) + 16, (-camY + bombY[bombId]) + 16);
    }

    /**
     * Ending explosion at a map position, starting at frame 0. updateEnding advances and frees it.
     */
    private void spawnExplosion(int x, int y)
    {
        int count = 0;
        while (explosionActive[count])
            if (count < 9)
                count++;
            else
                explosionActive[count] = false;
        explosionActive[count] = true;
        explosionX[count] = x;
        explosionY[count] = y;
        explosionFrame[count] = 0;
    }

    /** Reset the stage state and read the next map (tiles, then objects) from the stage file. */
    private void loadMap()
    {
        int i, j;
        // Everything a stage owns is reset before reading, so a second call restarts cleanly from
        // whatever map mapStream is positioned at.
        needRebuildMap = true;
        needPixelReset = true;
        camX = 0;
        camY = 0;
        scrollUp = false;
        scrollLeft = false;
        scrollDown = false;
        scrollRight = false;
        playerIdle = true;
        moveStep = 0;
        moveAction = 0;
        // Fresh player: alive, 3 health, one mine of level 1, and a 20-tick death countdown.
        playerAlive = true;
        hitFlash = false;
        blinkCounter = 10;
        countdown = 20;
        exiting = false;
        health = 3;
        mineLevel = 1;
        maxMines = 1;
        playerImage = playerImages[0][0];
        playerImageAlt = playerImages[1][1];
        // Cells outside the new map keep value 0, which blocks movement and draws as tile 29.
        for (i = 0; i < 40; i++)
            for (j = 0; j < 40; j++)
                map[i][j] = 0;
        for (i = 0; i < 30; i++)
        {
            rocketActive[i] = false;
            rocketTriggered[i] = false;
            rocketTimer[i] = 0;
        }
        for (i = 0; i < 30; i++)
            bulletActive[i] = false;
        for (i = 0; i < 20; i++)
            enemyAlive[i] = false;
        for (i = 0; i < 10; i++)
            mineActive[i] = false;
        for (i = 0; i < 5; i++)
        {
            structureActive[i] = false;
            structureDead[i] = false;
        }
        for (i = 0; i < 10; i++)
            pickupActive[i] = false;
        for (i = 0; i < 50; i++)
            crateActive[i] = false;
        for (i = 0; i < 50; i++)
            flameActive[i] = false;
        for (i = 0; i < 10; i++)
            bombActive[i] = false;
        for (i = 0; i < 30; i++)
            for (j = 0; j < 30; j++)
                map[i][j] = 0;
        try
        {
            // Stage record: a width byte, a height byte, then height × width tile bytes and height
            // × width object bytes, row by row.
            mapWidth = mapStream.readByte();
            mapCols = mapWidth;
            System.out.print(new StringBuffer("width: ").append(mapWidth).append("\n").toString());
            mapHeight = mapStream.readByte();
            mapRows = mapHeight;
            System.out.print(new StringBuffer("height: ").append(mapHeight).append("\n").toString());
            // For example, 20 × 15 tiles make a 320 × 240 pixel map.
            mapPixelWidth = mapCols * 16;
            mapPixelHeight = mapRows * 16;
            for (i = 0; i < mapHeight; i++)
            {
                for (j = 0; j < mapWidth; j++)
                {
                    // Tile bytes map to ground values 18 to 29. Unknown bytes become 29.
                    switch (mapStream.readByte())
                    {
                        case 0:
                            map[i][j] = 29;
                            break;
                        case 1:
                            map[i][j] = 18;
                            break;
                        case 2:
                            map[i][j] = 20;
                            break;
                        case 3:
                            map[i][j] = 21;
                            break;
                        case 4:
                            map[i][j] = 22;
                            break;
                        case 5:
                            map[i][j] = 23;
                            break;
                        case 6:
                            map[i][j] = 25;
                            break;
                        case 7:
                            map[i][j] = 26;
                            break;
                        case 8:
                            map[i][j] = 27;
                            break;
                        case 9:
                            map[i][j] = 28;
                            break;
                        case 16:
                            map[i][j] = 24;
                            break;
                        case 48:
                            map[i][j] = 19;
                            break;
                        default:
                            map[i][j] = 29;
                            break;
                    }
                }
            }
            // Object layer: entity starts, or object values that overwrite the cell's ground
            // value.
            for (i = 0; i < mapHeight; i++)
            {
                for (j = 0; j < mapWidth; j++)
                {
                    switch (mapStream.readByte())
                    {
                        // Byte −128 is the player start; −127 and −126 are enemies of type 1 and
                        // 2.
                        case -128:
                            playerX = j * 16;
                            playerY = i * 16;
                            break;
                        case -127:
                            spawnEnemy(j * 16, i * 16, 1);
                            break;
                        case -126:
                            spawnEnemy(j * 16, i * 16, 2);
                            break;
                        // 0 and 1 are barrels of type 1 and 2, and 3 is a sandbag.
                        case 0:
                            spawnRocket(j * 16, i * 16, 1);
                            break;
                        case 1:
                            spawnRocket(j * 16, i * 16, 2);
                            break;
                        case 3:
                            spawnCrate(j * 16, i * 16);
                            break;
                        case 16:
                            // These objects come in two tile variants chosen by the ground below:
                            // ground 18 or 29 gets the first value, any other ground the second.
                            if (map[i][j] == 18 || map[i][j] == 29)
                                map[i][j] = 6;
                            else
                                map[i][j] = 5;
                            break;
                        case 48:
                            if (map[i][j] == 18 || map[i][j] == 29)
                                map[i][j] = 16;
                            else
                                map[i][j] = 14;
                            break;
                        case 49:
                            if (map[i][j] == 18 || map[i][j] == 29)
                                map[i][j] = 17;
                            else
                                map[i][j] = 15;
                            break;
                        // 50 is the single object value 4; 51 and 53 place a bunker and a barracks
                        // with their top-left on this cell.
                        case 50:
                            map[i][j] = 4;
                            break;
                        case 51:
                            spawnStructure(j * 16, i * 16, 1);
                            System.out.print(new StringBuffer("diaobao ").append(j * 16).append(" ").append(i * 16).toString());
                            break;
                        case 53:
                            spawnStructure(j * 16, i * 16, 2);
                            System.out.print(new StringBuffer("binying ").append(j * 16).append(" ").append(i * 16).toString());
                            break;
                        case 80:
                            if (map[i][j] == 18 || map[i][j] == 29)
                                map[i][j] = 13;
                            else
                                map[i][j] = 12;
                            break;
                        case 81:
                            if (map[i][j] == 18 || map[i][j] == 29)
                                map[i][j] = 9;
                            else
                                map[i][j] = 7;
                            break;
                        case 82:
                            if (map[i][j] == 18 || map[i][j] == 29)
                                map[i][j] = 10;
                            else
                                map[i][j] = 8;
                            break;
                        // 112 is a fire cell.
                        case 112:
                            spawnBomb(j * 16, i * 16);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // A read error leaves the stage partly loaded and is only logged.
            System.out.print("map loading error!\n");
        }
        // The whole screen is refreshed once, after every cell and object is in place.
        setRefreshRect2(0, 0, 176, 208);
    }

    /** Stage cleared: start the ending after the last stage, otherwise start the transition and save the next stage number. */
    private void advanceStage()
    {
        // Clearing the last stage starts the ending instead: scene 14, with the camera first
        // returning to (0, 0).
        if (stage == maxStage)
        {
            animFrame = 0;
            preview = true;
            previewEnd = true;
            textIndex = 0;
            gotoScene(14);
            return;
        }
        // Otherwise updateGame runs the transition, and the next stage number is saved for
        // Continue.
        stageClear = true;
        System.out.print(new StringBuffer("stage").append(stage).append(" clear!\n").toString());
        clearAnim = 0;
        // stage now names the stage that loadMap reads at clearAnim 15.
        stage += 1;
        try
        {
            // The number is stored as a 4-byte int in record 1, replacing it when it exists. A
            // failure is only logged.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(outputStream);
            dataStream.writeInt(stage);
            dataStream.close();
            byte writeB[] = outputStream.toByteArray();
            recordStore = RecordStore.openRecordStore(recordName, true);
            if (recordStore.getNumRecords() > 0)
                recordStore.setRecord(1, writeB, 0, writeB.length);
            else
                recordStore.addRecord(writeB, 0, writeB.length);
            recordStore.closeRecordStore();
        }
        catch ( Exception myException )
        {
            System.out.print("record add error");
        }
        return;
    }

    /**
     * Closes mapStream and ignores any exception, including the one raised when mapStream is null.
     */
    private void closeStreamSafe()
    {
        try
        {
            mapStream.close();
        }
        catch ( Exception myException )
        {
        }
    }

    /** Open the stage file, skip the maps before {@code stageNumber} and start that stage. */
    private void restoreStage(int stageNumber)
    {
        try
        {
            // Always starts from a fresh stream, so the stage-count byte is read again.
            closeStreamSafe();
            mapStream = new DataInputStream(getClass().getResourceAsStream("/qoq.boq"));
            maxStage = mapStream.readByte();
            System.out.print(new StringBuffer("stage: ").append(maxStage).append("\n").toString());
            stageClear = false;
            stage = 1;
            // Skips stageNumber − 1 stage records: two size bytes plus two layers of width ×
            // height bytes each. A 20 × 15 stage is 2 + 300 + 300 = 602 bytes.
            for (int idx = 1; idx < stageNumber; idx++)
            {
                byte width = mapStream.readByte();
                System.out.print(new StringBuffer(" ").append(width).append("\n").toString());
                byte height = mapStream.readByte();
                System.out.print(new StringBuffer(" ").append(height).append("\n").toString());
                for (int h = 0; h < width; h++)
                {
                    for (int x = 0; x < height; x++)
                    {
                        mapStream.readByte();
                    }
                }
                for (int h = 0; h < width; h++)
                {
                    for (int x = 0; x < height; x++)
                    {
                        mapStream.readByte();
                    }
                }
            }
            // loadMap then reads the wanted stage, and preview and needStart give it the usual
            // opening pan and scene 12.
            stage = stageNumber;
            loadMap();
            preview = true;
            needStart = true;
        }
        catch ( Exception myException )
        {
        }
        // Scene 3 follows even when reading failed.
        gotoScene(3);
    }
}
