/*
 * Holds the bookshelf reply as five lists of favourite books, one per category whose number ends
 * the field name. The class has only setters, so the lists are filled from the reply and not read
 * back here.
 */
package cn.xs8.app.content;

import java.util.ArrayList;

/**
 * The bookshelf reply, one list per favourite category.
 */
public class BookShelfCase extends BeanParent {
	private ArrayList<FavoriteBooks> appList1;
	private ArrayList<FavoriteBooks> appList2;
	private ArrayList<FavoriteBooks> appList3;
	private ArrayList<FavoriteBooks> appList7;
	private ArrayList<FavoriteBooks> appList998;

	public void setAppList1(ArrayList<FavoriteBooks> appList1) {
		this.appList1 = appList1;
	}

	public void setAppList2(ArrayList<FavoriteBooks> appList2) {
		this.appList2 = appList2;
	}

	public void setAppList3(ArrayList<FavoriteBooks> appList3) {
		this.appList3 = appList3;
	}

	public void setAppList7(ArrayList<FavoriteBooks> appList7) {
		this.appList7 = appList7;
	}

	public void setAppList998(ArrayList<FavoriteBooks> appList998) {
		this.appList998 = appList998;
	}
}
