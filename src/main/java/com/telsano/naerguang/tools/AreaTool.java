/*
 * Looks up names, ids and sub-lists in a three-level area tree, where each entry holds a title, a
 * string id and its children. The two id-based lookups find the parent levels from the id's own
 * digits by integer truncation. The tree comes either from SharedPreferencesTool or from the
 * caller.
 */
package com.telsano.naerguang.tools;

import android.content.Context;

import com.telsano.naerguang.entity.ResponseArea;

import java.util.List;

public class AreaTool {
	/**
	 * For id 110105 the levels searched are 110000, 110100 and 110105. The result always has three
	 * slots, and a level that is not found stays null.
	 */
	public static String[] getTitleFromId(Context context, int id) {
		int areaPId = id / 10000 * 10000;
		int areaId = id / 100 * 100;
		int areaCId = id;
		List<ResponseArea.Area> mAreaL = SharedPreferencesTool.getArea(context);
		List<ResponseArea.Area> tempAreaL = null;
		String[] strings = new String[3];
		for (ResponseArea.Area area : mAreaL) {
			if (Integer.valueOf(area.getId()) == areaPId) {
				tempAreaL = area.getChild();
				strings[0] = area.getTitle();
				break;
			}
		}
		if (tempAreaL != null) {
			for (ResponseArea.Area area : tempAreaL) {
				if (Integer.valueOf(area.getId()) == areaId) {
					tempAreaL = area.getChild();
					strings[1] = area.getTitle();
					break;
				}
			}
			// If no second-level entry matched, tempAreaL still holds the top level's children and
			// this loop searches that list instead.
			for (ResponseArea.Area area : tempAreaL) {
				if (Integer.valueOf(area.getId()) == areaCId) {
					strings[2] = area.getTitle();
					break;
				}
			}
		}
		return strings;
	}

	/**
	 * 根据标题获取地址id
	 *
	 * @param title
	 * @param areas
	 * @return
	 */
	public static String getAreaIdFromTitle(String title, List<ResponseArea.Area> areas) {
		// Depth-first search where the first entry whose title matches wins, at any level; returns
		// null if nothing matches.
		for (ResponseArea.Area province : areas) {
			if (province.getTitle().equals(title)) {
				return province.getId();
			} else {
				for (ResponseArea.Area city : province.getChild()) {
					if (city.getTitle().equals(title)) {
						return city.getId();
					}
					for (ResponseArea.Area county : city.getChild()) {
						if (county.getTitle().equals(title)) {
							return county.getId();
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * 根据id获取商圈
	 *
	 * @param id
	 * @param areas
	 * @return
	 */
	public static List<ResponseArea.Area> getBusinessCircleFromId(String id, List<ResponseArea.Area> areas) {
		// Returns the children of the matching third-level entry. If it is not found, the method
		// returns the deepest list reached: the second level's children, the top level's children,
		// or null.
		int iid = Integer.valueOf(id);
		String areaPId = String.valueOf(iid / 10000 * 10000);
		String areaId = String.valueOf(iid / 100 * 100);
		String areaCId = id;
		List<ResponseArea.Area> tempAreaL = null;
		for (ResponseArea.Area area : areas) {
			if (area.getId().equals(areaPId)) {
				tempAreaL = area.getChild();
				break;
			}
		}
		if (tempAreaL != null) {
			for (ResponseArea.Area area : tempAreaL) {
				if (area.getId().equals(areaId)) {
					tempAreaL = area.getChild();
					break;
				}
			}
			for (ResponseArea.Area area : tempAreaL) {
				if (area.getId().equals(areaCId)) {
					return area.getChild();
				}
			}
		}
		return tempAreaL;
	}
}
