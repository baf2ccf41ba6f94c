// Stand-in for MPAndroidChart, which no registry here serves: written from this app's calls, it
// keeps the legend, whose labels LineChart draws in this text colour.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
