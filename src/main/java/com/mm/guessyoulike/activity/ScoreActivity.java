/*
 * Shows the user name and score held in the application store, with a back button that closes the
 * screen.
 */
package com.mm.guessyoulike.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.example.waterfall.R;

public class ScoreActivity extends Activity implements View.OnClickListener {
	private TextView mName = null;
	private TextView mScore = null;
	private TextView mBack = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score);
		mName = (TextView) findViewById(R.id.username);
		mScore = (TextView) findViewById(R.id.score);
		mBack = (TextView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		GuessYouLikeApplication app = (GuessYouLikeApplication) getApplication();
		String name = (String) app.get("name");
		String score = (String) app.get("score");
		// A missing or empty value leaves that label's text from the layout unchanged.
		if(!TextUtils.isEmpty(name)){
			mName.setText("用户 ："+name);
		}
		if(!TextUtils.isEmpty(score)){
			mScore.setText("积分 ： "+score);
		}
	}
	@Override
	public void onClick(View v){
		int id = v.getId();
		switch(id){
		case R.id.back:
			finish();
			break;
		}
	}
}
