/*
 * Front page for a single bundled book: it reads the book's JSON description from assets, shows
 * title, author, intro and cover, and lets the user open the reader or the chapter list. Opening
 * the reader first registers the book locally when it is not yet stored. The back key asks for
 * confirmation, and confirming stops the download service and ends the whole process.
 */
package cn.xs8.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import app.comment.R;

import cn.xs8.app.content.Book;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.global.ActivityM;
import cn.xs8.app.global.AppConfig;
import cn.xs8.app.network.FastJsonHelper;
import cn.xs8.app.network.HttpDownloadM;
import cn.xs8.app.reader.util.ActivityAnimation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class SingleAnzhi_MainActivity extends Xs8_BaseActivity {
	Book book;
	
	@Override
	protected int getLayout() {
		return R.layout.comment_single_face_anzhi;
	}
	
	/**
	 * Both click targets are wired here. book is assigned only when the asset is read and parsed,
	 * so the click handlers depend on this having succeeded.
	 */
	void initFaceBook(){
		TextView title,author,intro;
		title = (TextView) findViewById(R.id.inner_book_title);
		author = (TextView) findViewById(R.id.inner_book_author);
		intro = (TextView) findViewById(R.id.inner_book_info);
		findViewById(R.id.inner_to_cataloge).setOnClickListener(this);
		
		ImageView cover;
		cover = (ImageView) findViewById(R.id.inner_book_cover);
		findViewById(R.id.inner_to_reader).setOnClickListener(this);
		try {
			InputStream input = getResources().getAssets().open("inner_book"+File.separator+"free_bookinfo.txt");
			// The buffer is sized from available() and filled by a single read, so the whole asset
			// is taken as one block.
			byte[] buffer = new byte[input.available()];
			input.read(buffer);
			input.close();
			book = FastJsonHelper.getObject(new String(buffer,"utf-8"), Book.class);
			title.setText(book.getTitle());
			author.setText("作者:"+book.getAuthor());
			intro.setText(book.getIntro());
			String coverPath = AppConfig.getCoverUrl(book.getBid());
			imageLoader.displayImage(coverPath, cover, options);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.inner_to_reader) {
			// The book is added to the local store only when no entry exists for its bid, so
			// repeated taps do not register it twice.
			if (DataCenterHelper.getBook(getBaseContext(), book.getBid()) == null) {
				DataCenterHelper.addBookInner(getBaseContext(), book.getBid(), book.getTitle(),book.getAuthor());
			}
			intentToReader(book.getBid(),Integer.toString(Integer.MAX_VALUE));
		} else if (id == R.id.inner_to_cataloge) {
			ActivityM.toBookChapter(this, book.getBid());
			ActivityAnimation.animation_SlideInRight(this);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is set, so this comes
        // ahead of super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		initFaceBook();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    }
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed by returning true, so the activity stays open until the
		// dialog's confirm button is pressed. Other keys go to the base class.
		boolean out = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);  
			b.setMessage(getString(R.string.app_exist)).setCancelable(false)  
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
			                public void onClick(DialogInterface dialog, int id) {  
			                	// The intent is pinned to this package so stopService reaches this
			                	// app's own download service. killProcess then ends the app
			                	// without finishing its activities.
			                	Intent quit = new Intent(HttpDownloadM.SERVICE_ACTION_ID).setPackage(getPackageName());
			                	SingleAnzhi_MainActivity.this.stopService(quit);
			                	android.os.Process.killProcess(android.os.Process.myPid());
			                }  
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {  
			                public void onClick(DialogInterface dialog, int id) {  
			                                dialog.cancel();  
			                        }  
			                });  
			b.setTitle("退出");
			b.create().show();
		} else if (keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			ActivityAnimation.defaultAnimation(this);
		} else {
			out = super.onKeyDown(keyCode, event);
		}
		return out;
	}
    
    @Override
    protected void onRestart() {
    	super.onRestart();
    }
    
}
