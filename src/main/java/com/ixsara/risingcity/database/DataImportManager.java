/*
 * Turns XML text into Vectors of MissionModelInfo, Enemy_ZhenXingModelInfo, BuildingInfo,
 * SoldierModelInfo, ItemInfo and LeadingInfo records. Each public explain method loads the text
 * with BXmlDriver.loadXML, looks up one named list element, walks its children in order and fills
 * one record per child through the private getInt, getFloat, getMtrixInt and getChildMtrixString
 * helpers. Errors are caught at two levels, so a child that throws is skipped and a document that
 * fails to load yields whatever was collected so far. The returned Vector is always a new object
 * and never null. explain_enemy_zhenxing also writes into the static field Def.array_matrix, which
 * other code can read after the call.
 */
package com.ixsara.risingcity.database;

import android.content.Context;

import com.ixsara.risingcity.datainfo.BuildingInfo;
import com.ixsara.risingcity.datainfo.Enemy_ZhenXingModelInfo;
import com.ixsara.risingcity.datainfo.ItemInfo;
import com.ixsara.risingcity.datainfo.LeadingInfo;
import com.ixsara.risingcity.datainfo.MissionModelInfo;
import com.ixsara.risingcity.datainfo.SoldierModelInfo;
import com.ixsara.util.IKALog;
import com.ixsara.util.bxml.BXmlDriver;
import com.ixsara.util.bxml.BXmlElement;

import java.util.Vector;

public class DataImportManager {
	public static final String TAG = "DataImportManager";
	/**
	 * Lazily created by getInstance and then shared by every later caller.
	 */
	private static DataImportManager instance = null;

	/**
	 * Only the first call builds the instance; later calls return that same object and ignore the
	 * Context they pass in.
	 */
	public static DataImportManager getInstance(Context mcontext) {
		if (instance == null) {
			instance = new DataImportManager(mcontext);
		}
		return instance;
	}

	Context context;

	public DataImportManager(Context mcontext) {
		// Keeps the application context rather than the caller's, so the shared instance holds no
		// reference to a shorter-lived Context.
		this.context = mcontext.getApplicationContext();
	}

