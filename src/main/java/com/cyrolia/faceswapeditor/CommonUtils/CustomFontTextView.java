/*
 * A TextView that sets the poppinslight font resource right after the superclass has applied the
 * XML attributes, so it replaces any typeface given in the layout.
 */
package com.cyrolia.faceswapeditor.CommonUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cyrolia.faceswapeditoz.R;

import fonts.FontLoader;

@SuppressLint("AppCompatCustomView")
public class CustomFontTextView extends TextView {


  public CustomFontTextView(Context context, AttributeSet attrs){
    super(context, attrs);
    applyFont();
  }

  private void applyFont(){
    setTypeface(FontLoader.load(getContext(), R.font.poppinslight));
  }

}
