/*
 * Presents a fixed menu of shopping links plus a keyword search box, and opens whichever link is
 * chosen in TaoBaoActivity. onCreate inflates the more_taobao layout, looks up every clickable
 * view and registers this activity as their single click listener. onClick then switches on the
 * clicked view's id to pick a URL and hands it over as the "website" string extra. Nothing is kept
 * between clicks except the views themselves, and the back entry only finishes the activity.
 */
package com.mm.guessyoulike.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.waterfall.R;

/**
 * Acts as its own OnClickListener, so one onClick method handles every view registered in
 * onCreate.
 */
public class MoreTaoBaoActivity extends Activity implements View.OnClickListener {

	/**
	 * Views looked up in onCreate; apart from mKeywords, whose text onClick reads for the search,
	 * each field is used only to attach this activity as click listener.
	 */
	private TextView mBack = null;
	private EditText mKeywords = null;
	private TextView mSearch = null;
	private TextView mJuhuasuan = null;
	private TextView mTxu = null;
	private TextView mSj = null;
	private TextView mMy = null;
	private TextView mTttj = null;
	private TextView mPptm = null;
	private TextView mCxh = null;
	private TextView mZhch = null;
	private TextView mQingcang = null;
	private TextView mYouai = null;
	private TextView mLinwanwan = null;
	private TextView mQigepai = null;
	private TextView mKuzi = null;
	private TextView mHanban = null;
	private TextView mChaoliu = null;
	private TextView mQinglv = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Every id used below must exist in more_taobao, since each findViewById result is
		// dereferenced at once; a view whose listener is not set here never reaches onClick.
		setContentView(R.layout.more_taobao);
		mBack = (TextView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		// mKeywords gets no listener; its text is read only when the search view is clicked.
		mKeywords = (EditText) findViewById(R.id.keywords);
		mSearch = (TextView) findViewById(R.id.search);
		mSearch.setOnClickListener(this);
		mJuhuasuan = (TextView) findViewById(R.id.juhuasuan);
		mJuhuasuan.setOnClickListener(this);
		mTxu = (TextView) findViewById(R.id.txu);
		mTxu.setOnClickListener(this);
		mSj = (TextView) findViewById(R.id.sj);
		mSj.setOnClickListener(this);
		mMy = (TextView) findViewById(R.id.my);
		mMy.setOnClickListener(this);
		mTttj = (TextView) findViewById(R.id.tttj);
		mTttj.setOnClickListener(this);
		mPptm = (TextView) findViewById(R.id.pptm);
		mPptm.setOnClickListener(this);
		mCxh = (TextView) findViewById(R.id.cxh);
		mCxh.setOnClickListener(this);
		mZhch = (TextView) findViewById(R.id.zhch);
		mZhch.setOnClickListener(this);
		mQingcang = (TextView) findViewById(R.id.qingcang);
		mQingcang.setOnClickListener(this);
		mYouai = (TextView) findViewById(R.id.youai);
		mYouai.setOnClickListener(this);
		mLinwanwan = (TextView) findViewById(R.id.linwanwan);
		mLinwanwan.setOnClickListener(this);
		mQigepai = (TextView) findViewById(R.id.qigepai);
		mQigepai.setOnClickListener(this);
		mKuzi = (TextView) findViewById(R.id.kuzi);
		mKuzi.setOnClickListener(this);
		mHanban = (TextView) findViewById(R.id.hanban);
		mHanban.setOnClickListener(this);
		mChaoliu = (TextView) findViewById(R.id.chaoliu);
		mChaoliu.setOnClickListener(this);
		mQinglv = (TextView) findViewById(R.id.qinglv);
		mQinglv.setOnClickListener(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// Each case builds a fresh Intent for TaoBaoActivity carrying the URL under the key
		// "website"; an id with no case falls to default and does nothing.
		switch (v.getId()) {

		case R.id.back: {
			// finish() ends this activity without passing any result back.
			finish();
		}
			break;
		case R.id.search: {
			String keywords = mKeywords.getText().toString();
			// TextUtils.isEmpty rejects only null or zero-length text, so a keyword made only of
			// spaces passes and is searched; an empty box shows a toast asking for a keyword and
			// opens nothing.
			if (TextUtils.isEmpty(keywords)) {
				Toast.makeText(getApplicationContext(), "请输入搜索关键字", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(MoreTaoBaoActivity.this, TaoBaoActivity.class);
				// Uri.encode percent-escapes the keyword so spaces and non-ASCII text survive in
				// the query, e.g. "red shoes" is sent as q=red%20shoes after the fixed p
				// parameter.
				intent.putExtra("website", "http://r.m.taobao.com/s?p=YOUR_SEARCH_PID&q="+Uri.encode(keywords));
				startActivity(intent);
			}
		}
			break;
		// This and the channel cases below share the m3 path and differ only in the p and c
		// parameters, which are passed through unchanged.
		case R.id.juhuasuan: {
			Intent intent = new Intent(MoreTaoBaoActivity.this, TaoBaoActivity.class);
			intent.putExtra("website", "http://r.m.taobao.com/m3?p=YOUR_JUHUASUAN_PID&c=1005");
			startActivity(intent);
		}
		break;
		case R.id.sj: {
			Intent intent = new Intent(MoreTaoBaoActivity.this, TaoBaoActivity.class);
			intent.putExtra("website", "http://r.m.taobao.com/m3?p=YOUR_CHANNEL_PID&c=1008");
			startActivity(intent);
		}
		break;
		case R.id.tttj: {
			Intent intent = new Intent(MoreTaoBaoActivity.this, TaoBaoActivity.class);
			intent.putExtra("website", "http://r.m.taobao.com/m3?p=YOUR_CHANNEL_PID&c=1043");
			startActivity(intent);
		}
		break;
		case R.id.pptm: {
			Intent intent = new Intent(MoreTaoBaoActivity.this, TaoBaoActivity.class);
			intent.putExtra("website", "http://r.m.taobao.com/m3?p=YOUR_CHANNEL_PID&c=1046");
			startActivity(intent);
		}
		break;
		case R.id.cxh: {
			Intent intent = new Intent(MoreTaoBaoActivity.this, TaoBaoActivity.class);
			intent.putExtra("website", "http://r.m.taobao.com/m3?p=YOUR_CHANNEL_PID&c=1071");
			startActivity(intent);
		}
		break;
		case R.id.qingcang: {
			Intent intent = new Intent(MoreTaoBaoActivity.this, TaoBaoActivity.class);
			intent.putExtra("website", "http://r.m.taobao.com/m3?p=YOUR_CHANNEL_PID&c=1562");
			startActivity(intent);
		}
		break;
		case R.id.youai: {
			Intent intent = new Intent(MoreTaoBaoActivity.this, TaoBaoActivity.class);
			intent.putExtra("website", "http://r.m.taobao.com/m3?p=YOUR_CHANNEL_PID&c=1563");
			startActivity(intent);
		}
		break;
		case R.id.zhch: {
			Intent intent = new Intent(MoreTaoBaoActivity.this, TaoBaoActivity.class);
			intent.putExtra("website", "http://r.m.taobao.com/m3?p=YOUR_CHANNEL_PID&c=1561");
			startActivity(intent);
		}
		break;
		// From here on each case opens a fixed shop or item page, through the same target activity
		// and extra key.
		case R.id.qigepai: {
			Intent intent = new Intent(MoreTaoBaoActivity.this, TaoBaoActivity.class);
			intent.putExtra("website", "http://shop.example/?qq-pf-to=pcqq.c2c");
			startActivity(intent);
		}
		break;
		case R.id.kuzi: {
			Intent intent = new Intent(MoreTaoBaoActivity.this, TaoBaoActivity.class);
			intent.putExtra("website", "http://item.taobao.com/item.htm?spm=a1z10.1.w4004-4474774313.12.9RDZDY&id=35754886281");
			startActivity(intent);
		}
		break;
		case R.id.txu: {
			Intent intent = new Intent(MoreTaoBaoActivity.this, TaoBaoActivity.class);
			intent.putExtra("website", "http://item.taobao.com/item.htm?spm=a1z10.1.w4004-4187717706.10.dWTO8F&id=35443541114");
			startActivity(intent);
		}
		break;
		case R.id.my: {
			Intent intent = new Intent(MoreTaoBaoActivity.this, TaoBaoActivity.class);
			intent.putExtra("website", "http://item.taobao.com/item.htm?spm=a1z10.1.w6275747-4143403174.4.dfZrbR&id=35794286164");
			startActivity(intent);
		}
		break;
		case R.id.linwanwan: {
			Intent intent = new Intent(MoreTaoBaoActivity.this, TaoBaoActivity.class);
			intent.putExtra("website", "http://item.taobao.com/item.htm?spm=2013.1.0.0.0YUoM1&id=35409260893");
			startActivity(intent);
		}
		break;
		case R.id.hanban: {
			Intent intent = new Intent(MoreTaoBaoActivity.this, TaoBaoActivity.class);
			intent.putExtra("website", "http://item.taobao.com/item.htm?spm=a1z10.1.w6275745-4143403171.2.dddtZm&id=35406729954");
			startActivity(intent);
		}
		break;
		case R.id.chaoliu: {
			Intent intent = new Intent(MoreTaoBaoActivity.this, TaoBaoActivity.class);
			intent.putExtra("website", "http://item.taobao.com/item.htm?spm=a1z10.1.w4004-4474774313.32.ml3zjc&id=35759988382");
			startActivity(intent);
		}
		break;
		case R.id.qinglv: {
			Intent intent = new Intent(MoreTaoBaoActivity.this, TaoBaoActivity.class);
			intent.putExtra("website", "http://item.taobao.com/item.htm?spm=a1z10.1.w6275587-4143403175.26.rRyosv&id=35407049012");
			startActivity(intent);
		}
		break;
		// Registered views without a case land here and are ignored.
		default:
			break;
		}
	}
}
