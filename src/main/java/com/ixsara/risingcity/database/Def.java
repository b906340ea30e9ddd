/*
 * Holds the game's process-wide state as public static fields: screen metrics, the player's city,
 * hero and quest, the parsed model lists, drawable id tables and UI flags. initGameDefaultData is
 * the entry point. It reads the screen size, creates default info objects, parses localized XML
 * model files from assets through DataImportManager, then splits the item model list into five
 * shop lists by fixed index ranges and builds the battle groups. isEn picks the English or default
 * asset for each load. updateAlldata resets per-session city, training, soldier and group state
 * without reparsing any model file.
 */
package com.ixsara.risingcity.database;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.ixsara.risingcity.datainfo.BattleGroupInfo;
import com.ixsara.risingcity.datainfo.BookMonsterInfo;
import com.ixsara.risingcity.datainfo.BuildingInfo;
import com.ixsara.risingcity.datainfo.ChatInfo;
import com.ixsara.risingcity.datainfo.CityInfo;
import com.ixsara.risingcity.datainfo.Enemy_ZhenXingModelInfo;
import com.ixsara.risingcity.datainfo.FriendInfo;
import com.ixsara.risingcity.datainfo.HeroInfo;
import com.ixsara.risingcity.datainfo.ItemInfo;
import com.ixsara.risingcity.datainfo.LeadingInfo;
import com.ixsara.risingcity.datainfo.MailInfo;
import com.ixsara.risingcity.datainfo.MissionModelInfo;
import com.ixsara.risingcity.datainfo.QuestInfo;
import com.ixsara.risingcity.datainfo.ShopItemInfo;
import com.ixsara.risingcity.datainfo.SoldierInfo;
import com.ixsara.risingcity.datainfo.SoldierModelInfo;
import com.ixsara.risingcity.datainfo.TrainingEvent;
import com.ixsara.risingcity.datainfo.VerSionCheckInfo;
import com.ixsara.risingcity.netinfo.Server;
import com.ixsara.risingcity.uc.R;
import com.ixsara.util.StringUtil;

import java.io.InputStream;
import java.util.Locale;
import java.util.Vector;

public class Def {
    public final static int frameDelay = 50;

    /**
     * 手机信息 SCREEN_WIDTH : 像素宽度 SCREEN_HEIGHT : 像素高度 SCREEN_SCALE : 像素密度
     */
    public static int SCREEN_WIDTH = 800;
    /**
     * Defaults of 800 by 480 pixels hold only until initSCreen overwrites them with the real
     * display size.
     */
    public static int SCREEN_HEIGHT = 480;
    /**
     * Stays 0 until initSCreen runs, so any size scaled by it before then comes out as 0.
     */
    public static float SCREEN_SCALE = 0;
    public static int battleindex = 0;
    public static int musicindex = 0;

    public static int mialindex = 0;
    public static boolean herodisplay = true;

    /**
     * Takes the density factor from DisplayMetrics and the raw pixel size from the default
     * Display. Density 1.5 means one dp equals 1.5 pixels, so 100 dp comes out as 150 px. Called
     * first by initGameDefaultData, so the screen fields are set before any other state is built.
     */
    public static void initSCreen(Activity acti) {
        DisplayMetrics dm = acti.getResources().getDisplayMetrics();
        SCREEN_SCALE = dm.density;
        Display display = acti.getWindowManager().getDefaultDisplay();
        SCREEN_WIDTH = display.getWidth();
        SCREEN_HEIGHT = display.getHeight();
        Log.v("initSCreen", "screen width=" + SCREEN_WIDTH + ",height=" + SCREEN_HEIGHT + "scale = " + SCREEN_SCALE);

    }
    public final static int MaxMemory = 51000000;
    public static final int RESULT_BUILDING = 101;

    public static float mCurrentRate = 1.0f;
    public static float mCurrentRatey = 1.0f;
    /**
     * Null until initGameDefaultData runs; updateAlldata later replaces it with a fresh CityInfo.
     */
    public static CityInfo mCity = null;
    public static HeroInfo mHero = null;
    public static HeroInfo enemyHero =null;
    public static QuestInfo mQuest = null;
    public static String user_qianming = null;
    /**
     * Three card drawables in the order jianshi, kuangjianshi, fashi, which is the reverse of
     * mHeroIds.
     */
    public static int[] hero_card = {R.drawable.jianshi_s, R.drawable.kuangjianshi_s, R.drawable.fashi_s};

