// Stand-in for the BoomMenu library's BoomMenuButton (not available here): a labelled circle that
// opens a plain dialog listing its buttons.
package com.nightonke.boommenu;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nightonke.boommenu.BoomButtons.BoomButtonBuilder;
import com.nightonke.boommenu.Piece.PiecePlaceEnum;

import java.util.ArrayList;
import java.util.List;

public class BoomMenuButton extends FrameLayout {
    private final PiecePlaceEnum piecePlaceEnum;
    private final List<BoomButtonBuilder<?>> builders = new ArrayList<>();

    public BoomMenuButton(Context context) {
        this(context, null);
    }

    public BoomMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.BoomMenuButton);
        piecePlaceEnum = PiecePlaceEnum.values()[values.getInt(R.styleable.BoomMenuButton_bmb_piecePlaceEnum, 0)];
        values.recycle();
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0xFF455A64);
        setBackground(circle);
        TextView label = new TextView(context);
        label.setText("Menu");
        label.setTextColor(Color.WHITE);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setMinimumWidth(Util.dp2px(40));
        setMinimumHeight(Util.dp2px(40));
        setOnClickListener(v -> showMenu());
    }

    public PiecePlaceEnum getPiecePlaceEnum() {
        return piecePlaceEnum;
    }

    /** Adds a button to the menu. */
    public void addBuilder(BoomButtonBuilder<?> builder) {
        builders.add(builder);
    }

    private void showMenu() {
        Dialog menu = new Dialog(getContext());
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        for (int n = 0; n < builders.size(); n++) {
            list.addView(builders.get(n).createRow(getContext(), menu, n));
        }
        menu.setContentView(list);
        menu.show();
    }
}
