package cn.xs8.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import app.comment.R;

import cn.xs8.app.activity.SingleAnzhi_MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the host's part, then the launcher as a phone opens it. Prints the front
 * page and writes target/front_page.png. Not part of the test run; run with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Host.startServer();
		Host.device();
		Activity main = Robolectric.buildActivity(SingleAnzhi_MainActivity.class, Host.launch()).setup().get();
		// the cover comes from the server
		Host.idleUntil(() -> false, 1500);
		System.out.println("title:  " + ((TextView) main.findViewById(R.id.inner_book_title)).getText());
		System.out.println("author: " + ((TextView) main.findViewById(R.id.inner_book_author)).getText());
		System.out.println("intro:  " + ((TextView) main.findViewById(R.id.inner_book_info)).getText());
		View root = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/front_page.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + png.getAbsolutePath());
	}
}
