package cn.xs8.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import app.comment.R;

import cn.xs8.app.activity.SingleAnzhi_MainActivity;
import cn.xs8.app.activity.SingleAnzhi_SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SingleAnzhi_SplashActivity.class);
		Activity splash = Robolectric.buildActivity(SingleAnzhi_SplashActivity.class, launcher).setup().get();
		final Intent[] next = new Intent[1];
		Host.idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 10000);
		Activity main = Robolectric.buildActivity(SingleAnzhi_MainActivity.class, next[0]).setup().get();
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
