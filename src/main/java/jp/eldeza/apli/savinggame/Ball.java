/*
 * Models one coin: a bitmap drawn at its top-left corner with a velocity. move steps the position
 * and scales the velocity by friction until its length falls below STOP_SPEED, reflect clamps to
 * wall bounds and turns the velocity inward, and isHit tests circle overlap.
 */
package jp.eldeza.apli.savinggame;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Ballクラス（硬貨）
 */
public class Ball {

	// 停止とみなす速度
	private static final double STOP_SPEED = 0.1;

	private int id = 0;			// 番号
	private Bitmap img = null;	// 画像
	private double x = 0;		// 画像の左上のX座標
	private double y = 0;		// 画像の左上のY座標
	private double sx = 0;		// X方向の速度
	private double sy = 0;		// Y方向の速度
	private int kind = 0;		// 種類（金額）
	private boolean use = true;	// 盤上にあるか

	//【コンストラクタ】
	public Ball(int id, Bitmap img, double x, double y, double sx, double sy, int kind){
		this.id = id;
		this.img = img;
		this.x = x;
		this.y = y;
		this.sx = sx;
		this.sy = sy;
		this.kind = kind;
	}

	//【描画】
	public void dspImage(Canvas c){
		c.drawBitmap(img, (float)x, (float)y, null);
	}

	/*
	 * 相手と重なっているか判定
	 * 引数：相手の座標 x,y、相手の半径 r
	 */
	public boolean isHit(double x, double y, double r){
		double dx = this.x - x;
		double dy = this.y - y;
		// Squared lengths avoid a square root: radius 20 against (130,120) from (100,100) gives
		// 900 + 400 = 1300 < 1600, a hit; exactly 1600 is not a hit.
		return dx * dx + dy * dy < (getR() + r) * (getR() + r);
	}

	/*
	 * 壁を越えたら壁の上に戻し、速度を内側へ向ける
	 * 引数：壁の座標 上 u、下 d、左 l、右 r
	 */
	public void reflect(double u, double d, double l, double r){
		// Math.abs keeps a speed that already heads inward, so y 760 past d 740 with sy -15 stays
		// at -15.
		if (x < l) {
			x = l;
			sx = Math.abs(sx);
		} else if (x > r) {
			x = r;
			sx = -Math.abs(sx);
		}
		if (y < u) {
			y = u;
			sy = Math.abs(sy);
		} else if (y > d) {
			y = d;
			sy = -Math.abs(sy);
		}
	}

	/*
	 * 速度の分だけ動かし、摩擦で減速する
	 * 返り値：動いているか（止まったら false）
	 */
	public boolean move(double friction){
		x += sx;
		y += sy;
		sx *= friction;
		sy *= friction;
		// The position already used the old speed, and only the reduced speed is tested: 0.14 at
		// friction 0.5 becomes 0.07, so the coin stops.
		if (Math.sqrt(sx * sx + sy * sy) < STOP_SPEED) {
			sx = 0;
			sy = 0;
			return false;
		}
		return true;
	}

	public boolean getUse(){ return use; }
	public void setUse(boolean use){ this.use = use; }
	public double getX(){ return x; }
	public double getY(){ return y; }
	public void setX(double x){ this.x = x; }
	public void setY(double y){ this.y = y; }
	public double getSX(){ return sx; }
	public double getSY(){ return sy; }
	public void setSX(double sx){ this.sx = sx; }
	public void setSY(double sy){ this.sy = sy; }
	public double getR(){ return img.getWidth() / 2.0; }
	public int getKind(){ return kind; }

}//class