	/**
	 * 关卡获取地图
	 * 
	 * @param result
	 * @return
	 */
	public Vector<MissionModelInfo> explainMissionmodelist(String result) {
		// Created before the try so that even a failed load still returns this list, possibly
		// empty.
		Vector<MissionModelInfo> list = new Vector<MissionModelInfo>();
		// Logs the whole input text at verbose level before parsing.
		IKALog.v(TAG, "explainMissionmodelist=" + result);
		try {
			BXmlDriver bxmldriver = null;
			BXmlElement bxmlist = new BXmlElement();
			bxmldriver = BXmlDriver.loadXML(result);
			// The list tag must match the document's root list name; any other child tag names are
			// read only as fields of each entry.
			bxmlist = bxmldriver.getElement("missionlist");
			// Children are visited in document order, so the returned Vector keeps that order,
			// minus any entries that threw.
			for (int i = 0; i < bxmlist.getChildren().size(); i++) {
				BXmlElement bxmlitem = bxmlist.getChildrenElement(i);
				MissionModelInfo item = new MissionModelInfo();
				// Per-entry try: if a lookup or call throws, for example split on null contents,
				// only this entry is dropped and the loop moves on to the next child.
				try {
					// getInt never throws; a missing number or one with spaces, such as "12 ",
					// becomes 0 instead of failing the entry.
					item.id = getInt(bxmlitem.getElement("id")
							.getChildContents());
					item.mapid = getInt(bxmlitem.getElement("mapid")
							.getChildContents());
					item.mission = bxmlitem.getElement("mission")
							.getChildContents();
					item.missionname = bxmlitem.getElement("missionname")
							.getChildContents();
					item.missionintro = bxmlitem.getElement("missionintro")
							.getChildContents();
					item.winstone = getInt(bxmlitem.getElement("winstone")
							.getChildContents());
					item.winwood = getInt(bxmlitem.getElement("winwood")
							.getChildContents());
					item.wincoin = getInt(bxmlitem.getElement("wincoin")
							.getChildContents());

					item.expcity = getInt(bxmlitem.getElement("expcity")
							.getChildContents());
					item.exphero = getInt(bxmlitem.getElement("exphero")
							.getChildContents());
					item.item = getInt(bxmlitem.getElement("item")
							.getChildContents());
					// Comma list parsed element by element through getInt, so "1,,3" gives {1,0,3}
					// and "1,2," gives length 2 because String.split drops trailing empty strings.
					String[] array_matirx = bxmlitem.getElement("matrix")
							.getChildContents().split(",");
					item.matrix = new int[array_matirx.length];
					for (int j = 0; j < array_matirx.length; j++) {
						item.matrix[j] = getInt(array_matirx[j]);
					}
					String[] array_matirx2 = bxmlitem.getElement("pos")
							.getChildContents().split(",");
					item.pos = new int[array_matirx2.length];
					for (int j = 0; j < array_matirx2.length; j++) {
						item.pos[j] = getInt(array_matirx2[j]);
					}
					// Added only after every field is set, so a half-filled record never reaches
					// the list.
					list.add(item);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
			// Reached when loadXML or the list lookup fails, or the list element is null; the
			// method then returns the entries gathered before the failure.
			ex.printStackTrace();
		}
		return list;
	}

	/**
	 * 返回所有怪的阵型
	 * 
	 * @param result
	 * @return
	 */
	public Vector<Enemy_ZhenXingModelInfo> explain_enemy_zhenxing(String result) {
		Vector<Enemy_ZhenXingModelInfo> list = new Vector<Enemy_ZhenXingModelInfo>();
		try {
			BXmlDriver bxmldriver = null;
			BXmlElement bxmlist = new BXmlElement();
			bxmldriver = BXmlDriver.loadXML(result);
			// Reads the same "missionlist" element as explainMissionmodelist but keeps only id and
			// matrix.
			bxmlist = bxmldriver.getElement("missionlist");
			for (int i = 0; i < bxmlist.getChildren().size(); i++) {
				BXmlElement bxmlitem = bxmlist.getChildrenElement(i);
				Enemy_ZhenXingModelInfo item = new Enemy_ZhenXingModelInfo();
				try {
					item.id = getInt(bxmlitem.getElement("id")
							.getChildContents());
					String[] array_matrix = bxmlitem.getElement("matrix")
							.getChildContents().split(",");
					// Static shared state: each entry that reaches this line overwrites
					// Def.array_matrix, so after the call it holds the raw split strings of the
					// last such entry, not a list of all of them.
					Def.array_matrix = array_matrix;
					item.matrix = new int[array_matrix.length];
					for (int j = 0; j < array_matrix.length; j++) {
						item.matrix[j] = getInt(array_matrix[j]);
					}
					list.add(item);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}

	public Vector<BuildingInfo> explainBuildingmodelist(String result) {
		Vector<BuildingInfo> list = new Vector<BuildingInfo>();
		try {
			BXmlDriver bxmldriver = null;
			BXmlElement bxmlist = new BXmlElement();
			bxmldriver = BXmlDriver.loadXML(result);
			bxmlist = bxmldriver.getElement("buildingmodellist");
			for (int i = 0; i < bxmlist.getChildren().size(); i++) {
				BXmlElement bxmlitem = bxmlist.getChildrenElement(i);
				BuildingInfo item = new BuildingInfo();
				try {
					item.id = getInt(bxmlitem.getElement("id")
							.getChildContents());
					item.mName = bxmlitem.getElement("name").getChildContents();
					item.mPicID = getInt(bxmlitem.getElement("picid")
							.getChildContents());
					item.mBelong = getInt(bxmlitem.getElement("belong")
							.getChildContents());
					item.mBoxWidth = getInt(bxmlitem.getElement("m3dwidth")
							.getChildContents());
					item.mBoxHeight = getInt(bxmlitem.getElement("m3dheight")
							.getChildContents());
					item.mTotallv = getInt(bxmlitem.getElement("totallv")
							.getChildContents());
					item.mLocklv = getInt(bxmlitem.getElement("locklv")
							.getChildContents());
					item.m3did = getInt(bxmlitem.getElement("m3did")
							.getChildContents());
					// getMtrixInt never throws, so a bad cost list does not drop the building; the
					// field may instead be null or partly filled, as described at getMtrixInt.
					item.mSpendcoin = getMtrixInt(bxmlitem
							.getElement("spendcoin").getChildContents());
					item.mSpendwood = getMtrixInt(bxmlitem
							.getElement("spendwood").getChildContents());
					item.mSpendstone = getMtrixInt(bxmlitem
							.getElement("spendstone").getChildContents());
					// Unlike the comma lists, intros are read as separate child elements, one
					// string per child.
					item.mIntros = getChildMtrixString(bxmlitem
							.getElement("intros"));
					item.flashtime = getMtrixInt(bxmlitem
							.getElement("flashtime").getChildContents());
					item.flashcoin = getMtrixInt(bxmlitem
							.getElement("flashcoin").getChildContents());
					item.flashwood = getMtrixInt(bxmlitem
							.getElement("flashwood").getChildContents());
					item.flashstone = getMtrixInt(bxmlitem
							.getElement("flashstone").getChildContents());
					item.uppeople = getMtrixInt(bxmlitem
							.getElement("uppeople").getChildContents());
					item.spendtime = getMtrixInt(bxmlitem
							.getElement("spendtime").getChildContents());
					item.nextlv = getMtrixInt(bxmlitem.getElement("nextlv")
							.getChildContents());
					item.counthouse = getMtrixInt(bxmlitem
							.getElement("counthouse").getChildContents());
					list.add(item);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}

	/**
	 * 提取兵种模型列表
	 * 
	 * @param result
	 * @return
	 */
	public Vector<SoldierModelInfo> explainSoldiermodellist(String result) {
		Vector<SoldierModelInfo> list = new Vector<SoldierModelInfo>();
		try {
			BXmlDriver bxmldriver = null;
			BXmlElement bxmlist = new BXmlElement();
			bxmldriver = BXmlDriver.loadXML(result);
			bxmlist = bxmldriver.getElement("soldiermodellist");
			for (int i = 0; i < bxmlist.getChildren().size(); i++) {
				BXmlElement bxmlitem = bxmlist.getChildrenElement(i);
				SoldierModelInfo item = new SoldierModelInfo();
				try {
					item.id = getInt(bxmlitem.getElement("id")
							.getChildContents());
					item.belongbuilding = getInt(bxmlitem
							.getElement("belongbuilding").getChildContents());
					item.locklv = getInt(bxmlitem.getElement("locklv")
							.getChildContents());
					item.name = bxmlitem.getElement("name").getChildContents();
					item.picid = getInt(bxmlitem.getElement("picid")
							.getChildContents());
					item.aniid = getInt(bxmlitem.getElement("aniid")
							.getChildContents());
					item.intro = bxmlitem.getElement("intro").getChildContents();
					item.mexp = getInt(bxmlitem.getElement("exp")
							.getChildContents());
					item.hp = getInt(bxmlitem.getElement("hp")
							.getChildContents());
					item.atk = getInt(bxmlitem.getElement("atk")
							.getChildContents());
					item.def = getInt(bxmlitem.getElement("def")
							.getChildContents());
					// doubleatk and atktime go through getFloat, so values such as "1.5" keep
					// their fraction; a parse failure gives 0.0.
					item.doubleatk = getFloat(bxmlitem.getElement("doubleatk")
							.getChildContents());
					item.atkfar = getInt(bxmlitem.getElement("atkfar")
							.getChildContents());
					item.atktime = getFloat(bxmlitem.getElement("atktime")
							.getChildContents());
					item.spendcoin = getInt(bxmlitem.getElement("spendcoin")
							.getChildContents());
					item.spendstone = getInt(bxmlitem.getElement("spendstone")
							.getChildContents());
					item.spendwood = getInt(bxmlitem.getElement("spendwood")
							.getChildContents());
					item.uppeople = getInt(bxmlitem.getElement("uppeople")
							.getChildContents());
					item.spendtime = getInt(bxmlitem.getElement("spendtime")
							.getChildContents());
					item.soldierwidth = getInt(bxmlitem
							.getElement("soldierwidth").getChildContents());
					item.soldierheight = getInt(bxmlitem
							.getElement("soldierheight").getChildContents());
					item.txatk = getInt(bxmlitem.getElement("txatk")
							.getChildContents());
					item.txdef = getInt(bxmlitem.getElement("txdef")
							.getChildContents());
					item.soundatk = getInt(bxmlitem.getElement("soundatk")
							.getChildContents());
					list.add(item);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}

	public Vector<ItemInfo> explainItemmodellist(String result) {
		Vector<ItemInfo> list = new Vector<ItemInfo>();
		try {
			BXmlDriver bxmldriver = null;
			BXmlElement bxmlist = new BXmlElement();
			bxmldriver = BXmlDriver.loadXML(result);
			bxmlist = bxmldriver.getElement("itemmodellist");
			for (int i = 0; i < bxmlist.getChildren().size(); i++) {
				BXmlElement bxmlitem = bxmlist.getChildrenElement(i);
				ItemInfo item = new ItemInfo();
				try {

					item.mID = getInt(bxmlitem.getElement("id")
							.getChildContents());
					item.belong = getInt(bxmlitem.getElement("belong")
							.getChildContents());
					// Only this field is trimmed before parsing, so " 7 " yields 7 here while the
					// same text in any other field would yield 0.
					item.mBitmap = getInt(bxmlitem.getElement("mBitmap")
							.getChildContents().trim());
					item.locklv = getInt(bxmlitem.getElement("locklv")
							.getChildContents());
					item.name = bxmlitem.getElement("name").getChildContents();
					item.picid = getInt(bxmlitem.getElement("picid")
							.getChildContents());
					item.intro = bxmlitem.getElement("intro").getChildContents();
					item.hp = getInt(bxmlitem.getElement("hp")
							.getChildContents());
					item.atk = getInt(bxmlitem.getElement("atk")
							.getChildContents());
					item.def = getInt(bxmlitem.getElement("def")
							.getChildContents());
					item.spendcoin = getInt(bxmlitem.getElement("spendcoin")
							.getChildContents());
					item.spendstone = getInt(bxmlitem.getElement("spendstone")
							.getChildContents());
					item.spendwood = getInt(bxmlitem.getElement("spendwood")
							.getChildContents());
					item.peoplepath = getInt(bxmlitem.getElement("peoplepath")
							.getChildContents());
					item.spendtype = getInt(bxmlitem.getElement("spendtype")
							.getChildContents());
					item.spendrmb = getInt(bxmlitem.getElement("spendrmb")
							.getChildContents());
					item.magicatk = getInt(bxmlitem.getElement("magicatk")
							.getChildContents());
					item.magicdef = getInt(bxmlitem.getElement("magicdef")
							.getChildContents());
					item.magichp = getInt(bxmlitem.getElement("magichp")
							.getChildContents());
					item.magicid = getInt(bxmlitem.getElement("magicid")
							.getChildContents());
					list.add(item);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}

	public Vector<LeadingInfo> explainLeadingmodelList(String result) {
		Vector<LeadingInfo> list = new Vector<LeadingInfo>();
		try {
			BXmlDriver bxmldriver = null;
			BXmlElement bxmlist = new BXmlElement();
			bxmldriver = BXmlDriver.loadXML(result);
			bxmlist = bxmldriver.getElement("leadingmodellist");
			for (int i = 0; i < bxmlist.getChildren().size(); i++) {
				BXmlElement bxmlitem = bxmlist.getChildrenElement(i);
				LeadingInfo item = new LeadingInfo();
				try {
					item.id = getInt(bxmlitem.getElement("id")
							.getChildContents());
					item.leadingname = bxmlitem.getElement("leadingname")
							.getChildContents();
					item.leadingintro = bxmlitem.getElement("leadingintro")
							.getChildContents();
					list.add(item);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns the parsed value or 0 for anything Integer.parseInt rejects, including null
	 * (toString throws and is caught), empty text, surrounding spaces and values beyond the int
	 * range.
	 */
	private int getInt(String data) {
		int tmpint = 0;
		try {
			tmpint = Integer.parseInt(data.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return tmpint;
	}

	/**
	 * Same fallback as getInt but for floats: unparsable or null input returns 0.0 and prints the
	 * stack trace.
	 */
	private float getFloat(String data) {
		float tmpint = 0;
		try {
			tmpint = Float.parseFloat(data);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return tmpint;
	}

	/**
	 * Splits on commas and parses each part with Integer.parseInt. Null input gives null.
	 */
	private int[] getMtrixInt(String data) {
		int[] myints = null;
		try {
			String[] ints = data.split(",");
			// The array exists before the loop, so a bad part stops parsing but still returns the
			// array: "5,x,7" yields {5,0,0}, because entries after the failure stay at their
			// default 0.
			myints = new int[ints.length];
			for (int i = 0; i < ints.length; i++) {
				myints[i] = Integer.parseInt(ints[i]);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return myints;
	}

	/**
	 * Splits on commas with no parsing; returns null when data is null because split throws inside
	 * the try.
	 */
	private String[] getMtrixString(String data) {
		String[] myints = null;
		try {
			myints = data.split(",");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return myints;
	}

	/**
	 * Collects each child's contents in child order; a null element makes getChildren throw, and
	 * the method then returns null.
	 */
	private String[] getChildMtrixString(BXmlElement bxmlist) {
		String[] mystrings = null;
		try {
			// Sized from the child count up front, so if a child lookup throws partway through,
			// the array is returned with the remaining slots left null.
			mystrings = new String[bxmlist.getChildren().size()];

			for (int i = 0; i < bxmlist.getChildren().size(); i++) {
				BXmlElement bxmlitem = bxmlist.getChildrenElement(i);
				mystrings[i] = bxmlitem.getChildContents();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return mystrings;
	}
}
