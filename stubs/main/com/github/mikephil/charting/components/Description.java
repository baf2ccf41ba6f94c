// Stand-in for MPAndroidChart, which no registry here serves: written from this app's calls, it
// keeps the description's switch; the stand-in draws no description.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
