/*
 * Checks Ball's movement, wall and overlap rules with exact numbers; Robolectric supplies a real
 * Bitmap so getR works, and every coin comes from one helper with a 40 px image.
 */
package jp.eldeza.apli.savinggame;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 硬貨の規則：移動と停止、壁、重なり
 */
@RunWith(RobolectricTestRunner.class)
public class BallTest {

	private final Bitmap img = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);	// 半径 20

	private Ball ball(double x, double y, double sx, double sy){
		return new Ball(0, img, x, y, sx, sy, 10);
	}

	@Test
	public void moveSlowsByFrictionUntilItStops(){
		Ball b = ball(100, 100, 2, -1);
		// One step at friction 0.5 moves by the old speed (2,-1) to (102,99), then halves the
		// speed to (1,-0.5).
		assertTrue(b.move(0.5));
		assertEquals(102, b.getX(), 1e-9);
		assertEquals(99, b.getY(), 1e-9);
		assertEquals(1, b.getSX(), 1e-9);
		assertEquals(-0.5, b.getSY(), 1e-9);

		int frames = 1;
		while (b.move(0.5)) frames ++;
		assertTrue(frames < 10);
		assertEquals(0, b.getSX(), 0);
		assertEquals(0, b.getSY(), 0);
		assertFalse(b.move(0.5));
	}

	@Test
	public void reflectPutsCoinOnWallAndTurnsItInside(){
		// 左右：外へ向かう速度は内側へ
		Ball b = ball(10, 100, -3, 0);
		b.reflect(20, 740, 20, 680);
		assertEquals(20, b.getX(), 0);
		assertEquals(3, b.getSX(), 0);
		b = ball(690, 100, 3, 0);
		b.reflect(20, 740, 20, 680);
		assertEquals(680, b.getX(), 0);
		assertEquals(-3, b.getSX(), 0);

		// 上の壁より上に配られた硬貨は壁の上に置かれる
		b = ball(100, -30, 0, 0);
		b.reflect(20, 740, 20, 680);
		assertEquals(20, b.getY(), 0);
		b = ball(100, 10, 0, -4);
		b.reflect(20, 740, 20, 680);
		assertEquals(4, b.getSY(), 0);

		// 下の壁を越えて上へ打ち出された硬貨は上へ進み続ける
		b = ball(100, 760, 0, -15);
		b.reflect(20, 740, 20, 680);
		assertEquals(740, b.getY(), 0);
		assertEquals(-15, b.getSY(), 0);
		b = ball(100, 760, 0, 5);
		b.reflect(20, 740, 20, 680);
		assertEquals(-5, b.getSY(), 0);

		// 内側では何もしない
		b = ball(100, 100, 3, -4);
		b.reflect(20, 740, 20, 680);
		assertEquals(100, b.getX(), 0);
		assertEquals(3, b.getSX(), 0);
		assertEquals(-4, b.getSY(), 0);
	}

	@Test
	public void isHitWhenCloserThanSumOfRadii(){
		Ball b = ball(100, 100, 0, 0);
		assertTrue(b.isHit(130, 120, 20));
		// 139.9 gives 39.9² = 1592.01 < 1600, a hit; 140 gives exactly 1600, which is not a hit.
		assertTrue(b.isHit(139.9, 100, 20));
		assertFalse(b.isHit(140, 100, 20));
		// Radii 20 + 4 = 24, squared 576, is below 25² = 625, so there is no hit.
		assertFalse(b.isHit(100, 100 + 25, 4));
	}
}
