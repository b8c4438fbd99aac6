/*
 * Shows the service agreement: the whole "agreement.txt" asset is read into a string, rendered as
 * HTML in the text view, and the top back button closes the screen.
 */
package com.obverel.cointrade.activity;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.obverel.cointrade.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

//服务协议
public class AgreementActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_agreement);
        initViews();
    }

    private void initViews(){
        findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
        TextView agreementTv=(TextView) findViewById(R.id.tvAgreementText);
        // Html.fromHtml turns tags in the asset into styled text; if the asset cannot be read,
        // readAgreementText returns an empty string and the view stays blank.
        agreementTv.setText(Html.fromHtml(readAgreementText()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_topTitleBack:
                this.finish();
                break;
        }
    }

    //读取协议内容
    private String readAgreementText(){
        AssetManager assets = getResources().getAssets();
        StringBuilder str=new StringBuilder();
        try {
            InputStream is = assets.open("agreement.txt");
            int length=-1;
            byte[]buffer=new byte[30000];
            ByteArrayOutputStream bytes=new ByteArrayOutputStream();
            // The loop copies chunk by chunk until read returns -1, so an asset larger than the
            // buffer is still read whole.
            while ((length=is.read(buffer))!=-1){
                bytes.write(buffer,0,length);
            }
            // The text is appended only after the full read, so a failure part-way leaves the
            // result empty rather than truncated.
            str.append(bytes.toString());
            is.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return str.toString();
    }
}
