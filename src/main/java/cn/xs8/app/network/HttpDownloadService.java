/*
 * Queues book downloads that arrive as start intents and works through them one at a time on a
 * background worker thread. onStart turns each intent into a queue entry, a pause request or a
 * progress query, and starts the DownLoadPool runnable when no worker is running. The worker takes
 * the head of mDownQueue and reads the book's chapter catalogue from disk. It groups the ids of
 * chapters not yet cached into comma-separated batches of up to DownLoadChapterMax ids and
 * requests each batch from the server. Entries move between the download, pause and fail lists,
 * and progress, pause, success and failure are sent as broadcasts. The worker stops the service
 * once the download list is empty.
 */
package cn.xs8.app.network;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import cn.xs8.app.content.Book;
import cn.xs8.app.content.BookCatalogue;
import cn.xs8.app.content.DownloadBook;
import cn.xs8.app.dao.DataCenterDowload;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.global.AppConfig;
import cn.xs8.app.reader.util.CatalogueAnalysis;
import cn.xs8.app.reader.util.PathUtils;
import cn.xs8.app.utils.GeneralUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HttpDownloadService extends Service {
	/**
	 * The head of this list is the entry being processed; putDownload and checkNetwork synchronize
	 * on it.
	 */
	List<DownlodInfo> mDownQueue = new ArrayList<DownlodInfo>();// 下载列表
	List<DownlodInfo> mPauseQueue = new ArrayList<DownlodInfo>();// 暂停列表
	List<DownlodInfo> mFailQueue = new ArrayList<DownlodInfo>();// 失败列表
	/**
	 * Book ids waiting to be paused; the worker checks them only between batch requests, so a
	 * pause takes effect once the current batch returns.
	 */
	List<String> mRequsetPause = new ArrayList<String>();// 请求暂停下载
	/**
	 * Each element is one batch of chapter ids joined by commas; the list is shared across runs,
	 * so exit paths clear it.
	 */
	List<String> tids = new ArrayList<String>();// 批量缓存章节
	List<String> tidsVip = new ArrayList<String>();// 批量缓存收费章节
	DownLoadPool mPool = new DownLoadPool();
	private static TelephonyManager telephonyManager = null;
	/**
	 * With 5, twelve missing chapters become batches of 5, 5 and 2 ids.
	 */
	int DownLoadChapterMax = 5; // 一次请求章节的数量
	/**
	 * Milliseconds the worker waits before each queue poll and after each batch request.
	 */
	int mTimeSleep = 100;// 睡眠时间

	class DownLoadPool implements Runnable {
		/**
		 * Starts true so onStart can tell no worker thread is running; run sets it false while it
		 * loops.
		 */
		boolean end = true;

		@Override
		public void run() {
			end = false;
			while (!end) {
				sleepsometime(false);
				startDown();
			}
			// Reached only after startDown finds the download list empty.
			toDoEnd();
			end = true;
		}

		public void end() {
			end = true;
		}

		public void toDoEnd() {
			stopSelf();
		}

		public void startDown() {
			if (mDownQueue.size() == 0) {
				end();
				return;
			}
			// Only the head is read here; each path through down either returns with the entry
			// still at the head or moves it out of the list.
			DownlodInfo nextInfo = mDownQueue.get(0);
			if (nextInfo.bid != null && !nextInfo.bid.equals("")) {
				down(nextInfo);
			} else {
				// An entry without a book id is failed, which takes it out of the list so the loop
				// can move on.
				downloadFail(nextInfo, "");
			}
		}

		private void down(DownlodInfo nextInfo) {
			// On lost network, checkNetwork has already moved every queued entry to the fail list,
			// so the next startDown finds the list empty and ends the worker.
			if (!checkNetwork()) {
				return;
			}
			String bid = nextInfo.bid;
			toSendBroadcast(HttpDownloadM.BroadCastWrap.REPORT_DOWNLOAD_CUR, bid);// 下载开始
			// loadChapter yields null when reading the catalogue file throws; the catalogue is
			// then requested from the server once and read again.
			List<BookCatalogue> infos = loadChapter(bid);
			if (infos == null) {
				HttpInterfaceWrap.book_chapter_list(bid);
				infos = loadChapter(bid);
				if (infos == null) {
					downloadFail(nextInfo, MSG_TIME_OUT);// 超时！
					return;
				}
			}
			// A missing or untitled book record is created and its info fetched; the title is read
			// back from storage at the next step.
			Book book = DataCenterHelper.getBook(HttpDownloadService.this, bid);
			if (book == null || book.getTitle() == null
					|| book.getTitle().equals("")) {
				DataCenterHelper.addBook(getBaseContext(), bid);
				Book book2 = HttpInterfaceWrap.book_info(bid);
				if (book2.isErr()) {
					downloadFail(nextInfo, MSG_TIME_OUT);
					return;
				}
			}
			DataCenterDowload.updataDownloadBook(bid, DataCenterHelper
					.getBook(HttpDownloadService.this, bid).getTitle(), 0);
			// all is the number of chapters the percentage is measured against; load counts
			// chapters already on disk plus those fetched.
			float all = infos.size();
			float load = 0;
			float mid = 0;
			int count = 0;// 当前批次章节数
			int countVip = 0;// 当前批次收费章节数
			float range = 0;// 范围内章节数
			boolean start = false;

			StringBuffer sb = new StringBuffer();
			StringBuffer sb_vip = new StringBuffer();

			if (!checkNetwork()) {
				return;
			}
			// The catalogue list is drained from the front; a chapter file longer than one byte
			// counts as already cached.
			while (!infos.isEmpty()) {
				BookCatalogue p = infos.remove(0);
				if (p.getTid().equals(nextInfo.start_tid)) {
					start = true;
				}
				// A range entry puts every chapter from start_tid to end_tid, VIP or not, into
				// tidsVip batches; if start_tid never matches, nothing is queued and range stays
				// 0.
				if (nextInfo.todo == HttpDownloadM.Todo.DOWNLOAD_VOL) {
					// 只缓存 start_tid 到 end_tid 之间的章节
					if (!start) {
						continue;
					}
					range++;
					File file = new File(PathUtils.getSingleChapterPath(bid,
							p.getTid()));
					if (file.exists() && file.length() > 1) {
						load++;
						if (p.getTid().equals(nextInfo.end_tid)) {
							break;
						}
						continue;
					}

					// Each id gets a trailing comma; when a batch fills, the last comma is dropped
					// before the string is stored.
					sb_vip.append(p.getTid() + ",");
					countVip++;
					if (countVip >= DownLoadChapterMax) {
						sb_vip.deleteCharAt(sb_vip.length() - 1);
						tidsVip.add(sb_vip.toString());
						sb_vip.delete(0, sb_vip.length());
						countVip = 0;
					}
					if (p.getTid().equals(nextInfo.end_tid)) {
						break;
					}
					continue;
				} else {
					if (!p.isVip()) {
						File file = new File(PathUtils.getSingleChapterPath(bid,
								p.getTid()));
						if (file.exists() && file.length() > 1) {
							load++;
							continue;
						}
						sb.append(p.getTid() + ",");
						count++;
						if (count >= DownLoadChapterMax) {
							sb.deleteCharAt(sb.length() - 1);
							tids.add(sb.toString());
							sb.delete(0, sb.length());
							count = 0;
						}
					} else {
						if (nextInfo.downloadCode == HttpDownloadM.Config.ONLY_FREE) {
							// 不下载收费章节，不计入总数
							all--;
							continue;
						}
						File file = new File(PathUtils.getSingleChapterPath(bid,
								p.getTid()));
						if (file.exists() && file.length() > 1) {
							load++;
							continue;
						}
						sb_vip.append(p.getTid() + ",");
						countVip++;
						if (countVip >= DownLoadChapterMax) {
							sb_vip.deleteCharAt(sb_vip.length() - 1);
							tidsVip.add(sb_vip.toString());
							sb_vip.delete(0, sb_vip.length());
							countVip = 0;
						}
					}
				}
			}
			// Flush the last partial batches after the catalogue is exhausted.
			if (sb.length() > 0) { // 加入批量缓存列表
				sb.deleteCharAt(sb.length() - 1);
				if (sb.length() > 0) {
					tids.add(sb.toString());
					sb.delete(0, sb.length());
				}
			}
			if (sb_vip.length() > 0) { // 加入批量缓存列表
				sb_vip.deleteCharAt(sb_vip.length() - 1);
				if (sb_vip.length() > 0) {
					tidsVip.add(sb_vip.toString());
					sb_vip.delete(0, sb_vip.length());
				}
			}

			// Free batches go first; load grows only when a batch succeeds, so a failed batch
			// lowers the percentage while the loop continues. Example: all 20, 5 cached, one batch
			// of 5 succeeds, load 10, progress 50.
			while (!tids.isEmpty()) {
				String ids = tids.remove(0);
				if (!checkNetwork()) {
					return;
				}
				if (checkIsRequestPause(nextInfo)) {
					toSendBroadcast(HttpDownloadM.BroadCastWrap.REPORT_PAUSE, bid);
					System.gc();
					return;
				}
				if (!HttpInterfaceWrap.book_chapter_get(bid, ids).isErr()) {
					String[] idsCount = ids.split(",");
					load = load + idsCount.length;
				}
				mid = load / all;
				toSendSize(bid, (int) (mid * 100));
				sleepsometime(true);
			}

			// Batches in tidsVip, including a whole range entry, are fetched only under
			// CONTENT_VIP or CONTENT_PUNCH; with any other code they are discarded later when the
			// lists are cleared.
			if (nextInfo.downloadCode == HttpDownloadM.Config.CONTENT_VIP) {
				while (!tidsVip.isEmpty()) {
					String ids = tidsVip.remove(0);
					if (!checkNetwork()) {
						tids.clear();
						tidsVip.clear();
						return;
					}
					if (checkIsRequestPause(nextInfo)) {
						toSendBroadcast(HttpDownloadM.BroadCastWrap.REPORT_PAUSE, bid);
						System.gc();
						return;
					}
					// VIP batches need a logged-in user; an error code other than the ones checked
					// just skips that batch.
					if (GeneralUtil.isLogin(getApplicationContext())) {
						Book f = HttpInterfaceWrap
								.book_Get_Vip(
										bid,
										ids,
										GeneralUtil
												.getUid(getApplicationContext()));
						if (!f.isErr()) {
							String[] idsCount = ids.split(",");
							load = load + idsCount.length;
						} else {
							if (f.getErr_code() == -1021) { // 金币不足
								downloadFail(nextInfo, MSG_COIN_LESS);
								System.gc();
								return;
							} else if (f.getErr_code() == -1040
									|| f.getErr_code() == -1041) {// 不是VIP
								downloadFail(nextInfo, MEG_USER_NOT_VIP);
								System.gc();
								return;
							}
						}
						mid = load / all;
						toSendSize(bid, (int) (mid * 100));
						sleepsometime(true);
					} else {
						tids.clear();
						tidsVip.clear();
						downloadFail(nextInfo, MSG_NOT_LOGIN);
						System.gc();
						DataCenterDowload.updataDownloadBook(bid, null,
								16711712);
						return;
					}
				}
			}
			// Punch batches are requested without a login check.
			if (nextInfo.downloadCode == HttpDownloadM.Config.CONTENT_PUNCH) {
				while (!tidsVip.isEmpty()) {
					String ids = tidsVip.remove(0);
					if (!checkNetwork()) {
						return;
					}
					if (checkIsRequestPause(nextInfo)) {
						toSendBroadcast(HttpDownloadM.BroadCastWrap.REPORT_PAUSE, bid);
						System.gc();
						return;
					}
					if (!HttpInterfaceWrap.book_punch(bid, ids).isErr()) {
						String[] idsCount = ids.split(",");
						load = load + idsCount.length;
					}
					mid = load / all;
					toSendSize(bid, (int) (mid * 100));
					sleepsometime(true);
				}
			}
			tids.clear();
			tidsVip.clear();
			System.gc();
			// Success is decided by rescanning the chapter files on disk, not by the running load
			// counter; a range succeeds when each of its chapters was cached or fetched.
			if (nextInfo.todo == HttpDownloadM.Todo.DOWNLOAD_VOL) {
				// Example: range of 8 chapters, 3 already cached, one batch of 5 succeeds, load 8
				// equals range, so the entry succeeds.
				if (range > 0 && load == range) {
					downloadOk(nextInfo);
					return;
				}
			} else if (nextInfo.downloadCode != HttpDownloadM.Config.ONLY_FREE) {
				if (getBookPrecent(bid, true) == 100) {
					downloadOk(nextInfo);
					return;
				}
			} else {
				if (getBookPrecent(bid, false) == 100) {
					downloadOk(nextInfo);
					return;
				}
			}
			// Any result short of complete is reported as a time-out failure.
			downloadFail(nextInfo, MSG_TIME_OUT);
		}

		/**
		 * When gc is true, a collection is requested before sleeping; an interrupt only cuts the
		 * sleep short.
		 */
		private void sleepsometime(boolean gc) {
			try {
				if (gc) {
					System.gc();
				}
				Thread.sleep(mTimeSleep);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * One queued download; no equals is defined, so list removal matches the same object, not the
	 * same book id.
	 */
	private class DownlodInfo {
		protected DownlodInfo(String bid, int code) {
			super();
			this.bid = bid;
			this.downloadCode = code;
		}

		String bid = "";
		String start_tid = "";
		String end_tid = "";
		/**
		 * Any value other than DOWNLOAD_VOL makes down process the whole catalogue.
		 */
		int todo = 0;
		int downloadCode = HttpDownloadM.Config.ONLY_FREE;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
	}

	/**
	 * The pause list and pending pause requests are not cleared here.
	 */
	@Override
	public void onDestroy() {
		mDownQueue.clear();
		mFailQueue.clear();
		tids.clear();
		tidsVip.clear();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (intent != null) {
			IntentHttpDownloadInfo info = IntentHttpDownloadInfo.getInfo(intent);
			if (info.getBid() != null && !info.getBid().equals("")) {
				switch (info.getTodo()) {
				case HttpDownloadM.Todo.DOWNLOAD:
					putDownload(new DownlodInfo(info.getBid(), info
							.getDownloadCode()));
					break;
				case HttpDownloadM.Todo.DOWNLOAD_PAUSE:
					mRequsetPause.add(info.getBid());
					break;
				// Progress is computed from files on disk without queuing anything.
				case HttpDownloadM.Todo.GET_PROGRESS:
					if (info.getDownloadCode() == HttpDownloadM.Config.ONLY_FREE) {
						toSendSize(info.getBid(), false);
					} else {
						toSendSize(info.getBid(), true);
					}
					break;
				case HttpDownloadM.Todo.DOWNLOAD_VOL:
					DownlodInfo d = new DownlodInfo(info.getBid(),
							info.getDownloadCode());
					d.start_tid = info.getTid_start();
					d.end_tid = info.getTid_end();
					d.todo = HttpDownloadM.Todo.DOWNLOAD_VOL;
					putDownload(d);
					break;
				default:
					break;
				}
			}
			// A new worker is started only while the end flag is true.
			if (mPool.end) {
				new Thread(mPool).start();
			}
		}
	}

	protected void putDownload(DownlodInfo info) {
		// CONTENT_RELOAD moves a failed or paused entry for the book back into the download list
		// with its saved settings. If the book only has a pending pause request, that request is
		// dropped and nothing is queued. Otherwise the stored download config is used when a
		// record exists. Any other code moves a matching paused entry back into the download list,
		// or adds the new entry unless that book is already queued.
		synchronized (mDownQueue) {
			boolean flag = false;
			if (info.downloadCode == HttpDownloadM.Config.CONTENT_RELOAD) {
				for (int i = 0; i < mFailQueue.size(); i++) {
					if (mFailQueue.get(i).bid.equals(info.bid)) {
						mDownQueue.add(mFailQueue.remove(i));
						return;
					}
				}
				for (int i = 0; i < mPauseQueue.size(); i++) {
					if (mPauseQueue.get(i).bid.equals(info.bid)) {
						mDownQueue.add(mPauseQueue.remove(i));
						return;
					}
				}
				for (int i = 0; i < mRequsetPause.size(); i++) {
					if (mRequsetPause.get(i).equals(info.bid)) {
						mRequsetPause.remove(i);
						return;
					}
				}
				DownloadBook d = DataCenterDowload.getBook(info.bid);
				if (d != null) {
					info.downloadCode=d.getDownloadConfig();
				}
				mDownQueue.add(info);
				return;
			} else {
				for (int j = 0; j < mDownQueue.size(); j++) {
					if (mDownQueue.get(j).bid.equals(info.bid)) {
						flag = true;
					}
				}
				for (int i = 0; i < mPauseQueue.size(); i++) {
					if (mPauseQueue.get(i).bid.equals(info.bid)) {
						mDownQueue.add(mPauseQueue.remove(i));
						flag = true;
						break;
					}
				}

				if (!flag) {
					mDownQueue.add(info);
				}
			}
		}
	}

	/**
	 * Without network, every queued entry moves to the fail list, one pause-all broadcast is sent,
	 * and each entry in the fail list gets the same stored status value that downloadFail writes.
	 */
	protected boolean checkNetwork() {
		if (!HttpInterface.hasNetwork()) {
			synchronized (mDownQueue) {
				mFailQueue.addAll(mDownQueue);
				mDownQueue.clear();
				tids.clear();
				tidsVip.clear();
				toSendBroadcast(HttpDownloadM.BroadCastWrap.REPORT_PAUSE_ALL);
				System.gc();
			}
			for (int i = 0; i < mFailQueue.size(); i++) {
				DataCenterDowload.updataDownloadBook(mFailQueue.get(i).bid,
						null,
						16711712);
			}

			return false;
		}
		return true;
	}

	/**
	 * A matching request is consumed: the entry moves from the download list to the pause list and
	 * the pending batches are dropped.
	 */
	protected boolean checkIsRequestPause(DownlodInfo nextInfo) {
		for (int i = 0; i < mRequsetPause.size(); i++) {
			if (mRequsetPause.get(i).equals(nextInfo.bid)) {
				mDownQueue.remove(nextInfo);
				mPauseQueue.add(nextInfo);
				mRequsetPause.remove(i);
				tids.clear();
				tidsVip.clear();
				return true;
			}
		}
		return false;
	}

	/**
	 * 失败后处理
	 */
	private void downloadFail(DownlodInfo nextInfo, String errMsg) {
		// The cleared batches stop leftover ids from leaking into the next entry.
		tids.clear();
		tidsVip.clear();
		mDownQueue.remove(nextInfo);
		mFailQueue.add(nextInfo);
		bookDownloadFail(nextInfo.bid, errMsg);
		showNotiface(nextInfo.bid, false, errMsg);
		DataCenterDowload.updataDownloadBook(nextInfo.bid, null,
				16711712);
	}

	private void downloadOk(DownlodInfo nextInfo) {
		// A finished entry is removed and kept in no other list.
		mDownQueue.remove(nextInfo);
		bookDownloadOk(nextInfo.bid);
		showNotiface(nextInfo.bid, true, "");
		DataCenterDowload.updataDownloadBook(nextInfo.bid, null,
				16711696);
	}

	protected void toSendBroadcast(int dis) {
		toSendBroadcast(dis, null);
	}

	/**
	 * An empty book id is left out of the broadcast; nothing is sent when the wrapper yields no
	 * bundle.
	 */
	protected void toSendBroadcast(int dis, String bid) {
		HttpDownloadM.BroadCastWrap w = new HttpDownloadM.BroadCastWrap(dis);
		if (bid != null && !bid.equals("")) {
			w.setBid(bid);
		}
		Bundle b = w.writeToBundle();
		if (b != null) {
			toSendBroadcast(b);
		}
	}

	protected void toSendBroadcast(Bundle b) {
		Intent it = new Intent(HttpDownloadM.BROADCAST_ACTION_ID);
		it.putExtras(b);
		sendBroadcast(it);
	}

	/**
	 * Returns the truncated percentage of catalogue chapters on disk. Example: 7 of 9 gives 77. An
	 * empty catalogue gives 0/0, NaN, which the int cast turns into 0.
	 */
	private int getBookPrecent(String bookId, boolean containVIP) {
		int mid;
		List<BookCatalogue> list = loadChapter(bookId);
		if (list != null) {
			float done = 0;// 已完成章节（不含VIP时VIP章节也计入）
			float all = list.size();// 全部章节
			while (!list.isEmpty()) {
				BookCatalogue p = list.remove(0);
				File file = new File(PathUtils.getSingleChapterPath(bookId,
						p.getTid()));
				if ((!containVIP && p.isVip())
						|| (file.exists() && file.length() > 1)) {
					done++;
				}
			}
			mid = (int) (done / all * 100);
		} else {
			System.gc();
			mid = 0;

		}
		return mid;
	}

	protected void bookDownloadFail(String bookId, String msg) {
		// Failure is sent with progress 100 and the cause text.
		HttpDownloadM.BroadCastWrap bw = new HttpDownloadM.BroadCastWrap(100,
				bookId,
				HttpDownloadM.BroadCastWrap.REPORT_FAIL);
		bw.setFail_cause(msg);
		toSendBroadcast(bw.writeToBundle());
	}

	protected void bookDownloadOk(String bookId) {
		Bundle b = new HttpDownloadM.BroadCastWrap(100, bookId,
				HttpDownloadM.BroadCastWrap.REPORT_SUCESS)
				.writeToBundle();
		if (b != null) {
			toSendBroadcast(b);
		}
	}

	protected void toSendSize(String bookId, int size) {
		Bundle b = new HttpDownloadM.BroadCastWrap(size, bookId,
				HttpDownloadM.BroadCastWrap.REPORT_PROGRESS).writeToBundle();
		if (b != null) {
			toSendBroadcast(b);
		}
	}

	protected void toSendSize(String bookId, boolean containVip) {
		int mid = getBookPrecent(bookId, containVip);
		toSendSize(bookId, mid);
	}

	public void showNotiface(String bid, boolean ok, String msg) {
	}

	private static final String MSG_COIN_LESS = AppConfig.COBIN_NAME + "不足";
	private static final String MEG_USER_NOT_VIP = "您当前不是VIP，不能下载VIP章节";
	private static final String MSG_NOT_LOGIN = "您没有登录，不可以下载VIP章节";
	private static final String MSG_TIME_OUT = "网络连接超时";
	NotificationManager m_NotificationManager = null;
	Notification m_Notification = new Notification();

	@Override
	public boolean stopService(Intent name) {
		return super.stopService(name);
	}

	/**
	 * Adds the book id only if no identical request is pending.
	 */
	public void putPauseRequset(String bid) {

		boolean flag = false;

		for (int i = 0; i < mRequsetPause.size(); i++) {
			if (mRequsetPause.get(i).equals(bid)) {
				flag = true;
				break;
			}
		}
		if (!flag) {
			mRequsetPause.add(bid);
		}
	}

	public String getDeviceId_2() {
		telephonyManager = getTelephonyManager();
		return telephonyManager.getDeviceId();
	}

	/**
	 * The manager is cached in a static field after the first lookup.
	 */
	private TelephonyManager getTelephonyManager() {
		if (telephonyManager == null) {
			telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		}
		return telephonyManager;
	}

	/**
	 * Callers drain the returned list with remove(0); null means parsing threw an IOException.
	 */
	public List<BookCatalogue> loadChapter(String bookId) {
		List<BookCatalogue> chapterAllCatalogueList = null;
		File scatalogueFile = new File(PathUtils.getBookCataloguePath(bookId));
		try {
			chapterAllCatalogueList = CatalogueAnalysis
					.analysisInfos(scatalogueFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return chapterAllCatalogueList;
	}
}
