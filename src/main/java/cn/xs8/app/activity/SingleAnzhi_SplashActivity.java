/*
 * Splash screen that prepares the app before showing the main screen. onCreate derives the shared
 * Constant.password from the device id, reads an invite id from manifest meta-data and initialises
 * the image loader. When online, it starts a book update check and, if needed, a quick login.
 * onResume starts a StartMain worker, which loads the joke data and, on first launch, unpacks the
 * bundled free book from assets and registers it. After a fixed wait the worker posts message 1,
 * and the handler opens the main screen and sets CommentConfig.init.
 */
package cn.xs8.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Window;

import app.comment.R;

import cn.xs8.app.Xs8_Application;
import cn.xs8.app.content.Book;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.global.ActivityM;
import cn.xs8.app.global.CommentConfig;
import cn.xs8.app.global.GlobalValues;
import cn.xs8.app.network.FastJsonHelper;
import cn.xs8.app.network.HttpInterface;
import cn.xs8.app.network.HttpInterfaceTask;
import cn.xs8.app.network.Network;
import cn.xs8.app.reader.comment.Constant;
import cn.xs8.app.reader.setting.GlobeSet;
import cn.xs8.app.reader.util.ActivityAnimation;
import cn.xs8.app.reader.util.PathUtils;
import cn.xs8.app.reader.util.ReadAJoke;
import cn.xs8.app.utils.GeneralUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SingleAnzhi_SplashActivity extends Xs8_BaseActivity {
	/**
	 * Name of the integer meta-data entry in the manifest that onCreate reads.
	 */
	private static String invite_uid_key = "INVITE_UID";
	/**
	 * Created with the no-argument constructor while the activity is built on the main thread, so
	 * handleMessage runs there and may navigate. Setting CommentConfig.init lets later launches
	 * skip the worker.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				ActivityM.toMain(SingleAnzhi_SplashActivity.this,new Intent());
				SingleAnzhi_SplashActivity.this.finish();
				ActivityAnimation.defaultAnimation(SingleAnzhi_SplashActivity.this);
				CommentConfig.init = true;
			};
		};
	};
	
	/**
	 * Ensures the download directory exists. Only when a connection is present, it passes the ids
	 * of every stored book as one string to the update-check task.
	 */
	private void checkBookUpdate() {
		String download =  PathUtils.getDownloadPath();
		File down  = new File(download);
		if (!down.exists()) { down.mkdir();}
		
		if (Network.IsHaveInternet(this.getApplicationContext())) {
			String id_str = DataCenterHelper.getAllBookId(getApplicationContext());
			HttpInterfaceTask updateTask = new HttpInterfaceTask(getApplicationContext());
			updateTask.execute(HttpInterface.TASK_BOOK_CHECKUPDATE_STRING,id_str);
		}
	}
	
	@Override
	protected int getLayout() {
		return R.layout.xs8_splash;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        TelephonyManager tm = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        // The first eight characters of the device id become the key bytes when the id is longer
        // than eight characters. A null or shorter id falls back to the fixed value in
        // CommentConfig.
        if (deviceId != null && deviceId.length() > 8) {
            Constant.password = deviceId.substring(0, 8).getBytes();
        } else {
            Constant.password = CommentConfig.XSPDPDPDP;
        }
        try {
            ApplicationInfo appInfo = this.getPackageManager()
                                          .getApplicationInfo(getPackageName(),
                                                  PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                // Bundle.getInt yields 0 when the key is absent, so a missing entry is stored as
                // "0" instead of taking the else branch.
                int INVITE_UID = appInfo.metaData.getInt(invite_uid_key);
                System.out.println("INVITE_UID:" + INVITE_UID);
                CommentConfig.INVATE_UID = String.valueOf(INVITE_UID);
            } else {
                System.out.println("INVITE_UID cont reader");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		
		super.onCreate(savedInstanceState);
		ImageLoader.getInstance().init(Xs8_Application.getImageDownloadConfig());
    	// For an already initialised process the splash finishes at once, but the remaining
    	// onCreate steps below still run.
    	if (CommentConfig.init && GlobalValues.joke != null) {
    		ActivityM.toMain(this,new Intent());
    		finish();
			ActivityAnimation.defaultAnimation(this);
		}
		checkBookUpdate();
		
		if (Network.IsHaveInternet(this.getBaseContext())) {
			if (!GeneralUtil.isLogin(this)) {
				HttpInterfaceTask loginTask = new HttpInterfaceTask(this);
				loginTask.execute(HttpInterface.TASK_QUICK_LOGIN_STRING,null,"android",null,null,null,null);
			}
		}
	}
	/** 启动线程已开始 */
	private boolean isStart = false;
	@Override
	protected void onResume() {
		super.onResume();
    	
    	// isStart keeps repeated onResume calls on this instance from starting a second worker.
    	// CommentConfig.init stops the worker once any splash has completed.
    	if (!CommentConfig.init && !isStart) {
			isStart = true;
			new Thread(new StartMain()).start();
		}
	}
	
	private class StartMain implements Runnable{
		Book book;
		//将资源文件拷贝到sd卡中
		private void copyAssets(String oldPath, String newPath) {
			// Copies an asset tree into newPath. A name containing a dot is treated as a file and
			// any other name as a directory. For oldPath "inner_book/free", an entry "img"
			// recurses with "inner_book/free/img" and newPath+"img/", so nested targets rely on
			// newPath ending in a separator. An empty oldPath means the asset root, hence no
			// leading slash.
			String[] fileNames;
			try {
				fileNames = getResources().getAssets().list(oldPath);
			} catch (IOException e1) {
				return;
	   		}
			
			File dirFile = new File(newPath);
			if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            for (int i = 0; i < fileNames.length; i++) {  
		        InputStream in = null;  
		        FileOutputStream fos = null;  
		        try {  
		        	String entName = fileNames[i];  
		    		File file = new File(dirFile,entName);  
		    		if (entName.contains(".")) {  
			    		if (file.exists()) {  
			    	            // An existing target file is deleted first, so the copy replaces
			    	            // it.
			    	            file.delete();  
			    	     }  
		    		}
		    		else {// 如果是文件夹，则递归调用
		    			if (oldPath.length() != 0) {  
				    		copyAssets(oldPath+"/"+entName, newPath+entName+"/");  
		    			}
		    			else {  
				    		copyAssets(entName, newPath+entName+"/");  
		    			}  
			    		continue;  
		    		}
		    		if (oldPath.length() != 0) {  
		    			in = getAssets().open(oldPath+"/"+entName);  
		    		}
		    		else {  
			    		in = getAssets().open(entName);  
		    		}  
	    			fos = new FileOutputStream(file); 
		            byte[] buffer = new byte[1024];  
		            int read = 0;  
		            while ((read=in.read(buffer))>0) {
		                fos.write(buffer,0,read);  
		            }
		        } catch (FileNotFoundException e) {  
		            // Errors are printed per entry and the loop continues with the next one; the
		            // finally block closes both streams.
		            e.printStackTrace();  
		        } catch (IOException e) {  
		            e.printStackTrace();  
		        } finally {  
		            if (null != in) {
		            	try {
		            		in.close();
		            	} catch (IOException e) {
		            		e.printStackTrace();
		            	}
		            }
		            if (null != fos) {
		            	try {
		            		fos.close();
		            	} catch (IOException e) {
		            		e.printStackTrace();
		            	}
		            }
		        }
            }
		}  
		/**
		 * Creates filePath as a directory if needed, replaces the file at cataloguePath with
		 * buffer, and closes the stream even when writing throws.
		 */
		private void inner_write(String filePath,String cataloguePath,byte[] buffer) throws IOException{
			File dirPath = new File(filePath);
			if (!dirPath.exists()) {
				 dirPath.mkdirs();
			}
			File cfile = new File(cataloguePath);
			if (cfile.exists()) { cfile.delete(); }
			cfile.createNewFile();
			FileOutputStream cfos = new FileOutputStream(cfile); 
			try {
				cfos.write(buffer);
				cfos.flush();
			} finally {
				cfos.close();
			}
		}
		/**
		 * Runs off the main thread. book must be parsed from the info asset before the
		 * first-launch steps below, which all use its bid.
		 */
		public void run() {
			try{
				GlobalValues.joke = ReadAJoke.getInstance(SingleAnzhi_SplashActivity.this);
				InputStream infoInputStream = null;
				InputStream cataogueInputStream = null;
				try{
					infoInputStream = getResources().getAssets().open("inner_book"+File.separator+"free_bookinfo.txt");
					byte buffer[] = new byte[infoInputStream.available()];
					infoInputStream.read(buffer);
					book = FastJsonHelper.getObject(new String(buffer,"utf-8"), Book.class);
					infoInputStream.close();
					// isAppInit stays true until the copy thread below clears it, so the catalogue
					// write, database entry and asset copy belong to first launch.
					if (GlobeSet.getInstance(getApplicationContext()).isAppInit()){
						cataogueInputStream = getResources().getAssets().open("inner_book"+File.separator+"free_catalogues.txt");
						byte cBuffer[] = new byte[cataogueInputStream.available()];
						cataogueInputStream.read(cBuffer);
						
						inner_write(PathUtils.getChapterPath(book.getBid()),PathUtils.getBookCataloguePath(book.getBid()),cBuffer);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (null != infoInputStream) {
						try {
							infoInputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (null != cataogueInputStream) {
						try {
							cataogueInputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				
				if (GlobeSet.getInstance(getApplicationContext()).isAppInit()){
					DataCenterHelper.addBookInner(getBaseContext(), book.getBid(), book.getTitle(), book.getAuthor());
				}
				// The splash waits 3 s on first launch and 1 s otherwise. The wait does not join
				// the copy thread, so navigation can happen while copying continues.
				int time = 1000 ;
				if (GlobeSet.getInstance(getApplicationContext()).isAppInit()){
					time = 3000;
					new Thread(new Runnable() {
						public void run() {
							//1.创建存储目录
							String download =  PathUtils.getDownloadPath();
							File down  = new File(download);
							if (!down.exists()) { down.mkdir();}
							
							//2.拷贝书籍内容
							String oldPath = "inner_book/free";
							String newPath = PathUtils.getChapterPath(book.getBid());
							copyAssets(oldPath, newPath);
							// The flag is cleared only after copyAssets returns, so a process that
							// ends mid-copy still sees isAppInit on the next launch.
							GlobeSet.getInstance(getApplicationContext()).setAppInit(false);
							System.gc();
						}
					}).start();
				}
				Thread.sleep(time);
				handler.sendEmptyMessage(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