    /**
     * This and the other single info objects below start null and are created once in
     * initGameDefaultData.
     */
    public static AnnouncementInfo announment = null;
    public static TextPaomadengInfo tpmdinfo = null;
    public static int mlv = 2;
    public static ChatInfo chat = null;
    public static SoldierInfo soldier = null;
    public static boolean switchon = true;
    public static boolean switchonswf = true;
    public static int setopendialog = 0;
    
    public static int closeserver = 0;
    public static boolean isreceiver = true;
    public static boolean isreceiverpmt = true;
    public static long chatendtime = 0;
    
    public static int leading = 0;
    public static TrainingEvent mtrainingevent = null;
    public static VerSionCheckInfo versioncheck = null;
    public static boolean isnetpmd = false;
    /**
     * 所有怪物列表
     */
    public static Vector<BookMonsterInfo> mMonsterList = null;

    public static Vector<ShopItemInfo> mShopItemList = null;

    /**
     * 建筑列表
     */
    public static Vector<BuildingInfo> mBuildingList = null;
    /**
     * 所有任务ID列表
     */
    public static Vector<QuestInfo> mQuestList = null;
    /**
     * 所有日常任务ID列表
     */
    public static Vector<QuestInfo> mDialyQuestList = null;

    /**
     * 邮件信息
     */
    public static Vector<MailInfo> mMailInfoList = null;
    /**
     * 好友信息
     */
    public static Vector<FriendInfo> mFriend1List = null;
    public static Vector<FriendInfo> mFriend2List = null;
    public static Vector<FriendInfo> mFriend3List = null;
    /**
     * 同时升级的兵数
     */
    public static int countsoldier = 0;

    /**
     * 当前升级数
     */
    public static int nowsoldier = 0;
    /**
     * 所有军队
     */
    public static Vector<SoldierInfo> mSoldieList = null;

    /**
     * 军队比较
     */
    public static Vector<SoldierInfo> mEmenyList = null;
    /**
     * 阵型的军队
     */
    public static Vector<SoldierInfo> myZhenXingSoldier = null;
    /**
     * 升级军队data
     */
    public static Vector<SoldierInfo> soldier_upgrade = null;
    /**
     * 服务器
     */
    public static Vector<Server> mServerlist = new Vector<Server>();
    /**
     * These model lists are filled only by initGameDefaultData from asset XML. If a parse throws,
     * the exception is caught and printed, and the list keeps its earlier value, which is null on
     * the first run.
     */
    public static Vector<SoldierModelInfo> mSoldierModelList = null;
    public static Vector<MissionModelInfo> mMissionModelList = null;
    public static Vector<ItemInfo> mItemModelList = null;
    public static Vector<LeadingInfo> mLeadingModelList = null;
    public static Vector<Enemy_ZhenXingModelInfo> enemy_zhenxingmodelinfo = null;

    public static String mKey = null;
    public static String mUserId = null;

    /**
     * 1：锋矢，2：方圆，3：鱼鳞，4：雁行，5：长蛇
     */
    public static int mZhenxingID = 2;
    public static int enEmyZhenxingID = 0;
    public static int Zhenxing_type = 0;

    public static String[] array_matrix = null;

    public static int[] matrix = null;
    public static int[] savemyZhenXing = null;

    public static String my_ID = null;
    public static String my_passwd = null;
    public static String uc_ID = null;
    public static String uc_nickname = null;
    public static int logid = 0;
    public static boolean isNewMail = false;
    public static int typemailorfriend = 1;
    public static boolean isnewfriend = false;
    public static boolean iswordserver = false;
    public static boolean isdengtime = false;
    public static boolean isnewannoun = false;

