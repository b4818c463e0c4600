// Stand-in for the notch library's result (notchtools...core.NotchProperty): the top margin to keep clear.
package notchtools.geek.com.notchtools.core;

public class NotchProperty {
    private int marginTop;

    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }
}
