/*
 * Shows a MainView as the whole screen and hands every options-menu callback to that view's
 * thread, returning its result.
 */
package jp.eldeza.apli.savinggame;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * MainActivityクラス
 */
public class MainActivity extends Activity {

	private MainView view = null;

	//【起動】ゲーム画面を表示
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Built here, before any menu callback runs, since each of those callbacks dereferences
		// view.thread.
		view = new MainView(this);
		setContentView(view);
	}

	//【オプションメニュー作成】
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		return view.thread.onCreateOptionsMenu(menu);
	}

	//【オプションメニュー選択】
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		return view.thread.onOptionsItemSelected(item);
	}

	//【オプションメニュー表示】
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		return view.thread.onPrepareOptionsMenu(menu);
	}

}//class
