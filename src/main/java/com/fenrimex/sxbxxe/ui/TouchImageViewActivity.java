/*
 * Full-screen image viewer that shows the file named by the filePath extra in the bound ImageView.
 * It closes when the image is tapped or back is pressed.
 */
package com.fenrimex.sxbxxe.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenrimex.sxbxxe.R;

/**
 * TouchImgeView  图片查看demo
 */
public class TouchImageViewActivity extends Activity {

    @BindView(R.id.iv_image)
    ImageView ivImage;
    @BindView(R.id.layout_container)
    RelativeLayout layoutContainer;

    String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // The launching Intent must carry extras with filePath, because the value is later parsed
        // as a URI.
        filePath = bundle.getString("filePath");
        setContentView(R.layout.activity_touch_image_view);
        // Binding must follow setContentView so the annotated views exist before ivImage is used.
        ButterKnife.bind(this);
        ivImage.setImageURI(Uri.parse(filePath));
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }


    @Override
    public void onBackPressed() {
        // Back closes the screen directly, the same way a tap on the image does.
        finish();
    }
}
