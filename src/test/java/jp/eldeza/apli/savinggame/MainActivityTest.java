/*
 * Runs the real app under Robolectric with native drawing and checks what the game shows. A shadow
 * SurfaceView hands MainView a Holder whose canvas paints into a 720x1280 Bitmap and logs drawn
 * text, and two semaphores let the test release frames one by one and wait until each is posted.
 * launch builds the activity, fixes the thread's Random and fires surfaceCreated; destroySurface
 * stops the thread after each test. Tests then touch the view and read pixels, text, toasts, saved
 * preferences and menu pages.
 */
package jp.eldeza.apli.savinggame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/**
 * 端末の代わりに Robolectric で MainActivity を起動し、ゲームの各機能を確かめる
 * 画面は 720x1280（ゲームの高さ 1080、下の壁 740、発射ライン 779）
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = MainActivityTest.ShadowGameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	private static final int COPPER = 0xFFD2691E;	// 10円の色

	/** 端末のサーフェスの代わり：1 フレームずつ Bitmap に描かせ、描いた文字を記録する */
	public static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
		/**
		 * 720x1280 is the 360x640 dp xhdpi screen from Config, so pixel positions equal touch
		 * coordinates.
		 */
		final Bitmap bmp = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		final List<String> texts = new ArrayList<>();
		/**
		 * Permits the test releases, one for each frame the game thread may draw.
		 */
		final Semaphore frames = new Semaphore(0);
		final Semaphore posted = new Semaphore(0);

		@Override
		public Canvas lockCanvas(){
			// The game thread blocks here, so it advances only as many frames as the test allows.
			frames.acquireUninterruptibly();
			texts.clear();
			return new Canvas(bmp){
				@Override
				public void drawText(String text, float x, float y, Paint paint){
					texts.add(text);
					super.drawText(text, x, y, paint);
				}
			};
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas){
			// The canvas already drew into bmp, so posting only counts the frame.
			posted.release();
		}
	}

	@Implements(SurfaceView.class)
	public static class ShadowGameSurface extends ShadowSurfaceView {
		private final Holder holder = new Holder();

		@Implementation
		@Override
		protected SurfaceHolder getHolder(){
			return holder;
		}
	}

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private MainView view;
	private Holder holder;

	/** アプリを起動し、端末と同じようにサーフェスを作る */
	private void launch(){
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		view = (MainView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		holder = (Holder) view.getHolder();
		// Set before the thread starts, so the game's random choices repeat on every run.
		view.thread.rnd = new Random(1);
		// Calling each registered callback, MainView among them, starts the game thread.
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceCreated(holder);
	}

	/** サーフェスを破棄し、スレッドが終わるのを待つ */
	@After
	public void destroySurface() throws Exception {
		if (view == null) return;
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceDestroyed(holder);
		// The thread may be waiting in lockCanvas; one more permit lets it finish that frame and
		// reach its loop flag.
		holder.frames.release();
		view.thread.join(5000);
		assertFalse(view.thread.isAlive());
		// Leftover permits would let a later thread in the same test draw unasked frames or make
		// frames(n) return early.
		holder.frames.drainPermits();
		holder.posted.drainPermits();
	}

	private void frames(int n) throws Exception {
		holder.frames.release(n);
		// Waits for all n posts; the 20 s limit turns a stalled thread into a test failure.
		assertTrue("frame timed out", holder.posted.tryAcquire(n, 20, TimeUnit.SECONDS));
	}

	private void touch(int action, float x, float y){
		// Down time, event time and meta state are all 0; dispatchTouchEvent routes the event to
		// onTouchEvent.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** 発射エリアで指を置き、step px ずつ上へ、y が to 以下になるまでドラッグする */
	private void drag(float x, float from, float to, float step){
		touch(MotionEvent.ACTION_DOWN, x, from);
		// With from 900, to 779 and step 15, the moves go 885, 870, … 780, 765 and stop at 765,
		// the first y ≤ 779.
		for (float y = from - step; ; y -= step) {
			touch(MotionEvent.ACTION_MOVE, x, y);
			if (y <= to) break;
		}
	}

	private int count(int color, int left, int top, int right, int bottom){
		int n = 0;
		for (int x = left; x < right; x ++) {
			for (int y = top; y < bottom; y ++) {
				if (holder.bmp.getPixel(x, y) == color) n ++;
			}
		}
		return n;
	}

	private int count(int color){
		return count(color, 0, 0, 720, 1080);
	}

	private void startRound() throws Exception {
		frames(1);
		// The first frame draws the menu; x 360 hits the start button, where x 100 does not.
		touch(MotionEvent.ACTION_DOWN, 360, 710);
		frames(1);
	}

	private String toast(){
		// Toasts go through the main-looper handler, so queued tasks must run before the latest
		// toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void launchDrawsMenu() throws Exception {
		launch();
		frames(1);
		assertEquals(Color.BLACK, holder.bmp.getPixel(5, 5));
		assertTrue(count(Color.BLUE) > 5000);
		assertEquals(List.of("【貯金ゲーム】", "ゲーム開始"), holder.texts);
	}

	@Test
	public void surfaceCreatedAgainRunsNewThread() throws Exception {
		launch();
		frames(1);
		MainThread first = view.thread;
		destroySurface();
		// The old thread is no longer NEW, so MainView must build another.
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceCreated(holder);
		frames(1);
		assertNotSame(first, view.thread);
		assertEquals("ゲーム開始", holder.texts.get(1));
	}

	@Test
	public void touchOnButtonStartsRound() throws Exception {
		launch();
		frames(1);
		touch(MotionEvent.ACTION_DOWN, 100, 710);
		frames(1);
		assertEquals("ゲーム開始", holder.texts.get(1));

		touch(MotionEvent.ACTION_DOWN, 360, 710);
		frames(1);
		assertEquals(List.of("枚数：5枚"), holder.texts);
		assertEquals(Color.WHITE, holder.bmp.getPixel(5, 5));
		assertEquals(Color.BLACK, holder.bmp.getPixel(30, 1000));
		// The yellow goal fills the whole 20x160 strip by the left wall.
		assertEquals(20 * 160, count(Color.YELLOW, 20, 120, 40, 280));
		for (int color : new int[] { 0xFFC0C0C0, 0xFFFFD700, 0xFF87CEEB, 0xFFFFFFFF, 0xFFFF69B4 }) {
			assertTrue(count(color, 20, 20, 720, 780) > 0);
		}
		assertEquals(0, count(COPPER));
	}

	@Test
	public void flickLaunchesTenYenCoin() throws Exception {
		launch();
		startRound();
		drag(360, 900, 779, 15);
		frames(1);
		// A 15 px step is accepted: the coin leaves the hand and the count drops from five to
		// four.
		assertEquals(List.of("枚数：4枚"), holder.texts);
		int top = topOf(COPPER);
		assertTrue(top < 740);
		frames(1);
		// The coin rises by about the 15 px drag step per frame, within 1 px.
		assertEquals(top - 15, topOf(COPPER), 1);
	}

	private int topOf(int color){
		for (int y = 0; y < 1080; y ++) {
			if (count(color, 0, y, 720, y + 1) > 0) return y;
		}
		return -1;
	}

	@Test
	public void flickRefusedWhenTooFastOutsideOrLifted() throws Exception {
		launch();
		startRound();

		// 速すぎる
		drag(360, 900, 779, 30);
		frames(1);
		assertEquals("速すぎます！", toast());
		assertEquals(0, count(COPPER));

		// 発射エリアの外
		drag(360, 790, 700, 10);
		frames(1);
		assertEquals(0, count(COPPER));

		// 指を離すと持っていた硬貨は消える
		touch(MotionEvent.ACTION_DOWN, 360, 900);
		frames(1);
		assertTrue(count(COPPER) > 0);
		touch(MotionEvent.ACTION_UP, 360, 900);
		frames(1);
		assertEquals(0, count(COPPER));
		assertEquals(List.of("枚数：5枚"), holder.texts);
	}

	@Test
	public void coinInGoalLeavesAndGoalMoves() throws Exception {
		launch();
		startRound();
		// x 45 is beside the left wall, so the coin reaches the left goal and is gone within 60
		// frames.
		drag(45, 900, 779, 15);
		frames(60);
		assertEquals(0, count(COPPER));

		// 左 → 上 → 右 → 上 → 左
		int[][] holes = { { 200, 20, 520, 40 }, { 680, 120, 700, 280 }, { 200, 20, 520, 40 }, { 20, 120, 40, 280 } };
		for (int[] h : holes) {
			frames(100);
			assertTrue(count(Color.YELLOW, h[0], h[1], h[2], h[3]) > 0);
		}
	}

	@Test
	public void roundEndSavesBestReadBackOnRestart() throws Exception {
		launch();
		startRound();
		drag(45, 900, 779, 15);	// 左のゴールへ
		// Four slow flicks at x 150, 300, 450 and 600 use the other four coins, ending the round.
		for (int x = 150; x <= 600; x += 150) {
			drag(x, 900, 779, 2);
		}
		frames(400);
		assertEquals(List.of("最高貯金額：10円", "今回貯金額：10円", "【貯金ゲーム】", "ゲーム開始"), holder.texts);
		// The best total persists in the savinggame preferences under highscore_money.
		assertEquals(10, activity.getSharedPreferences("savinggame", Context.MODE_PRIVATE).getInt("highscore_money", 0));

		// 中央上のゴールのまま次の回：乱数を縦は 0、横は真ん中にし、硬貨を中央のいちばん上に置いても打つ前には入らない
		view.thread.rnd = new Random(){
			@Override
			public int nextInt(int bound){
				return bound > 600 ? 0 : bound / 2;
			}
		};
		touch(MotionEvent.ACTION_DOWN, 360, 710);
		frames(1);
		// A coin of this colour is still drawn, so it was not scored before any flick.
		assertTrue(count(0xFFC0C0C0) > 0);

		// 表示の前に次のメッセージが来ても、それぞれの文が出る
		drag(360, 900, 779, 30);
		assertEquals("速すぎます！", toast());
		assertTrue(ShadowToast.showedToast("貯金額：10円"));

		destroySurface();
		// A fresh activity reads the saved best back and shows it above the menu.
		launch();
		frames(1);
		assertEquals(List.of("最高貯金額：10円", "【貯金ゲーム】", "ゲーム開始"), holder.texts);
	}

	@Test
	public void optionsMenuPagesLoadTheirAddresses() throws Exception {
		launch();
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals("プライバシーポリシー", menu.getItem(0).getTitle());
		assertEquals("Sample Developer Home Page", menu.getItem(1).getTitle());

		// Items are found by ids 1 and 2; each selection loads its page into the webview layout.
		activity.onOptionsItemSelected(menu.findItem(1));
		WebView web = activity.findViewById(R.id.webview);
		assertEquals("https://apps.sample-dev.example/android_appli/ex/privacy_policy.html", shadowOf(web).getLastLoadedUrl());

		activity.onOptionsItemSelected(menu.findItem(2));
		web = activity.findViewById(R.id.webview);
		assertEquals("https://apps.sample-dev.example/home/", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void collideSeparatesAndSwapsSpeedsAlongTheLine() throws Exception {
		launch();
		Bitmap img = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		Ball a = new Ball(0, img, 100, 100, 5, 0, 10);
		Ball b = new Ball(1, img, 130, 100, 0, 0, 10);
		view.thread.collide(a, b);
		// Positions 30 apart with radius 20 overlap; a is pushed to 130 − 41 = 89, and the x
		// speeds 5 and 0 swap.
		assertEquals(89, a.getX(), 1e-9);	// b から 2r+1 離れる
		assertEquals(0, a.getSX(), 1e-9);
		assertEquals(5, b.getSX(), 1e-9);

		// 重なっていなければ何もしない
		Ball c = new Ball(2, img, 300, 100, -5, 0, 10);
		view.thread.collide(a, c);
		// Positions 211 apart exceed 40, so neither coin changes.
		assertEquals(89, a.getX(), 1e-9);
		assertEquals(-5, c.getSX(), 1e-9);
	}
}
