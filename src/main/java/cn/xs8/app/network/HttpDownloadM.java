package cn.xs8.app.network;

import android.content.Intent;
import android.os.Bundle;

import cn.xs8.app.Xs8_Application;
import cn.xs8.app.content.Book;
import cn.xs8.app.content.DownloadBook;
import cn.xs8.app.dao.DataCenterDowload;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.global.AppConfig;

public class HttpDownloadM {
	/**
	 * Read from AppConfig once when the class loads; SERVICE_ACTION_ID is the action of every
	 * service intent built below.
	 */
	public static String SERVICE_ACTION_ID = AppConfig.SERVICE_ACTION_ID;
	public static String BROADCAST_ACTION_ID = AppConfig.BROADCAST_ACTION_ID;

	public static class Config {
		public final static int ONLY_FREE = 0x00f10001;
		public final static int CONTENT_VIP = 0x00f10002;
		public final static int CONTENT_PUNCH = 0x00f10003;
		public final static int CONTENT_RELOAD = 0x00f10004;
	}

	public static class Todo {
		public final static int DOWNLOAD = 0x00f20001;
		public final static int GET_PROGRESS = 0x00f20002;// 获取下载进度
		public final static int DOWNLOAD_PAUSE = 0x00f20003;
		public final static int DOWNLOAD_VOL = 0x00f20004;
	}

	public static class BroadCastWrap {
		public static final int REPORT_PROGRESS = 0x00f30010;// 整本进度
		public static final int REPORT_DOWNLOAD_CUR = 0x00f30011;
		public static final int REPORT_SUCESS = 0x00f30020;
		public static final int REPORT_FAIL = 0x00f30030;// 下载失败
		public static final int REPORT_FAIL_BY_COINLESS = 0x00f30031;
		public static final int REPORT_FAIL_BY_NOTLOGN = 0x00f30032;
		public static final int REPORT_PAUSE = 0x00f30040;
		public static final int REPORT_PAUSE_ALL = 0x00f30050;

		/**
		 * Bundle keys used by both writeToBundle and getInfo, so a bundle written by one is read
		 * back by the other.
		 */
		private static String key_precess = "process";
		private static String key_bid = "bid";
		private static String key_report = "report";
		private static String key_falid_cause = "fail_cause";

		/** 下载进度 */
		private int process = 0;
		/** bookid */
		private String bid = "";
		/** 状态 */
		private int report = REPORT_PROGRESS;

		private String fail_cause = "";

		public BroadCastWrap(int report) {
			super();
			this.report = report;
		}

		public BroadCastWrap(int process, String bid, int report) {
			super();
			this.process = process;
			this.bid = bid;
			this.report = report;
		}

		/**
		 * Rebuilds a wrap from a bundle; a missing key yields 0 for process and report and null
		 * for bid.
		 */
		public static BroadCastWrap getInfo(Bundle bundle) {
			BroadCastWrap result = new BroadCastWrap(
					bundle.getInt(key_precess), bundle.getString(key_bid),
					bundle.getInt(key_report));
			// The cause is read only for REPORT_FAIL, matching writeToBundle, so the
			// REPORT_FAIL_BY_ codes arrive with an empty cause.
			if (result.getReport() == REPORT_FAIL) {
				result.setFail_cause(bundle.getString(key_falid_cause));
			}
			return result;
		}

		public String getBid() {
			return bid;
		}

		public String getFail_cause() {
			return fail_cause;
		}

		public int getProcess() {
			return process;
		}

		public int getReport() {
			return report;
		}

		public void setBid(String bid) {
			this.bid = bid;
		}

		public void setFail_cause(String fail_cause) {
			this.fail_cause = fail_cause;
		}

		public void setProcess(int process) {
			this.process = process;
		}

		public void setReport(int report) {
			this.report = report;
		}

		public Bundle writeToBundle() {
			Bundle result = new Bundle();
			result.putInt(key_precess, process);
			result.putString(key_bid, bid);
			result.putInt(key_report, report);
			if (report == REPORT_FAIL) {
				result.putString(key_falid_cause, fail_cause);
			}
			return result;
		}

	}

	public static void downLoadBook(String bid, int inDownLoadConfig) {
		downLoadBook(bid, "", inDownLoadConfig);
	}

	public static void downLoadBook(String bid, String title,
			int inDownLoadConfig) {
		DownloadBook book = new DownloadBook();
		book.setBid(bid);
		book.setTitle(title);
		book.setDownloadConfig(inDownLoadConfig);
		DataCenterDowload.addDownloadBook(book);
		// 如果书存在 更新书名
		Book cBook = DataCenterHelper.getBook(
				Xs8_Application.getGlobeContext(), bid);
		if (cBook != null && cBook.getTitle() != null
				&& !cBook.getTitle().equals("")) {
			DataCenterDowload.updataDownloadBook(bid, cBook.getTitle(), 0);
		}
		intentToService(bid, inDownLoadConfig, Todo.DOWNLOAD);
	}

	public static void downLoadBookPause(String bid) {
		// A pause carries no content setting, so 0 fills the config slot.
		intentToService(bid, 0, Todo.DOWNLOAD_PAUSE);
	}

	public static void downLoadBookVol(String bid, String beginVolid,
			String endVolid) {
		intentToService(bid, beginVolid, endVolid);
	}

	public final static void getDownloadProcess(String bid) {
		// Integer.MAX_VALUE fills the config slot, a value equal to no Config code.
		intentToService(bid, Integer.MAX_VALUE, Todo.GET_PROGRESS);

	}

	/**
	 * @param downLoadConfig
					HttpDownloadM.Config.
	 * */
	private static void intentToService(String bid, int downLoadConfig, int todo) {
		// setPackage limits the intent to a service in this app's own package.
		Intent intent = new Intent(SERVICE_ACTION_ID).setPackage(Xs8_Application.getGlobeContext().getPackageName());
		IntentHttpDownloadInfo info = new IntentHttpDownloadInfo(bid,
				downLoadConfig, todo);

		info.writeToIntent(intent);

		Xs8_Application.getGlobeContext().startService(intent);
	}

	/***
	 * 下载指定章节
	 * */
	private static void intentToService(String bid, String beginVolid,
			String endVolid) {
		Intent intent = new Intent(SERVICE_ACTION_ID).setPackage(Xs8_Application.getGlobeContext().getPackageName());
		IntentHttpDownloadInfo info = new IntentHttpDownloadInfo(bid,
				Config.CONTENT_VIP, Todo.DOWNLOAD_VOL);
		// The range is set before writeToIntent so that it is part of what gets written.
		info.setDownloadVol(beginVolid, endVolid);

		info.writeToIntent(intent);

		Xs8_Application.getGlobeContext().startService(intent);
	}

}
