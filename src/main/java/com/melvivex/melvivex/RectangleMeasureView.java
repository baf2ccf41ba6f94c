/*
 * A compound view that inflates R.layout.rectangle_measure into itself and shows a label, a value
 * and a unit in three text views. The two-argument constructor fills them from the labelText,
 * valueText and unitText styled attributes, falling back to placeholder text. The setters and
 * getters then read or replace each text directly.
 */
package com.melvivex.melvivex;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RectangleMeasureView extends LinearLayout {

    LinearLayout layout = null;
    TextView labelTextView = null;
    TextView valueTextView = null;
    TextView unitTextView = null;
    Context mContext = null;



    /**
     * Inflates through the two-argument constructor, with no attributes, so the placeholder texts
     * show.
     */
    public RectangleMeasureView(Context context) {
        this(context, null);
    }

    public RectangleMeasureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // All three strings are taken from this TypedArray before it is recycled at the end.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RectangleMeasureView);

        String labelText = a.getString(R.styleable.RectangleMeasureView_labelText);
        if(labelText == null) labelText = "Label text";

        String valueText = a.getString(R.styleable.RectangleMeasureView_valueText);
        if(valueText == null) valueText = "-";

        String unitText = a.getString(R.styleable.RectangleMeasureView_unitText);
        if(unitText == null) unitText = "unit";

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because attachToRoot is true, the inflated views become children of this view and
        // inflate returns this view, so the lookups below search it.
        layout = (LinearLayout) inflater.inflate(R.layout.rectangle_measure, this, true);
        labelTextView = (TextView) layout.findViewById(R.id.labelTextVew);
        valueTextView = (TextView) layout.findViewById(R.id.valueTextVew);
        unitTextView = (TextView) layout.findViewById(R.id.unitTextVew);
        labelTextView.setText(labelText);
        valueTextView.setText(valueText);
        unitTextView.setText(unitText);

        a.recycle();
    }

    /**
     * The text views stay null here, so the setters and getters cannot be used.
     */
    public RectangleMeasureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Works only after the two-argument constructor has found the text views.
     */
    public void setLabelText(String text) {
        labelTextView.setText(text);
    }

    public void setValueText(String text) {
        valueTextView.setText(text);
    }

    public void setUnitText(String text) {
        unitTextView.setText(text);
    }

    public String getLabelText() {
        return labelTextView.getText().toString();
    }

    public String getValueText() {
        return valueTextView.getText().toString();
    }

    public String getUnitText() {
        return unitTextView.getText().toString();
    }




}