    /**
     * Chinese text saying a new world broadcast has arrived.
     */
    public static String wordserverString = "有新的世界广播来了";
    public static int setCityblack = 0;
    public static String nickname = null;
    public static int buildsoldier = 0;
    public static String enemyname = null;
    public static int enemyfaceid = 0;
    public static String mail = null;
    public static String enemy_id = "";
    public static int mycity_blood = 1;
    public static int enemycity_blood = 1;
    public static int enemy_lv = 1;
    public static int enemy_exp = 20;
    public static int sex_type = 0;
    public static int setchangjing = -1;
    public static Bitmap setchangjing_bitmap = null;
    // 金币、木材、石头
    public static int[] reward_icon = {R.drawable.small_coin, R.drawable.small_wood, R.drawable.small_stone,
            R.drawable.small_coin, R.drawable.small_coin, R.drawable.small_coin, R.drawable.small_coin};
    /**
     * Parallel to reward_icon: both hold seven entries, and index i pairs icon i with amount
     * string i. Index 1 pairs small_wood with "400", and index 2 pairs small_stone with "600".
     */
    public static String[] reward_num = {"1", "400", "600", "2", "3", "5", "10"};
    /**
     * Thirteen entries: ten soldier faces picface00 to picface09 at indexes 0 to 9, then the three
     * hero faces at indexes 10 to 12. Indexes 10 to 12 match soldiersHeroFaceList indexes 0 to 2.
     */
    public static int[] soldiersFaceList = {R.drawable.picface00, R.drawable.picface01, R.drawable.picface02,
            R.drawable.picface03, R.drawable.picface04, R.drawable.picface05, R.drawable.picface06, R.drawable.picface07,
            R.drawable.picface08, R.drawable.picface09, R.drawable.heroface01, R.drawable.heroface02,
            R.drawable.heroface03};
    /**
     * Five soldier images of the "n" set, one per index 0 to 4.
     */
    public static int faceList[] = {R.drawable.bing1n, R.drawable.bing2n, R.drawable.bing3n, R.drawable.bing4n,
            R.drawable.bing5n};
    /**
     * Six entries: the five "p" soldier images matching faceList by index, plus menu_quest1 at
     * index 5, which faceList has no counterpart for.
     */
    public static int faceListp[] = {R.drawable.bing1p, R.drawable.bing2p, R.drawable.bing3p, R.drawable.bing4p,
            R.drawable.bing5p, R.drawable.menu_quest1};

    /**
     * Eight city action icons, indexes 0 to 7.
     */
    public static int[] mCityIconList = {R.drawable.add_speed, R.drawable.build_grard, R.drawable.build_sell,
            R.drawable.practice_soldier, R.drawable.building_produce, R.drawable.build_move, R.drawable.build_check,
            R.drawable.soldier_zhenxing};

    public static int[] soldiersHeroFaceList = {R.drawable.heroface01, R.drawable.heroface02, R.drawable.heroface03};
    /**
     * Five entries, and indexes 0 and 1 both point at mharvestsoldier.
     */
    public static int[] mHarvestResould = {R.drawable.mharvestsoldier, R.drawable.mharvestsoldier, R.drawable.mharvestwood,
            R.drawable.mharveststone, R.drawable.mharvestbuild};
    /**
     * 资源的图片
     */
    public static int[] mreasoulticon = {R.drawable.mharvestwood, R.drawable.mharveststone, R.drawable.mharvestsoldier,
            R.drawable.small_coin};

    /**
     * The same ten drawables as the first ten entries of soldiersFaceList, without the hero faces.
     */
    public static int[] soldier_upgrade_face = {R.drawable.picface00, R.drawable.picface01, R.drawable.picface02,
            R.drawable.picface03, R.drawable.picface04, R.drawable.picface05, R.drawable.picface06, R.drawable.picface07,
            R.drawable.picface08, R.drawable.picface09};
    /**
     * 数字
     */
    public static int[] bitmapid = {};
    /**
     * The index equals the digit it draws, so a number is drawn digit by digit. For 42 the code
     * takes numberid[4] and then numberid[2].
     */
    public static int[] numberid = {R.drawable.number0, R.drawable.number1, R.drawable.number2, R.drawable.number3,
            R.drawable.number4, R.drawable.number5, R.drawable.number6, R.drawable.number7, R.drawable.number8,
            R.drawable.number9};
    /**
     * Indexed by digit 0 to 9 in the same way as numberid, but with the result-screen images.
     */
    public static int[] numberresult = {R.drawable.zeorresult, R.drawable.oneresult, R.drawable.tworesult,
            R.drawable.threeresult, R.drawable.foreresult, R.drawable.fireresult, R.drawable.sixresult,
            R.drawable.serverresult, R.drawable.eightresult, R.drawable.nightresult};
    /**
     * 转生的Data
     */

    public static int[] soldier_upgrade_num = {R.drawable.number_0, R.drawable.number_1, R.drawable.number_2,
            R.drawable.number_3, R.drawable.number_4, R.drawable.number_5};

