/*
 * Stand-in for the Meiqia customer-service SDK screen MQConversationActivity (the service can't be
 * had): a plain conversation screen showing the client info set through MQManager and the
 * customizedId extra, with a text box whose messages are added to the conversation.
 */
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meiqia.core.MQManager;

import java.util.Map;

public class MQConversationActivity extends Activity {
    private LinearLayout messages;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("在线客服");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        StringBuilder info = new StringBuilder("客户：" + getIntent().getStringExtra("customizedId"));
        for (Map.Entry<String, String> e : MQManager.getInstance(this).getClientInfo().entrySet()) {
            info.append('\n').append(e.getKey()).append("：").append(e.getValue());
        }
        TextView infoView = new TextView(this);
        infoView.setText(info);
        infoView.setPadding(24, 24, 24, 24);
        root.addView(infoView);

        ScrollView scroll = new ScrollView(this);
        messages = new LinearLayout(this);
        messages.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(messages);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(this);
        input = new EditText(this);
        input.setHint("请输入消息");
        bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Messages only appear on this screen in this stub, whereas Meiqia's conversation
                // screen sends them to a customer-service agent.
                String text = input.getText().toString().trim();
                if (text.length() > 0) {
                    TextView m = new TextView(MQConversationActivity.this);
                    m.setText("我：" + text);
                    m.setPadding(24, 8, 24, 8);
                    messages.addView(m);
                    input.setText("");
                }
            }
        });
        bar.addView(send);
        root.addView(bar);
        setContentView(root);
    }
}
