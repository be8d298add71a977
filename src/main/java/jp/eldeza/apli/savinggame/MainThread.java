/*
 * Runs a coin-flicking savings game on a surface: a thread loop locks the holder's canvas each
 * pass and, under the holder lock, calls the current screen's handler twice, first with neither
 * canvas nor event to update state and then with the canvas to draw. Touch events passed to
 * onTouchEvent go to the same screen handlers with only the event set, so the scrn field, the ball
 * list and the shot fields are shared by both paths. The menu screen scatters coins of several
 * values and switches to the play screen. On the play screen the player flicks 10-yen coins up
 * from a bottom strip, coins collide and bounce off the walls, and coins reaching the active
 * yellow goal add their value to money. When every coin has stopped and no shots remain, a new
 * best total is saved to shared preferences and the menu returns.
 */
package jp.eldeza.apli.savinggame;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Handler;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Random;

/**
 * MainThreadクラス
 */
public class MainThread extends Thread{

	// 画面
	private static final int SCRN_GAME_001 = 1;	// 画面１：ゲームメニュー
	private static final int SCRN_GAME_002 = 2;	// 画面２：ゲーム画面
	private static final int SCRN_GAME_003 = 3;
	private static final int SCRN_GAME_004 = 4;
	private static final int SCRN_GAME_005 = 5;
	private static final int SCRN_GAME_006 = 6;
	private static final int SCRN_GAME_007 = 7;
	private static final int SCRN_GAME_008 = 8;
	private static final int SCRN_GAME_RANKING = 9;	// ランキング画面

	/**
	 * Indices into the four-int button arrays that scrnGame001 builds and drawBtnRect and
	 * touchBtnRect read.
	 */
	private static final int BTN_X = 0; // ボタン情報：X座標
	private static final int BTN_Y = 1; // ボタン情報：Y座標
	private static final int BTN_W = 2; // ボタン情報：幅
	private static final int BTN_H = 3; // ボタン情報：高さ

	/**
	 * The 500-yen bitmap's width and height also serve as the size unit for goal rectangles, spawn
	 * ranges and goal hit margins.
	 */
	private Bitmap img_ball10 = null;
	private Bitmap img_ball50 = null;
	private Bitmap img_ball100 = null;
	private Bitmap img_ball500 = null;
	private Bitmap img_ball5 = null;
	private Bitmap img_ball1 = null;

	// 壁の座標
	private double kabe_d = 0;
	/**
	 * Wall coordinates are set in init and passed to Ball.reflect each update; the drawn frame
	 * extends 20 px past kabe_r and kabe_d.
	 */
	private double kabe_u = 0;
	private double kabe_r = 0;
	private double kabe_l = 0;

	// ボールの停止に関する係数
	private double friction = 0.98;

    /**
     * Supplies system services, preferences, resources, the toast context and the content view for
     * the menu items.
     */
    private MainActivity context = null;
	private SurfaceHolder holder = null;
	/**
	 * Set once in the constructor; the centre values are half of these.
	 */
	private int SCREEN_WIDTH = 0;
	private int SCREEN_HEIGHT = 0;
	private int CENTER_X = 0;
	private int CENTER_Y = 0;
	/**
	 * The run loop ends after the frame in progress once setThreadLoop(false) clears this.
	 */
	private boolean loopFlg = true;
	/**
	 * Toasts are posted through this handler so they are shown on the handler's thread, not on the
	 * drawing thread.
	 */
	private Handler handler = null;

	// 共有設定
	private SharedPreferences preferences = null;
	/**
	 * One editor is created here and reused for every high-score write.
	 */
	private Editor editor = null;

	// 画面（シーン）
	private int scrn = SCRN_GAME_001;

	// 変数
	private int pCnt = 0;

	// 各種Paint
	private Paint pBLACK = null;
	private Paint pWHITE = null;
	private Paint pWHITE2 = null;
	private Paint pWHITE3 = null;
	private Paint pYELLOW = null;
	private Paint pBLUE = null;
	private Paint pRED = null;
	private Paint pWHITE4 = null;
	private Paint pGRAY = null;

	// ボール関係
	private ArrayList<Ball> balls = null;
	/**
	 * Position of the coin being dragged; -100 on both axes means no coin is held, and drawing
	 * checks for non-negative values. The _bk pair keeps the previous position, and the difference
	 * between the two becomes the launch velocity.
	 */
	private float fakeball_x = -100;
	private float fakeball_y = -100;
	private float fakeball_x_bk = -100;
	private float fakeball_y_bk = -100;
	/**
	 * ball_num is the list index of the newest shot; ball_max is an id counter handed to each new
	 * Ball and never reset, so ids keep growing across rounds.
	 */
	private int ball_num = 0;
	private int ball_max = 0;

