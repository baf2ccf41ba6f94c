/*
 * Shows a label, a value and a unit in three text views laid over a round background. The
 * two-argument constructor reads optional layout attributes, fills in defaults, inflates the child
 * layout into this view and sets the three texts. After that, the setters and getters read and
 * write those text views directly.
 */
package com.melvivex.melvivex;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RoundMeasureView extends LinearLayout {
    LinearLayout layout = null;
    TextView labelTextView = null;
    TextView valueTextView = null;
    TextView unitTextView = null;
    Context mContext = null;

    public RoundMeasureView(Context context) {
        this(context, null);
    }

    public RoundMeasureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        String labelText = null;
        String valueText = null;
        String unitText = null;

        // Each attribute the layout leaves out is read back as null, which the defaults below
        // replace.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.RoundMeasureView);
        labelText = arr.getString(R.styleable.RoundMeasureView_labelText);
        valueText = arr.getString(R.styleable.RoundMeasureView_valueText);
        unitText = arr.getString(R.styleable.RoundMeasureView_unitText);
        setBackgroundResource(R.drawable.round_measure_background);
        // A text the layout does not set shows as "Label", "-" or "unit" until the setters change
        // it.
        labelText = (labelText == null) ? "Label" : labelText;
        valueText = (valueText == null) ? "-" : valueText;
        unitText = (unitText == null) ? "unit" : unitText;
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the children are added to this view, and inflate returns this
        // view itself, so the cast to LinearLayout holds.
        layout = (LinearLayout)li.inflate(R.layout.round_measure, this, true);
        labelTextView = (TextView)layout.findViewById(R.id.labelTextVew);
        valueTextView =  (TextView)layout.findViewById(R.id.valueTextVew);
        unitTextView = (TextView)layout.findViewById(R.id.unitTextVew);

        labelTextView.setText(labelText);
        valueTextView.setText(valueText);
        unitTextView.setText(unitText);

        // The attributes are all copied into local strings before the TypedArray is recycled,
        // since it must not be read afterwards.
        arr.recycle();
    }

    public RoundMeasureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * The text views exist only after the two-argument constructor has run, which the one-argument
     * constructor calls, and every setter and getter relies on them.
     */
    public void setLabelText(String newText){
        labelTextView.setText(newText);
    }

    public void setValueText(String newText){
        valueTextView.setText(newText);
    }

    public void setUnitText(String newText){
        unitTextView.setText(newText);
    }

    /**
     * Each getter returns the view's current text, so after setValueText("12.5") getValueText
     * returns "12.5".
     */
    public String getLabelText(){ return labelTextView.getText().toString(); }

    public String getValueText(){ return valueTextView.getText().toString(); }

    public String getUnitText(){ return unitTextView.getText().toString(); }
}
