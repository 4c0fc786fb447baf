/*
 * Shows a screen of six award images under a localized title, sized from the display width, and
 * closes it on the back button or a horizontal swipe. onCreate stores the screen size before
 * setupAchiewement runs, because prepareAchiewement scales each image from width. Every exit path
 * sets the shared Constants.openDrawer flag to true before finish().
 */
package org.selleren.selleren;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.selleren.selleren.Models.LanguagesModel;
import org.selleren.selleren.Utils.Constants;
import org.selleren.selleren.Utils.OnSwipeTouchListener;

public class AchievementsActivity extends AppCompatActivity {

    private Context mContext;

    private int width;
    private int height;

    private ImageView achiev_img_1, achiev_img_2, achiev_img_3,
                      achiev_img_4, achiev_img_5, achiev_img_6;
    private TextView awards_title;
    private ImageButton  achievements_back_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.achievement_layout);

        // The display size must be read here, before setupAchiewement below, or width would still
        // be 0 and every image would get a zero size.
        Display dis = getWindowManager().getDefaultDisplay();
        Point outPoint = new Point();
        dis.getSize(outPoint);
        width = outPoint.x;
        height = outPoint.y;

        mContext = this;

        achievements_back_btn = findViewById(R.id.achievements_back_btn);
        achiev_img_1 = findViewById(R.id.achiev_img_1);
        achiev_img_2 = findViewById(R.id.achiev_img_2);
        achiev_img_3 = findViewById(R.id.achiev_img_3);
        achiev_img_4 = findViewById(R.id.achiev_img_4);
        achiev_img_5 = findViewById(R.id.achiev_img_5);
        achiev_img_6 = findViewById(R.id.achiev_img_6);

        awards_title = findViewById(R.id.awards_title);
        awards_title.setText(LanguagesModel.awards_text);

        setupAchiewement();


        achievements_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before finish() so it is already true when the previous screen
                // resumes.
                Constants.openDrawer = true;
                finish();
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        });

        // Both swipe directions close the screen the same way; they differ only in the transition
        // animations.
        findViewById(R.id.achievements_all_content).setOnTouchListener(new OnSwipeTouchListener(this){
            public void onSwipeRight(){
                Constants.openDrawer = true;
                finish();
                overridePendingTransition(R.anim.left_right_slide, R.anim.right_left_slide);
            }
            public void onSwipeLeft(){
                Constants.openDrawer = true;
                finish();
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        });
    }

    private void prepareAchiewement(ImageView ach){
        ViewGroup.LayoutParams lp = ach.getLayoutParams();

        // Each image is one third of the screen width, using integer division. For example, width
        // 1081 gives 1081/2 = 540, then 540*2 = 1080, then 1080/3 = 360. The height 360/1.65 ≈
        // 218.18 is truncated to 218.
        lp.width = ((width/2) * 2) / 3;
        lp.height = (int) (lp.width / 1.65);

        ach.setLayoutParams(lp);
    }

    private void setupAchiewement(){
        prepareAchiewement(achiev_img_1);
        prepareAchiewement(achiev_img_2);
        prepareAchiewement(achiev_img_3);
        prepareAchiewement(achiev_img_4);
        prepareAchiewement(achiev_img_5);
        prepareAchiewement(achiev_img_6);
    }
}
