/*
 * Shows a five-star rating dialog and sends the user to a web page picked by the chosen rating.
 * show builds the dialog from the layout, then bindViews fills the star and submit fields. Only
 * after that can the listeners be attached, because they would otherwise be set on null fields.
 * Each star's listener calls resetStars, sets rating to its position from 1 to 5, and calls
 * highlightStars. The submit card reads rating to choose the page, then closes the dialog. rating
 * is held on the instance, so a second show on the same object starts from the last rating.
 */
package ratedialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import androidx.cardview.widget.CardView;

import com.cyrolia.faceswapeditoz.R;

public class RateDialog {
    private ImageButton firstStar,secondStar,thirdStar,fourthStar,fifthStar;
    /**
     * 0 means no star has been tapped. The star listeners set it to 1 to 5.
     */
    private int rating=0;
    private CardView submitCard;
    Activity activity;
    Dialog dialog;


    public void show(final Activity activity){
        this.activity=activity;
        // This local hides the dialog field, and the submit listener captures the local. The field
        // is assigned the same object on the next line.
        Dialog dialog=new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.rate_us_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.dialog=dialog;

        bindViews(dialog);

        firstStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetStars();
                rating=1;
                highlightStars();
            }
        });

        secondStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetStars();
                rating=2;
                highlightStars();
            }
        });

        thirdStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetStars();
                rating=3;
                highlightStars();
            }
        });

        fourthStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetStars();
                rating=4;
                highlightStars();
            }
        });

        fifthStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetStars();
                rating=5;
                highlightStars();
            }
        });

        submitCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Ratings 3 to 5 open the store listing for this package. A rating of 1 or 2, or 0
                // when no star was tapped, opens the fixed web address instead. For example,
                // rating 2 takes the else branch.
                if (rating>2) {
                    intent=new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));

                }else {
                    intent=new Intent(Intent.ACTION_VIEW, Uri.parse("http://google.com/"));
                }
                activity.startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Blanks all five stars, except while rating is 0, when the layout's own star images are left
     * as they are. Without this step, lowering the rating from 4 to 2 would leave stars 3 and 4
     * filled.
     */
    private void resetStars() {
        if (rating!=0){
            firstStar.setImageResource(R.drawable.ic_blank_star);
            secondStar.setImageResource(R.drawable.ic_blank_star);
            thirdStar.setImageResource(R.drawable.ic_blank_star);
            fourthStar.setImageResource(R.drawable.ic_blank_star);
            fifthStar.setImageResource(R.drawable.ic_blank_star);
        }
    }

    /**
     * findViewById returns null when an id is not in the layout. A missing id would then fail with
     * a NullPointerException when show sets the listener.
     */
    private void bindViews(Dialog dialog) {
        submitCard = dialog.findViewById(R.id.btnGreat);
        firstStar=dialog.findViewById(R.id.firstStarImg);
        secondStar=dialog.findViewById(R.id.secondStarImg);
        thirdStar=dialog.findViewById(R.id.thirdStarImg);
        fourthStar=dialog.findViewById(R.id.fourthStarImg);
        fifthStar=dialog.findViewById(R.id.fifthStarImg);
    }


    /**
     * Fills the first rating stars, in order, with the selected image. For example, rating 3 fills
     * stars one to three and leaves four and five as resetStars set them. A rating of 0 changes
     * nothing.
     */
    private void highlightStars() {
        switch (rating){
            case 0:
                break;
            case 1:
                firstStar.setImageResource(R.drawable.ic_selected_star);
                break;
            case 2:
                firstStar.setImageResource(R.drawable.ic_selected_star);
                secondStar.setImageResource(R.drawable.ic_selected_star);
                break;
            case 3:
                firstStar.setImageResource(R.drawable.ic_selected_star);
                secondStar.setImageResource(R.drawable.ic_selected_star);
                thirdStar.setImageResource(R.drawable.ic_selected_star);
                break;
            case 4:
                firstStar.setImageResource(R.drawable.ic_selected_star);
                secondStar.setImageResource(R.drawable.ic_selected_star);
                thirdStar.setImageResource(R.drawable.ic_selected_star);
                fourthStar.setImageResource(R.drawable.ic_selected_star);
                break;
            case 5:
                firstStar.setImageResource(R.drawable.ic_selected_star);
                secondStar.setImageResource(R.drawable.ic_selected_star);
                thirdStar.setImageResource(R.drawable.ic_selected_star);
                fourthStar.setImageResource(R.drawable.ic_selected_star);
                fifthStar.setImageResource(R.drawable.ic_selected_star);
                break;
        }
    }
}