    /**
     * Ten soldier icons, indexes 0 to 9.
     */
    public static int[] soldier_icon = {R.drawable.huibubing, R.drawable.lanbubing, R.drawable.lanqibing, R.drawable.hongqishi,
            R.drawable.lvgongshou, R.drawable.angongshou, R.drawable.xiaofashi, R.drawable.laofashi, R.drawable.jixieren,
            R.drawable.toushiche};

    /**
     * Five building images, indexes 0 to 4.
     */
    public static int[] citybuilding = {R.drawable.citybuilding, R.drawable.soldierbuilding, R.drawable.woodbuilding,
            R.drawable.stonebuilding, R.drawable.peoplebuilding};

    public static int[] fightingimagetexiao = {R.drawable.battletestimage, R.drawable.explode2};

    /**
     * 地图--主世界
     */
    public static int[] bigmapicon = {R.drawable.bigmap1, R.drawable.bigmap2, R.drawable.bigmap3, R.drawable.bigmap4,
            R.drawable.bigmap5, R.drawable.bigmap6, R.drawable.bigmap7, R.drawable.bigmap8, R.drawable.bigmap9};

    /**
     * Parallel to bigmapicon: index i holds the "_1" variant of the same map, so index 0 pairs
     * bigmap1 with bigmap1_1, across nine maps.
     */
    public static int[] smallmapicon = {R.drawable.bigmap1_1, R.drawable.bigmap2_1, R.drawable.bigmap3_1,
            R.drawable.bigmap4_1, R.drawable.bigmap5_1, R.drawable.bigmap6_1, R.drawable.bigmap7_1, R.drawable.bigmap8_1,
            R.drawable.bigmap9_1};

    public static int[] changjingicon = {R.drawable.map1, R.drawable.map4};

    /**
     * Five entries; the trailing comma after the last element is legal Java and adds no sixth
     * slot.
     */
    public static int[] floatmticon = {R.drawable.lefttopfloatmt, R.drawable.topfloatmt, R.drawable.leftbottomfloatmt,
            R.drawable.bottonfloatmt, R.drawable.rightfloatmt,};

    public static int[] plainicon = {R.drawable.plain1, R.drawable.plain2, R.drawable.plain3};
    /**
     * 图鉴图片
     */

    public static int[] mMonsterIds = {R.drawable.waren, R.drawable.eyuren, R.drawable.yuren, R.drawable.shuiguai,
            R.drawable.dijing, R.drawable.daozei, R.drawable.feibing, R.drawable.shouling, R.drawable.anyejingling,
            R.drawable.langren, R.drawable.juren, R.drawable.lock, R.drawable.lock, R.drawable.lock, R.drawable.lock,
            R.drawable.lock, R.drawable.lock, R.drawable.lock, R.drawable.lock, R.drawable.lock, R.drawable.lock,
            R.drawable.lock, R.drawable.lock, R.drawable.lock, R.drawable.lock, R.drawable.lock, R.drawable.lock,
            R.drawable.lock, R.drawable.lock, R.drawable.lock, R.drawable.lock, R.drawable.lock, R.drawable.lock,
            R.drawable.lock, R.drawable.lock, R.drawable.lock, R.drawable.lock, R.drawable.lock};
    /**
     * Order is fashi, kuangjianshi, jianshi, the reverse of hero_card, so an index into one array
     * does not select the same class in the other.
     */
    public static int[] mHeroIds = {R.drawable.fashi, R.drawable.kuangjianshi, R.drawable.jianshi};

    /**
     * The five equipment icon tables hold 5, 5, 5, 5 and 3 entries, 23 in all. initGameDefaultData
     * pairs them with item model indexes 0-4, 5-9, 10-14, 15-19 and 20-22.
     */
    public static int[] jianshiEquip = {R.drawable.item0, R.drawable.item1, R.drawable.item2, R.drawable.item3,
            R.drawable.item4};
    public static int[] kuangzhanshiEquip = {R.drawable.item5, R.drawable.item6, R.drawable.item7, R.drawable.item8,
            R.drawable.item9};
    public static int[] fashiEquip = {R.drawable.item10, R.drawable.item11, R.drawable.item12, R.drawable.item13,
            R.drawable.item14};
    public static int[] shipin = {R.drawable.item15, R.drawable.item16, R.drawable.item17, R.drawable.item18,
            R.drawable.item19};
    public static int[] mofa = {R.drawable.item20, R.drawable.item21, R.drawable.item22};

