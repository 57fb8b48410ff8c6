/*
 * Shows a reward screen where a preset amount (2, 3 or 5) or a typed amount is reported in a
 * toast, and the close button finishes the activity with a fade. onCreate fills the view fields
 * through initWidget and then registers the activity as click listener for the amount views. Typed
 * amounts pass through moneyOther, which rejects empty or non-positive input before calling
 * enterAReward.
 */
package com.solnevik.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevik.R;

public class ARewardActivity extends Activity implements View.OnClickListener {

	private ImageButton exit;
	private EditText editOther;
	// 默认选择2钱
	private TextView tv_money2;
	// 默认选择3钱
	private TextView tv_money3;
	// 默认选择5钱
	private TextView tv_money5;
	// 其他金额按钮
	private Button money_other;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_a_reward);
		// Must run before the listener calls below, which use the fields it fills.
		initWidget();

		tv_money2.setOnClickListener(this);
		tv_money3.setOnClickListener(this);
		tv_money5.setOnClickListener(this);
		money_other.setOnClickListener(this);

		// 关闭打赏页面
		exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initWidget() {
		exit = (ImageButton) findViewById(R.id.exit);
		editOther = (EditText) findViewById(R.id.edit_money);
		tv_money2 = (TextView) findViewById(R.id.money2);
		tv_money3 = (TextView) findViewById(R.id.money3);
		tv_money5 = (TextView) findViewById(R.id.money5);
		money_other = (Button) findViewById(R.id.money_other);
	}

	@Override
	public void finish() {
		// Since this overrides finish, the exit button also gets the fade animation.
		super.finish();
		// 设置退出动画
		this.overridePendingTransition(R.anim.dialog_alpha_in,
				R.anim.dialog_alpha_out);
	}

	@Override
	public void onClick(View v) {
		// Exit has its own listener, so it has no case here.
		switch (v.getId()) {
		case R.id.money2:
			enterAReward(2);
			break;
		case R.id.money3:
			enterAReward(3);
			break;
		case R.id.money5:
			enterAReward(5);
			break;
		case R.id.money_other:
			moneyOther();
			break;
		}
	}

	/**
	 * 处理金额
	 * 
	 * @param money
	 */
	public void enterAReward(int money) {
		// The amount is only shown as toast text, e.g. 5 shows "5".
		Toast.makeText(this, money + "", Toast.LENGTH_SHORT).show();
	}

	public void moneyOther() {
		if ("".equals(editOther.getText().toString())) {
			Toast.makeText(this, "请输入金额后再进行操作!", Toast.LENGTH_SHORT).show();
		} else {
			// Only non-empty text gets here; e.g. "0" shows the must-be-positive toast, while "8"
			// calls enterAReward(8).
			int money = Integer.parseInt(editOther.getText().toString());
			if(money>0){
				enterAReward(money);
			}else {
				Toast.makeText(this, "打赏金额必须大于0!", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
