/*
 * Splits a book's catalogue into purchase groups: group 0 collects every non-VIP chapter, and VIP
 * chapters follow in blocks of GROUP_COUNT, with a trailing short block merged into the last
 * group. Purchase state is kept per group, not per chapter. It is seeded from ChapterBuy's map
 * while grouping and later raised by buy or reflashIsBuy. The lookups getGroup and isBuy scan from
 * index 1, so chapters in group 0 are never found.
 */
package cn.xs8.app.activity;

import cn.xs8.app.content.BookCatalogue;
import cn.xs8.app.reader.content.ChapterGroup;
import cn.xs8.app.reader.util.ChapterBuy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Chapter_Globe_Cont {
	/**
	 * Cached by getInstance on its first call, and the catalogue passed to later calls is ignored;
	 * create builds a new grouping every time.
	 */
	private static Chapter_Globe_Cont mInstance;
	private static final int GROUP_COUNT = 30;
	
	ArrayList<ChapterGroup> mInfos = new ArrayList<>();
	/**
	 * Field initialisers run before the constructor body, so this map is filled before toGroup
	 * reads it.
	 */
	HashMap<String,String> mHasBuy = ChapterBuy.getBuyChapter();
	
	private Chapter_Globe_Cont(List<BookCatalogue> infos){
		toGroup(infos);
	}
	
	public static Chapter_Globe_Cont create(List<BookCatalogue> infos){
		return new Chapter_Globe_Cont(infos);
	}
	
	public static Chapter_Globe_Cont getInstance(List<BookCatalogue> infos){
		if (mInstance == null){
			mInstance = new Chapter_Globe_Cont(infos);
		}
		return mInstance;
	}
	
	/**
	 * start and end are 1-based catalogue positions. With 10 free and 65 VIP chapters, group 1
	 * covers 11 to 40 and group 2 covers 41 to 70. The last 5 VIP chapters are appended to group
	 * 2, whose end becomes 75.
	 */
	private void toGroup(List<BookCatalogue> infos){
		ChapterGroup normalGroup = new ChapterGroup();
		ChapterGroup vipGroup = new ChapterGroup();

		mInfos.add(normalGroup);
		for (int i = 0; i < infos.size(); i++) {
			BookCatalogue info = infos.get(i);
			
			if (info.isVip()) {
				vipGroup.is_vip = true;
				
				if (vipGroup.infos.size() == 0){
					vipGroup.start = i+1;
					vipGroup.start_tid = info.getTid();
				}
				if (vipGroup.infos.size() == GROUP_COUNT-1){
					vipGroup.end = i+1;
					vipGroup.end_tid = info.getTid();
				}
				
				vipGroup.infos.add(info);
				if(mHasBuy.containsKey(info.getTid())) vipGroup.is_buy = true;
				if (!(vipGroup.infos.size() < GROUP_COUNT)) {
					mInfos.add(vipGroup);
					System.out.println("vip start : "+vipGroup.start_tid+";vip end :" + vipGroup.end_tid);
					vipGroup = new ChapterGroup();
				}
			} else {
				normalGroup.infos.add(info);
			}
		}
		
		//补齐
		if (vipGroup.infos.size() != 0 && vipGroup.infos.size() < GROUP_COUNT){
			ChapterGroup lastGroup = mInfos.get(mInfos.size()-1);
			for (BookCatalogue cata : vipGroup.infos){
				lastGroup.infos.add(cata);
			}
			lastGroup.end += vipGroup.infos.size();
		}
		
		normalGroup.start = 1;
		normalGroup.end = normalGroup.infos.size();
	}
	
	public void buy(String tid) {
		buy(tid,mInfos);
	}
	public void buy(String tid,ArrayList<ChapterGroup> infos) {
		for (int i = 1; i < infos.size(); i++) {
			ChapterGroup group = infos.get(i);
			for (int j = 0; j < group.infos.size(); j++) {
				if (group.infos.get(j).getTid().equals(tid)){
					group.is_buy = true;
					return;
				}
			}
		}
	}
	public ChapterGroup getGroup(String tid){
		ChapterGroup group ;
		if (mInfos != null) {
			for (int i = 1; i < mInfos.size(); i++) {
				group = mInfos.get(i);
				for (int j = 0; j < group.infos.size(); j++) {
					if (group.infos.get(j).getTid().equals(tid)){
						return group;
					}
				}
			}
		}
		return null;
	}
	public boolean isBuy(String tid) {
		boolean out = false; 
		ChapterGroup group ;
		if (mInfos != null) {
			for (int i = 1; i < mInfos.size(); i++) {
				group = mInfos.get(i);
				for (int j = 0; j < group.infos.size(); j++) {
					if (group.infos.get(j).getTid().equals(tid)){
						out = group.is_buy;
						return out;
					}
				}
			}
		} else {
			System.out.println("Chapter_Globe_Cont.isBuy()-->not init mInfos");
		}
		return out; 
	}
	/**
	 * Flags are only set to true, never back to false, and a group is marked bought as soon as one
	 * of its chapters is in the refreshed map.
	 */
	public void reflashIsBuy(ArrayList<ChapterGroup> infos ){
		mHasBuy = ChapterBuy.getBuyChapter();
		for (int i = 1; i < infos.size(); i++) {
			ChapterGroup group = infos.get(i);
			for (int j = 0; j < group.infos.size(); j++) {
				if (mHasBuy.containsKey(group.infos.get(j).getTid())){
					group.is_buy = true;
					break;
				}
			}
		}
	}
}
