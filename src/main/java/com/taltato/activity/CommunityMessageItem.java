/*
 * Shows one announcement passed in under the "message" extra: its title, creation time and HTML
 * content rendered as styled text, with a back button that closes the screen.
 */
package com.taltato.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.bean.CommunityMessageBean;

public class CommunityMessageItem extends Activity implements View.OnClickListener {
    private TextView message_title,date,menu_left,tv_message;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_message_item);
        initview();

    }
    private void initview() {
    	message_title = (TextView)findViewById(R.id.message_title);
    	date = (TextView)findViewById(R.id.date);
    	tv_message = (TextView)findViewById(R.id.tv_message);
    	// The screen must be started with this extra; without it message is null and the next line
    	// throws.
    	CommunityMessageBean.Respones message = (CommunityMessageBean.Respones)getIntent().getSerializableExtra("message");
        message_title.setText(message.getTitle());
        date.setText(message.getCreateTime());
        // Html.fromHtml turns the content into styled text, and two full-width spaces are put in
        // front as a first-line indent.
        tv_message.setText(TextUtils.concat("　　", Html.fromHtml(message.getContent())));
        menu_left = (TextView)findViewById(R.id.menu_left);
        menu_left.setOnClickListener(this);
	}
	@Override
    public void onClick(View view) {
        if (view.getId() == R.id.menu_left) {
            finish();
        }
    }
}
