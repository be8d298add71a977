/*
 * Owns the game surface: it registers itself for surface callbacks, starts a MainThread when the
 * surface appears, asks it to stop when the surface goes, and passes each touch to it.
 */
package jp.eldeza.apli.savinggame;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * MainViewクラス（ゲーム画面）
 */
public class MainView extends SurfaceView implements SurfaceHolder.Callback {

	private MainActivity activity = null;
	/**
	 * Tied to the main looper so the game thread can post work onto the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());	// トースト表示用
	MainThread thread = null;

	//【コンストラクタ】
	public MainView(MainActivity act){
		super(act);
		this.activity = act;
		getHolder().addCallback(this);
		thread = new MainThread(getHolder(), activity, handler);
	}

	//【サーフェス作成】スレッドを開始（スレッドは一度しか開始できないので、二度目からは作り直す）
	@Override
	public void surfaceCreated(SurfaceHolder holder){
		if (thread.getState() != Thread.State.NEW) {
			thread = new MainThread(getHolder(), activity, handler);
		}
		thread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){
	}

	//【サーフェス破棄】スレッドを終了
	@Override
	public void surfaceDestroyed(SurfaceHolder holder){
		// Returns without waiting for the thread to end.
		thread.setThreadLoop(false);
	}

	//【タッチイベント】
	@Override
	public boolean onTouchEvent(MotionEvent event){
		return thread.onTouchEvent(event);
	}

}//class