	/**
	 * OX/OY are the top-left corner and MX/MY the bottom-right corner of each goal rectangle, all
	 * fixed in the constructor.
	 */
	private float HOLE1_OX = 0;
	private float HOLE1_OY = 0;
	private float HOLE1_MX = 0;
	private float HOLE1_MY = 0;
	private float HOLE2_OX = 0;
	private float HOLE2_OY = 0;
	private float HOLE2_MX = 0;
	private float HOLE2_MY = 0;
	private float HOLE3_OX = 0;
	private float HOLE3_OY = 0;
	private float HOLE3_MX = 0;
	private float HOLE3_MY = 0;

	/**
	 * True from a valid press in the launch strip until release, a launch, or a too-fast cancel.
	 */
	private boolean touchflg = false;

	/**
	 * Each kind equals its yen value, so addMoney can add getKind directly to the total.
	 */
	private static final int KIND_10YEN = 10;	// 種類：10円
	private static final int KIND_50YEN = 50;	// 種類：50円
	private static final int KIND_100YEN = 100;	// 種類：100円
	private static final int KIND_500YEN = 500;	// 種類：500円
	private static final int KIND_5YEN = 5;		// 種類：5円
	private static final int KIND_1YEN = 1;		// 種類：1円

	/**
	 * coin is the number of shots left this round; money is this round's total; highscore_money
	 * mirrors the saved best.
	 */
	private int money = 0;
	private int highscore_money = 0;
	private int coin = 0;

	private int goal_num = 0; 	// ゴールの移動: 0->1->2->0...
	private int goal_hk = 0;	// ゴールの移動: 上下判定
	private static final int GOAL_MAX = 100; 	// ゴールの移動: 速度

	/**
	 * Counts update frames; the goal moves once it reaches GOAL_MAX.
	 */
	private int goal_cnt = 0;

	Random rnd = new Random();

	//【コンストラクタ】
	public MainThread(SurfaceHolder hld, MainActivity act, Handler hdl){
		// The constructor needs the activity's resources, so bitmaps, paints and goal positions
		// exist before run starts.
		this.holder = hld;
		this.context = act;
		this.handler = hdl;

		// 画面の大きさを取得する
		Display disp = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		SCREEN_WIDTH = disp.getWidth();
		// 200 px are taken off the display height; for a 1280-px display SCREEN_HEIGHT is 1080 and
		// CENTER_Y 540.
		SCREEN_HEIGHT = disp.getHeight() - 200;
		CENTER_X = SCREEN_WIDTH / 2;
		CENTER_Y = SCREEN_HEIGHT / 2;

		// 共有データの設定
		preferences = context.getSharedPreferences("savinggame", Context.MODE_PRIVATE);
		editor = preferences.edit();

		// 画像の用意
		Resources res = context.getResources();
		img_ball10 = BitmapFactory.decodeResource(res, R.drawable.ball10);
		img_ball50 = BitmapFactory.decodeResource(res, R.drawable.ball50);
		img_ball100 = BitmapFactory.decodeResource(res, R.drawable.ball100);
		img_ball500 = BitmapFactory.decodeResource(res, R.drawable.ball500);
		img_ball5 = BitmapFactory.decodeResource(res, R.drawable.ball5);
		img_ball1 = BitmapFactory.decodeResource(res, R.drawable.ball1);

		pBLACK = new Paint();	//黒色の描画用
		pBLACK.setColor(Color.BLACK);

		pGRAY = new Paint();	//灰色の描画用
		pGRAY.setColor(Color.DKGRAY);

		pWHITE = new Paint();	//白色の描画用
		pWHITE.setColor(Color.WHITE);
		pWHITE.setTextSize(40.0f);

		pWHITE2 = new Paint();	//白色２の描画用（○描画）
		pWHITE2.setColor(Color.WHITE);
		pWHITE2.setStrokeWidth(2.0f);
		pWHITE2.setStyle(Style.STROKE);

		pWHITE3 = new Paint();	//白色の描画用
		pWHITE3.setColor(Color.WHITE);
		pWHITE3.setTextSize(32.0f);

		pYELLOW = new Paint();	//黄色の描画用
		pYELLOW.setColor(Color.YELLOW);
		pYELLOW.setTextSize(40.0f);

		pBLUE = new Paint();	//青色の描画用
		pBLUE.setColor(Color.BLUE);

		pRED = new Paint();	//赤色の描画用
		pRED.setColor(Color.RED);
		pRED.setTextSize(40.0f);

		pWHITE4 = new Paint();	//白色４
		pWHITE4.setColor(Color.WHITE);
		pWHITE4.setTextSize(48.0f);

		// ゴールの位置
		HOLE1_OX = CENTER_X - (img_ball500.getWidth() * 2);
		// Hole 1 spans four 500-coin widths centred on CENTER_X, from y 20 to 40; holes 2 and 3
		// are 20-px-wide strips at the left and right walls, from three to seven coin heights
		// down.
		HOLE1_OY = 20;
		HOLE1_MX = CENTER_X + (img_ball500.getWidth() * 2);
		HOLE1_MY = 40;

		HOLE2_OX = 20;
		HOLE2_OY = img_ball500.getHeight() * 3;
		HOLE2_MX = 40;
		HOLE2_MY = HOLE2_OY + (img_ball500.getHeight() * 4);

		HOLE3_OX = SCREEN_WIDTH - 40;
		HOLE3_OY = img_ball500.getHeight() * 3;
		HOLE3_MX = SCREEN_WIDTH - 20;
		HOLE3_MY = HOLE3_OY + (img_ball500.getHeight() * 4);

	}