    /**
     * 商店数据
     */
    public static Vector<ItemInfo> mjianshi = null;
    /**
     * Filled by initGameDefaultData with the same ItemInfo objects stored in mItemModelList, not
     * with copies.
     */
    public static Vector<ItemInfo> mkuangzhanshi = null;
    public static Vector<ItemInfo> mfashi = null;
    public static Vector<ItemInfo> mshipin = null;
    public static Vector<ItemInfo> mmofa = null;

    /**
     * Nine slots each, created by initGroups; each slot holds its own BattleGroupInfo instance.
     */
    public static BattleGroupInfo[] mAllieGroups = null;
    public static BattleGroupInfo[] mEnemyGroups = null;

    /**
     * Reloads only the leading model list, using the same asset choice and parse as the matching
     * block in initGameDefaultData. If opening or parsing throws, the assignment is skipped and
     * mLeadingModelList keeps its previous value.
     */
    public static void initLeadingData(Activity acti) {
        try {
            InputStream iss;
            // A device language ending in "en" selects the "-en" asset; any other language uses
            // the default file.
            if (isEn(acti)) {
                iss = acti.getAssets().open("model/leadingmodellist-en.xml");
            } else {
                iss = acti.getAssets().open("model/leadingmodellist.xml");
            }
            // Reads the whole asset stream into one UTF-8 string, which the DataImportManager
            // explain method then parses.
            String string_leadingmodellist = StringUtil.getInputStreamText(iss, "UTF-8");
            mLeadingModelList = DataImportManager.getInstance(acti).explainLeadingmodelList(string_leadingmodellist);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The steps run in this order: screen size, default objects, six asset model lists, then the
     * shop item lists, then the empty soldier lists and battle groups. The shop lists depend on
     * mItemModelList, so the item model must load before the slicing loops run.
     */
    public static void initGameDefaultData(Activity acti) {
        initSCreen(acti);
        mCity = new CityInfo();
        // A new city starts with onetime_exp 400 and face_id 1; updateAlldata does not set these
        // two values again.
        mCity.onetime_exp = 400;
        mCity.face_id = 1;
        user_qianming = "";
        mHero = new HeroInfo();
        mHero.mJunxian = "下士";
        
        // Fills the default enemy hero with fixed stats: level 2, 100 of 100 HP, 10 ATK, 2 DEF and
        // 13 of 100 EXP.
        enemyHero = new HeroInfo();
        enemyHero.mHeroID = 0;
        enemyHero.mHeroName = "开发玩家";
        enemyHero.mHeroLv = 2;
        enemyHero.mJunxian = "下士";
        enemyHero.mHP = 100;
        enemyHero.mATK = 10;
        enemyHero.mDEF = 2;
        enemyHero.mMaxHP = 100;
        enemyHero.mExp = 13;
        enemyHero.mMaxExp = 100;
        enemyHero.mHeroTyp = 0;
        
        // Creates blank info objects, so these fields are non-null once this method returns.
        announment = new AnnouncementInfo();
        chat = new ChatInfo();
        soldier = new SoldierInfo();
        tpmdinfo = new TextPaomadengInfo();
        mQuest = new QuestInfo();
        mQuest.id = 0;
        mtrainingevent = new TrainingEvent();
        versioncheck = new VerSionCheckInfo();
        InputStream iss;

        // Each asset load sits in its own try block, so one missing or malformed file does not
        // stop the ones after it. The failed list keeps its earlier value, which is null on the
        // first call.
        try {
            if (isEn(acti)) {
                iss = acti.getAssets().open("model/missionmodellist-en.xml");
            } else {
                iss = acti.getAssets().open("model/missionmodellist.xml");
            }
            String string_zhenxingmodellist = StringUtil.getInputStreamText(iss, "UTF-8");
            mMissionModelList = DataImportManager.getInstance(acti).explainMissionmodelist(string_zhenxingmodellist);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Same load as initLeadingData, so the leading list is also ready after the full
        // initialization.
        try {
            if (isEn(acti)) {
                iss = acti.getAssets().open("model/leadingmodellist-en.xml");
            } else {
                iss = acti.getAssets().open("model/leadingmodellist.xml");
            }
            String string_leadingmodellist = StringUtil.getInputStreamText(iss, "UTF-8");
            mLeadingModelList = DataImportManager.getInstance(acti).explainLeadingmodelList(string_leadingmodellist);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The slicing loops below read entries 0 to 22 of this list outside any try around the
        // lookup, so this load must succeed and yield at least 23 items.
        try {
            if (isEn(acti)) {
                iss = acti.getAssets().open("model/itemmodellist-en.xml");
            } else {
                iss = acti.getAssets().open("model/itemmodellist.xml");
            }
            String string_itemmodellist = StringUtil.getInputStreamText(iss, "UTF-8");
            mItemModelList = DataImportManager.getInstance(acti).explainItemmodellist(string_itemmodellist);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (isEn(acti)) {
                iss = acti.getAssets().open("model/enemysionmodellist-en.xml");
            } else {
                iss = acti.getAssets().open("model/enemysionmodellist.xml");
            }
            String string_zhenxingmodellist = StringUtil.getInputStreamText(iss, "UTF-8");
            enemy_zhenxingmodelinfo = DataImportManager.getInstance(acti).explain_enemy_zhenxing(string_zhenxingmodellist);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (isEn(acti)) {
                iss = acti.getAssets().open("model/buildingmodellist-en.xml");
            } else {
                iss = acti.getAssets().open("model/buildingmodellist.xml");
            }
            String string_buildingmodellist = StringUtil.getInputStreamText(iss, "UTF-8");
            mBuildingList = DataImportManager.getInstance(acti).explainBuildingmodelist(string_buildingmodellist);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (isEn(acti)) {
                iss = acti.getAssets().open("model/soldiermodellist-en.xml");
            } else {
                iss = acti.getAssets().open("model/soldiermodellist.xml");
            }
            String string_soldiermodellist = StringUtil.getInputStreamText(iss, "UTF-8");

            mSoldierModelList = DataImportManager.getInstance(acti).explainSoldiermodellist(string_soldiermodellist);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 剑士init
        mjianshi = new Vector<ItemInfo>();
        // Uses model entries 0 to 4. elementAt returns the object stored in the Vector, so setting
        // mBitmap and mID here changes the entries of mItemModelList itself. The shop list then
        // shares those objects with the model list.
        for (int i = 0; i < 5; i++) {
            ItemInfo item = new ItemInfo();
            item = mItemModelList.elementAt(i);
            try {
                item.mBitmap = jianshiEquip[i];
                item.mID = i;
                item.hp = item.hp;
                item.atk = item.atk;
                item.def = item.def;
                item.name = item.name;
                item.spendcoin = item.spendcoin;
                item.spendstone = item.spendstone;
                item.spendwood = item.spendwood;
            } catch (Exception e) {
                e.printStackTrace();
            }
            mjianshi.add(item);
        }
        // 狂战士init
        mkuangzhanshi = new Vector<ItemInfo>();
        for (int i = 0; i < 5; i++) {
            ItemInfo item = new ItemInfo();
            // The offset of 5 maps loop index i to model index i+5. For i = 2 this gives model
            // entry 7, mID 7 and the icon kuangzhanshiEquip[2], which is item7.
            item = mItemModelList.elementAt(i + 5);
            try {
                item.mBitmap = kuangzhanshiEquip[i];
                item.mID = i + 5;
                item.hp = item.hp;
                item.atk = item.atk;
                item.def = item.def;
                item.name = item.name;
                item.spendcoin = item.spendcoin;
                item.spendstone = item.spendstone;
                item.spendwood = item.spendwood;
            } catch (Exception e) {
                e.printStackTrace();
            }
            mkuangzhanshi.add(item);
        }
        // 法师init
        mfashi = new Vector<ItemInfo>();
        for (int i = 0; i < 5; i++) {
            ItemInfo item = new ItemInfo();
            // Model indexes 10 to 14; for example i = 0 gives mID 10 and the icon fashiEquip[0],
            // which is item10.
            item = mItemModelList.elementAt(i + 10);
            try {
                item.mBitmap = fashiEquip[i];
                item.mID = i + 10;
                item.hp = item.hp;
                item.atk = item.atk;
                item.def = item.def;
                item.name = item.name;
                item.spendcoin = item.spendcoin;
                item.spendstone = item.spendstone;
                item.spendwood = item.spendwood;
            } catch (Exception e) {
                e.printStackTrace();
            }
            mfashi.add(item);
        }
        // 饰品init
        mshipin = new Vector<ItemInfo>();
        for (int i = 0; i < 5; i++) {
            ItemInfo item = new ItemInfo();
            // Model indexes 15 to 19 paired with the five shipin icons item15 to item19.
            item = mItemModelList.elementAt(i + 15);
            try {
                item.mBitmap = shipin[i];
                item.mID = i + 15;
                item.hp = item.hp;
                item.atk = item.atk;
                item.def = item.def;
                item.name = item.name;
                item.spendcoin = item.spendcoin;
                item.spendstone = item.spendstone;
                item.spendwood = item.spendwood;
            } catch (Exception e) {
                e.printStackTrace();
            }
            mshipin.add(item);
        }
        // 魔法init
        mmofa = new Vector<ItemInfo>();
        // Only three magic items exist, so this loop stops at 3 and covers model indexes 20 to 22,
        // the last of the 23 entries the loops read.
        for (int i = 0; i < 3; i++) {
            ItemInfo item = new ItemInfo();
            item = mItemModelList.elementAt(i + 20);
            try {
                item.mBitmap = mofa[i];
                item.mID = i + 20;
                item.hp = item.hp;
                item.atk = item.atk;
                item.def = item.def;
                item.name = item.name;
                item.spendcoin = item.spendcoin;
                item.spendstone = item.spendstone;
                item.spendwood = item.spendwood;
            } catch (Exception e) {
                e.printStackTrace();
            }
            mmofa.add(item);
        }
        // Fresh empty soldier lists, so later code can add to them without null checks.
        myZhenXingSoldier=new Vector<SoldierInfo>();
        mSoldieList = new Vector<SoldierInfo>();
        mEmenyList = new Vector<SoldierInfo>();
        initGroups();
    }

    /**
     * Replaces both arrays on every call, so any group data held before is dropped. The single
     * loop is bounded by mAllieGroups.length and also fills mEnemyGroups, which works because both
     * arrays are created with 9 slots.
     */
    public static void initGroups() {
        mAllieGroups = new BattleGroupInfo[9];
        mEnemyGroups = new BattleGroupInfo[9];
        
        for (int i=0; i<mAllieGroups.length; i++)
        {
        	mAllieGroups[i] = new BattleGroupInfo();
        	mEnemyGroups[i] = new BattleGroupInfo();
        }
    }

    /**
     * Resets per-session state while keeping the parsed model lists, shop lists, hero and enemy
     * hero. The city becomes a plain new CityInfo, without the onetime_exp and face_id values that
     * initGameDefaultData sets.
     */
    public static void updateAlldata() {
        // The quest is only reset in place when one exists; before initGameDefaultData has run,
        // mQuest is null and is left that way.
        if (mQuest != null)
            mQuest.id = 0;
        mCity = new CityInfo();
        mtrainingevent = new TrainingEvent();
        myZhenXingSoldier=new Vector<SoldierInfo>();
        mSoldieList = new Vector<SoldierInfo>();
        mEmenyList = new Vector<SoldierInfo>();
        
        initGroups();
    }

    /**
     * Checks the language code of the current configuration locale. For example, "en" returns true
     * and "zh" returns false.
     */
    public static boolean isEn(Activity acti) {
        Configuration config = acti.getResources().getConfiguration(); // 获得设置对象
        Locale locale = config.locale;

        return locale.getLanguage().endsWith("en");
    }

    /***************************************
     * 
     * URL
     *****************************************/
    public final static String URL_USER_LOGIN = "http://login.example/httpheadtest.php";
    public final static String URL_ITEM_BUY = "http://www.google.com";

    /**
     * Debug information
     */
    public static void printMemory() {
        // Reads the Java heap figures from Runtime and the native heap figures from
        // android.os.Debug. r is the sum of the Java heap total and the native allocation as a
        // percentage of the Java heap maximum. For example, a 20 MB total plus 10 MB native
        // against a 64 MB maximum gives 100*30/64 = 46. The product is formed in long before the
        // int cast.
        long freeSize = Runtime.getRuntime().freeMemory();
        long totalSize = Runtime.getRuntime().totalMemory();
        long max = Runtime.getRuntime().maxMemory();

        long heapAllocated = Debug.getNativeHeapAllocatedSize();
        freeSize = Debug.getNativeHeapFreeSize();
        freeSize = Debug.getNativeHeapSize();
        long max2 = totalSize + heapAllocated;
        int r = (int) (100 * max2 / max);

    }

}