	//【スレッド処理】
	@Override
	public void run() {

		// 初期化
		init();

		// init runs on this thread before the first frame, so the walls and high score are set
		// before any drawing.
		Canvas canvas = null;	//キャンバス

		//スレッドが起動している間ループ
		while(loopFlg){

			try{
				//キャンバスに描画
				canvas = holder.lockCanvas();

				// レイアウト・ホルダーの排他制御
				if(canvas != null){
					// Updating and drawing under the holder lock means setThreadLoop, which takes
					// the same lock, waits for the current frame to finish.
					synchronized(holder){	//排他制御開始
						//各処理
						mainProc(canvas);
					}
				}
			}catch(Exception exc){
				// Any exception in a frame is printed and the loop goes on; the finally block
				// still posts the canvas so it is not left locked.
				exc.printStackTrace();
			}finally{
				//キャンバスに描画完了
				if(canvas != null){
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	//【スレッド状態設定】ループフラグを設定
	public void setThreadLoop(boolean flg){
        synchronized(holder) {
            loopFlg = flg;
        }
	}//accessor


//------------------------------------------------------------------------------------------------------------------------
	//【タッチイベント】
	public boolean onTouchEvent(MotionEvent event){

		// Only the menu and play screens react to touch; every event is reported as handled.
		switch (scrn) {
		case SCRN_GAME_001:
			// ゲームメニュー画面処理
			scrnGame001(null, event);
			break;
		case SCRN_GAME_002:
			// ゲーム画面処理
			scrnGame002(null, event);
			break;
		}
		return true;
	}

//------------------------------------------------------------------------------------------------------------------------
	// メイン処理
	private void mainProc(Canvas c){

		// 各画面の処理
		switch (scrn) {
		// Each screen handler picks its mode from its arguments: (null, null) updates, (canvas,
		// null) draws, (null, event) handles touch. On the menu the update call matches neither
		// branch and does nothing.
		case SCRN_GAME_001:
			// ゲームメニュー画面処理
			scrnGame001(null, null);
			scrnGame001(c, null);
			break;
		case SCRN_GAME_002:
			// ゲーム画面処理
			scrnGame002(null, null);
			scrnGame002(c, null);

			break;
		}
	}

	// 初期化
	public void init(){

		// Bottom wall is 340 px above SCREEN_HEIGHT; for SCREEN_HEIGHT 1080 it is at 740, and the
		// right wall sits 40 px in from the right edge.
		kabe_d   = SCREEN_HEIGHT - 340;	// 壁の下側の座標
		kabe_u   = 20;	// 壁の上側の座標
		kabe_r   = SCREEN_WIDTH - 40;	// 壁の右側の座標
		kabe_l   = 20;	// 壁の左側の座標

		// 一番大きな数の取得
		highscore_money = preferences.getInt("highscore_money", 0);

	}

//------------------------------------------------------------------------------------------------------------------------
	// ゲーム画面０１：ゲームメニュー
	private void scrnGame001(Canvas c, MotionEvent event){

		// Button geometry is rebuilt on every call from the same inputs, so the drawn rectangle
		// and the touched rectangle always match.
		String str = "";

		// 「ゲーム開始」ボタンの情報を整理
		int[] new_btn_info = new int[4];

		// 共通
		Paint p = pWHITE;
		// Width is five text sizes plus the correction; at text size 40 that is 200 + 2 = 202 px.
		int btn_w = (int)(p.getTextSize() * 5);
		btn_w = btn_w + BTN_W_HOSEI;
		new_btn_info[BTN_X] = CENTER_X - btn_w / 2;	// ボタン位置：X座標
		// fontMetrics.top is negative, so the rectangle starts above the text baseline at CENTER_Y
		// + 180 and covers the glyphs; its height runs from top to bottom of the font.
		new_btn_info[BTN_Y] = (int) (CENTER_Y + 180 + (p.getFontMetrics().top));			// ボタン位置：Y座標
		new_btn_info[BTN_W] = btn_w;	// ボタン幅
		new_btn_info[BTN_H] = (int) (p.getFontMetrics().bottom - p.getFontMetrics().top);	// ボタン高さ

		if (c != null) {
			// 背景の表示
			c.drawRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, pBLACK);	// BACKの描画

			// 一番大きな数
			if (highscore_money > 0) {
				str = "最高貯金額：" + highscore_money + "円";
				// Centring treats every character as one text size wide: a 10-character string at
				// size 40 starts 200 px left of CENTER_X.
				c.drawText(str, CENTER_X - str.length() * pWHITE.getTextSize() / 2, CENTER_Y - 270, pWHITE);
			}

			// 点数
			if (money > 0) {
				str = "今回貯金額：" + money + "円";
				c.drawText(str, CENTER_X - str.length() * pWHITE.getTextSize() / 2, CENTER_Y - 220, pWHITE);
			}

			// タイトルの表示
			str = "【貯金ゲーム】";
			c.drawText(str, CENTER_X - str.length() * pWHITE.getTextSize() / 2, CENTER_Y - 100, pWHITE);

			// 「ゲーム開始」ボタンの表示
			drawBtnRect(c, new_btn_info, pBLUE);
			str = "ゲーム開始";
			c.drawText(str, new_btn_info[BTN_X], CENTER_Y + 180, p);

		} else if (event != null){	// タッチイベント

			// ゲーム開始
			// ボタン処理
			if (touchBtnRect(event, new_btn_info, MotionEvent.ACTION_DOWN)){

				// ボールの描画
				balls = new ArrayList<Ball>();

				// A press inside the start button builds a fresh coin set, so coins from the last
				// round are dropped.
				int x = 0;
				int y = 0;

				// 100円
				for(int i = 0; i < rand(4) + 3; i ++) {
					// The bound rand(4) + 3 is drawn again on every loop check, so i = 0..2 always
					// pass and the loop stops by i = 6, giving 3 to 6 coins; x falls in 60 ..
					// SCREEN_WIDTH - 61.
					x = rand(SCREEN_WIDTH - 120) + 60;		// X-Max
					// Like x, y starts 60 px from the screen edge, below the centre goal, so no
					// coin is scored before a shot.
					y = rand((int)kabe_d - img_ball500.getHeight() - 80) + 60;	// Y-Max
					balls.add(new Ball(ball_max ++, img_ball100, x, y, 0, 0, KIND_100YEN));
				}

				// 500円
				x = rand(SCREEN_WIDTH - 120 - img_ball500.getWidth()/2) + 60 + img_ball500.getWidth()/2;	// X-Max
				// y falls in 60 .. kabe_d - coin height - 21, keeping coins above the bottom wall.
				y = rand((int)kabe_d - img_ball500.getHeight() - 80) + 60;	// Y-Max
				balls.add(new Ball(ball_max ++, img_ball500, x, y, 0, 0, KIND_500YEN));

				// 50円
				for(int i = 0; i < rand(6) + 3; i ++) {
					// Same re-drawn bound as above: 3 to 8 fifty-yen coins.
					x = rand(SCREEN_WIDTH - 120) + 60;		// X-Max
					y = rand((int)kabe_d - img_ball500.getHeight() - 80) + 60;	// Y-Max
					balls.add(new Ball(ball_max ++, img_ball50, x, y, 0, 0, KIND_50YEN));
				}

				// 5円
				for(int i = 0; i < rand(4) + 2; i ++) {
					// Two to five 5-yen coins.
					x = rand(SCREEN_WIDTH - 120) + 60;		// X-Max
					y = rand((int)kabe_d - img_ball500.getHeight() - 80) + 60;	// Y-Max
					balls.add(new Ball(ball_max ++, img_ball5, x, y, 0, 0, KIND_5YEN));
				}

				// 1円
				for(int i = 0; i < rand(6) + 3; i ++) {
					// Three to eight 1-yen coins.
					x = rand(SCREEN_WIDTH - 120) + 60;		// X-Max
					y = rand((int)kabe_d - img_ball500.getHeight() - 80) + 60;	// Y-Max
					balls.add(new Ball(ball_max ++, img_ball1, x, y, 0, 0, KIND_1YEN));
				}

				// Each round gives five shots; money is cleared only here, so the menu keeps
				// showing the last round's total until a new game starts.
				coin = 5;
				money = 0;

				// 次の画面へ
				scrn = SCRN_GAME_002;
			}
		}
	}

//------------------------------------------------------------------------------------------------------------------------
	// ゲーム画面０２：ゲーム画面
	private void scrnGame002(Canvas c, MotionEvent event){

		int i = 0;

		if (c != null) {
			// 背景の表示
			c.drawRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, pWHITE);	// BACKの描画

			// 枠を表示
			c.drawRect((float)kabe_l, (float)kabe_u, (float)kabe_r + 20, (float)kabe_d + 20, pBLACK);
			// The second black box is the launch strip from SCREEN_HEIGHT - 315 to SCREEN_HEIGHT -
			// 20; the shot count is printed just below the playfield.
			c.drawRect((float)kabe_l, (float)SCREEN_HEIGHT - 315, (float)kabe_r + 20, (float)SCREEN_HEIGHT - 20, pBLACK);

			// 枚数を表示
			c.drawText("枚数：" + coin + "枚", 30, (float) kabe_d + 50, pWHITE3);

			// ゴールの描画
			switch (goal_num) {
			// goal_num 1 draws hole 1 at top centre, 2 draws hole 3 at the right wall, 0 draws
			// hole 2 at the left wall.
			case 1:
				// １：中央上
				c.drawRect(HOLE1_OX, HOLE1_OY, HOLE1_MX, HOLE1_MY, pYELLOW);
				break;
			case 2:
				// ２：右上
				c.drawRect(HOLE3_OX, HOLE3_OY, HOLE3_MX, HOLE3_MY, pYELLOW);
				break;
			case 0:
				// ０：左上
				c.drawRect(HOLE2_OX, HOLE2_OY, HOLE2_MX, HOLE2_MY, pYELLOW);
				break;
			}

			// ボールを描画
			for(i = 0; i < balls.size(); i ++) {
				if (balls.get(i).getUse()) {
					balls.get(i).dspImage(c);
				}
			}

			// The -100 sentinel keeps the held coin hidden when nothing is being dragged.
			if (fakeball_x >= 0 && fakeball_y >= 0) {
				c.drawBitmap(img_ball10, fakeball_x, fakeball_y, null);
			}

		} else if (event != null){	// タッチイベント

			// ボール
			if (event.getX() > (float)kabe_l
			&& event.getX() < (float)kabe_r + 20
			&& event.getY() >= (float)SCREEN_HEIGHT - 315 + (float)img_ball10.getHeight()
			&& event.getY() < (float)SCREEN_HEIGHT - 20) {

				// 枚数が０でないかチェック
				if (coin > 0) {
					// A press only arms a shot, and only with shots left and inside the strip, at
					// least one coin height below its top; the coin is centred on the finger.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {

						// ボールの移動
						fakeball_x = event.getX() - (img_ball10.getWidth() / 2);
						fakeball_y = event.getY() - (img_ball10.getHeight() / 2);
						fakeball_x_bk = fakeball_x;
						fakeball_y_bk = fakeball_y;

						touchflg = true;
					}
				}
			}

			// Lifting the finger before a launch drops the held coin without spending a shot.
			if (event.getAction() == MotionEvent.ACTION_UP) {

				// ボールの移動の初期化
				fakeball_x = -100;
				fakeball_y = -100;

				touchflg = false;

			} else if(event.getAction() == MotionEvent.ACTION_MOVE) {

				// Once the finger's y reaches kabe_d + coin height - 1 or above, the coin crosses
				// into the playfield and is launched; below that line it just follows the finger.
				if (touchflg) {

					// 発射ラインを越えたかのチェック
					if (event.getY() <= kabe_d + img_ball10.getHeight() - 1) {

						// X・Y方向それぞれの移動量で速度を判定
						if ((fakeball_x - fakeball_x_bk)*(fakeball_x - fakeball_x_bk) > 400.0f
						|| (fakeball_y - fakeball_y_bk)*(fakeball_y - fakeball_y_bk) > 400.0f) {
							// Speed is judged from the step recorded on the previous move event: a
							// squared step above 400 means more than 20 px on either axis, e.g. dx
							// = 25 gives 625, so the shot is cancelled with a toast and no shot is
							// spent.
							if (touchflg) {
								showToastMessage("速すぎます！");
								// ボールの移動の初期化
								fakeball_x = -100;
								fakeball_y = -100;

								touchflg = false;
							}
						} else {
							// The launch velocity is this event's step: the new centred position
							// minus the previous one.
							fakeball_x_bk = fakeball_x;
							fakeball_y_bk = fakeball_y;

							fakeball_x = event.getX() - (img_ball10.getWidth() / 2);
							fakeball_y = event.getY() - (img_ball10.getHeight() / 2);

							ball_num = balls.size();
							// The shot is appended, so its index is the list size taken just
							// before, which ball_num holds.
							balls.add(new Ball(ball_max ++, img_ball10, -100, -100, 0, 0, KIND_10YEN));
							balls.get(ball_num).setUse(false);
							balls.get(ball_num).setUse(true);
							balls.get(ball_num).setX(fakeball_x);
							balls.get(ball_num).setY(fakeball_y);
							balls.get(ball_num).setSX(fakeball_x - fakeball_x_bk);
							// Both branches give -|dy|, so every shot moves upward whatever the
							// drag direction; dy = +8 or -8 both give SY = -8.
							if(fakeball_y > fakeball_y_bk) {
								balls.get(ball_num).setSY((fakeball_y - fakeball_y_bk) * -1);
							} else {
								balls.get(ball_num).setSY((fakeball_y_bk - fakeball_y) * -1);
							}

							// ボールの移動の初期化
							fakeball_x = -100;
							fakeball_y = -100;

							touchflg = false;
							// A shot is spent only when a coin is actually launched.
							coin --;
						}
					} else {
						// Updating the backup on each move keeps the speed check measuring a
						// single event's step.
						fakeball_x_bk = fakeball_x;
						fakeball_y_bk = fakeball_y;

						fakeball_x = event.getX() - (img_ball10.getWidth() / 2);
						fakeball_y = event.getY() - (img_ball10.getHeight() / 2);

					}
				}
			}
		} else {

			// Update order is scoring, then collisions, then walls, then movement. A coin scores
			// when in use and inside the active hole's rectangle, trimmed by half a 500-coin width
			// on some sides; disabling it stops drawing and simulation, so it is counted once.
			for(i = 0; i < balls.size(); i ++) {
				if (balls.get(i).getUse()) {
					// ゴールの穴の判定
					if (goal_num == 1 && balls.get(i).getX() >= (HOLE1_OX - img_ball500.getWidth() / 2) && balls.get(i).getX() <= (HOLE1_MX - img_ball500.getWidth() / 2) && balls.get(i).getY() <= HOLE1_MY) {
						// 中央
						addMoney(balls.get(i));
						balls.get(i).setUse(false);
					} else if (goal_num == 0 && balls.get(i).getX() <= (HOLE2_MX) && balls.get(i).getY() >= (HOLE2_OY - img_ball500.getWidth() / 2) && balls.get(i).getY() <= (HOLE2_MY - img_ball500.getWidth() / 2)) {
						// 左上
						addMoney(balls.get(i));
						balls.get(i).setUse(false);
					} else if (goal_num == 2 && balls.get(i).getX() >= (HOLE3_OX - img_ball500.getWidth() / 2) && balls.get(i).getY() >= (HOLE3_OY - img_ball500.getWidth() / 2) && balls.get(i).getY() <= (HOLE3_MY - img_ball500.getWidth() / 2)) {
						// 右上
						addMoney(balls.get(i));
						balls.get(i).setUse(false);
					}
				}
			}

			// ボールの重なり補正（衝突）
			for(i = 0; i < balls.size() - 1; i ++) {
				for (int i2 = i + 1; i2 < balls.size(); i2 ++) {
					if (balls.get(i).getUse() && balls.get(i2).getUse()) {
						collide(balls.get(i), balls.get(i2));
					}
				}
			}

			// 壁判定
			for(i = 0; i < balls.size(); i ++) {
				if (balls.get(i).getUse()) {
					balls.get(i).reflect(kabe_u, kabe_d, kabe_l, kabe_r);
				}
			}

			// ボールの移動
			boolean flg = true;
			// A true return from move keeps flg false, which keeps the round going.
			for(i = 0; i < balls.size(); i ++) {
				if (balls.get(i).getUse()) {
					if (balls.get(i).move(friction)) {
						flg = false;
					}
				}
			}

			// 停止判定（ボールの止まっているか）
			if (flg && coin == 0) {
				// 金額表示
				showToastMessage("貯金額：" + money + "円");

				// The best total is written only when beaten; commit writes it to storage
				// synchronously.
				if (highscore_money < money) {
					highscore_money = money;
					editor.putInt("highscore_money", money);
					editor.commit();
				}

				// 画面を変える
				scrn = SCRN_GAME_001;

			}

			// ゴールの移動
			if (goal_cnt >= GOAL_MAX) {
				goal_cnt = 0;
				switch (goal_hk) {
				case 0:
					// 上げる
					goal_num ++;
					if (goal_num == 2) {
						goal_hk = 1;
					}
					break;
				case 1:
					// 下げる
					goal_num --;
					if (goal_num == 0) {
						goal_hk = 0;
					}
					break;
				}
			}

			goal_cnt ++;
		}
	}

	// 引数のメッセージを表示
	private void showToastMessage(final String _msg) {

		// The posted task shows its own message, so a second call before it runs does not
		// change the text of the first.
		handler.post(new Runnable(){
			public void run(){
				// The message is captured as a final parameter, so each posted task shows its own
				// text.
				Toast.makeText(context, _msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

//------------------------------------------------------------------------------------------------------------------------

	//【ランダム生成】
	public int rand(int maxi){
		// Returns 0 .. maxi - 1; Random.nextInt throws IllegalArgumentException when maxi is zero
		// or negative.
		return rnd.nextInt(maxi);
	}//func

	//【ボタン長方形描画】
	public void drawBtnRect(Canvas c, int[] btn_info, Paint p){
        int x = btn_info[BTN_X];
        int y = btn_info[BTN_Y];
        int w = btn_info[BTN_W];
        int h = btn_info[BTN_H];
        // The rectangle runs from (x, y) to (x + w, y + h) in pixels.
        c.drawRect(x, y, x+w, y+h, p);
	}//drawBtnRect_procedure

	//【ボタン長方形タッチ判定】引数の btn_infoには、ボタンの位置情報が入っている形にすること
	public boolean touchBtnRect(MotionEvent e, int[] btn_info, int state_num){
		// The action must equal state_num exactly, and the strict comparisons leave the
		// rectangle's edges outside the button.
		if(e.getAction() == state_num
		&& e.getX() > btn_info[BTN_X]
		&& e.getX() < btn_info[BTN_X]+btn_info[BTN_W]
		&& e.getY() > btn_info[BTN_Y]
		&& e.getY() < btn_info[BTN_Y]+btn_info[BTN_H]){
			return true;
		}else{
			return false;
		}
	}//touchBtnRect_function

//------------------------------------------------------------------------------------------------------------------------

    private static final int BTN_W_HOSEI = 2; // ボタン幅補正値

	/*
	 * オブジェクトが重なっているか判定し、動かす
	 * 引数：Object A
	 * 引数：Object B
	 */
	public void collide(Ball a, Ball b) {

		// オブジェクトが重なっているか判定
		if (a.isHit(b.getX(), b.getY(), b.getR())) {
			// オブジェクトが重なっている対処
			double outpos[] = outdistance(a.getX(), a.getY(), b.getX(), b.getY(), b.getR());
			// Only a is moved: it is placed 2·r2 + 1 px from b's centre along the line from b to
			// a, e.g. r2 = 20 puts it 41 px away.
			a.setX(outpos[0]);
			a.setY(outpos[1]);

			// 衝突後の速度を計算
			double av_angle = Math.atan2(b.getY() - a.getY(), b.getX() - a.getX());
			double bv_angle = Math.atan2(a.getY() - b.getY(), a.getX() - b.getX());

			double temp[] = afterspeed(a.getSX(), a.getSY(),
					b.getSX(), b.getSY(), av_angle, bv_angle);

			// Both coins' velocities are replaced at once from the same snapshot, so the order of
			// these four writes does not matter.
			a.setSX(temp[0]);
			a.setSY(temp[1]);
			b.setSX(temp[2]);
			b.setSY(temp[3]);
		}
	}

	/**
	 * 重なった位置から、衝突相手に重ならない位置へオブジェクトを移す
	 * 引数：現在のオブジェクトの中心座標 x1,y1
	 * 引数：衝突相手のオブジェクトの中心座標 x2,y2
	 * 引数：衝突相手の半径 r2
	 * 返り値：修正座標配列
	 */
	public double[] outdistance(double x1, double y1, double x2, double y2, double r2){
		double re[] = new double[2];
		// The angle points from the partner's centre toward the moved object, so the new position
		// lies on that side.
		double angle = Math.atan2(y1-y2, x1-x2);
		re[0] = x2 + (r2 * 2.0 + 1.0) * Math.cos(angle);;
		re[1] = y2 + (r2 * 2.0 + 1.0) * Math.sin(angle);
		return re;
	}

	/**
	 * 衝突後の速度を計算する
	 * 引数：Object A の速度、衝突線の角度 sx1, sy1, angle1
	 * 引数：Object B の速度、衝突線の角度 sx2, sy2, angle2
	 * 返り値：衝突後の速度配列（A の sx, sy, B の sx, sy）
	 */
	public double[] afterspeed(double sx1, double sy1, double sx2, double sy2, double angle1, double angle2) {

		double output[] = new double[4];
		double a1[] = resolution(sx1, sy1, angle1);
		double a2[] = resolution(sx2, sy2, angle2);

		// Each coin keeps its own tangential part (indices 0, 1) and takes the other's part along
		// the line of centres (indices 2, 3), which swaps the normal speeds.
		output[0] = a1[0] + a2[2];
		output[1] = a1[1] + a2[3];
		output[2] = a1[2] + a2[0];
		output[3] = a1[3] + a2[1];
		return output;
	}

	/**
	 * 速度を接線方向と衝突線方向に分解する
	 * 引数：速度 sx, sy、衝突線の角度 angle
	 * 返り値：接線方向速度、衝突線方向速度配列
	 */
	public double[] resolution(double sx, double sy, double angle) {
		double re[] = new double[4];
		// theta is the velocity's angle measured from the collision line. Example: sx = 3, sy = 0,
		// angle = 0 gives normal (3, 0) and tangential (0, 0).
		double v = Math.sqrt(sx*sx + sy*sy);
		double theta = Math.atan2(sy, sx) - angle;

		// vx is an absolute value, so the normal part always points along angle, toward the
		// partner, even when the coin is moving away from it.
		double vx = Math.abs(v*Math.cos(theta));
		double vy = Math.abs(v*Math.sin(theta));
		re[2] = vx * Math.cos(angle);
		re[3] = vx * Math.sin(angle);
		// The tangential part is turned a quarter turn to whichever side of the collision line the
		// velocity lay on, keeping its direction.
		if (Math.sin(theta) < 0) {
			re[0] = vy * Math.cos(angle - Math.PI / 2);
			re[1] = vy * Math.sin(angle - Math.PI / 2);
		} else {
			re[0] = vy * Math.cos(angle + Math.PI / 2);
			re[1] = vy * Math.sin(angle + Math.PI / 2);
		}
		return re;
	}

	/**
	 * ポイントを加算する
	 * 引数：ボールクラス
	 */
	public void addMoney(Ball _ball) {
		// Adds the coin's kind, which equals its yen value.
		money += _ball.getKind();
	}

//------------------------------------------------------------------------------------------------------------------------

	//【Finish】
	public void exit(){

	}//exit

//------------------------------------------------------------------------------------------------------------------------

	//【オプションメニュー作成】
	public boolean onCreateOptionsMenu(Menu menu){

	    // Item ids 1 and 2 are the ids matched in onOptionsItemSelected.
	    menu.add(0, 1, 0, "プライバシーポリシー");
	    menu.add(0, 2, 0, "Sample Developer Home Page");

		return true;
	}

	//【オプションメニュー選択】
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
		case 1:
			//アクティビティのレイアウトをWebViewに変更
			context.setContentView(R.layout.main);
			//指定URLを表示
			WebView web1 = (WebView) context.findViewById(R.id.webview);
			web1.loadUrl("https://apps.sample-dev.example/android_appli/ex/privacy_policy.html");
			break;
		case 2:
			//アクティビティのレイアウトをWebViewに変更
			context.setContentView(R.layout.main);
			//指定URLを表示
			WebView web = (WebView) context.findViewById(R.id.webview);
			// JavaScript is turned on only for the second item's page.
			web.getSettings().setJavaScriptEnabled(true);	//JavaScriptを有効にする
			web.loadUrl("https://apps.sample-dev.example/home/");
			break;
		}
		return true;
	}

	//【オプションメニュー表示】
	public boolean onPrepareOptionsMenu(Menu menu){
		// Returning true lets the menu be shown every time.
		return true;
	}

}//class
